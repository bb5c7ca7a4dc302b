/*
 * A how-to-upload slide with an icon and text, passing null as the subtitle.
 */
package com.evrinex.a360.ui.activities.viewpager.pages;

public final class PageItemSimple extends HowToUploadSlide {
    public PageItemSimple(final int iconResourceId, final String text) {
        super(iconResourceId, text, null);
    }
}
