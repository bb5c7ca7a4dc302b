/*
 * Provides the single Otto bus named "SnackbarBus" and static methods that post SnackbarEvents on
 * it. The permission-denied methods differ only in whether the snackbar action is visible. For
 * example, postPermissionDenied passes action visible true and dismissable true, while the silent
 * variant passes false and true.
 */
package com.evrinex.a360.controller.events;

import com.squareup.otto.Bus;

public final class SnackbarBus extends Bus
{
    private static SnackbarBus instance = new SnackbarBus();

    private SnackbarBus() {
        super("SnackbarBus");
    }

    public static SnackbarBus getInstance()
    {
        return instance;
    }

    /**
     * The two-argument constructor leaves both the action and dismissable flags false.
     */
    public static void postFileIsBeingUploaded(String message) {
        instance.post(new SnackbarEvent(SnackbarEventType.FileIsBeingUploaded, message));
    }

    public static void postPermissionDenied(String message) {
        instance.post(new SnackbarEvent(SnackbarEventType.PermissionDenied, message, true, true));
    }

    public static void postPermissionDeniedSilently(String message) {
        instance.post(new SnackbarEvent(SnackbarEventType.PermissionDenied, message, false, true));
    }
}
