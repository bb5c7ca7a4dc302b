/*
 * Service callback with empty success and failure handlers, so the request's outcome changes
 * nothing here.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.ServiceCallback;

final class StorageInfoFragment$5 implements ServiceCallback {
    final StorageInfoFragment fragment;

    StorageInfoFragment$5(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onServiceSuccess(Bundle bundle) {
    }

    @Override
    public final void onServiceFailure(int errorCode, String msg) {
    }
}
