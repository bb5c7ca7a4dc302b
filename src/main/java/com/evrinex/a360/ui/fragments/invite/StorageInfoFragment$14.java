/*
 * Opens the invite-to-project dialog for the fragment item's id, with Info as the invite source.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.view.View;

import com.evrinex.a360.actions.AppActions;

final class StorageInfoFragment$14 implements View.OnClickListener {
    final StorageInfoFragment fragment;

    StorageInfoFragment$14(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        String simpleName = fragment.className;
        AppActions.showInviteToProjectDialog(fragment.getActivity(), fragment.storageEntity.id, InviteSource.Info);
    }
}
