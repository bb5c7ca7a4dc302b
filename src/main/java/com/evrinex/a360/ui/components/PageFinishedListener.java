/*
 * Callback that A360WebView invokes each time its web client reports a page finished loading.
 */
package com.evrinex.a360.ui.components;

public interface PageFinishedListener {
    void onPageFinished();
}
