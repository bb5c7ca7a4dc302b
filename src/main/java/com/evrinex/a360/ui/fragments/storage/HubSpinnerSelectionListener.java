/*
 * Turns hub spinner selections into a new hub entity, built from the selected cursor row, and
 * reports it to the fragment's hub listener.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.HubEntity;

final class HubSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final NewContentStorageFragment fragment;

    HubSpinnerSelectionListener(NewContentStorageFragment newContentStorageFragment) {
        fragment = newContentStorageFragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // HubQueryHandler sets defaultEnabled just before its programmatic setSelection, so the
        // first callback after that only clears the flag and reports no hub change; later user
        // selections rebuild hubEntity.
        if(fragment.defaultEnabled) {
            fragment.defaultEnabled = false;
        }else{
            final Cursor cursor = (Cursor) fragment.hubSpinner.getItemAtPosition(position);
            fragment.hubEntity = BaseEntity.createFromCursor(HubEntity.class, cursor);
            fragment.hubListener.onHubSelected(fragment.hubEntity);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
