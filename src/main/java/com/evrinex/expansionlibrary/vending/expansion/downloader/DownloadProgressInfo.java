/*
 * Immutable pair of byte counts, total first in the constructor and progress second; toString
 * prints progress over total, e.g. 512/2048 when a quarter has arrived.
 */
package com.evrinex.expansionlibrary.vending.expansion.downloader;

/**
 * Progress of an expansion-file download: bytes received so far out of the total.
 */
public class DownloadProgressInfo {
    public final long overallTotal;
    public final long overallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
    }

    @Override
    public String toString() {
        return overallProgress + "/" + overallTotal;
    }
}
