/*
 * Shows a long toast with the downloading-file-permissions message and does nothing else.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.view.View;
import android.widget.Toast;

import com.evrinex.a360.R;

final class StorageInfoFragment$16 implements View.OnClickListener {
    final StorageInfoFragment fragment;

    StorageInfoFragment$16(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Toast.makeText(fragment.getActivity(), R.string.info_panel_downloading_file_permissions, Toast.LENGTH_LONG).show();
    }
}
