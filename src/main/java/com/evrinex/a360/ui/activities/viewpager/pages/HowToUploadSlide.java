/*
 * Immutable holder for one slide: the constructor sets all three fields once and the getters only
 * return them, while Serializable lets the whole slide go into a Bundle.
 */
package com.evrinex.a360.ui.activities.viewpager.pages;

import java.io.Serializable;

/**
 * One page of a slide show: an image, a title and a description, handed to its page fragment as
 * an argument.
 */
public class HowToUploadSlide implements Serializable {

    /**
     * An Android resource id, stored as given; the class does not check it.
     */
    private final int imageResId;
    private final String title;
    private final String description;

    public HowToUploadSlide(final int imageResId, final String title, final String description) {
        this.imageResId = imageResId;
        this.title = title;
        this.description = description;
    }

    public final int getImageResId() {
        return imageResId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }
}
