/*
 * A360Application$3 reports the result of the maintenance re-check through onSuccess, onRetry or
 * onError.
 */
package com.evrinex.a360;

/**
 * Told how the launcher's start-up gate (maintenance check, then migration) ends.
 */
public interface MigrationCallback {

    void onPrepare();

    void onSuccess();

    void onRetry();

    void onError(String errorMessage);
}
