/*
 * Failure callback that also receives the result bundle sent with the error.
 */
package com.evrinex.helpers.intentaccessor;

import android.os.Bundle;

public interface ServiceCallbackWithResult extends ServiceCallback
{
    public void onServiceFailureWithResult(int errorCode, String msg, Bundle result);
}
