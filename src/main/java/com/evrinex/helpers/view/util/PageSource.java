package com.evrinex.helpers.view.util;

import com.evrinex.helpers.view.binding.ItemBinder;

/**
 * Page source provides pages by position, each represented by an ItemBinder.
 */
public interface PageSource {

    /**
     * @param position index of the page
     * @return the ItemBinder representing the page / screen
     */
    ItemBinder getPage(int position);

    /**
     *
     * @return total number of pages
     */
    int size();
}
