/*
 * Download states, each with a fixed integer code from 1 (Ready) to 8 (ReadyForOffline).
 */
package com.evrinex.helpers.util;

public enum DownloadStatus {
    Ready(1),
    Pending(2),
    Downloading(3),
    ShouldSync(4),
    ShouldDownload(5),
    FailedRetrying(6),
    Failed(7),
    ReadyForOffline(8);

    public Integer code;

    DownloadStatus(int code) {
        this.code = code;
    }
}
