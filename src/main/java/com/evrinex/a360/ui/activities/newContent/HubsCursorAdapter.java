/*
 * Binds a cursor of hubs to list rows showing the hub name, and highlights the selected hub. The
 * selection lives in a public field that outside code may set. If it hasn't been set, the first
 * bound row marked as default fills it.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evrinex.a360.R;

public final class HubsCursorAdapter extends CursorAdapter {
    public String selectedHubId;

    public HubsCursorAdapter(Context context, Cursor cursor) {
        // The false argument turns off automatic requery, so the adapter only sees new data when
        // it is handed a new cursor.
        super(context, cursor, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.new_content_hub_name)).setText(cursor.getString(cursor.getColumnIndex("NAME")));

        // The default flag is read as a string and compared with "1". Rows are bound in display
        // order, so the first default row that is drawn wins, and later default rows are ignored.
        if (selectedHubId == null && cursor.getString(cursor.getColumnIndex("IS_DEFAULT")).equals("1")) {
            selectedHubId = cursor.getString(cursor.getColumnIndex("_id"));
        }

        // A change to selectedHubId only shows up once rows are rebound. The explicit background
        // resets recycled views that were highlighted before.
        if (cursor.getString(cursor.getColumnIndex("_id")).equals(selectedHubId)) {
            view.setSelected(true);
            view.setBackgroundResource(R.color.blue_create_content_pressed);
        } else {
            view.setSelected(false);
            view.setBackgroundResource(R.drawable.create_content_item_background_selector);
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.new_content_hubs_item, viewGroup, false);
    }
}
