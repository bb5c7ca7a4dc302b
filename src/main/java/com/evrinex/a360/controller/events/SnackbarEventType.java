/*
 * Lists the snackbar event kinds that SnackbarBus posts.
 */
package com.evrinex.a360.controller.events;

public enum SnackbarEventType {
    FileIsBeingUploaded,
    PermissionDenied;

    private SnackbarEventType() {
    }
}
