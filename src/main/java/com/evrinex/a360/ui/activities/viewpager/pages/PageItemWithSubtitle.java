package com.evrinex.a360.ui.activities.viewpager.pages;

/**
 * Slide that passes icon, text and subtitle straight to the base slide.
 */
public final class PageItemWithSubtitle extends HowToUploadSlide {

    public PageItemWithSubtitle(final int iconResourceId,
                                final String textResourceId,
                                final String subTextResourceId) {
        super(iconResourceId, textResourceId, subTextResourceId);
    }
}
