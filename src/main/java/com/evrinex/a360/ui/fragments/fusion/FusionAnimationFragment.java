/*
 * Shows a sheet's animation page in a WebView. The sheet comes from saved state or from the
 * arguments. On a fresh create, a refresh is sent to DownloadFileService through IntentAccessor,
 * and its success callback swaps in the returned sheet and reloads. onCreateView configures the
 * WebView and loads whatever URL the current sheet has, so the page can load twice: once from the
 * passed sheet and again after the refresh. A configuration flag chooses whether progress is
 * driven by a WebChromeClient or by a JavaScript bridge object.
 */
package com.evrinex.a360.ui.fragments.fusion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.model.entities.SheetEntity;

public final class FusionAnimationFragment extends BaseFragment {

    SheetEntity sheet;
    /**
     * Set when the refresh succeeds, and carried across recreation through saved state.
     */
    boolean refreshEnded;
    View progressView;
    private WebView webView;

    /**
     * Hides the progress view once loading reaches 100 and shows it below that. It is installed
     * only when the loader flag is off.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressView != null) {
                if (newProgress >= 100) {
                    AppUtils.gone(progressView);
                } else {
                    AppUtils.show(progressView);
                }
            }
        }
    };

    /**
     * The sheet is stored under ARGS_SHEET_ENTITY, the key onCreate reads back when there is no
     * saved state.
     */
    public static FusionAnimationFragment newInstance(final SheetEntity sheet) {
        FusionAnimationFragment fusionAnimationFragment = new FusionAnimationFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ARGS_SHEET_ENTITY", sheet);
        fusionAnimationFragment.setArguments(arguments);

        return fusionAnimationFragment;
    }

    private boolean hasValidUrl() {
        // An empty URL counts as invalid, the same as a null sheet, null data or a null URL.
        return sheet != null && sheet.downloadAnimationFileData != null && !TextUtils.isEmpty(sheet.downloadAnimationFileData.url);
    }

	/**
	 * Does nothing until both the view exists and the URL is valid. A refresh that succeeds before
	 * onCreateView has run is therefore shown by the load at the end of onCreateView.
	 */
	final void reloadSheet() {
        // make sure we have a valid url
        if (webView != null && hasValidUrl()) {
            new StringBuilder("Loading url: ").append(sheet.downloadAnimationFileData.url);
            // Clears the cache and deletes the WebView database files, so the page is fetched
            // again instead of served from cache.
            webView.clearCache(true);
            if (getActivity() != null) {
                getActivity().deleteDatabase("webview.db");
                getActivity().deleteDatabase("webviewCache.db");
            }
            webView.loadUrl(sheet.downloadAnimationFileData.url);
        }
	}

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_fusion_animation;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        refreshEnded = false;
        if (savedInstanceState != null) {
            refreshEnded = savedInstanceState.getBoolean("SAVED_INSTANCE_STATE_REFRESH_ENDED", false);
        }

        // A saved sheet takes priority over the arguments because it may already hold the
        // refreshed copy.
        if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_INSTANCE_STATE_SHEET_ENTITY")) {
            sheet = (SheetEntity) savedInstanceState.getSerializable("SAVED_INSTANCE_STATE_SHEET_ENTITY");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey("ARGS_SHEET_ENTITY")) {
                sheet = (SheetEntity) arguments.getSerializable("ARGS_SHEET_ENTITY");
            }
        }

        // making sure sheet has valid downloadAnimation url
        if (!hasValidUrl()) {
            new StringBuilder("Invalid sheet, couldn't find url or sheet is null: ").append(sheet);
            // The toast is shown only if the fragment is attached to an activity.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_unknown, Toast.LENGTH_LONG).show();
            }
        }
        // Refreshes only on first creation. After recreation the saved sheet is used as it is.
        if (savedInstanceState == null) {
            final Intent intent = DownloadFileService.createRefreshSheetIntent(getActivity(), sheet);
            IntentAccessor.send(getActivity(), intent, new ServiceCallback() {
                @Override
                public void onServiceSuccess(Bundle bundle) {
                    // The sheet is replaced and reloaded. If the view already exists, the page
                    // loads again with the returned URL.
                    sheet = (SheetEntity) bundle.getSerializable("EXTRA_SHEET_ENTITY");
                    refreshEnded = true;
                    reloadSheet();
                }

                @Override
                public void onServiceFailure(int errorCode, String errorMessage) {
                    new StringBuilder("refresh sheet failed. errorCode: ").append(errorCode).append(
                            " online? ").append(HttpRequests.isNetworkConnected(getActivity()));
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item added by the activity or other fragments, leaving only the toolbar's
        // up button.
        menu.clear();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.fusion_animation_toolbar);
            // The toolbar becomes the action bar only when the host is an AppCompatActivity.
            if (getActivity() instanceof android.support.v7.app.AppCompatActivity) {
                android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
                activity.setSupportActionBar(toolbar);
                android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setIcon((Drawable) null);
                    // The title comes from the sheet known at this point.
                    if (sheet != null) {
                        actionBar.setTitle(sheet.title);
                    }
                }
            }
        }

        webView = (WebView) view.findViewById(R.id.fusion_animation_webview);
        progressView = view.findViewById(R.id.fusion_animation_progress);

        // Stays false when the application is not an A360Application.
        boolean displayLoaderWhileRendering = false;
        if (getActivity() != null && getActivity().getApplication() != null && getActivity().getApplication() instanceof A360Application) {
            A360Application app = (A360Application) getActivity().getApplication();
            displayLoaderWhileRendering = app.getConfiguration().getBoolean(R.string.device_web_gl_display_loader_while_rendering, false);
        }

        if (displayLoaderWhileRendering) {
            // With the flag on, the bridge object is registered under the JSINTERFACE name and no
            // chrome client is set, so load progress no longer toggles the progress view.
            ProgressHolder progressHolder = new ProgressHolder(progressView);

            final String bridgeStub = "JSINTERFACE";
            webView.addJavascriptInterface(new FusionJsBridge(getActivity(), progressHolder), bridgeStub);
        } else {
            webView.setWebChromeClient(chromeClient);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns off remote WebView debugging. The static method exists only from API 19
            // onwards.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage, database and app cache are on. Access to files and file-URL
        // origins is off, while content-provider URLs stay allowed.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Loads the current sheet, and does nothing if its URL is not valid.
        reloadSheet();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView's resources when the fragment is destroyed.
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up button behaves like back.
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                result = true;
                break;
        }

        // Items not handled here go to the superclass.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses the WebView's processing while the fragment is not in the foreground.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            // The WebView is resumed before the superclass call, the reverse of the order used in
            // onPause.
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate when the fragment is recreated.
        outState.putSerializable("SAVED_INSTANCE_STATE_SHEET_ENTITY", sheet);
        outState.putSerializable("SAVED_INSTANCE_STATE_REFRESH_ENDED", refreshEnded);
    }
}
