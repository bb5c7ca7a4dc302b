/*
 * Describes one snackbar message, with flags for whether an action is shown and whether the
 * snackbar can be dismissed.
 */
package com.evrinex.a360.controller.events;

public final class SnackbarEvent extends ValueEvent<SnackbarEventType> {
    public boolean actionVisible;
    public boolean dismissable;
    public String message;

    /**
     * Defaults to no action and not dismissable.
     */
    public SnackbarEvent(SnackbarEventType type, String message) {
        this(type, message, false, false);
    }

    public SnackbarEvent(SnackbarEventType type, String message, boolean actionVisible, boolean dismissable) {
        super(type);
        this.message = message;
        this.actionVisible = actionVisible;
        this.dismissable = dismissable;
    }

}
