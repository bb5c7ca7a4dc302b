package com.evrinex.a360.controller.events;

import com.squareup.otto.Bus;

/**
 * Upload notices show no action and cannot be dismissed.
 */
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

    public static void postFileIsBeingUploaded(String paramString) {
        instance.post(new SnackbarEvent(SnackbarEventType.FileIsBeingUploaded, paramString));
    }

    /**
     * Shows the action and can be dismissed. The silent variant hides the action but stays
     * dismissable.
     */
    public static void postPermissionDenied(String paramString) {
        instance.post(new SnackbarEvent(SnackbarEventType.PermissionDenied, paramString, true, true));
    }

    public static void postPermissionDeniedSilently(String paramString) {
        instance.post(new SnackbarEvent(SnackbarEventType.PermissionDenied, paramString, false, true));
    }
}
