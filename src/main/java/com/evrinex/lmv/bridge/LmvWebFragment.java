package com.evrinex.lmv.bridge;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evrinex.lmv.R;
import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.bridge.control.InteractionsController;
import com.evrinex.lmv.bridge.control.NavigationController;
import com.evrinex.lmv.bridge.control.ProgressController;
import com.evrinex.lmv.bridge.control.PropertiesController;
import com.evrinex.lmv.bridge.control.SettingsController;
import com.evrinex.lmv.bridge.control.SheetsController;
import com.evrinex.lmv.bridge.functionalities.IsolationFunctionality;
import com.evrinex.lmv.bridge.functionalities.ScreenShotFunctionality;
import com.evrinex.lmv.bridge.functionalities.SelectionFunctionality;
import com.evrinex.lmv.bridge.functionalities.VisibiltyFunctionality;
import com.evrinex.lmv.bridge.model.JsCmd;
import com.evrinex.lmv.bridge.model.LmvJsCallbacks;
import com.evrinex.lmv.bridge.tools.AnimationTool;
import com.evrinex.lmv.bridge.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A fragment that shows the LMV viewer inside a web view.
 */
public class LmvWebFragment extends Fragment {

    private static final String TAG = "LmvWebFragment";

    /**
     * The Environment to load the model from.
     */
    public static final String    ARG_ENVIRONMENT = "com.evrinex.lmv.bridge.LmvFragment.environment";

    /**
     * The URN of the model.
     */
    public static final String    ARG_URN = "com.evrinex.lmv.bridge.LmvFragment.urn";

    /**
     * The URL of the model.
     */
    public static final String    ARG_URL = "com.evrinex.lmv.bridge.LmvFragment.url";

    /**
     * Item guid.
     */
    public static final String    ARG_GUID = "com.evrinex.lmv.bridge.LmvFragment.guid";

    /**
     * User token.
     */
    public static final String    ARG_TOKEN_OAUTH1 = "com.evrinex.lmv.bridge.LmvFragment.token-auth1";

    /**
     * User token.
     */
    public static final String    ARG_TOKEN_OAUTH2 = "com.evrinex.lmv.bridge.LmvFragment.token-auth2";

    /**
     * User auth headers.
     */
    public static final String    ARG_TOKEN_ACM_HEADERS = "com.evrinex.lmv.bridge.LmvFragment.headers";
    /**
     * Key added to the ACM headers map to carry the ACM access token.
     */
    private static final String AUTH_2_ACCESS_TOKEN_KEY = "oauth2AccessToken";

    /**
     * Viewer page in the app assets; constructEndpointUrl appends the query parameters.
     */
    private static  String BASE_URL     = "file:///android_asset/viewer/index.html";
    /**
     * This and the next two sources filter console messages. Only ERROR messages whose sourceId
     * contains one of them are reported.
     */
    static String VIEWER_JS_SOURCE = "https://developer.api.evrinex.com/derivativeservice/v2/viewers/viewer3D.js";
    static String THREE_JS_SOURCE = "https://developer.api.evrinex.com/derivativeservice/v2/viewers/three.min.js";
    static String CONFIGURATION_JS_SOURCE = "file:///android_asset/viewer/viewerWebView.js";

    public static boolean DEBUG = false;

    private FrameLayout mWebContainer;
    private WebView   mWebView;
    LmvJsCallbacks mJsCallbacks;

    public ProgressController progressController;
    public SheetsController sheetsController;
    public PropertiesController propertiesController;
    public InteractionsController interactionsController;
    public NavigationController navigationController;
    public SettingsController settingsController;

    public AnimationTool animationTool;
    public SelectionFunctionality selectionFunctionality;
    public VisibiltyFunctionality visibiltyFunctionality;
    public IsolationFunctionality mIsolationFunctionality;
    public ErrorHandler mErrorHandler;
    public ScreenShotFunctionality mScreenShotFunctionality;


    /**
     * Controllers and tools exist from construction on, before onCreateView hands them to
     * LmvJsCallbacks.
     */
    public LmvWebFragment()
    {
        initControllers();
        initTools();
    }

    private void initControllers()
    {
        progressController = new ProgressController();
        // sheetsController takes progressController, so progressController must be created first.
        sheetsController = new SheetsController(progressController);
        propertiesController = new PropertiesController();
        interactionsController = new InteractionsController();
        navigationController = new NavigationController();
        settingsController = new SettingsController();
    }

