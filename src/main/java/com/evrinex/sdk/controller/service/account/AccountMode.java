package com.evrinex.sdk.controller.service.account;

/**
 * Current account mode.
 */
public enum AccountMode {
    Buzzsaw;

    /**
     * Non-final instance field: it starts at 3 and any caller can reassign it.
     */
    public int value = 3;
}
