/*
 * Declares the callbacks a viewer uses to report its start, stop and refresh, and to show a title,
 * a count, a per-position status, a per-file flag and a message.
 */
package com.evrinex.a360.ui.activities.callbacks;

public interface ViewerCallbacks
{
    public void onStart();

    public void onStop();

    public void onRefresh();

    public void showTitle(final String title);

    public void showCount(final String currentCount, final int totalCount);

    public void setStatus(final int position, final boolean status);

    public void setFlag(final String filename, final boolean flagged);

    public void showMessage(final String message);
}
