/*
 * Notifies a caller when a file query begins and when it finishes, so the caller can show and then
 * clear a busy state.
 */
package com.evrinex.a360.ui.activities.newContent;

public interface FileQueryListener
{
    void onQueryStart();
    void onQueryEnd();
}
