/*
 * Takes the result of a parent folder lookup for the info panel. It shows the folder name in the
 * given TextView, and hides the location folder row when the name is null or no parent was found.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.widget.TextView;

import com.evrinex.sdk.model.entities.StorageEntity;

final class StorageInfoFragment$1 implements StorageEntity.OnQueryReady {
    final StorageInfoFragment fragment;
    final TextView textView;

    StorageInfoFragment$1(StorageInfoFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public final void onParentFolderEntityReady(String parentFolderName) {
        if (parentFolderName != null) {
            textView.setText(parentFolderName);
        } else {
            fragment.hideLocationFolder();
        }
    }

    @Override
    public final void onParentFolderEntityNotFound() {
        fragment.hideLocationFolder();
    }
}
