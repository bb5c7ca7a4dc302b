/*
 * Runs the app's main screen: a drawer activity that swaps one top-level tab fragment (home,
 * connect, recent, offline or uploads) into a shared container, keeps a floating menu of
 * new-content buttons matched to the folder being shown, and sends launch intents on to files,
 * folders, hubs or public links. Its @Subscribe methods take events from two Otto buses: HomeBus,
 * registered only between onResume and onPause, and SnackbarBus, registered from onCreate to
 * onDestroy. On first creation, onCreate handles launch data and onPostCreate shows the last used
 * tab. After recreation, flags come back from the saved bundle, and the fragment manager restores
 * the fragments.
 */
package com.evrinex.a360.ui.activities.main;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.utils.crash.CrashReporter;
import com.evrinex.a360.controller.events.SelectionBus;
import com.evrinex.a360.controller.events.SnackbarBus;
import com.evrinex.a360.controller.events.SnackbarEvent;
import com.evrinex.a360.controller.hub.HubStatusChecker;
import com.evrinex.a360.ui.activities.newContent.FileQueryListener;
import com.evrinex.a360.ui.activities.newContent.NewContentUploadFileActivity;
import com.evrinex.a360.ui.activities.newContent.UploadFileQuery;
import com.evrinex.a360.ui.base.ToolbarActivity;
import com.evrinex.a360.ui.components.drawer.NavigationMenuView;
import com.evrinex.a360.ui.components.drawer.menu.NavigationMenuItem;
import com.evrinex.a360.ui.components.folderdialog.FolderDialogListener;
import com.evrinex.a360.ui.components.folderdialog.NewContentOption;
import com.evrinex.a360.ui.components.folderdialog.NewFolderDialogFragment;
import com.evrinex.a360.ui.fragments.connect.ConnectFragment;
import com.evrinex.a360.ui.fragments.home.CreateFolderEvent;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.ui.fragments.home.HomeFragment;
import com.evrinex.a360.ui.fragments.home.InfoPanelEvent;
import com.evrinex.a360.ui.fragments.home.StorageDisplayedEvent;
import com.evrinex.a360.ui.fragments.home.ViewModeEvent;
import com.evrinex.a360.ui.fragments.hubs.HubSwitchListener;
import com.evrinex.a360.ui.fragments.hubs.HubsListFragment;
import com.evrinex.a360.ui.fragments.invite.StorageInfoFragment;
import com.evrinex.a360.ui.fragments.storage.StorageFragmentType;
import com.evrinex.a360.ui.fragments.storage.StorageListFragment;
import com.evrinex.a360.ui.fragments.storage.StorageManagerFragment;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.DataMigrationHelper;
import com.evrinex.a360.utils.OpenSettingsClickListener;
import com.evrinex.a360.utils.ServerEnvironment;
import com.evrinex.a360.utils.StringResources;
import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.intentaccessor.IdleListener;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.controller.service.content.UploadCallbackInfo;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.controller.service.users.HubService;
import com.evrinex.sdk.model.entities.BaseCommonEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.launch.HubLaunchData;
import com.evrinex.sdk.model.launch.LaunchData;
import com.evrinex.sdk.model.launch.PublicLinkLaunchData;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The second end-side drawer holds the info panel. It is kept locked closed to user swipes and is
 * opened only through showInfoPanel.
 */
@SuppressWarnings("deprecation")
public class MainPageActivity extends ToolbarActivity implements FolderOpenListener, FolderDialogListener, HubSwitchListener, ConnectionStatusInterface {

	/**
	 * Intent extra read by onPostCreate on first creation. When present, its folder id replaces
	 * the root storage sentinel passed to showNavigationTab.
	 */
	public static final String INTENT_OPEN_FOLDER_ID = "MainPageActivity.INTENT_OPEN_FOLDER_ID";

	public static final String INTENT_OPEN_FOLDER_STORAGE_TYPE = "MainPageActivity.INTENT_OPEN_FOLDER_STORAGE_TYPE";

	static final String TAG = MainPageActivity.class.getSimpleName();

	/**
	 * Tag given to every StorageManagerFragment tab. getStorageFragment, onBackPressed and
	 * onCreateOptionsMenu look the fragment up by it, so a storage tab added without it would be
	 * invisible to them.
	 */
	public static final String TAG_FRAGMENT_STORAGE = "com.evrinex.a360.ui.activities.main.MainPageActivity.TAG_FRAGMENT_STORAGE";

	/**
	 * Tag for the HomeFragment tab. popHomeChildFragment finds the home fragment by this tag to
	 * unwind its child screens.
	 */
	public static final String TAG_FRAGMENT_HOME = "com.evrinex.a360.ui.activities.main.MainPageActivity.TAG_FRAGMENT_HOME";

	private static final String SAVED_INSTANCE_IS_HOME_BUTTON_ARROW = "SAVED_INSTANCE_IS_HOME_BUTTON_ARROW";

	private static final String SAVED_INSTANCE_CURR_NAVIGATION_TAB = "SAVED_INSTANCE_CURR_NAVIGATION_TAB";

	private static final String SAVED_INSTANCE_IS_FLOATING_MENU_EXPANDED = "SAVED_INSTANCE_IS_FLOATING_MENU_EXPANDED";

	private static final String SAVE_INSTANCE_STATS_MENU_INDEX = "SAVE_INSTANCE_STATS_MENU_INDEX";

	private static final String IS_PROGRESS_BAR_SHOWING = "IS_PROGRESS_BAR_SHOWING";

	private static final String WAS_HOW_TO_UPLOAD_SCREEN_SHOWN = "WAS_HOW_TO_UPLOAD_SCREEN_SHOWN";

	private static final String IS_NOT_SUPPORTED_SHOWN = "IS_NOT_SUPPORTED_SHOWN";

	/**
	 * Request code handled in onActivityResult. A RESULT_OK for it switches back to the Home tab.
	 */
	public static final int REQUEST_DEFAULT_EXTERNAL_STORAGE_FOR_RESULT = 1;

	/**
	 * Request code handled in onActivityResult. A RESULT_OK for it hands the result intent to an
	 * UploadFileQuery.
	 */
	public static final int REQUEST_UPLOAD_FILE = 22;

