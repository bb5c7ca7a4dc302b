/*
 * Full-screen search over one storage source, launched with a source type and a parent folder id.
 * Typed text is debounced on a main-thread Handler, while submitted text and clicked suggestions
 * search at once. Both paths end in runSearch, which feeds the trimmed query and source into a
 * single reused SearchStorageFragment and attaches it on first use. HomeBus events, received only
 * between onStart and onStop, switch the grid or list menu toggles and open or close an info panel
 * in an end drawer. That drawer stays locked closed except while it is open. Collapsing the search
 * box, or losing focus with no query, closes the activity without animation.
 */
package com.evrinex.a360.ui.activities.main;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.A360BaseActivity;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.ui.fragments.home.InfoPanelEvent;
import com.evrinex.a360.ui.fragments.home.ViewModeEvent;
import com.evrinex.a360.ui.fragments.invite.StorageInfoFragment;
import com.evrinex.a360.ui.fragments.storage.SearchStorageFragment;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.network.NoConnectionHandler;
import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;
import com.squareup.otto.Subscribe;

public class SearchStorageActivity extends A360BaseActivity implements LoaderManager.LoaderCallbacks,
                                                                        SearchView.OnQueryTextListener,
                                                                        SearchView.OnSuggestionListener,
                                                                        FolderOpenListener,
                                                                        ConnectionStatusInterface {

    private static final String ARGS_SOURCE_TYPE = "SearchStorageActivity.ARGS_SOURCE_TYPE";
    private static final String SEARCH_FRAGMENT_RESULTS = "SearchStorageActivity.SEARCH_FRAGMENT_RESULTS";
    private static final String SAVE_INSTANCE_QUERY = "SearchStorageActivity.SAVE_INSTANCE_QUERY";
    private static final String ARGS_STORAGE_PARENT_FOLDER_ID = "SearchStorageActivity.ARGS_STORAGE_PARENT_FOLDER_ID";
    /**
     * The debounce window for typed text, in milliseconds.
     */
    private static final long DELAY_DEFAULT_SEARCH_DELAY_MILLIS = 750;

    /**
     * Created on the thread that builds the activity, so delayed searches run on the UI thread and
     * can touch fragments.
     */
    private final Handler handler = new Handler();
    /**
     * Time the last delayed search was scheduled. performSearch compares it against the debounce
     * window.
     */
    private long lastSearchTime = 0;
    private StorageInfoFragment infoPanelFragment;

    public static Intent createIntent(Context context, StorageEntity.EntitySource sourceType, String parentStorageFolderId) {
        Intent intent = new Intent(context, SearchStorageActivity.class);
        intent.putExtra(ARGS_SOURCE_TYPE, sourceType);
        intent.putExtra(ARGS_STORAGE_PARENT_FOLDER_ID, parentStorageFolderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Holds the info panel on its END side, and back presses close that panel first.
     */
    DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for connectivity callbacks, so onNoConnection can hide the keyboard and show
        // the no-connection handling.
        this.registerConnectionListener(this);

        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the results fragment.
            // Reusing it by tag stops runSearch from creating and adding a second copy.
            if(getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_RESULTS) !=null) {
                searchResultsFragment = (SearchStorageFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_RESULTS);
            }

            // Restoring the query here, before the menu is built, lets onCreateOptionsMenu put it
            // back into the SearchView.
            query = savedInstanceState.getString(SAVE_INSTANCE_QUERY);
        }
        drawerLayout = (DrawerLayout)findViewById(R.id.activity_main_container);

        // The toggle is used only for its open and close callbacks, which unlock the end drawer
        // while it is open and lock it closed afterwards. Swiping therefore cannot open the panel;
        // only showInfoPanel does.
        drawerLayout.setDrawerListener(new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        });
        // The closed lock is applied at start only when drawerLayout.isDrawerOpen(Gravity.END) is false.
        if (!drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }
    }

    /**
     * Does nothing until the menu items exist. With an empty query both toggles are hidden.
     * Otherwise the grid item shows when data is in list mode and the list item shows when it is
     * not.
     */
    private void updateViewStyleMenu() {
        if (gridMenuItem != null && listMenuItem != null) {
            if (TextUtils.isEmpty(query)) {
                gridMenuItem.setVisible(false);
                listMenuItem.setVisible(false);
            } else {

                boolean areDataShownInListMode =
                        !((A360Application) getApplicationContext()).isGridViewMode();

                gridMenuItem.setVisible(areDataShownInListMode);
                listMenuItem.setVisible(!areDataShownInListMode);
            }
        }
    }

    /**
     * Null until the first onCreateOptionsMenu. That call uses it to tell a first build from a
     * rebuild.
     */
    private SearchView searchView = null;
    private SearchStorageFragment searchResultsFragment;
    private MenuItem gridMenuItem;
    private MenuItem listMenuItem;
    /**
     * Raw text of the last handled query change, kept across recreation. Null means nothing has
     * been typed yet, and the focus listener relies on that.
     */
    String query;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class inflates getMenuResId, so the items looked up below come from
        // menu_search_storage_activity.
        boolean createMenu = super.onCreateOptionsMenu(menu);
        gridMenuItem = menu.findItem(R.id.menu_action_switch_style_to_grid);
        listMenuItem = menu.findItem(R.id.menu_action_switch_style_to_list);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_action_search);
        // Expanding at once makes the activity open straight into an active search box.
        searchMenuItem.expandActionView();
        boolean createSearchView = false;

        if (searchView == null) {
            createSearchView = true;
        }
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            // On a rebuilt menu the existing view loses focus, so the keyboard does not pop up
            // again.
            if (!createSearchView) {
                searchView.clearFocus();
            }

            EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
            if (editText != null) {
                editText.setTextColor(getResources().getColor(R.color.white));
                editText.setHintTextColor(getResources().getColor(R.color.search_edittext_hint_color));
            }

            // Puts back any restored query without submitting it. Searching again is left to the
            // listeners.
            searchView.setQuery(query, false);
            searchView.setOnQueryTextListener(this);
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the box before anything was typed is treated as abandoning the
                    // search, so the activity closes.
                    if (!hasFocus && query == null) {
                        SearchStorageActivity.this.finish();
                    }
                }
            });

            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return false;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search action ends the screen, since this activity has no
                    // content apart from the search.
                    SearchStorageActivity.this.finish();
                    return false;
                }
            });
            final SearchManager searchManager = ((SearchManager) getSystemService(Context.SEARCH_SERVICE));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Drive-specific hint only for the Nitrogen source; every other source gets the
            // generic data hint.
            if (getIntent().getSerializableExtra(ARGS_SOURCE_TYPE) == StorageEntity.EntitySource.Nitrogen) {
                searchView.setQueryHint(getString(R.string.search_data_drive_hint));
            } else {
                searchView.setQueryHint(getString(R.string.search_data_hint));

            }

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setQuery(query, false);
                }
            });
        }
        return createMenu;
    }

    /**
     * Immediate searches cancel any pending delayed run and search now. Delayed searches are
     * posted DELAY_DEFAULT_SEARCH_DELAY_MILLIS ahead. Pending runs are dropped only when the
     * previous post was under 750 ms ago. For example, typing "a" then "ab" 200 ms apart runs only
     * "ab", but 900 ms apart both run.
     */
    private boolean performSearch(final String query, boolean immediate) {
        boolean searchExecuted = false;
        if (query != null || !TextUtils.isEmpty(query)) {
            if (immediate) {
                handler.removeCallbacksAndMessages(null);
                runSearch(query);
            } else {
                long now = System.currentTimeMillis();
                if (now - lastSearchTime < DELAY_DEFAULT_SEARCH_DELAY_MILLIS) {
                    handler.removeCallbacksAndMessages(null);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runSearch(query);
                    }
                }, DELAY_DEFAULT_SEARCH_DELAY_MILLIS);
                // Recorded after posting, so the next keystroke measures its gap from this
                // schedule, not from when the search ran.
                lastSearchTime = System.currentTimeMillis();
            }
            searchExecuted = true;
        }
        return searchExecuted;
    }

    /**
     * Empty or null text is ignored, so clearing the box keeps the last results.
     */
    void runSearch(String query) {

        if (query != null && query.length() != 0) {
            if (searchResultsFragment == null) {
                searchResultsFragment = SearchStorageFragment.newInstance();
            }

            SearchStorageFragment fragment = searchResultsFragment;
            String trimmedQuery = query.trim();
            StorageEntity.EntitySource source =
                    (StorageEntity.EntitySource) SearchStorageActivity.this.getIntent().getSerializableExtra(ARGS_SOURCE_TYPE);
            // only restart the search when the query or the source changed
            boolean changed = !(trimmedQuery.equals(fragment.searchQuery) && source.equals(fragment.sourceType));
            fragment.searchQuery = trimmedQuery;
            fragment.sourceType = source;
            if (changed) {
                fragment.reloadResults();
            }
            // Tracking and the fragment transaction happen only when the fragment is not yet
            // attached, which is once per fragment instance.
            if (!searchResultsFragment.isAdded()) {
                AnalyticsHelper.trackSearch(this,
                        (StorageEntity.EntitySource) SearchStorageActivity.this.getIntent().getSerializableExtra(ARGS_SOURCE_TYPE),
                        getIntent().getStringExtra(ARGS_STORAGE_PARENT_FOLDER_ID));

                getSupportFragmentManager().beginTransaction()
                                .replace(R.id.activity_search_fragment, searchResultsFragment, SEARCH_FRAGMENT_RESULTS).commit();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Paired with FLAG_ACTIVITY_NO_ANIMATION in createIntent, so the screen both opens and
        // closes without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // An open info panel takes priority over leaving the screen.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.
                INPUT_METHOD_SERVICE);
        // Hides the keyboard and drops suggestions so the results are fully visible after submit.
        // The search then runs without delay.
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        searchView.setSuggestionsAdapter(null);
        return performSearch(query, true);
    }

    @Override
    public void onSearchModeChanged() {
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        String text = newText;
        boolean performed = false;

        // Empty text is turned into null so it can be compared with a query that has never been
        // set.
        if (TextUtils.isEmpty(newText)) {
            text = null;
        }

        // Cases traced: with no query and empty text, there is nothing to do. With query "a" and
        // new text "ab", the raw text is stored, the toggles are refreshed and a delayed search is
        // scheduled. With the same text again, nothing is scheduled. Clearing from "a" stores the
        // empty string, and the scheduled run then ignores it.
        if (query == null && text == null) {
            performed = true;
        } else if (query == null || !query.equals(text)) {
            query = newText;
            updateViewStyleMenu();
            performed = performSearch(newText, false);
        } else {
            performed = true;
        }

        return performed;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns distinct earlier search terms that start with the current query, newest first.
        // The null "_id" alias supplies the _id column that Android cursor adapters require.
        CursorLoader cursorLoader = new CursorLoader(this,
                StorageSearchEntity.CONTENT_URI,
                new String[]{
                        " DISTINCT search_term",
                        " null as _id"},
                "search_term LIKE ? ",
                new String[]{query + "%"},
                "last_update DESC ");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The adapter item is the cursor moved to the clicked row. The term is read from its
        // search_term column.
        Cursor cursor = (Cursor) searchView.getSuggestionsAdapter()
                .getItem(position);
        if (cursor != null && !cursor.isClosed()) {
            String stringSuggestion = cursor
                    .getString(cursor
                            .getColumnIndex("search_term"));
            // Searches at once, then shows the term in the box without submitting, so the same
            // search is not triggered twice.
            performSearch(stringSuggestion, true);
            searchView.setQuery(stringSuggestion, false);
        }
        // Returning true consumes the click, so the SearchView does not rewrite the query itself.
        return true;
    }

    @Override
    public void onFolderSelected(FolderEntity entity) {
        // Opens the folder in the main page using the same source this search was launched with.
        startActivity(MainPageActivity.createOpenFolderIntent(this, entity.id,
                (StorageEntity.EntitySource) SearchStorageActivity.this.getIntent().getSerializableExtra(ARGS_SOURCE_TYPE)));
    }

    @Override
    public void setHomeButtonArrow(boolean isHomeButtonArrow) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuWorked = true;
        switch (item.getItemId()) {
            case R.id.menu_action_switch_style_to_grid:
                // Only posts the change on HomeBus. The menu toggles update when
                // onViewStyleChanged receives the resulting event.
                HomeBus.showGridView(application);
                break;
            case R.id.menu_action_switch_style_to_list:
                HomeBus.showListView(application);
                break;
            default:
                menuWorked = super.onOptionsItemSelected(item);
        }
        return menuWorked;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_search_storage_activity;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_storage;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so the query survives recreation. It is read back in both onCreate and
        // onRestoreInstanceState.
        outState.putString(SAVE_INSTANCE_QUERY, query);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        query = savedInstanceState.getString(SAVE_INSTANCE_QUERY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentActivity = null;
    }

    @Override
    public void onConnectionOK() {

    }

    @Override
    public void onNoConnection() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.
                INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the results container's window token, and the shared
        // no-connection handling then takes over.
        imm.hideSoftInputFromWindow(findViewById(R.id.activity_search_fragment).getWindowToken(), 0);
        new NoConnectionHandler(this).onNoConnection();
    }

    @Override
    public void onSlowConnection() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means bus events reach this screen only
        // while it is visible.
        HomeBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HomeBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onViewStyleChanged(ViewModeEvent event) {
        // Both view-mode events lead to the same refresh, which reads the current mode from the
        // application.
        switch (event.value) {
            case ChangeToGridView:
            case ChangeToListView:
                updateViewStyleMenu();
                break;
        }
    }

    @Subscribe
    public void showInfoPanel(InfoPanelEvent event) {
        switch (event.value) {
            case OpenFolderInfo:
            case OpenFileInfo:
                // Each open request builds a new panel fragment for the event's entity, replaces
                // the old one and then opens the drawer. Opening the drawer also unlocks it
                // through the drawer listener.
                infoPanelFragment = StorageInfoFragment.newInstance(event.entity, NavigationTab.Home);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_info_panel, infoPanelFragment).commit();
                drawerLayout.openDrawer(Gravity.END);
                break;
            case CloseInfoPanel:
                drawerLayout.closeDrawer(Gravity.END);
                break;
        }
    }
}
