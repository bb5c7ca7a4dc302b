package com.evrinex.helpers.view.util;

import com.evrinex.helpers.view.binding.ItemBinder;

import java.util.Map;

/**
 * PageSourceBase can be extended to provide a source for pages. Pages are loaded lazily from loadPages().
 */
public abstract class PageSourceBase implements PageSource {
    private Map<Integer, ItemBinder> pages = null;

    @Override
    public final ItemBinder getPage(int position) {

        // loadPages() runs only once, on the first call to getPage or size. The map is then
        // reused, so later changes to the source are not seen.
        if (pages == null) {
            pages = loadPages();
        }

        // A position with no entry in the map yields null.
        return pages.get(position);
    }

    /**
     *
     * @return a Map containing mapping from page position to ItemBinder, that provides the view for the page.
     */
    public abstract Map<Integer, ItemBinder> loadPages();

    @Override
    public final int size() {

        if(pages == null) {
            pages = loadPages();
        }

        return pages.size();
    }
}
