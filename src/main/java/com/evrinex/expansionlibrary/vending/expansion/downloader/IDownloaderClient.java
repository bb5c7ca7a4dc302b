/*
 * Callback pair for a download's observers: one method receives each new state number, the other
 * each byte-count update as a DownloadProgressInfo.
 */
package com.evrinex.expansionlibrary.vending.expansion.downloader;

/**
 * Receives the state and progress of an expansion-file download.
 */
public interface IDownloaderClient {

    /**
     * @param newState one of the states that {@link Helpers#getDownloaderStringResourceIDFromState(int)}
     *                 describes, e.g. 5 when the download completed and 15 to 19 when it failed
     */
    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
