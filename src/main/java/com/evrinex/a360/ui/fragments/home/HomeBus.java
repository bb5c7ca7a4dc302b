/*
 * A single app-wide Otto bus for the home screens, with static helpers that wrap each user action
 * in a typed event and post it. Every helper posts to the same eager singleton, so callers never
 * build events themselves. Subscribers such as HomeFragment receive events only while registered.
 * Folder creation defaults its parent to the current hub. The view-mode helpers save the chosen
 * style and log an analytics event before posting.
 */
package com.evrinex.a360.ui.fragments.home;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;
import com.squareup.otto.Bus;

public final class HomeBus extends Bus {

    /**
     * Created at class load, so getInstance never returns null and every caller shares one bus.
     */
    private static HomeBus instance = new HomeBus();

    private HomeBus() {
        // This constructor keeps Otto's default main-thread enforcement, so post, register and
        // unregister must run on the main thread.
        super("HomeBus");
    }

    public static HomeBus getInstance() {
        return instance;
    }

    public static void navigateToProject(FolderEntity folder) {
        instance.post(new FolderNavigationEvent(FolderNavigationType.NavigateToProjectScreen, folder));
    }

    public static void navigateToStorage(FolderEntity folder) {
        instance.post(new FolderNavigationEvent(FolderNavigationType.NavigateToStorageScreen, folder));
    }

    public static void navigateToWiki(FolderEntity folder) {
        instance.post(new FolderNavigationEvent(FolderNavigationType.NavigateToWikiScreen, folder));
    }

    public static void openFileInfo(FileEntity file) {
        instance.post(new InfoPanelEvent(InfoPanelType.OpenFileInfo, file));
    }

    public static void openFolderInfo(FolderEntity folder) {
        instance.post(new InfoPanelEvent(InfoPanelType.OpenFolderInfo, folder));
    }

    public static void closeInfoPanel() {
        // Closing carries no entity, so the event's entity field stays null.
        instance.post(new InfoPanelEvent(InfoPanelType.CloseInfoPanel));
    }

    public static void notifyStorageScreenDisplayed(String hubId, EntitySource source) {
        instance.post(new StorageDisplayedEvent(StorageDisplayedType.NotifyStorageScreenDisplayed, hubId, source));
    }

    public static void createFolder(String name, EntitySource source) {
        // Requires a current hub in the session; its id becomes the parent, so a folder created
        // here lands at the hub root.
        String hubId = UserSession.getInstance().getHub().id;
        createFolderIn(hubId, name, source);
    }

    public static void createFolderIn(String parentId, String name, EntitySource source) {
        instance.post(new CreateFolderEvent(CreateFolderType.CreateNewFolder, parentId, name, source));
    }

    public static void showListView(A360Application app) {
        // The preference is written before the event is posted, so a subscriber reading it on
        // delivery sees the new style.
        setGridViewStyle(app, false);
        instance.post(new ViewModeEvent(ViewMode.ChangeToListView));
    }

    public static void showGridView(A360Application app) {
        setGridViewStyle(app, true);
        instance.post(new ViewModeEvent(ViewMode.ChangeToGridView));
    }

    private static void setGridViewStyle(A360Application app, boolean isGridStyle) {
        // A null app skips both the analytics call and the preference write, but the caller still
        // posts its event.
        if (app != null) {
            Analytics.logEvent(
                    app,
                    TrackingMode.MODE_ONE,
                    app.getString(R.string.analytics_event_name_data_view_mode));

            app.getPreferences()
                    .putBoolean(
                            R.string.pref_storage_view_style_is_grid,
                            isGridStyle);
        }
    }
}
