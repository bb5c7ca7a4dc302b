/*
 * Upload states with fixed integer codes 0 to 5, stored in StorageEntity.uploadStatus;
 * getStatusStr gives the code as text, e.g. FAILED gives "3".
 */
package com.evrinex.sdk.model.entities;

public enum  UploadStatus {
    NONE( 0 ),
    PENDING( 1 ),
    SYNCING( 2 ),
    FAILED( 3 ),
    COMPLETED( 4 ),
    ALREADY_EXISTS(5);

    private final int status;

    UploadStatus (int status) {
        this.status = status;
    }

    public final int getStatusCode() {
        return this.status;
    }

    public final String getStatusStr() {
        return String.valueOf(status);
    }
}
