/*
 * Fills the external storage user name and base URL rows when storage details are found. When the
 * details come back null, it hides both rows.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;

final class StorageInfoFragment$10 implements ExternalStorageHelper.OnStorageDetailsFound {
    final StorageInfoFragment fragment;
    final TextView baseUrlView;
    final View baseUrlRow;
    final TextView userNameView;
    final View userRow;

    /**
     * The parameter order differs from the field order: user name view, base URL view, user row,
     * then base URL row.
     */
    StorageInfoFragment$10(StorageInfoFragment fragment, TextView desktopSiteUserName, TextView desktopSiteBaseUrl, View desktopSiteUserVisibilityTag, View desktopSiteBaseUrlVisibilityTag) {
        this.fragment = fragment;
        this.userNameView = desktopSiteUserName;
        this.baseUrlView = desktopSiteBaseUrl;
        this.userRow = desktopSiteUserVisibilityTag;
        this.baseUrlRow = desktopSiteBaseUrlVisibilityTag;
    }

    @Override
    public final void userStorageDetailsFound(ExternalStorageEntity externalStorageEntity) {
        if (externalStorageEntity != null) {
            if (!TextUtils.isEmpty(externalStorageEntity.baseUrl)) {
                if (externalStorageEntity.baseUrl.startsWith("http://")) {
                    externalStorageEntity.baseUrl = externalStorageEntity.baseUrl.substring("http://".length());
                } else if (externalStorageEntity.baseUrl.startsWith("https://")) {
                    externalStorageEntity.baseUrl = externalStorageEntity.baseUrl.substring("https://".length());
                }
            }
            userNameView.setText(externalStorageEntity.userName);
            baseUrlView.setText(externalStorageEntity.baseUrl);
            // Both rows become visible even when userName is null.
            userRow.setVisibility(View.VISIBLE);
            baseUrlRow.setVisibility(View.VISIBLE);
            // Returning here leaves the GONE branch for a null entity only.
            return;
        }
        userRow.setVisibility(View.GONE);
        baseUrlRow.setVisibility(View.GONE);
    }
}
