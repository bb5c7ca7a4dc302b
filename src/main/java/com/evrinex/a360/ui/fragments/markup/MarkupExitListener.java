/*
 * A callback pair through which closeWithConfirmation reports how a close request was resolved.
 */
package com.evrinex.a360.ui.fragments.markup;

public interface MarkupExitListener {
    void onExitAllowed();
    void onDiscardConfirmed();
}