	/**
	 * Created only in onPostCreate on first creation, so it stays null after recreation. The
	 * hub-switch callbacks check it for null before refreshing its adapter.
	 */
	HubsListFragment hubsFragment;

	/**
	 * True while the hub-switch progress dialog is up. It is saved so the dialog is shown again
	 * after recreation, and onDestroy dismisses the dialog when it is set.
	 */
	boolean isProgressBarShowing;

	MaterialDialog progressDialog;

	/**
	 * Full-screen view shown while the floating menu is expanded. A tap on it collapses the menu.
	 */
	View overlayView;

	FloatingActionsMenu floatingActionsMenu;

	boolean isHowToUploadShown = false;

	private boolean isFloatingMenuExpanded = false;

	boolean isNotSupportedShown = false;

	private boolean isHomeButtonArrow;

	/**
	 * Tab last chosen by showNavigationTab. It is saved across recreation and passed to
	 * StorageInfoFragment when the info panel opens.
	 */
	private NavigationTab currentNavigationTab;

	/**
	 * Runs the delayed analytics prompt from onCreate. onPause clears every pending message on it,
	 * so the prompt is dropped if the activity pauses within the delay.
	 */
	private Handler handler = new Handler();

	/**
	 * Folder most recently reported by a StorageDisplayedEvent. It decides whether the
	 * create-folder button appears and is passed to new-content options and to search.
	 */
	String currentFolderId;

	/**
	 * Storage source that goes with currentFolderId. It also decides which source search uses.
	 */
	StorageEntity.EntitySource currentStorageSource;

	UploadFileQuery newContentUploadHelper;

	/**
	 * Opens files and public links for launch data. onResume clears its isOpening flag each time
	 * the activity comes back.
	 */
	FileOpener deepLinkHandler = new FileOpener();

	/**
	 * A new receiver is created in every onResume and unregistered in onPause, so only one is
	 * registered at any time.
	 */
	private BroadcastReceiver storageFileDeletedReceiver;

	private DrawerLayout drawerLayout;

	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

	/**
	 * Buttons this activity has added to floatingActionsMenu, kept so refreshFloatingActions can
	 * remove exactly those before rebuilding.
	 */
	private List<FloatingActionButton> floatingButtons = new ArrayList<>();

	private StorageInfoFragment infoPanelFragment;

	/**
	 * Snackbar waiting to be shown. It is kept until the activity is resumed, then cleared once
	 * displayed, so each event shows once.
	 */
	private SnackbarEvent pendingSnackbarMessage;

	// While true, drawer slide events do not move the toggle icon
	boolean isDrawerSlideIgnored = true;

	static {
		// The native libraries load once, when the class is first initialised, before any instance
		// exists.
		System.loadLibrary("crystax");
		System.loadLibrary("viewer.android.jni");
	}

    /**
     * Builds an intent that starts this activity. On first creation, onPostCreate reads the folder
     * id extra and opens that folder.
     */
    public static Intent createOpenFolderIntent(final Context context, final String folderId, final StorageEntity.EntitySource source) {
        final Intent intent = new Intent(context, MainPageActivity.class);
        intent.putExtra(INTENT_OPEN_FOLDER_ID, folderId);
		intent.putExtra(INTENT_OPEN_FOLDER_STORAGE_TYPE, source);
		return intent;
	}

