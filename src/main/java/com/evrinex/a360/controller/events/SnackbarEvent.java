package com.evrinex.a360.controller.events;

public final class SnackbarEvent extends ValueEvent<SnackbarEventType> {
    public boolean actionVisible;
    public boolean dismissable;
    public String message;

    /**
     * The two-argument form shows no action and is not dismissable.
     */
    public SnackbarEvent(SnackbarEventType paramSnackbarEventType, String paramString) {
        this(paramSnackbarEventType, paramString, false, false);
    }

    public SnackbarEvent(SnackbarEventType paramSnackbarEventType, String paramString, boolean paramBoolean1, boolean paramBoolean2) {
        super(paramSnackbarEventType);
        this.message = paramString;
        this.actionVisible = paramBoolean1;
        this.dismissable = paramBoolean2;
    }

}
