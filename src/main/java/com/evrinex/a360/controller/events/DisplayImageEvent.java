/*
 * Posts a request on CommentsBus to display the image at a given path.
 */
package com.evrinex.a360.controller.events;

public final class DisplayImageEvent extends BaseEvent<DisplayImageEventType>
{
    /**
     * The path is stored exactly as passed; nothing here checks it or rejects null.
     */
    public String imagePath;

    private DisplayImageEvent(DisplayImageEventType type, String imagePath)
    {
        super(type);
        this.imagePath = imagePath;
    }

    public static void postDisplayImage(String imagePath)
    {
        CommentsBus.instance.post(new DisplayImageEvent(DisplayImageEventType.DisplayImage, imagePath));
    }
}
