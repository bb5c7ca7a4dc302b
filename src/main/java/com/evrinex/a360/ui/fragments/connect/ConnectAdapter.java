/*
 * Builds the list of storage sources shown on the connect screen and starts a file pick from
 * whichever one the user taps. The constructor merges a fixed set of cloud-app entries with the
 * installed, exported activities that answer the pick-file intent, then appends an optional
 * flag-controlled entry, the local-device entry and a blank row. A tap stores the row in
 * selectedItem, checks again whether its app is installed, logs analytics, and then opens a login
 * screen, asks for storage write permission, or shows a toast. A permission answer that arrives
 * later through SelectionBus calls launchSelected, which depends on selectedItem still holding the
 * tapped row.
 */
package com.evrinex.a360.ui.fragments.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.SelectionBus;
import com.evrinex.a360.controller.events.SelectionEvent;
import com.evrinex.a360.controller.events.SnackbarBus;
import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentPickFileActivity;
import com.evrinex.a360.utils.PermissionHelper;
import com.evrinex.a360.utils.PermissionType;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConnectAdapter extends RecyclerView.Adapter {

    /**
     * Package names are compared case-insensitively with the packages of resolved activities.
     */
    private final String dropboxPackage = "com.dropbox.android";
    private final String boxPackage = "com.box.android";
    private final String skyDrivePackage = "com.microsoft.skydrive";

    /**
     * Starts with one entry for each known cloud app. The constructor removes each entry whose app
     * it finds installed, so afterwards this list holds only the apps that are not installed.
     */
    private final List<ConnectItem> cloudItems;
    final PackageManager packageManager;
    final Activity activity;

    private final List<ConnectItem> items;
    /**
     * The row tapped most recently, or null before any tap. launchSelected reads it both right
     * after the tap and after the permission round-trip.
     */
    ConnectItem selectedItem;

    public ConnectAdapter(final Activity activity) {
        this.cloudItems = new ArrayList<>();
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        this.items = new ArrayList<>();

        // Dropbox
        cloudItems.add(new ConnectItem(this, R.drawable.ic_cloud_dropbox, dropboxPackage,
                activity.getString(R.string.connect_apps_dropbox_name), activity.getString(R.string.connect_apps_dropbox),
                activity.getString(R.string.analytics_key_connect_apps_dropbox)));

        // Box
        cloudItems.add(new ConnectItem(this, R.drawable.ic_cloud_box, boxPackage,
                activity.getString(R.string.connect_apps_box_name), activity.getString(R.string.connect_apps_box),
                activity.getString(R.string.analytics_key_connect_apps_box)));

        // Get all apps with "pick file" intent
        final Intent intent = createPickFileIntent();
        // Flags 0 returns every activity that can resolve the GET_CONTENT intent. Each result is
        // then matched against the known cloud packages.
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfos != null) {
            for (final ResolveInfo info : resolveInfos) {
                // Only exported activities can be started by another app, so the others are
                // skipped.
                if (info.activityInfo.exported) {
                    for (final ConnectItem cloudItem : cloudItems) {
                        if (info.activityInfo.packageName.equalsIgnoreCase(cloudItem.packageName)) {
                            // An installed match gets an entry that carries the ResolveInfo, and
                            // its iconRes stays 0. Binding therefore loads the app's own icon.
                            this.items.add(new ConnectItem(this, info, cloudItem.packageName,
                                    cloudItem.name, cloudItem.subtext, cloudItem.analyticsKey));
                            // Removing the placeholder marks this provider as installed. The break
                            // leaves the inner loop at once, so the changed list is not iterated
                            // further. A second matching activity from the same package is ignored
                            // because its placeholder is already gone.
                            cloudItems.remove(cloudItem);
                            break;
                        }
                    }
                }
            }
        }

        // Add cloud items not installed
        for (final ConnectItem cloudItem : cloudItems) {
            // Providers still in the list are not installed. They keep their drawable and have no
            // ResolveInfo, and they are listed after the installed ones. Example: if only the
            // second app is installed, the order is the second app first, then the first app's
            // placeholder.
            this.items.add(cloudItem);
        }

        // Buzzsaw and local
        if (this.activity.getResources().getBoolean(R.bool.app_display_cloud_storage_buzzsaw)) {
            // The package name is null because this entry needs no installed app.
            this.items.add(new ConnectItem(this, R.drawable.ic_cloud_buzzsaw, null,
                    activity.getString(R.string.connect_apps_buzzsaw_name),
                    activity.getString(R.string.connect_apps_buzzsaw),
                    activity.getString(R.string.analytics_key_connect_apps_buzzsaw)));
        }
        // The local-device entry is always added. isLocalDeviceSelected recognises it by this
        // localized name.
        this.items.add(new ConnectItem(this, R.drawable.ic_cloud_local, null,
                        activity.getString(R.string.connect_apps_local_device_name),
                        activity.getString(R.string.connect_apps_local_device),
                        activity.getString(R.string.analytics_key_connect_apps_local_device)));

        // Empty placeholder element
        this.items.add(new ConnectItem(this, 0, null, "", "", ""));
    }

    /**
     * Asks for any MIME type, limited to content that can be opened as a stream. The same intent
     * is used to discover providers and, once a package is set, to launch one.
     */
    public static Intent createPickFileIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .addCategory(Intent.CATEGORY_DEFAULT);
    }

    /**
     * Matches on the display name, so the comparison depends on the string resource staying the
     * same. Returns false when nothing has been tapped yet.
     */
    final boolean isLocalDeviceSelected() {
        if (this.selectedItem != null) {
            return this.selectedItem.name.equals(activity.getString(R.string.connect_apps_local_device_name));
        } else {
            return false;
        }
    }

    /**
     * The local entry opens the in-app picker with startActivity, so no result comes back from it.
     * Any other entry sends the pick intent restricted to the package of selectedItem.resolveInfo,
     * using REQUEST_UPLOAD_FILE, so the chosen file returns to the activity's onActivityResult.
     * This requires that the click handler has already stored the resolveInfo.
     */
    final void launchSelected() {
        if (isLocalDeviceSelected()) {
            final Intent intent = new Intent(activity, NewContentPickFileActivity.class);
            activity.startActivity(intent);
        } else {
            final Intent intent = createPickFileIntent();
            intent.setPackage(selectedItem.resolveInfo.activityInfo.packageName);
            activity.startActivityForResult(intent, MainPageActivity.REQUEST_UPLOAD_FILE);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the blank row. Example: both cloud apps present and the flag off
        // gives 2 + 1 + 1 = 4.
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ConnectViewHolder connectHolder = (ConnectViewHolder) holder;
        final ConnectItem item = items.get(position);

        // instanceof is false for null, so this branch handles only rows that have a resolved
        // activity.
        if (item.resolveInfo instanceof ResolveInfo) {
            ResolveInfo resolveInfo = items.get(position).resolveInfo;
            String name = items.get(position).name;
            Drawable icon = (null != resolveInfo) ? resolveInfo.loadIcon(packageManager) : null;

            connectHolder.nameView.setText(name);
            connectHolder.subtextView.setText(items.get(position).subtext);
            connectHolder.icon.setImageDrawable(icon);
        } else {
            // The blank row is the only one built with iconRes 0 and no resolveInfo. It is hidden
            // but still takes up its space, and returning early leaves it without a click
            // listener.
            if (item.iconRes == 0) {
                connectHolder.itemView.setVisibility(View.INVISIBLE);
                return;
            } else {
                // Visibility is set explicitly because a recycled holder may have been hidden for
                // the blank row.
                connectHolder.itemView.setVisibility(View.VISIBLE);

                connectHolder.nameView.setText(item.name);
                connectHolder.subtextView.setText(item.subtext);

                connectHolder.icon.setImageDrawable(
                        activity.getResources().getDrawable(item.iconRes));
            }
        }

        // The listener captures this row's item, so a tap acts on the row as it was bound.
        connectHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The selection is stored first so that a launch after the permission answer uses
                // this row.
                selectedItem = item;
                boolean isAppInstalled = true;
                if (item.name != null && item.name.equals(activity.getString(R.string.buzzsaw))) {
                    // Buzzsaw needs no installed app
                } else {
                    // Queries again at tap time because the app may have been installed or removed
                    // since the list was built. A match replaces item.resolveInfo, which
                    // launchSelected uses as the target package.
                    final Intent intent = createPickFileIntent();
                    final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                    isAppInstalled = false;
                    if (resolveInfos != null) {
                        for (final ResolveInfo info : resolveInfos) {
                            if (info.activityInfo.exported) {
                                if (info.activityInfo.packageName.equalsIgnoreCase(item.packageName)) {
                                    item.resolveInfo = info;
                                    isAppInstalled = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Records which source was tapped and whether its app was found, as a yes/no
                // value.
                final Map<String, String> attributes = new HashMap<String, String>();
                attributes.put(activity.getString(R.string.analytics_key_connect_app), item.analyticsKey);
                attributes.put(activity.getString(R.string.analytics_key_connect_app_installed),
                        isAppInstalled ? activity.getString(R.string.analytics_value_yes) :
                                activity.getString(R.string.analytics_value_no));
                Analytics.logEvent(activity, TrackingMode.MODE_ONE, activity.getString(R.string.analytics_event_name_connect_cloud_storage), attributes);

                if (activity.getString(R.string.connect_apps_dropbox).equals(item.name)) {
                    final Map<String, String> dropboxAttributes = new HashMap<String, String>();
                    dropboxAttributes.put(activity.getString(R.string.analytics_key_connect_app), item.analyticsKey);
                    Analytics.logEvent(activity, TrackingMode.MODE_ONE, activity.getString(R.string.analytics_event_name_data_open_dropbox), dropboxAttributes);
                }

                // Evaluated after selectedItem is set, so it reflects this tap.
                final boolean isLocalDeviceClicked = isLocalDeviceSelected();

                if (item.name.equals(activity.getString(R.string.buzzsaw))) {
                    activity.startActivityForResult(new Intent(activity, BuzzsawLoginActivity.class), MainPageActivity.REQUEST_DEFAULT_EXTERNAL_STORAGE_FOR_RESULT);
                } else if (isAppInstalled || isLocalDeviceClicked) {
                    // Register to selection bus and ask for storage permission
                    SelectionBus.getInstance().register(ConnectAdapter.this);
                    // When requestPermission returns true the pick launches immediately. Otherwise
                    // the adapter waits for the permission answer on SelectionBus, which is why it
                    // registers before asking.
                    if (PermissionHelper.requestPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionType.CONNECT_UPLOAD)) {
                        launchSelected();
                    }
                } else {
                    // App not installed
                    Toast.makeText(activity,
                            activity.getString(R.string.connect_apps_app_not_installed, item.name),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.component_fragment_connect_item, parent, false);
        // Every row uses the same layout, so the view type is not used.
        return new ConnectViewHolder(view);
    }

    // Handle storage permissions result
    @Subscribe
    public void onRequestPermissionsResult(final SelectionEvent event) {
        // event.type is used as an ordinal into PermissionType, so a value outside its range
        // throws. Events for other permission types are ignored.
        switch (PermissionType.values()[event.type]) {
            case CONNECT_UPLOAD:
                // Unregisters before acting, so the adapter listens only while its own request is
                // pending.
                SelectionBus.getInstance().unregister(this);
                if (activity != null) {
                    // ids holds the grant results. Only the first one is checked because a single
                    // permission was requested, and an empty array counts as denied.
                    if (event.ids.length > 0 && event.ids[0] == PackageManager.PERMISSION_GRANTED) {
                        launchSelected();
                    } else {
                        SnackbarBus.postPermissionDeniedSilently(
                                activity.getString(PermissionType.values()[event.type].titleRes));
                    }
                }
                break;
            default:
                break;
        }
    }
}