	/**
	 * Builds one mini button for a new-content option, adds it to the floating menu and records it
	 * in floatingButtons. Callers must clear the old buttons first, or duplicates stack up.
	 */
	private FloatingActionButton createFloatingButton(final NewContentOption option) {
		final FloatingActionButton button = new FloatingActionButton(getBaseContext());

		button.setId(option.viewId);
		button.setSize(FloatingActionButton.SIZE_MINI);
		button.setTitle(getString(option.stringRes).toUpperCase());
		button.setIcon(option.iconRes);

		button.setColorNormal(getResources().getColor(R.color.floating_button_color_normal));
		button.setColorPressed(getResources().getColor(R.color.floating_button_color_pressed));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The option starts only when the hub access check passes. Otherwise the menu
				// stays expanded.
				if (HubStatusChecker.checkHubAccess(UserSession.getInstance(), MainPageActivity.this)) {
					// Reads currentFolderId and currentStorageSource at click time rather than at
					// creation time, so the target is whatever folder was last reported.
					option.start(MainPageActivity.this, currentFolderId, currentStorageSource);
					floatingActionsMenu.collapse();
				}
			}
		});

		// addButton places each new button right after the previous one, so the order on screen
		// follows the call order. refreshFloatingActions takes each one out again with removeButton.
		floatingActionsMenu.addButton(button);

		floatingButtons.add(button);
		return button;
	}

	/**
	 * Moves the toggle icon to a given offset by lowering the ignore flag for one call. Offset 0
	 * shows the drawer indicator and 1 the arrow. Without the flag change, the overridden
	 * onDrawerSlide would drop the call.
	 */
	private void applyDrawerOffset(final float slideOffset) {
		if (drawerToggle != null) {
			isDrawerSlideIgnored = false;
			drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
			// Raising the flag again makes user drags of the drawer leave the icon alone. Only
			// setHomeButtonArrow and onResume drive it.
			isDrawerSlideIgnored = true;
		}
	}

	/**
	 * Replaces the content fragment with the one for the tab, stores the choice, and optionally
	 * navigates into a folder. A null tab falls back to Home.
	 */
	private void showNavigationTab(NavigationTab navigationTab, final String folderId) {
		BaseFragment newFragment = null;

		// An upload notification can ask for the uploads tab. The extra is removed after use, so
		// later tab changes from the menu are not overridden again.
		if (getIntent() != null && getIntent().getBooleanExtra(UploadFileService.SWITCH_TO_UPLOADS_TAB_EXTRA, false)) {
			navigationTab = NavigationTab.Uploads;
			getIntent().removeExtra(UploadFileService.SWITCH_TO_UPLOADS_TAB_EXTRA);
		}

		if (navigationTab == null) {
			navigationTab = NavigationTab.Home;
		}

		currentNavigationTab = navigationTab;

		switch (navigationTab) {
			case Home:
				newFragment = new HomeFragment();
				break;
			case Connect:
				newFragment = new ConnectFragment();
				break;
			case Recent:
				// Recent, Offline and Uploads all use StorageManagerFragment with only the
				// fragment type set, so each gets the storage tag below.
				newFragment = StorageManagerFragment.newInstance(StorageFragmentType.RecentNavigatorFragment, null, null, null, null, null);
				break;
			case Offline:
				newFragment = StorageManagerFragment.newInstance(StorageFragmentType.OfflineNavigatorFragment, null, null, null, null, null);
				break;
			case Uploads:
				newFragment = StorageManagerFragment.newInstance(StorageFragmentType.UploadedFilesNavigatorFragment, null, null, null, null, null);
				break;
		}

		// The stored value is the tab's view id, which onPostCreate reads back through fromViewId. The
		// menu selection, by contrast, uses the ordinal.
		application.getPreferences().commitInt(R.string.pref_last_navigation_tab, navigationTab.viewId);
		// The saved preference and this index use different keys for the same tab: the view id and
		// the ordinal. Example: a tab whose ordinal is 2 is selected at index 2, while its viewId
		// is what goes into the preference.
		getNavigationMenu().setSelectedIndex(navigationTab.ordinal());

		// Each tab starts at its top level, so the home button goes back to the drawer indicator.
		setHomeButtonArrow(false);

		// Flushing queued transactions first keeps an earlier pending replace from being applied
		// after this one.
		getSupportFragmentManager().executePendingTransactions();
		final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);

		if (newFragment instanceof StorageManagerFragment) {
			fragmentTransaction.replace(R.id.fragmentsContainer, newFragment, TAG_FRAGMENT_STORAGE);
		} else if (newFragment instanceof HomeFragment) {
			fragmentTransaction.replace(R.id.fragmentsContainer, newFragment, TAG_FRAGMENT_HOME);
		} else {
			// ConnectFragment gets no tag. getStorageFragment and popHomeChildFragment then find
			// nothing, and back presses fall through to the activity.
			fragmentTransaction.replace(R.id.fragmentsContainer, newFragment);
		}

		fragmentTransaction.commit();

		if (folderId != null) {
			// Runs after the commit. The folder lookup is asynchronous and only posts a HomeBus
			// navigation once the query returns.
			loadFolderById(folderId);
		}
	}

	/**
	 * Opens the file named by launch data. A link takes priority over an id. hubMatched tells
	 * whether the launch's hub is the current one, which changes the remote fetch and the error
	 * message.
	 */
	private void openFileFromLaunch(final FileLaunchData launchData, final boolean hubMatched) {
		// For OPEN_FILE_IN_FOLDER, the parent folder is shown as well as the file, but only when
		// the entity and its parent are both known.
		if (launchData.launchType == LaunchData.LaunchType.OPEN_FILE_IN_FOLDER
				&& launchData.mFileEntity != null
				&& launchData.mFileEntity.parent != null)
			loadFolderById(launchData.mFileEntity.parent);

		if (!TextUtils.isEmpty(launchData.mFileLink)) {
			// openFileUsingLink
			final String fileLink = launchData.mFileLink;
			Log.wtf(TAG, "openFileUsingLink " + fileLink);

			// A link is always resolved through StorageService. A result without an entity gets
			// the same not-available toast as a failure.
			IntentAccessor.send(MainPageActivity.this, StorageService.getFileInformationByLinkIntent(MainPageActivity.this, fileLink), new ServiceCallback() {
				@Override
				public void onServiceSuccess(final Bundle data) {
					if (data.getSerializable(StorageService.EXTRA_FILE_ENTITY) != null) {
						final FileEntity result = (FileEntity) data.getSerializable(StorageService.EXTRA_FILE_ENTITY);
						deepLinkHandler.openLocalFile(result, MainPageActivity.this);
					} else {
						Toast.makeText(MainPageActivity.this, R.string.fetching_file_is_not_available, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onServiceFailure(final int errorCode, final String errorMessage) {
					// Failures while offline stay silent. Only a failure while online shows a
					// toast.
					if (HttpRequests.isNetworkConnected(MainPageActivity.this))
						Toast.makeText(MainPageActivity.this, R.string.fetching_file_is_not_available, Toast.LENGTH_SHORT).show();
				}
			});
		} else if (!TextUtils.isEmpty(launchData.mFileId)) {
			// openFileUsingId
			final String fileId = launchData.mFileId;
			Log.wtf(TAG, "openFileUsingId " + fileId);

			// An id is first looked up in the local content provider. The network is used only
			// when onFileNotFound is called.
			FileEntity.getFileEntity(getContentResolver(), fileId, new FileEntity.OnQueryComplete() {
				@Override
				public void Successful(final FileEntity entity) {
					if (launchData.mFileLaunchSource == FileLaunchData.FileLaunchSource.UrlScheme) {
						AnalyticsHelper.trackUrlSchemeFile(MainPageActivity.this, R.string.analytics_event_name_url_scheme_file, entity);
					}

					deepLinkHandler.openLocalFile(entity, MainPageActivity.this);
				}

				@Override
				public void onFileNotFound() {
					if (launchData.mFileLaunchSource == FileLaunchData.FileLaunchSource.UrlScheme) {
						AnalyticsHelper.trackUrlSchemeFile(MainPageActivity.this, R.string.analytics_event_name_url_scheme_file, null);
					}

					// When the hub matched, the file is fetched on its own. Otherwise it is
					// fetched with the parent value "-1".
					final Intent fetchIntent =
							hubMatched ?
									StorageService.getFileInformationIntent(MainPageActivity.this, fileId) :
									StorageService.getFileInformationWithParentIntent(MainPageActivity.this, fileId, "-1");

					IntentAccessor.send(MainPageActivity.this, fetchIntent, new ServiceCallback() {
						@Override
						public void onServiceSuccess(final Bundle data) {
							if (data.containsKey(StorageService.EXTRA_FILE_ENTITY)) {
								final FileEntity result = (FileEntity) data.getSerializable(StorageService.EXTRA_FILE_ENTITY);
								deepLinkHandler.openLocalFile(result, MainPageActivity.this);
							}
						}

						@Override
						public void onServiceFailure(final int errorCode, final String errorMessage) {
							// Example: with hubMatched true and an error code other than
							// FileNotAccessible, the generic fetch-error toast shows. Any failure
							// with hubMatched false shows not-available.
							if (!hubMatched || errorCode == ErrorEnum.FileNotAccessible.getErrorCode())
								Toast.makeText(MainPageActivity.this, R.string.fetching_file_is_not_available, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(MainPageActivity.this, R.string.fetching_file_error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}

	/**
	 * Queries the local folder by id and, on success, posts a HomeBus navigation. A null result,
	 * an empty id or a failed query does nothing.
	 */
	private void loadFolderById(final String folderId) {
		final FolderEntity.QueryFolderById folderQuery = new FolderEntity.QueryFolderById(getContentResolver(),
				new BaseCommonEntity.QueryEntityById.QueryEntityByIdListener() {
					@Override
					public void onQueryComplete(final BaseCommonEntity entity) {
						final FolderEntity folder = (FolderEntity) entity;

						if (folder != null && !TextUtils.isEmpty(folder.id)) {
							HomeBus.navigateToStorage(folder);
						}
					}

					@Override
					public void onQueryFailed() {
					}
				});
		folderQuery.startQuery(folderId);
	}

	/**
	 * Shows pendingSnackbarMessage only while resumed. Otherwise the message stays pending, and
	 * onResume calls this again.
	 */
	private void showPendingSnackbar() {
		if (pendingSnackbarMessage != null && isResumed) {
			final int containerViewId;

			// A message with a visible action goes into the outer coordinator layout, and any
			// other into the inner one.
			if (pendingSnackbarMessage.actionVisible) {
				containerViewId = R.id.activity_coordinator_layout_outer;
			} else {
				containerViewId = R.id.activity_coordinator_layout_inner;
			}

			final String msg = pendingSnackbarMessage.message;

			final Snackbar snackbar = Snackbar.make(findViewById(containerViewId), msg, Snackbar.LENGTH_LONG);

			final View snackbarView = snackbar.getView();
			final ViewGroup.LayoutParams layoutParams = snackbarView.getLayoutParams();

			// Bottom-centre gravity is applied only when the snackbar's parent uses FrameLayout
			// params. For other params the default placement stays.
			if (layoutParams instanceof FrameLayout.LayoutParams) {
				final FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
				frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				snackbarView.setLayoutParams(frameLayoutParams);
			}

			// The dismissable flag adds the settings action button.
			if (pendingSnackbarMessage.dismissable) {
				snackbar.setAction(R.string.settings_button, new OpenSettingsClickListener(this));
			}
			snackbar.show();

			// Cleared only after show, so an event that came in while paused is shown exactly once
			// on resume.
			pendingSnackbarMessage = null;
		}
	}

	/**
	 * Unwinds one level inside a visible HomeFragment, checking the wiki, storage and project
	 * children in that order. Returns true if it handled the step, so callers skip their own
	 * fallback.
	 */
	private boolean popHomeChildFragment() {
		final HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_HOME);

		if (homeFragment != null && homeFragment.isVisible()) {
			// Only the first non-null child is handled per call. With both a wiki and a storage
			// child, the first press closes only the wiki.
			if (homeFragment.wikiFragment != null) {
				homeFragment.getChildFragmentManager().popBackStack();
				homeFragment.wikiFragment = null;
				return true;
			}

			if (homeFragment.storageFragment != null) {
				// The storage child first gets a chance to pop its own inner stack. Only when it
				// has nothing left does the home fragment pop the storage child itself and forget
				// it.
				if (!BaseFragment.popChildFragment(homeFragment.storageFragment)) {
					homeFragment.getChildFragmentManager().popBackStack();
					homeFragment.storageFragment = null;
				}
				return true;
			}

			if (homeFragment.projectFragment != null) {
				homeFragment.getChildFragmentManager().popBackStack();
				homeFragment.projectFragment = null;
				return true;
			}
		}

		return false;
	}

	/**
	 * Rebuilds the floating buttons for the current folder and source. All previous buttons are
	 * removed first, so repeated calls do not pile up.
	 */
	private void refreshFloatingActions() {
		for (final FloatingActionButton button : floatingButtons) {
			floatingActionsMenu.removeButton(button);
		}

		floatingButtons.clear();

		// The create-folder button needs a known folder that is not the root storage sentinel and
		// whose source is not the one excluded here. Example: on first display, before any
		// StorageDisplayedEvent, currentFolderId is null, so only the three fixed buttons appear.
		if (currentFolderId != null &&
				!currentFolderId.equals("A360_Android_root_storage_ID") &&
				!StorageEntity.EntitySource.Buzzsaw.equals(currentStorageSource)) {
			createFloatingButton(NewContentOption.CreateFolder);
		}

		// These three are added on every rebuild, in this order, after the optional create-folder
		// button.
		createFloatingButton(NewContentOption.UploadFile);
		createFloatingButton(NewContentOption.TakePhoto);
		createFloatingButton(NewContentOption.ChooseExisting);
	}

	/**
	 * Indeterminate, non-cancelable dialog. It is dismissed by the idle listener set in
	 * onHubSelect or by onDestroy.
	 */
	private void showProgressDialog() {
		progressDialog = new MaterialDialog.Builder(this)
				.title(R.string.please_wait)
				.progress(true, 0).cancelable(false)
				.show();
	}

	private StorageManagerFragment getStorageFragment() {
		return (StorageManagerFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_STORAGE);
	}

	@Override
	public void handleError(final BaseResponse.Error error) {
		super.handleError(error);

		// After the base handling, a project-archived error also sends the user back to the Home
		// tab.
		if (error.code == ErrorEnum.ProjectArchived.getErrorCode()) {
			showNavigationTab(NavigationTab.Home, null);
		}
	}

	/**
	 * Shows the chosen folder in the storage tab's navigator. It does nothing when no
	 * storage-tagged fragment exists, for example on the Home or Connect tab.
	 */
	@Override
	public void onFolderSelected(final FolderEntity folderEntity) {
		final StorageManagerFragment storageFragment = getStorageFragment();

		if (storageFragment != null) {
            storageFragment.showNavigator(folderEntity.id, folderEntity.rootFolderId, folderEntity.name, folderEntity.entitySource, folderEntity.externalSite);
        }
    }

	/**
	 * Stores the hub as the default, then restarts this activity with animations suppressed on
	 * both sides of startActivity, so the new hub loads in a fresh instance.
	 */
	@Override
	public void onHubSwitch(HubEntity hubEntity) {
		hubEntity.setAsDefaultEntity(getContentResolver(), session);

		final Intent mainActivityIntent = new Intent(this, MainPageActivity.class);
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		overridePendingTransition(0, 0);
		startActivity(mainActivityIntent);
		overridePendingTransition(0, 0);

		finish();
		// The menu is closed on this instance after finish is requested, so it does not stay open
		// while the activity tears down.
		getNavigationMenu().closeMenu();
	}

	/**
	 * Shows a blocking progress dialog and waits for IntentAccessor to report idle before
	 * switching hubs, so requests already queued finish first.
	 */
	@Override
	public void onHubSelect(final HubEntity entity) {
		isProgressBarShowing = true;

		showProgressDialog();

		// The listener is a single static slot on IntentAccessor, so a later assignment replaces
		// this one.
		IntentAccessor.idleListener = new IdleListener() {
			@Override
			public void onIdle() {
				progressDialog.dismiss();
				isProgressBarShowing = false;
				onHubSwitch(entity);
			}
		};
	}

	/**
	 * Animates the toggle between indicator (0) and arrow (1) over 500 ms. It animates only when
	 * the state actually changes and the toggle exists. Example: false to true runs 0 to 1
	 * linearly, giving offset 0.5 at 250 ms.
	 */
	@Override
	public void setHomeButtonArrow(final boolean isHomeButtonArrow) {
		if (drawerToggle != null && (this.isHomeButtonArrow != isHomeButtonArrow)) {
			final ValueAnimator valueAnimator = ValueAnimator.ofFloat(isHomeButtonArrow ? 0.0f : 1.0f, isHomeButtonArrow ? 1.0f : 0.0f);

			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(final ValueAnimator animation) {
					final float slideOffset = (Float) animation.getAnimatedValue();
					applyDrawerOffset(slideOffset);
				}
			});

			valueAnimator.setInterpolator(new LinearInterpolator());
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}

		// The flag is stored even when no animation ran, so onResume can snap the icon to the
		// right end state.
		this.isHomeButtonArrow = isHomeButtonArrow;
	}

	/**
	 * Puts one drawer into locked-closed mode. lock true picks the start drawer and false picks
	 * the end drawer.
	 */
	public void setDrawersLocked(final boolean lock) {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lock ? Gravity.START : Gravity.END);
	}

	/**
	 * Puts one drawer into unlocked mode. unlock true picks the start drawer and false picks the
	 * end drawer.
	 */
	public void setDrawersUnlocked(final boolean unlock) {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, unlock ? Gravity.START : Gravity.END);
	}

	/**
	 * Removes the create-folder dialog when it reports completion. The dialog was added with
	 * addToBackStack in onCreateNewFolder, so popping the stack removes it.
	 */
	@Override
	public void onFinished() {
		final android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null) {
			final Fragment fragment = fragmentManager.findFragmentByTag("CREATE_NEW_FOLDER_FRAGMENT_TAG");

			if (fragment != null) {
				fragmentManager.popBackStack();
			}
		}
	}

	/**
	 * Uses the same view id as drawerLayout, cast to NavigationMenuView.
	 */
	public NavigationMenuView getNavigationMenu() {
		return (NavigationMenuView) findViewById(R.id.activity_main_container);
	}

	@Override
	protected int getMenuResId() {
		return R.menu.menu_main_page_activity;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_main;
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK data is assumed non-null here and in the upload branch below.
        if (requestCode == REQUEST_DEFAULT_EXTERNAL_STORAGE_FOR_RESULT && resultCode == RESULT_OK) {
            data.getSerializableExtra("ConnectFragment.RESULT_EXTERNAL_STORAGE_FOR_RESULT_FOLDER");
            showNavigationTab(NavigationTab.Home, null);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_UPLOAD_FILE) {

            // The folder id from this activity's own intent is copied into the result, so the
            // upload query sees which folder the upload targets.
            if (getIntent() != null && getIntent().hasExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID)) {
                data.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, getIntent().getStringExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID));
            }

            newContentUploadHelper = new UploadFileQuery();
            newContentUploadHelper.queryFileFromIntent(MainPageActivity.this, data, new FileQueryListener() {
                @Override
                public void onQueryStart() {
                }

                @Override
                public void onQueryEnd() {
                }
            });
        }
    }

	/**
	 * Each press handles only the first applicable layer: the start drawer, the end drawer, the
	 * expanded floating menu, the storage tab's child stack, the home fragment's children, and
	 * finally the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else if (drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
		} else if (floatingActionsMenu.isExpanded()) {
			floatingActionsMenu.collapse();
		} else {
			boolean isHandled = false;

			final StorageManagerFragment storageFragment = getStorageFragment();

			if (storageFragment != null && storageFragment.isVisible()) {
				final android.support.v4.app.FragmentManager childManager = storageFragment.getChildFragmentManager();

				// if childManager contains fragment at this step - we should handle onBackPressed
				if (childManager.getBackStackEntryCount() > 0) {
					childManager.popBackStack();
					isHandled = true;
				}
			}

			if (!isHandled && !popHomeChildFragment())
				super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Refresh the toggle's indicator for the new configuration
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onConnectionOK() {

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_container);
		drawerLayout.closeDrawers();

		drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
			@Override
			public void onDrawerOpened(final View drawerView) {
				// Only the end-side info panel triggers the swap. When it opens, the end drawer is
				// unlocked so it can be swiped shut, and the start drawer is locked closed.
				if (!drawerView.equals(findViewById(R.id.activity_main_sliding_menu))
						&& drawerView.equals(findViewById(R.id.fragment_info_panel))) {
					setDrawersUnlocked(false);
					setDrawersLocked(true);
				}
			}

			@Override
			public void onDrawerSlide(final View drawerView, final float slideOffset) {
				// Real drag events reach the toggle only through applyDrawerOffset, which lowers
				// this flag around its own call.
				if (!isDrawerSlideIgnored)
					super.onDrawerSlide(drawerView, slideOffset);
			}

			@Override
			public void onDrawerClosed(final View view) {
				// When the info panel closes, the start drawer is unlocked again and the end
				// drawer is locked closed, so users cannot swipe it open.
				if (!view.equals(findViewById(R.id.activity_main_sliding_menu))
						&& view.equals(findViewById(R.id.fragment_info_panel))) {
					setDrawersUnlocked(true);
					setDrawersLocked(false);
				}
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);

		// Enable the drawer indicator
		drawerToggle.setDrawerIndicatorEnabled(true);
		// The initial state locks the end drawer closed. The start drawer keeps its default mode.
		setDrawersLocked(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar();

		overlayView = findViewById(R.id.activity_main_overlay_view);

		floatingActionsMenu = (FloatingActionsMenu) findViewById(R.id.activity_main_floating_action_menu);
		// Buttons are built once here with no folder known. onStorageScreenDisplayed rebuilds them
		// once a folder is shown.
		refreshFloatingActions();

		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				floatingActionsMenu.collapse();
			}
		});

		floatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				// The start drawer is locked closed while the menu is expanded, so swipes do not
				// open the navigation drawer over it.
				setDrawersLocked(true);
				isFloatingMenuExpanded = true;
				overlayView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMenuCollapsed() {
				setDrawersUnlocked(true);
				isFloatingMenuExpanded = false;
				overlayView.setVisibility(View.GONE);
			}
		});

		registerConnectionListener(this);

		// Becomes 0 for a hub launch or a launch with no launch data. Only then does the
		// what's-new screen get a chance below, so file and public-link launches skip it.
		int clearAttachDialogPreference = 1;

		if (savedInstanceState == null) {
			final ServiceCallback serviceHubCallback = new ServiceCallback() {
				@Override
				public void onServiceSuccess(final Bundle data) {
					if (getNavigationMenu() != null) {
						getNavigationMenu().updateSession(session);
					}
				}

				@Override
				public void onServiceFailure(final int errorCode, final String errorMessage) {

				}
			};

			// The hub list is fetched on first creation only. On success, the navigation menu is
			// refreshed with the current session.
			IntentAccessor.send(MainPageActivity.this, HubService.getHubsIntent(MainPageActivity.this, "Production".equals(ServerEnvironment.Internal.name())), serviceHubCallback);

			if (getIntent() != null && LaunchData.isLaunchDataExist(getIntent().getExtras())) {
				final LaunchData dataObject = LaunchData.extractFromBundle(getIntent().getExtras());

				switch (dataObject.launchType) {
					case SPECIFIC_HUB_ID:
						final HubLaunchData hubLaunchData = (HubLaunchData) dataObject;
						// A hub launch switches only when it names a hub other than the current
						// one, and ignores the switch result.
						if (!session.getHub().id.equals(hubLaunchData.hubId))
							HubEntity.switchHubEntity(getContentResolver(), hubLaunchData.hubId, session, null);

						clearAttachDialogPreference = 0;
						break;

					case OPEN_FILE:
					case OPEN_FILE_IN_FOLDER:
						final FileLaunchData fileLaunchData = (FileLaunchData) dataObject;

						// Track Analytics
						if (FileLaunchData.FileLaunchReason.FileTranslationRequest.equals(fileLaunchData.mFileLaunchReason)) {
							AnalyticsHelper.trackNotificationOpened(this);
						}

						// A file launch without a hub id, or for the current hub, opens at once
						// with hubMatched true. Otherwise it switches hubs first, and an unknown
						// hub still opens the file with hubMatched false.
						if (fileLaunchData.hubId != null && !session.getHub().id.equals(fileLaunchData.hubId)) {
							HubEntity.switchHubEntity(getContentResolver(), fileLaunchData.hubId, session, new HubEntity.OnHubSwitchComplete() {
								@Override
								public void switchSuccessful() {
									if (hubsFragment != null) {
										hubsFragment.adapter.notifyDataSetChanged();
									}
									getNavigationMenu().updateSession(session);
									openFileFromLaunch(fileLaunchData, true);
								}

								@Override
								public void onHubNotFound() {
									openFileFromLaunch(fileLaunchData, false);
								}
							});
						} else {
							openFileFromLaunch(fileLaunchData, true);
						}

						break;

					case PUBLIC_LINK:
						final PublicLinkLaunchData publicLinkLaunchData = (PublicLinkLaunchData) dataObject;

						// Public links open whether or not the switch finds the hub. A successful
						// switch also refreshes the hub list and the menu.
						if (!session.getHub().id.equals(publicLinkLaunchData.hubId)) {
							HubEntity.switchHubEntity(getContentResolver(), publicLinkLaunchData.hubId, session, new HubEntity.OnHubSwitchComplete() {
								@Override
								public void switchSuccessful() {
									if (hubsFragment != null) {
										hubsFragment.adapter.notifyDataSetChanged();
									}
									getNavigationMenu().updateSession(session);
									deepLinkHandler.openPublicLink(publicLinkLaunchData.data, MainPageActivity.this);
								}

								@Override
								public void onHubNotFound() {
									deepLinkHandler.openPublicLink(publicLinkLaunchData.data, MainPageActivity.this);
								}
							});
						} else {
							deepLinkHandler.openPublicLink(publicLinkLaunchData.data, MainPageActivity.this);
						}

						break;
				}
			} else {
				clearAttachDialogPreference = 0;
			}

			// Runs 500 ms later unless onPause clears the handler first.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final PreferenceUtil prefs = application.getPreferences();
					final int counter = prefs.getInt(R.string.analytics_loading_counter, 0);
					// The prompt shows only when the stored counter equals the configured count.
					// Bumping it by one here means the same value no longer matches on later
					// launches.
					if (counter == getResources().getInteger(R.integer.number_of_app_loadings_before_showing_analytics_msg)) {
						// We are showing the analytics message after specific number of app loadings
						prefs.commitInt(R.string.analytics_loading_counter, counter + 1);
						new android.support.v7.app.AlertDialog.Builder(MainPageActivity.this).setTitle(R.string.analytics_alert_title)
								.setMessage(StringResources.formatWithAppName(MainPageActivity.this.getResources(), R.string.analytics_alert_message))
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										// The how-to-upload screen opens from the OK button only
										// if the preference says it has never been opened. The
										// preference is set before opening, so it opens at most
										// once.
										if (!application.getPreferences().getBoolean(R.string.how_to_upload_screen_opened_before, false)) {
											if (!application.getPreferences().getBoolean(R.string.how_to_upload_screen_opened_before, false)) {
												AppActions.isAvailable();
												isHowToUploadShown = true;
												application.getPreferences().commitBoolean(R.string.how_to_upload_screen_opened_before, true);
												AppActions.openHowToUpload(MainPageActivity.this, R.string.analytics_value_source_auto, true);
											}
										}
									}
								}).setCancelable(false).show();
					}
				}
			}, 500);

			if (clearAttachDialogPreference == 0) {
				AppActions.showWhatsNewIfNeeded(MainPageActivity.this, application, false);
			}
		} else {
			// On recreation, the not-supported state comes back and, if it was shown, the error or
			// connection check is shown again.
			isNotSupportedShown = savedInstanceState.getBoolean(IS_NOT_SUPPORTED_SHOWN, false);

			if (isNotSupportedShown) {
				showErrorOrConnectionCheck(false);
			}

			isHomeButtonArrow = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_HOME_BUTTON_ARROW, false);
			currentNavigationTab = (NavigationTab) savedInstanceState.getSerializable(SAVED_INSTANCE_CURR_NAVIGATION_TAB);
			isFloatingMenuExpanded = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_FLOATING_MENU_EXPANDED, false);
			overlayView.setVisibility(isFloatingMenuExpanded ? View.VISIBLE : View.GONE);

			// Selection index saved from the navigation menu. It can differ from
			// currentNavigationTab's ordinal only if the menu was changed without
			// showNavigationTab.
			getNavigationMenu().setSelectedIndex(savedInstanceState.getInt(SAVE_INSTANCE_STATS_MENU_INDEX));

			isProgressBarShowing = savedInstanceState.getBoolean(IS_PROGRESS_BAR_SHOWING);
			isHowToUploadShown = savedInstanceState.getBoolean(WAS_HOW_TO_UPLOAD_SCREEN_SHOWN);

			if (isProgressBarShowing) {
				// A progress dialog that was up before recreation is rebuilt. The old dialog
				// object went away with the previous instance.
				showProgressDialog();
			}
		}

		// The work from here on runs on every creation, first or restored.
		FileCommentsService.retryFailedComments(this);
		DataMigrationHelper.migrate(this, application, null);

		final UploadCallbackInfo uploadCallbackInfo = application.getUploadCallbackInfo();
		// A translation check is scheduled only when the upload callback info asks for one.
		if (uploadCallbackInfo.shouldCheckTranslation) {
			FileTranslationUpdatesService.scheduleTranslationCheck(this, MainPageActivity.class.getName(), uploadCallbackInfo);
		}

		// Registered here and unregistered in onDestroy, so this bus keeps delivering while the
		// activity is paused.
		SnackbarBus.getInstance().register(this);

		CrashReporter.initialize(this, getString(R.string.hockeyapp_app_id));
	}

	@com.squareup.otto.Subscribe
	public void onCreateNewFolder(final CreateFolderEvent event) {
		switch (event.value) {
			case CreateNewFolder:
				if (getSupportFragmentManager().findFragmentByTag("CREATE_NEW_FOLDER_FRAGMENT_TAG") == null) {
					final NewFolderDialogFragment folderDialogHelper = NewFolderDialogFragment.newInstance(event.parentId, event.folderName, R.string.analytics_value_source_menu, event.source);

					getSupportFragmentManager().beginTransaction().addToBackStack(null).add(folderDialogHelper, "CREATE_NEW_FOLDER_FRAGMENT_TAG").commit();
				}
				break;
		}
	}

	/**
	 * Adjusts item visibility on each rebuild. invalidateOptionsMenu in onResume and after
	 * view-mode changes triggers this.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final boolean result = super.onCreateOptionsMenu(menu);

		final MenuItem helpItem = menu.findItem(R.id.menu_action_help);

		if (helpItem != null) {
			helpItem.setVisible(AppActions.isHelpDeskAvailable());
		}

		final MenuItem howToUploadItem = menu.findItem(R.id.menu_how_to_upload);

		if (howToUploadItem != null) {
			howToUploadItem.setVisible(AppActions.isAvailable());
		}

		final MenuItem searchItem = menu.findItem(R.id.menu_action_search_button);

		if (searchItem != null) {
			// Source choice for search: the last reported source first, then the source of the
			// storage tab's current list fragment, and otherwise the default. Example: on the Home
			// tab before any folder event, no storage fragment exists, so the default is used.
			StorageEntity.EntitySource source = null;

			if (currentStorageSource != null) {
				source = currentStorageSource;
			} else if (getStorageFragment() != null) {
				final Fragment fragment = getStorageFragment().getChildFragmentManager().findFragmentById(R.id.storage_fragment_container);

				if (fragment != null && fragment instanceof StorageListFragment) {
					source = ((StorageListFragment) fragment).entitySource;
				} else {
					source = StorageEntity.EntitySource.Qontext;
				}
			} else {
				source = StorageEntity.EntitySource.Qontext;
			}

			// Search is hidden for the excluded source, and for a null source from a list
			// fragment.
			if (source != null && !StorageEntity.EntitySource.Buzzsaw.equals(source)) {
				searchItem.setIntent(SearchStorageActivity.createIntent(this, source, currentFolderId));
			} else {
				searchItem.setVisible(false);
			}
		}

		return result;
	}

	@Override
	public void onDestroy() {
		// A dialog still up from onHubSelect is dismissed.
		if (isProgressBarShowing) {
			progressDialog.dismiss();
		}

		currentInstance = null;

		// Pairs with the registration in onCreate.
		SnackbarBus.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onNoConnection() {
        Toast.makeText(this, R.string.network_no_internet_connection, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles toolbar and overflow actions. Anything unhandled goes to the base class, and its
	 * result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		// An open navigation menu is closed instead of handling the item
		if (getNavigationMenu().isMenuOpen()) {
			getNavigationMenu().closeMenu();
		} else {
			switch (item.getItemId()) {
				case android.R.id.home:
					// The home button first unwinds a home child screen and toggles the navigation
					// menu only when there is none. The isMenuOpen check inside never finds it
					// open, since the outer branch already handled that case.
					if (!popHomeChildFragment()) {
						if (getNavigationMenu().isMenuOpen()) {
							getNavigationMenu().closeMenu();
						} else {
							getNavigationMenu().openMenu();
						}
					}
					break;
				case R.id.menu_action_help:
					AppActions.openHelp(this, R.string.analytics_value_source_overflow_menu);
					break;
				case R.id.menu_how_to_upload:
					AppActions.openHowToUpload(this, R.string.analytics_value_source_overflow_menu, false);
					break;
				case R.id.menu_action_settings:
					AppActions.openSettings(this, R.string.analytics_value_source_overflow_menu);
					break;
				case R.id.menu_action_sign_out:
					AppActions.showSignOutConfirmation(this, R.string.analytics_value_source_overflow_menu);
					break;
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}

		return result;
	}

	@Override
	public void onPause() {
		// Clears every pending message on the handler, including the analytics prompt, so it
		// cannot show on a paused activity.
		handler.removeCallbacksAndMessages(null);
		HomeBus.getInstance().unregister(this);

		// Pairs with the registration in onResume. Each resume creates a new receiver, so the one
		// registered last is removed here.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(storageFileDeletedReceiver);

		super.onPause();
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// The stored value is a view id, and 0 is passed when none is stored. fromViewId turns
			// it into a tab.
			final NavigationTab lastNavTab = NavigationTab.fromViewId(application.getPreferences().getInt(R.string.pref_last_navigation_tab, 0));
			getNavigationMenu().setSelectedIndex(lastNavTab.ordinal());

			// With no folder extra, the root storage sentinel is used, so showNavigationTab always
			// receives a folder id to load here.
			final String folderIdInBundle = getIntent().getExtras() != null &&
					getIntent().getExtras().containsKey(INTENT_OPEN_FOLDER_ID) ?
					getIntent().getStringExtra(INTENT_OPEN_FOLDER_ID) :
					"A360_Android_root_storage_ID";

			showNavigationTab(lastNavTab, folderIdInBundle);

			hubsFragment = new HubsListFragment();
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.component_navigation_menu_actions_hubs_wrapper, hubsFragment);
			fragmentTransaction.commit();
		}

		// Set on every creation, because the menu view is new after recreation. A click without a
		// NavigationMenuItem tag is ignored.
		getNavigationMenu().setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final NavigationMenuItem menuItem = (NavigationMenuItem) v.getTag(R.id.component_navigation_menu_item_key);
				if (menuItem != null) {
					showNavigationTab(NavigationTab.fromViewId(menuItem.id), null);
				}
			}
		});

		// Synced after the restore above, so the indicator matches the drawer's restored state.
		drawerToggle.syncState();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		// Permission results are posted to SelectionBus with the request code. This method reports
		// nothing to the base class.
		SelectionBus.postSelection(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		deepLinkHandler.isOpening = false;
		super.onResume();

		invalidateOptionsMenu();

		if (getNavigationMenu() != null) {
			getNavigationMenu().updateSession(session);
		}

		if (!isNotSupportedShown) {
			application.checkVersionSupported(this);
		}

		// Snaps the icon to its stored state without animation.
		applyDrawerOffset(isHomeButtonArrow ? 1 : 0);

		HomeBus.getInstance().register(this);
		// Flushes any snackbar that arrived while the activity was not resumed.
		showPendingSnackbar();

		storageFileDeletedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Cancels the notification whose id comes with a storage-file-deleted broadcast. A
				// broadcast without that extra is ignored.
				if (intent.getExtras().containsKey("MainContentProvider_BROADCAST_STORAGE_FILE_DELETED_ID")) {

					final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel(intent.getExtras().getInt("MainContentProvider_BROADCAST_STORAGE_FILE_DELETED_ID"));
				}
			}
		};
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(storageFileDeletedReceiver, new IntentFilter("MainContentProvider_BROADCAST_STORAGE_FILE_DELETED"));
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putBoolean(IS_PROGRESS_BAR_SHOWING, isProgressBarShowing);
		outState.putBoolean(WAS_HOW_TO_UPLOAD_SCREEN_SHOWN, isHowToUploadShown);
		outState.putBoolean(IS_NOT_SUPPORTED_SHOWN, isNotSupportedShown);
		outState.putInt(SAVE_INSTANCE_STATS_MENU_INDEX, getNavigationMenu().getSelectedIndex());
		outState.putBoolean(SAVED_INSTANCE_IS_FLOATING_MENU_EXPANDED, isFloatingMenuExpanded);
		outState.putBoolean(SAVED_INSTANCE_IS_HOME_BUTTON_ARROW, isHomeButtonArrow);
		outState.putSerializable(SAVED_INSTANCE_CURR_NAVIGATION_TAB, currentNavigationTab);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSlowConnection() {

	}

	@com.squareup.otto.Subscribe
	public void onStorageScreenDisplayed(final StorageDisplayedEvent event) {
		switch (event.value) {
			case NotifyStorageScreenDisplayed:
				currentFolderId = event.storageId;
				currentStorageSource = event.source;
				refreshFloatingActions();
				break;
		}
	}

	@com.squareup.otto.Subscribe
	public void onViewStyleChanged(final ViewModeEvent event) {
		switch (event.value) {
			case ChangeToGridView:
			case ChangeToListView:
				// Both grid and list changes rebuild the options menu.
				invalidateOptionsMenu();
				break;
		}
	}

	@com.squareup.otto.Subscribe
	public void showInfoPanel(final InfoPanelEvent event) {
		switch (event.value) {
			case OpenFileInfo:
			case OpenFolderInfo:
				infoPanelFragment = StorageInfoFragment.newInstance(event.entity, currentNavigationTab);

				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_info_panel, infoPanelFragment).commit();

				drawerLayout.openDrawer(Gravity.END);
				setDrawersLocked(true);
				break;
			case CloseInfoPanel:
				drawerLayout.closeDrawer(Gravity.END);
				break;
		}
	}

	@com.squareup.otto.Subscribe
	public void showSnackbarMessage(final SnackbarEvent event) {
		switch (event.value) {
			case FileIsBeingUploaded:
			case PermissionDenied:
				pendingSnackbarMessage = event;
				showPendingSnackbar();
				break;
		}
	}

}
