/*
 * Declares a single callback that reports a selected item's position.
 */
package com.evrinex.a360.ui.activities.callbacks;

public interface ItemCallback
{
    public void onItemSelected(final int position);
}
