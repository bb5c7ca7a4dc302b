/*
 * Serializable session holding a storage reference that each new session creates up front.
 */
package com.evrinex.sdk.controller.session;

import java.io.Serializable;

public final class AccountSession implements Serializable {

    public StorageRef storage;

    public AccountSession() {
        storage = new StorageRef();
    }
}