    private void initTools() {
        animationTool = new AnimationTool();
        selectionFunctionality = new SelectionFunctionality();
        visibiltyFunctionality = new VisibiltyFunctionality();
        mIsolationFunctionality = new IsolationFunctionality();
        mErrorHandler = new ErrorHandler();
        mScreenShotFunctionality = new ScreenShotFunctionality();
    }

    /**
     * Creates a new instance of the LMV view fragment according to the provided arguments
     * @param url OSS viewer URL
     * @param environment Environment to use
     * @return Instance of this fragment populated with the provided argument
     */
    public static LmvWebFragment newInstance(String url, String environment) {
        // Without a token argument, constructEndpointUrl takes the svf branch for this instance.
        LmvWebFragment fragment = new LmvWebFragment();
        Bundle args = new Bundle();
        args.putString(LmvWebFragment.ARG_URL, url);
        args.putString(LmvWebFragment.ARG_ENVIRONMENT, environment);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Creates a new instance of the LMV view fragment according to the provided arguments.
     * @param urn Oss URN
     * @param guid Item guid
     * @param token access token for the lmv file
     * @param environment Environment to use
     * @return Instance of this fragment populated with the provided arguments
     */
    public static LmvWebFragment newInstance(String urn, String guid, String token, String environment) {
        LmvWebFragment fragment = new LmvWebFragment();
        Bundle args = new Bundle();
        args.putString(LmvWebFragment.ARG_URN, urn);
        args.putString(LmvWebFragment.ARG_GUID, guid);
        args.putString(LmvWebFragment.ARG_TOKEN_OAUTH1, token);
        args.putString(LmvWebFragment.ARG_ENVIRONMENT, environment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance of the LMV view fragment according to the provided arguments.
     * @param urn Oss URN
     * @param guid Item guid
     * @param token access token for the lmv file
     * @param acmToken access token for the ACM
     * @param headers http headers required for authentication.
     * @param environment Environment to use
     * @return Instance of this fragment populated with the provided arguments
     */
    public static LmvWebFragment newInstance(String urn, String guid, String token, String acmToken, HashMap<String, String> headers, String environment) {
        // Bundle.containsKey is true even when the stored value is null. So this variant always
        // reaches the ACM branch of constructEndpointUrl, even with a null acmToken.
        LmvWebFragment fragment = new LmvWebFragment();
        Bundle args = new Bundle();
        args.putString(LmvWebFragment.ARG_URN, urn);
        args.putString(LmvWebFragment.ARG_GUID, guid);
        args.putString(LmvWebFragment.ARG_TOKEN_OAUTH1, token);
        args.putString(LmvWebFragment.ARG_TOKEN_OAUTH2, acmToken);
        // constructEndpointUrl adds the oauth2AccessToken entry to the map read back under this
        // key.
        args.putSerializable(LmvWebFragment.ARG_TOKEN_ACM_HEADERS, headers);
        args.putString(LmvWebFragment.ARG_ENVIRONMENT, environment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * API to change the model under the view.
     * @param urn Oss URN
     * @param environment Environment to use
     */
    public void changeModel(String urn, String environment) {
        changeModel(urn, null, null, null, null, environment);
    }


    /**
     * API to change the model under the view.
     * @param urn Oss URN
     * @param guid Item guid
     * @param token access token for the lmv file
     * @param environment Environment to use
     */
    public void changeModel(String urn, String guid, String token, String environment) {
        changeModel(urn, guid, token, null,null, environment);
    }

    /**
     * API to change the model under the view.
     * @param urn Oss URN
     * @param guid Item guid
     * @param token access token for the lmv file
     * @param acmToken ACM access token
     * @param headers http headers required for authentication.
     * @param environment Environment to use
     */
    public void changeModel(String urn, String guid, String token, String acmToken, HashMap<String, String> headers, String environment) {
        // Needs onCreateView to have run, since mWebView is used at the end.
        Bundle args = getArguments();
        args.remove(LmvWebFragment.ARG_URL);
        args.putString(LmvWebFragment.ARG_URN, urn);
        args.putString(LmvWebFragment.ARG_GUID, guid);
        args.putString(LmvWebFragment.ARG_TOKEN_OAUTH1, token);
        args.putString(LmvWebFragment.ARG_TOKEN_OAUTH2, acmToken);
        args.putSerializable(LmvWebFragment.ARG_TOKEN_ACM_HEADERS, headers);
        args.putString(LmvWebFragment.ARG_ENVIRONMENT, environment);
        mWebView.loadUrl(constructEndpointUrl(), null);
    }

    /**
     * Builds the viewer URL from getArguments(). Example for the URL-only branch:
     * index.html?svf=<ossUrl>&debug=false. Throws IllegalArgumentException when neither a URL-only
     * setup nor a token key is present.
     */
    private String constructEndpointUrl() {
        String url ;
        Bundle args = getArguments();
        // The URL-only branch applies just when ARG_URL is present and the OAuth1 token is missing
        // or empty.
        if (args.containsKey(ARG_URL) && TextUtils.isEmpty(args.getString(ARG_TOKEN_OAUTH1, ""))) {
            String ossUrl = args.getString(ARG_URL);
            url = String.format("%1$s?svf=%2$s&debug=%3$s", BASE_URL, ossUrl, false);
        }
        else {
            String template;
            String ossUrn = args.getString(ARG_URN, "");

            // With no URN, the URL is sent as svf together with the item, env and token
            // parameters.
            if (TextUtils.isEmpty(ossUrn)) {
                ossUrn = args.getString(ARG_URL);
                template = "%1$s?svf=%2$s&item=%3$s&env=%4$s";
            } else {
                template = "%1$s?document=urn:%2$s&item=%3$s&env=%4$s";
            }


            String guid = URLEncoder.encode(args.getString(ARG_GUID));
            String environment = args.getString(ARG_ENVIRONMENT);
            // A missing or empty environment falls back to a fixed default.
            if (TextUtils.isEmpty(environment)) {
                environment = "AutodeskProduction";
            }
            // Single token authentication
            if (args.containsKey(ARG_TOKEN_OAUTH1) && !args.containsKey(ARG_TOKEN_OAUTH2)) {
                String token = URLEncoder.encode(args.getString(ARG_TOKEN_OAUTH1));
                url = String.format(template + "&accessToken=%5$s&debug=%6$s", BASE_URL, ossUrn, guid, environment, token, false);
            }
            // ACM Authentication Method
            else if (args.containsKey(ARG_TOKEN_OAUTH2)) {
                String acmTemplate = template + "&accessToken=%5$s&acm=%6$s&debug=%7$s";
                String token = URLEncoder.encode(args.getString(ARG_TOKEN_OAUTH1));
                String acmToken = URLEncoder.encode(args.getString(ARG_TOKEN_OAUTH2));
                String acmHeaders;
                try {
                    // The header map is changed in place, and any caller entry under
                    // oauth2AccessToken is replaced. The token put here is already URL-encoded.
                    HashMap<String, String> headers = (HashMap<String, String>) args.getSerializable(ARG_TOKEN_ACM_HEADERS);
                    headers.put(AUTH_2_ACCESS_TOKEN_KEY, acmToken);
                    // Headers are sent as URL encoded Base64 of their JSON form
                    acmHeaders = URLEncoder.encode(Base64.encodeToString(convertListToJson(headers).getBytes("UTF-8"), Base64.DEFAULT),
                            "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported on Java, so this path is not expected to run.
                    throw new IllegalArgumentException("Failed to parse ACM headers, error: " + e.getMessage());
                }
                // The placeholders run base, URN or URL, item, env, token, headers, debug, in that
                // order.
                url = String.format(acmTemplate, BASE_URL, ossUrn, guid, environment, token, acmHeaders, false);
            }
            else {
                // Reached when the URL-only branch does not apply and no OAuth1 or OAuth2 key is
                // present.
                throw new IllegalArgumentException("No sufficient auth arguments were supplied to load LMV file");
            }
        }

        return url;
    }

    /**
     * Converts the provided headers into a flat JSON object string.
     *
     * @param headersData header names and their values.
     * @return the headers as a JSON object string.
     */
    private String convertListToJson(HashMap<String, String> headersData) {
        // Example: {k1=v1, k2=v2} gives {"k1":"v1","k2":"v2"} in HashMap iteration order. An empty
        // map gives {}. Keys and values are inserted as they are.
        StringBuilder jsonString = new StringBuilder();
        jsonString.append("{");
        Set set = headersData.entrySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> me = (Map.Entry) i.next();
            jsonString.append(String.format("\"%1$s\":\"%2$s\"", me.getKey(), me.getValue()));
            if (i.hasNext()) {
                jsonString.append(",");
            }
        }
        return jsonString.append("}").toString();
    }

    /**
     * Proper way to destroy the web view and its associated resources.
     */
    public void destroy() {
        // Called from onDestroy. Afterwards all controller and tool fields are null.
        destroyWebView();
        destroyControllers();
        destroyFunctionality();
        destroyTool();
    }

    private void destroyTool() {
        animationTool = null;
        mErrorHandler = null;
    }

    private void destroyFunctionality() {
        animationTool = null;
        selectionFunctionality = null;
        visibiltyFunctionality = null;
        mIsolationFunctionality = null;
        mErrorHandler = null;
    }

    private void destroyControllers() {
        sheetsController.destroy();
        interactionsController = null;
        propertiesController = null;
        sheetsController = null;
        progressController = null;
        navigationController = null;
        settingsController = null;
    }

    /**
     * The web view is detached from its container before destroy, because WebView.destroy expects
     * a view already removed from the view system.
     */
    private void destroyWebView() {
        if (mWebView != null) {
            // The name must match the one registered in onCreateView.
            mWebView.removeJavascriptInterface("JSINTERFACE");
            mWebView.removeAllViews();
            mWebContainer.removeAllViews();
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_web_lmv, container, false);
        // The web view is created in code and added to the container, which lets destroyWebView
        // detach it from mWebContainer.
        mWebView = new WebView(getActivity());
        mWebContainer = (FrameLayout)view.findViewById(R.id.web_container);
        mWebContainer.addView(mWebView);

        // JsCmd is set up only when the commands asset loads; otherwise this step is skipped.
        final String jsCmdJson = Utils.jsonToStringFromAssetFolder(R.raw.js_commands,getActivity());
        if (jsCmdJson != null) {
            //Initialize the JavaScript commands.
            JsCmd.getInstance(mWebView,jsCmdJson);
        }

        // Receives the instances made in the constructor, so those fields must not be null here.
        mJsCallbacks = new LmvJsCallbacks(getActivity(), progressController, sheetsController,
                propertiesController, interactionsController, animationTool, selectionFunctionality,
                mScreenShotFunctionality, mErrorHandler);

        // we need JS and file access from file URLs
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        // The page's script calls back through this name.
        mWebView.addJavascriptInterface(mJsCallbacks,
                "JSINTERFACE");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError errorResponse) {
                super.onReceivedError(view, request, errorResponse);
                // On API 23 and later, only host lookup failures are reported as NETWORK_FAILURE;
                // other errors are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(errorResponse != null) {
                        final int errorCode = errorResponse.getErrorCode();
                        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                            /**
                             * Host lookup failed.
                             */
                            StringBuilder builder = new StringBuilder(" request ");
                            builder.append(request).append(" errorResponse ").append(errorResponse.getDescription());
                            /**
                             * Inform user about the request failure. i.e Network failure.
                             */
                            mJsCallbacks.onError("{\"code\": " +ErrorHandler.ErrorCodes.NETWORK_FAILURE.getValue()+ "}");
                        }
                    }
                } else {
                /**
                 * SDK is less than Marshmallow.
                 * All the errors are reported as a network failure here.
                 */
                    StringBuilder builder = new StringBuilder(" request ");
                    builder.append(request).append(" errorResponse ").append(errorResponse);
                    /**
                     * Inform user about the request failure. i.e Network failure.
                     */
                    mJsCallbacks.onError("{\"code\": " +ErrorHandler.ErrorCodes.NETWORK_FAILURE.getValue()+ "}");
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Reports only ERROR-level messages from the viewer, configuration or three.js
                // sources. Example payload:
                // {"code":<JS_RUNTIME_ERROR>,"message":...,"url":...,"lineNo":...}.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                        && (consoleMessage.sourceId().contains(VIEWER_JS_SOURCE)
                        || (consoleMessage.sourceId().contains(CONFIGURATION_JS_SOURCE) || consoleMessage.sourceId()
                        .contains(THREE_JS_SOURCE)))) {
                    /**
                     * Exception in JS code. i.e Runtime exception is thrown.
                     */
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", ErrorHandler.ErrorCodes.JS_RUNTIME_ERROR.getValue());
                        jsonObject.put("message", consoleMessage.message());
                        jsonObject.put("url", consoleMessage.sourceId());
                        jsonObject.put("lineNo", consoleMessage.lineNumber());
                        mJsCallbacks.onError(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The super result is returned so the default console handling still runs.
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // Cookies are accepted before the first load, so responses to the viewer page can set
        // them.
        CookieManager.getInstance().setAcceptCookie(true);
        // An IllegalArgumentException from missing auth arguments propagates out of onCreateView.
        String endPointURL = constructEndpointUrl();
        mWebView.loadUrl(endPointURL, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases the web view, then clears the controllers and
        // tools.
        destroy();
    }
}
