/*
 * A how-to-upload slide carrying an icon resource, a text and a subtitle, all passed unchanged to
 * the parent constructor.
 */
package com.evrinex.a360.ui.activities.viewpager.pages;

public final class PageItemWithSubtitle extends HowToUploadSlide {

    public PageItemWithSubtitle(final int iconResourceId,
                                final String text,
                                final String subtitle) {
        super(iconResourceId, text, subtitle);
    }
}
