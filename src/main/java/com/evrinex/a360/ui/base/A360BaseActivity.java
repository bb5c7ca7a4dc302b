package com.evrinex.a360.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.view.activity.BaseConnectionActivity;
import com.evrinex.sdk.UserSession;

/**
 * Base of the app's screens: the typed application, the user session, the toolbar title and the
 * tablet dialog size.
 */
public abstract class A360BaseActivity extends BaseConnectionActivity<A360Application> {

    /**
     * The screen in front, cleared by the screen when it is destroyed.
     */
    public static A360BaseActivity currentActivity;

    public UserSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        session = UserSession.getInstance();
        super.onCreate(savedInstanceState);
        currentActivity = this;
        if (getToolbarTitleRes() != 0) {
            setTitle(getToolbarTitleRes());
        }
        if (actionBar != null) {
            actionBar.setNavigationMode(getNavigationMode());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    /**
     * @return the title shown in the toolbar, or 0 to keep the activity's label.
     */
    protected int getToolbarTitleRes() {
        return 0;
    }

    protected int getNavigationMode() {
        return ActionBar.NAVIGATION_MODE_STANDARD;
    }

    /**
     * Called when the screen's search switches between searching and browsing.
     */
    public void onSearchModeChanged() {
    }

    public final boolean isPortraitOnly() {
        // screens ask before super.onCreate has set application
        return ((A360Application) getApplication()).isPortraitOnly();
    }

    /**
     * On tablets the screen shows as a square dialog of tablet_dialog_sizes.
     */
    public final void applyTabletDialogSize() {
        if (!((A360Application) getApplication()).isPhone()) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height =
            params.width = getResources().getDimensionPixelSize(R.dimen.tablet_dialog_sizes);
            getWindow().setAttributes(params);
        }
    }
}
