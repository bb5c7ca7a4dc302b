/*
 * Fills the drawer's list on inflation with one item per NavigationTab value and routes selection
 * and clicks through the DrawerMenuAdapter; the sliding menu view is looked up by id on each open,
 * close or state query. updateSession writes the signed-in user's name and email into the menu
 * header.
 */
package com.evrinex.a360.ui.components.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.main.NavigationTab;
import com.evrinex.a360.ui.components.drawer.menu.DrawerMenuAdapter;
import com.evrinex.a360.ui.components.drawer.menu.NavigationMenuItem;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.responses.AccountInfo;

import java.util.ArrayList;

/**
 * The main screen's drawer layout, whose sliding menu lists the navigation tabs under the signed-in
 * user.
 */
public class NavigationMenuView extends DrawerLayout {

    /**
     * Created in onFinishInflate; the selection and click methods use it directly, so they may
     * only be called after inflation.
     */
    private DrawerMenuAdapter adapter;

    public NavigationMenuView(Context context) {
        super(context);
    }

    public NavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final ArrayList<NavigationMenuItem> items = new ArrayList<NavigationMenuItem>();
        // Items follow NavigationTab.values() order, so item position i is built from values()[i].
        for (final NavigationTab tab : NavigationTab.values()) {
            items.add(tab.toDrawerItem());
        }
        adapter = new DrawerMenuAdapter(getContext(), this, items);
        final ListView list = (ListView) findViewById(R.id.component_navigation_menu_actions_list);
        // With no list view of that id the adapter is built but never attached.
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    private View getMenu() {
        return findViewById(R.id.activity_main_sliding_menu);
    }

    public final boolean isMenuOpen() {
        final View menu = getMenu();
        // With no menu view this reports closed; openMenu and closeMenu likewise do nothing.
        return menu != null && isDrawerOpen(menu);
    }

    public final void openMenu() {
        final View menu = getMenu();
        if (menu != null) {
            openDrawer(menu);
        }
    }

    public final void closeMenu() {
        final View menu = getMenu();
        if (menu != null) {
            closeDrawer(menu);
        }
    }

    public final void setSelectedIndex(int index) {
        adapter.setSelectedPosition(index);
    }

    public final int getSelectedIndex() {
        return adapter.selectedPosition;
    }

    public final void setOnItemClickListener(View.OnClickListener listener) {
        // Stored on the adapter's field, so it replaces any earlier listener.
        adapter.itemClickListener = listener;
    }

    /**
     * Shows who is signed in at the top of the menu.
     */
    public final void updateSession(UserSession session) {
        final AccountInfo accountInfo = session.getAccountInfo();
        final TextView name = (TextView) findViewById(R.id.component_navigation_menu_user_name);
        final TextView email = (TextView) findViewById(R.id.component_navigation_menu_user_email);
        // Without account or user info the header keeps whatever it showed before.
        if (accountInfo == null || accountInfo.userInfo == null) {
            return;
        }
        if (name != null) {
            // The full name is the first name, one space, then the last name.
            name.setText(accountInfo.userInfo.firstName + " " + accountInfo.userInfo.lastName);
        }
        if (email != null) {
            email.setText(accountInfo.userInfo.email);
        }
    }
}
