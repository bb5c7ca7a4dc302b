package com.evrinex.a360.controller.events;

/**
 * Posted on CommentsBus. The imagePath is stored as given, with no check for null or empty.
 */
public final class DisplayImageEvent extends BaseEvent<DisplayImageEventType>
{
    public String imagePath;

    private DisplayImageEvent(DisplayImageEventType paramDisplayImageEventType, String paramString)
    {
        super(paramDisplayImageEventType);
        this.imagePath = paramString;
    }

    public static void postDisplayImage(String paramString)
    {
        CommentsBus.instance.post(new DisplayImageEvent(DisplayImageEventType.DisplayImage, paramString));
    }
}
