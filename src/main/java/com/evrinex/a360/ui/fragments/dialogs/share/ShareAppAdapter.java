/*
 * A list adapter over every activity that accepts a plain-text ACTION_SEND, looked up once in the
 * constructor. Each row shows that app's label and icon. shareWith copies the template intent,
 * aims it at the chosen activity's package and class, and starts it. The list is a snapshot, so
 * apps installed later appear only in a new adapter.
 */
package com.evrinex.a360.ui.fragments.dialogs.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The apps that can share a text, each row showing the app's icon and name; shareWith sends the
 * text to the chosen one.
 */
public final class ShareAppAdapter extends BaseAdapter {

    private final Context context;
    private final Intent shareIntent;
    private final List<ResolveInfo> apps;

    /**
     * @param text the message shared, holding the url
     * @param url the shared link
     * @param title the subject of the message
     */
    public ShareAppAdapter(final Context context, final String text, final String url, final String title) {
        this.context = context;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // When text is null, the url alone becomes the message body.
        shareIntent.putExtra(Intent.EXTRA_TEXT, text != null ? text : url);
        apps = context.getPackageManager().queryIntentActivities(shareIntent, 0);
    }

    public ResolveInfo getResolveInfo(final int position) {
        return apps.get(position);
    }

    public void shareWith(final int position) {
        final ResolveInfo app = getResolveInfo(position);
        // The template is copied so that it never gets a component set and can serve any row.
        final Intent intent = new Intent(shareIntent);
        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        // NEW_TASK is added because the held context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(final int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Recycled rows are reused. New ones come from the platform's one-line list layout, whose
        // root is a TextView, which the cast relies on.
        final TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        final PackageManager pm = context.getPackageManager();
        final ResolveInfo app = getResolveInfo(position);
        view.setText(app.loadLabel(pm));
        view.setCompoundDrawablesWithIntrinsicBounds(app.loadIcon(pm), null, null, null);
        return view;
    }
}
