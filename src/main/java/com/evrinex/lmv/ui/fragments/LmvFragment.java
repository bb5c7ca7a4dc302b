package com.evrinex.lmv.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.lmv.R;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.controller.LmvViewerBus.TextMarkupEvent;
import com.evrinex.lmv.controller.service.PartsListService;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.nwviewer.Nw2DTools;
import com.evrinex.nwviewer.NwMarkupPinsTool;
import com.evrinex.nwviewer.NwOptions;
import com.evrinex.nwviewer.NwView;
import com.evrinex.nwviewer.ScreenshotListener;
import com.evrinex.nwviewer.NwWalkTool;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import com.evrinex.nwviewer.AuthorizationInterface;
import com.evrinex.nwviewer.InteractionCallbacks;
import com.evrinex.nwviewer.NwViewerError;
import com.evrinex.nwviewer.StatusCallbacks;
import java.lang.ref.WeakReference;

/**
 * LmvFragment - Fragment that loads LMV model given a model URI.
 * It handles the built in loading screen as well as displaying errors all by use of the internal NW Methods.
 * It also uses the {@link LmvViewerBus} to communicate with other fragments or the view that uses this fragment
 * (for example to notify the main view when selected parts have changed, or to display a loading indication
 * and progress percent when loading the model
 */
@SuppressWarnings("deprecation")
public class LmvFragment extends Fragment implements ViewerInterface {
    static {
        // Loaded in the class initializer, so both native libraries are present before
        // onCreateView builds an NwView. The crystax library is loaded first.
        System.loadLibrary("crystax");
        System.loadLibrary("viewer.android.jni");
    }

    private static final String TAG = LmvFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Applied once by resizeViewCube, with truncation. For example, a cube size of 200 becomes
     * (int) (200 * 0.85) = 170, and a text size of 20 becomes (int) (20 * 0.75) = 15.
     */
    private static final double VIEWCUBE_SIZE_FACTOR = 0.85;
    private static final double VIEWCUBE_TEXT_SIZE_FACTOR = 0.75;
    private static final String HTTPS = "https";
    private static final String A360_PREFIX = "a360";
    /**
     * Holds mModelUri as it stands at save time. For cloud models that is the value already
     * rewritten to the a360 scheme.
     */
    private static final String SAVE_INSTANCE_MODEL_URL = "com.evrinex.lmv.ui.fragments.LmvFragment.SAVE_INSTANCE_MODEL_URL";

    /**
     * Keys for the fragment arguments. They are written only by newInstance and read back in
     * onCreateView, loadPartsList, loadLayersIfNeeded and stopPartsService.
     */
    private static final String ARG_RESOURCE_URL = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_RESOURCE_URL";
    private static final String ARG_AUTH_HEADERS = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_AUTH_HEADERS";
    private static final String ARG_AUTH_HEADERS_LIST = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_AUTH_HEADERS_LIST";
    private static final String ARG_IS_SAMPLE_DESIGN = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_IS_SAMPLE_DESIGN";
    private static final String ARG_IS_EMBEDDED_SAMPLE_DESIGN = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_IS_EMBEDDED_SAMPLE_DESIGN";
    private static final String ARGS_IS_3D_MODEL = "com.evrinex.lmv.ui.fragments.LmvFragment.ARGS_IS_3D_MODEL";
    private static final String ARG_MAX_PARTS_TO_LOAD = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_MAX_PARTS_TO_LOAD";
    private static final String ARG_MAX_PROPERTIES_TO_LOAD = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_MAX_PROPERTIES_TO_LOAD";

    /**
     * Public, unlike the other argument keys.
     */
    public static final String ARG_MODEL_URI = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_MODEL_URI";
    public static final String ARG_MODEL_GUID = "com.evrinex.lmv.ui.fragments.LmvFragment.ARG_MODEL_GUID";

    /**
     * Static, so it is shared by every instance in the process. Once any fragment has shrunk the
     * view cube, later fragments show it without calling resizeViewCube.
     */
    private static boolean mIsViewCubeShowedYet = false;
    LmvFragment.LmvInterface mLmvInterface;
    private String mModelUri;
    /**
     * Gates delivery of mTappedEvent. It is reset in onCreateView and set by onRenderingFinished
     * and onHomeClick.
     */
    boolean mFirstRenderingFinished;

    /**
     * Starts true in onCreateView. onTexturesPending sets it to false before the first frame, and
     * onPendingTexturesCompleted sets it back to true.
     */
    boolean mPendingTexturesFinished;
    NwView mNwView;
    /**
     * While true, further screenshot clicks are ignored. walkthroughDisabled reads it to take the
     * screenshot that onScreenshotClicked deferred.
     */
    boolean mIsWaitingForScreenShot = false;
    ProgressBar mProcessingLoadingSign;
    /**
     * Holds only the latest tap. A newer tap replaces it before it is posted, and it is set back
     * to null once posted.
     */
    LmvInteractions.InteractionEvent mTappedEvent = null;

    // Separator between the auth headers stored in the fragment arguments
    public static char HEADERS_SEPARATOR = '\n';

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param modelUri                - string representing either a file path (if isSampleDesign is true), or a cloud uri.
     * @param modelGuid               - string representing the guid of the model you wish to fetch and display.
     * @param resourceUrl             - string representing the resourceUrl passed to the parts list service.
     * @param is3DModel               - boolean representing if the model to fetch is a 3d model or a 2d model.
     * @param isSampleDesign          - boolean representing if the model is a sample design (file system file) or a cloud design.
     * @param isEmbeddedSampleDesign  - boolean representing if the model is an embedded sample design.
     * @param maxNumberOfPartsToFetch - max number of parts to fetch.
     * @param maxNumberOfPropertiesToFetch - max number of properties to fetch.
     * @param authHeaders             - The HashMap of the authentication headers.
     * @return A new instance of LmvFragment.
     */
    public static LmvFragment newInstance(String modelUri, String modelGuid, String resourceUrl, boolean is3DModel, boolean isSampleDesign,
                                          boolean isEmbeddedSampleDesign, int maxNumberOfPartsToFetch, int maxNumberOfPropertiesToFetch,
                                          HashMap<String, String> authHeaders) {

        // A freshly constructed fragment has no arguments yet, so a new Bundle is created here and
        // attached at the end.
        LmvFragment fragment = new LmvFragment();

        Bundle args = fragment.getArguments();
        if(args == null) {
            args = new Bundle();
        }

        // Stays empty when authHeaders is null or empty. For example, {"Authorization": "Bearer
        // x", "X-Id": "7"} becomes "Authorization:Bearer x\nX-Id:7", in HashMap iteration order
        // with no trailing separator. A key or value that itself contains HEADERS_SEPARATOR cannot
        // be told apart from two entries.
        String headers = "";

        if (authHeaders != null) {
            if (authHeaders.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, String> entry : authHeaders.entrySet()) {
                    builder.append(entry.getKey());
                    builder.append(":");
                    builder.append(entry.getValue());
                    builder.append(HEADERS_SEPARATOR);
                }
                headers = builder.toString();
                // A non-empty map always leaves one trailing separator, which is cut off here.
                if (headers.length() > 0) {
                    // remove the last \n
                    headers = headers.substring(0, headers.length() - 1);
                }
            }
        }

        // A null or empty guid is replaced by this placeholder, which is then passed to NwView and
        // PartsListService.
        if (TextUtils.isEmpty(modelGuid)) {
            modelGuid = "NOT_DEFINED";
        }

        args.putString(ARG_MODEL_URI, modelUri);
        args.putString(ARG_MODEL_GUID, modelGuid);
        args.putString(ARG_RESOURCE_URL, resourceUrl);
        args.putString(ARG_AUTH_HEADERS, headers);
        // The map form, possibly null, is what loadPartsList and loadLayersIfNeeded hand to
        // PartsListService. The joined string under ARG_AUTH_HEADERS is stored alongside it.
        args.putSerializable(ARG_AUTH_HEADERS_LIST, authHeaders);
        args.putBoolean(ARG_IS_SAMPLE_DESIGN, isSampleDesign);
        args.putBoolean(ARG_IS_EMBEDDED_SAMPLE_DESIGN, isEmbeddedSampleDesign);
        args.putBoolean(ARGS_IS_3D_MODEL, is3DModel);
        args.putInt(ARG_MAX_PARTS_TO_LOAD, maxNumberOfPartsToFetch);
        args.putInt(ARG_MAX_PROPERTIES_TO_LOAD, maxNumberOfPropertiesToFetch);

        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * @return an event bus to use for interaction with this fragment between other portions of the view.
     */
    public static Bus getEventBus() {
        // The same singleton this fragment registers on in onCreate, so hosts post to and receive
        // from one shared bus.
        return LmvViewerBus.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, including periods when no view exists. This
        // is why most handlers check mNwView before using it. The matching unregister is in
        // onDestroy.
        LmvViewerBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments() must be non-null, so the fragment has to come from newInstance. A saved
        // uri then takes precedence over ARG_MODEL_URI.
        boolean isSampleDesign = getArguments().getBoolean(ARG_IS_SAMPLE_DESIGN);
        String modelGuid = getArguments().getString(ARG_MODEL_GUID);
        mModelUri = getArguments().getString(ARG_MODEL_URI);

        if ((savedInstanceState != null) && (savedInstanceState.containsKey(SAVE_INSTANCE_MODEL_URL))) {
            mModelUri = savedInstanceState.getString(SAVE_INSTANCE_MODEL_URL);
        }

        // Both callback objects hold this fragment only through a WeakReference.
        LmvFragment.InteractionCallbackImplementation interactionCallbacks = new LmvFragment.InteractionCallbackImplementation(this);
        LmvFragment.StatusCallbackImplementation statusCallbacks = new LmvFragment.StatusCallbackImplementation(this);
        // Sample designs open without an auth handler and pass false as the fourth NwView
        // argument. Cloud models pass true plus the auth callbacks.
        if (mNwView != null) {
            mNwView.destroy();
        }
        if (isSampleDesign) {
            mNwView = new NwView(getActivity(), mModelUri, modelGuid, false, statusCallbacks, interactionCallbacks);
        } else {
            LmvFragment.LmvAuthHandlerImplementation authCallbacks = new LmvFragment.LmvAuthHandlerImplementation(this);
            // cloud models are loaded through the a360 scheme instead of https
            mModelUri = mModelUri.replaceFirst(HTTPS, A360_PREFIX);
            mNwView = new NwView(getActivity(), mModelUri, modelGuid, true, authCallbacks, statusCallbacks, interactionCallbacks);
        }
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup lmvFragmentRootView = (ViewGroup) inflater2.inflate(R.layout.fragment_lmv, container, false);

        mProcessingLoadingSign = (ProgressBar) lmvFragmentRootView.findViewById(R.id.exit_viewer_loading_sign);
        // Inserted at index 0, so the NwView is drawn beneath the layout's other children,
        // including the loading ProgressBar.
        lmvFragmentRootView.addView(mNwView, 0);

        // Reset every time the view is created: no frame has rendered yet, and no textures are
        // pending.
        mFirstRenderingFinished = false;
        mPendingTexturesFinished = true;

        return lmvFragmentRootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering before destroying the NwView keeps bus events from reaching it afterwards.
        LmvViewerBus.getInstance().unregister(LmvFragment.this);
        if (mNwView != null) {
            mNwView.destroy();
        }
        super.onDestroy();
    }

    public void onFragmentBackPressed() {
        // Only acts while loading is still running. After load completes, back presses do nothing
        // here.
        if ((mNwView != null) && (!mNwView.isLoadingComplete())) {
            mNwView.cancelLoading();
            mProcessingLoadingSign.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNwView != null) {
            mNwView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNwView != null) {
            mNwView.onResume();
        }
    }

    @Override
    public void onStart() {
        // Start and stop are forwarded to the NwView before calling super. They are skipped while
        // no view has been created.
        if (mNwView != null) {
            mNwView.start();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (mNwView != null) {
            mNwView.stop();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The uri saved here replaces the argument uri the next time onCreateView runs with this
        // state.
        bundle.putString(SAVE_INSTANCE_MODEL_URL, mModelUri);
        super.onSaveInstanceState(bundle);
    }

    /**
     * This method is called when capturing a screenshot has been requested. If the walkthrough
     * tool is enabled, disables it, which in turn asynchronously calls {@link #requestScreenShot()}.
     * Otherwise a request for a screenshot is made directly.
     */
    @Override
    public void onScreenshotClicked() {
        // Allows one outstanding screenshot. With the walk tool on, disabling it makes the viewer
        // call walkthroughDisabled, which then requests the screenshot.
        if ((mNwView != null) && (!mIsWaitingForScreenShot)) {
            mIsWaitingForScreenShot = true;
            if (mNwView.getWalkTool().isWalkToolEnabled()) {
                mNwView.getWalkTool().disableWalkTool(true);
            } else {
                requestScreenShot();
            }
        }
    }

    /**
     * Convenience method to clear the current selection and release all the current isolation of the
     * currently loaded model.
     */
    private void clearSelectionAndIsolation() {
        // Isolation is ended before the selection is cleared.
        clearIsolation();
        clearSelection();
    }

    private void clearSelection() {
        if (mNwView != null) {
            mNwView.getSelectTool().clearSelection();
        }
    }

    private void clearIsolation() {
        if (mNwView != null) {
            mNwView.getIsolateTool().EndIsolate();
        }
    }

    /**
     * This method handles converting current markups into SVG form, saving a screen shot of the current state and
     * calls the LmvViewerBus to post the converted markups and the screenshot.
     */
    private void handleConvertToSvg() {
        // Requires both mNwView and mLmvInterface to be set. The SVG and screenshot files are
        // saved and posted before clearMarkups runs, so the saved data still includes the markups.
        mNwView.requestScreenshot(new ScreenshotListener() {
            @Override
            public void screenshotTaken(Bitmap screenshot) {
                String convertedSvgVector = mNwView.getMarkupsTool().convertMarkupsToSvg();
                String svgpath = mLmvInterface.saveMarkupSvgToFile(convertedSvgVector);
                String screenshotPath = mLmvInterface.saveScreenshotToFile(screenshot);
                LmvViewerBus.MarkupEvent.postConvertedToSvg(svgpath, mNwView.GetCurrentCamera(), screenshotPath);
                mNwView.getMarkupsTool().clearMarkups();
            }
        });
    }

    final void postTapEventIfFirstRenderFinished() {
        // Posts at most once per stored tap, and only after the first frame. A tap arriving
        // earlier waits for onRenderingFinished.
        if (mFirstRenderingFinished) {
            if (mTappedEvent != null) {
                LmvViewerBus.getInstance().post(mTappedEvent);
                mTappedEvent = null;
            }
        }
    }

    final void requestScreenShot() {
        if (mNwView != null) {
            // The bitmap goes to mLmvInterface, which must be set when the listener fires.
            mNwView.requestScreenshot(new ScreenshotListener() {

                @Override
                public void screenshotTaken(Bitmap screenshot) {
                    mIsWaitingForScreenShot = false;
                    mLmvInterface.onScreenShotTaken(screenshot);
                }
            });
        }
    }

    /**
     * Stops any running parts or layers fetching service (see {@link PartsListService}).
     */
    final void stopPartsService(LmvFragment lmv) {
        Intent stopIntent;
        // The flag is read from the lmv argument, while getActivity() comes from this instance.
        // The embedded-sample flag decides which of the two service intents gets cancelled.
        if (lmv.getArguments().getBoolean(ARG_IS_EMBEDDED_SAMPLE_DESIGN, false)) {
            stopIntent = PartsListService.getEmbeddedSampleDesignsStopServiceIntent(getActivity());
        } else {
            stopIntent = PartsListService.getStopPartsListServiceIntent(getActivity());
        }

        IntentAccessor.cancel(getActivity(), stopIntent);
    }

    private void resizeViewCube() {
        // Shrinks the viewer's current cube and text sizes by their factors. The casts truncate
        // toward zero.
        int minSize = (int) (mNwView.getViewcubeTool().getViewcubeSize() * VIEWCUBE_SIZE_FACTOR);
        int textSize = (int) (mNwView.getViewcubeTool().getViewcubeTextSize() * VIEWCUBE_TEXT_SIZE_FACTOR);

        mNwView.getViewcubeTool().setViewcubeSize(minSize);
        mNwView.getViewcubeTool().setViewcubeTextSize(textSize);
    }

    public void setWalkToolSizeAndPosition(float x, float y, float size) {
        if (mNwView != null) {
            mNwView.getWalkTool().setWalkToolSizeAndPosition(x, y, size);
        }
    }

    public void onWalkthroughClick() {
        if (mNwView != null) {
            mNwView.getWalkTool().enableWalkTool();
        }
    }

    public void onWalkthroughGravityClick(boolean isEnabled) {
        if (mNwView != null) {
            mNwView.getWalkTool().setGravity(isEnabled);
        }
    }

    public void onHomeClick() {
        if (mNwView != null) {
            // mProcessingLoadingSign is used without a null check, so a view must exist. Marking
            // the first render as finished means a later onRenderingFinished will not call
            // renderFinished. If this runs before the first frame, the parts and layers are not
            // loaded by that path.
            mNwView.applyHomeView();
        }
        mProcessingLoadingSign.setVisibility(View.VISIBLE);
        mFirstRenderingFinished = true;
        LmvViewerBus.FocalLengthEvent.postFocalLengthReset();
    }

    public void setLmvInterface(LmvFragment.LmvInterface lmvInterface) {
        mLmvInterface = lmvInterface;
    }

    public void setOptions(NwOptions options) {
        if (mNwView != null) {
            // Options are dropped, not kept, when the NwView is missing or still loading.
            if (mNwView.isLoadingComplete()) {
                NwWalkTool walkTool = mNwView.getWalkTool();
                if (options.walkType == NwOptions.WalkThroughEnum.WALKTHROUGH_OFF) {
                    walkTool.disableWalkTool(false);
                } else {
                    walkTool.enableWalkTool();
                    walkTool.setGravity(options.walkType == NwOptions.WalkThroughEnum.WALKTHROUGH_WITH_GRAVITY);
                }
                mNwView.setDisplayOptionsAndSubmitToViewer(options);
            }
        }
    }

    public String getCamera() {
        // Requires mNwView. It returns the same camera string that postConvertedToSvg and the
        // camera events carry.
        return mNwView.GetCurrentCamera();
    }

    @Override
    public GLSurfaceView getViewer() {
        return mNwView;
    }

    @Override
    public boolean isMeasureAvailable() {
        return (mNwView != null) && (mNwView.getMeasureTool().isMeasureAvailableIn2DFile());
    }

    @Override
    public long[] getSelectedNodes() {
        // Returns null when no view has been created.
        if (mNwView != null) {
            return mNwView.getSelectTool().getSelectedNodes();
        }
        return null;
    }

    @Override
    public boolean hasTopology() {
        return (mNwView != null) && (mNwView.getMeasureTool().hasTopology());
    }

    @Override
    public void loadDesignData(String uri, String guid, Runnable callback, long startTime) {
        // Not used by this viewer.
    }

    @Override
    public void onPartUnselectedForSelection() {
        // Let listeners clear their markup pin selection
        LmvViewerBus.PinEvent.ToViewer.postClearMarkupPinSelection();
        clearSelection();
    }

    @Override
    public void onPartUnselectedForIsolation() {
        // Let listeners clear their markup pin selection
        LmvViewerBus.PinEvent.ToViewer.postClearMarkupPinSelection();
        clearSelectionAndIsolation();
    }

    @Override
    public void onPartsSelectedForSelection(long[] partIds) {
        new StringBuilder("selectObjects").append(Arrays.toString(partIds));
        LmvViewerBus.PinEvent.ToViewer.postClearMarkupPinSelection();
        // A null or empty array selects nothing, but the pin selection is cleared either way.
        if ((mNwView != null) && (partIds != null) && (partIds.length > 0)) {
            mNwView.getSelectTool().selectObjects(partIds.length, partIds);
        }
    }

    @Override
    public void onPartsSelectedForIsolation(long[] partIds) {
        LmvViewerBus.PinEvent.ToViewer.postClearMarkupPinSelection();
        if ((mNwView != null) && (partIds != null) && (partIds.length > 0)) {
            mNwView.getIsolateTool().BeginIsolate(partIds.length, partIds);
        }
    }

    final void undoRedoStatusMarkupAction() {
        // Requires mNwView; reports whether undo and redo are available after a redline change.
        LmvViewerBus.MarkupEvent.postMarkupChanged(mNwView.hasUndo(), mNwView.hasRedo());
    }

    final void loadLayersIfNeeded() {
        // A missing flag defaults to 3D, in which case no layers are requested.
        boolean is2DModel = !getArguments().getBoolean(ARGS_IS_3D_MODEL, true);
        if (is2DModel) {
            Intent getLayersListIntent = PartsListService.getLayersListIntent(getActivity(),
                    getArguments().getString(ARG_MODEL_URI),
                    getArguments().getString(ARG_MODEL_GUID),
                    getArguments().getBoolean(ARG_IS_SAMPLE_DESIGN),
                    (HashMap<String, String>) getArguments().getSerializable(ARG_AUTH_HEADERS_LIST));

            // Taken before sending, so the host can measure the full round trip from startMillis.
            final long serviceCallStartTime = System.currentTimeMillis();
            IntentAccessor.send(getActivity(), getLayersListIntent, new ServiceCallback() {
                @Override
                public void onServiceFailure(int errorCode, String errorMessage) {
                    new StringBuilder("getLayersListIntent errorCode : ").append(errorCode).append(" message : ").append(errorMessage);
                    // Results that arrive after the fragment has left its activity are dropped.
                    if ((mLmvInterface != null) && (getActivity() != null)) {
                        mLmvInterface.onFetchingLayersFailed(errorCode, errorMessage);
                    }
                }

                @Override
                public void onServiceSuccess(Bundle b) {
                    if ((mLmvInterface != null) && (getActivity() != null)) {
                        // The layer count is read from the INTENT_RESPONSE_PARTS_COUNT key.
                        mLmvInterface.onFetchingLayersSuccess(serviceCallStartTime, b.getInt(PartsListService.INTENT_RESPONSE_PARTS_COUNT),
                                b.getBoolean(PartsListService.INTENT_RESPONSE_IS_JSON_LOCALLY));
                    }
                }
            });
        }
    }

    /**
     * This method start the parts list service that fetches parts for the current loaded model, and reports the result
     * to the LmvInterface.
     */
    final void loadPartsList() {
        String modelUri = getArguments().getString(ARG_MODEL_URI);
        // Both limits fall back to 0 if the argument is missing.
        int maxPartsToLoad = getArguments().getInt(ARG_MAX_PARTS_TO_LOAD);

        // Only load the required properties.
        int maxPropertiesToLoad = getArguments().getInt(ARG_MAX_PROPERTIES_TO_LOAD);;

        Intent getPartsListIntent;
        if (getArguments().getBoolean(ARG_IS_EMBEDDED_SAMPLE_DESIGN, false)) {
            // Request to load List of parts for the embedded sample design
            getPartsListIntent = PartsListService.getEmbeddedSampleDesignPartsListIntent(getActivity(), modelUri, maxPartsToLoad);
        } else {
            // The 2D flag passed here is the negated ARGS_IS_3D_MODEL. newInstance always sets
            // that key, so the differing getBoolean defaults here and in loadLayersIfNeeded do not
            // come into play.
            getPartsListIntent = PartsListService.getPartsListIntent(getActivity(),
                    getArguments().getString(ARG_MODEL_URI),
                    getArguments().getString(ARG_MODEL_GUID),
                    getArguments().getString(ARG_RESOURCE_URL),
                    getArguments().getBoolean(ARG_IS_SAMPLE_DESIGN),
                    !getArguments().getBoolean(ARGS_IS_3D_MODEL),
                    maxPartsToLoad,
                    maxPropertiesToLoad,
                    (HashMap<String, String>) getArguments().getSerializable(ARG_AUTH_HEADERS_LIST));
        }

        final long serviceCallStartTime = System.currentTimeMillis();
        IntentAccessor.send(getActivity(), getPartsListIntent, new ServiceCallback() {
            @Override
            public void onServiceFailure(int errorCode, String errorMessage) {
                new StringBuilder("getPartsListIntent errorCode : ").append(errorCode).append(" message : ").append(errorMessage);
                if ((mLmvInterface != null) && (getActivity() != null)) {
                    mLmvInterface.onFetchingPartsFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onServiceSuccess(Bundle b) {
                if ((mLmvInterface != null) && (getActivity() != null)) {
                    mLmvInterface.onFetchingPartsSuccess(serviceCallStartTime, b);
                }
            }
        });
    }

    /**
     * This method resets the internal innterface (NwView) tool to be the default tool which is selection.
     */
    private void setDefaultTool() {
        // TOOL_SELECT is the tool value 1.
        mNwView.setTool(LmvFragment.ViewerToolEnum.TOOL_SELECT.getValue());
    }

    static boolean isDefaultToolSelected(int currentTool) {
        // Returns true for any tool other than TOOL_NONE (0) and TOOL_SELECT (1). For example, 3
        // (measure) or 9 (redline pen) give true. onSingleTap uses it to detect markup mode.
        return (currentTool != LmvFragment.ViewerToolEnum.TOOL_NONE.getValue()) &&
                (currentTool != LmvFragment.ViewerToolEnum.TOOL_SELECT.getValue());
    }

    /**
     * This is the main fragment event handling method for isolating parts and clearing the isolation.
     *
     * @param viewerEvent A {@link LmvInteractions.PartIsolationEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void PartIsolationEvent(LmvInteractions.PartIsolationEvent viewerEvent) {
        // Events whose origin is ViewerCore are skipped, so only isolation requested from outside
        // the viewer reaches the isolate tool.
        if (viewerEvent.origin != EventOrigin.ViewerCore) {
            switch (viewerEvent.action) {
                case PartIsolation:
                    if (mNwView != null) {
                        // partIds must be non-null here, because its length is read directly.
                        mNwView.getIsolateTool().BeginIsolate(viewerEvent.partIds.length, viewerEvent.partIds);
                    }
                    break;
                case ClearIsolation:
                    if (mNwView != null) {
                        mNwView.getIsolateTool().EndIsolate();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This is the main fragment event handling method for showing and hiding parts.
     *
     * @param viewerEvent A {@link LmvInteractions.PartVisibilityEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void PartVisibilityEvent(LmvInteractions.PartVisibilityEvent viewerEvent) {
        if (mNwView != null) {
            // Copied element by element into a primitive long[]. A null partId leaves the array
            // empty, and then HidePart, ShowPart and ShowAll skip the viewer call.
            long[] partIds = new long[0];
            if (viewerEvent.partId != null) {
                partIds = new long[viewerEvent.partId.length];
                int i = 0;
                for (long partId : viewerEvent.partId) {
                    partIds[i++] = partId;
                }
            }
            switch (viewerEvent.action) {
                case HidePart:
                    if (viewerEvent.partId != null) {
                        mNwView.BeginHide(viewerEvent.partId.length, partIds);
                    }
                    break;
                case ShowPart:
                    if (viewerEvent.partId != null) {
                        mNwView.BeginShow(viewerEvent.partId.length, partIds);
                    }
                    break;
                case UnSelectAll:
                    clearSelection();
                    break;
                // Shows the listed parts first, then ends isolation and clears the selection.
                // UnSelectAll only clears the selection.
                case ShowAll:
                    if (viewerEvent.partId != null) {
                        mNwView.BeginShow(viewerEvent.partId.length, partIds);
                    }
                    clearIsolation();
                    clearSelection();
                    break;
            }
        }
    }

    /**
     * This is the main fragment event handling method view events triggered from user interaction with the top layers
     * view in the activity.
     *
     * @param viewerEvent A {@link LmvInteractions.LayerVisibilityEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void changeLayerVisibility(LmvInteractions.LayerVisibilityEvent viewerEvent) {
        // The long id is narrowed to int, so ids outside the int range wrap. mNwView is used
        // without a null check.
        int layerId = (int) viewerEvent.layerId;
        Nw2DTools tools = mNwView.get2DTools();
        switch (viewerEvent.action) {
            case IsolateLayer:
                // Isolating a layer means hiding every layer and then showing only this one.
                tools.ShowAllLayers(false);
                tools.ShowLayer(layerId, true);
                break;
            case HideLayer:
                tools.ShowLayer(layerId, false);
                break;
            case ShowLayer:
                tools.ShowLayer(layerId, true);
                break;
            default:
                break;
        }
    }

    /**
     * This event handling method shows all layers of the loaded model.
     *
     * @param viewerEvent A {@link LmvInteractions.AllLayerVisibilityEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void showAllLayers(LmvInteractions.AllLayerVisibilityEvent viewerEvent) {
        if (mNwView != null) {
            mNwView.get2DTools().ShowAllLayers(true);
        }
    }

    /**
     * This method enables a user to disable the walkthrough tool from the UI.
     *
     * @param viewerEvent A {@link LmvViewerBus.WalkthroughEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void performWalkthroughEvent(LmvViewerBus.WalkthroughEvent viewerEvent) {
        switch (viewerEvent.action) {
            case DisableWalkthrough:
                if ((mNwView != null) && (mNwView.getWalkTool().isWalkToolEnabled())) {
                    mNwView.getWalkTool().disableWalkTool(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * This method enables a user to show/hide the view cube from the UI and to set its view option. It is used
     * internally by LmvFragment.
     *
     * @param viewerEvent A {@link LmvViewerBus.ViewCubeEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void performViewCubeEvent(LmvViewerBus.ViewCubeEvent viewerEvent) {
        if (mNwView != null) {
            switch (viewerEvent.action) {
                case SetViewOption:
                    mNwView.getViewcubeTool().setViewOption(viewerEvent.viewOption, true, true);
                    break;
                case ShowViewCube:
                    // Only the first show in the process shrinks the cube. Later shows keep its
                    // size.
                    if (!mIsViewCubeShowedYet) {
                        resizeViewCube();
                        mIsViewCubeShowedYet = true;
                    }
                    mNwView.getViewcubeTool().showViewcube();
                    break;
                case HideViewCube:
                    mNwView.getViewcubeTool().hideViewcube();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This method enables a user to get or set the current camera of the currently loaded model in the viewer.
     *
     * @param viewerEvent A {@link LmvViewerBus.CameraEvent.ToViewer} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void performCameraEvent(LmvViewerBus.CameraEvent.ToViewer viewerEvent) {
        if (mNwView != null) {
            switch (viewerEvent.action) {
                case ChangeCurrentCamera:
                    String markupSvgFile = viewerEvent.markupSvgFileUrl;
                    mNwView.SetCurrentCamera(viewerEvent.cameraJson, viewerEvent.doAnimation, markupSvgFile);
                    break;
                case RequestCurrentCamera:
                    // Only the Object source carries the part, hidden and isolated id lists back
                    // with the camera.
                    if (viewerEvent.source == LmvViewerBus.CameraEvent.Source.Object) {
                        LmvViewerBus.CameraEvent.FromViewer.postSendCurrentCameraObject(mNwView.GetCurrentCamera(), viewerEvent.source, viewerEvent.partIds, viewerEvent.hiddenPartsIds, viewerEvent.isolatePartsIds);
                    } else {
                        LmvViewerBus.CameraEvent.FromViewer.postSendCurrentCamera(mNwView.GetCurrentCamera(), viewerEvent.source);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This method enables a user to perform markup operations via the UI or applicative code. This also handles
     * converting markups to SVG form when a ConvertToSvg command is issued.
     *
     * @param viewerEvent A {@link LmvViewerBus.MarkupEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void performMarkupEvent(LmvViewerBus.MarkupEvent viewerEvent) {
        // Only ClearUndo tolerates a missing NwView. Every other action requires one.
        switch (viewerEvent.action) {
            case Start:
                mNwView.setTool(viewerEvent.markupToolType.getValue());
                mNwView.getMarkupsTool().prepareMarkupShader();
                break;
            case ChangeSize:
                mNwView.getMarkupsTool().setLineThickness(viewerEvent.size);
                break;
            case ChangeColor:
                // Channels 0-255 are scaled to 0.0-1.0 and alpha is dropped. For example,
                // 0xFFFF8000 gives 1.0, 128 / 255 ≈ 0.502, and 0.0.
                mNwView.getMarkupsTool().setColor(Color.red(viewerEvent.color) / 255.0,
                        Color.green(viewerEvent.color) / 255.0, Color.blue(viewerEvent.color) / 255.0);
                break;
            case Undo:
                mNwView.undo();
                break;
            case Redo:
                mNwView.redo();
                break;
            case ClearUndo:
                if (mNwView != null) {
                    mNwView.clearUndo();
                }
                break;
            case ConvertToSvg:
                handleConvertToSvg();
                break;
            case SetTouchHandling:
                mNwView.getMarkupsTool().setTouchHandling();
                break;
            case RestoreTouchHandling:
                mNwView.getMarkupsTool().restoreTouchHandling();
                break;
            default:
                new StringBuilder("Markup started with no action! (action: ").append(viewerEvent.action).append(")");
                break;
        }
    }

    /**
     * This method handles the focal length reset event.
     *
     * @param viewerEvent A {@link LmvViewerBus.FocalLengthEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void resetFocalLength(LmvViewerBus.FocalLengthEvent viewerEvent) {
        if (mNwView != null) {
            switch (viewerEvent.action) {
                case FocalLengthReset:
                    mNwView.restoreFov();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This is the main fragment event handling method for any pin related events.
     *
     * @param viewerEvent A {@link LmvViewerBus.PinEvent.ToViewer} listener processing incoming events from the bus
     */
    @Subscribe
    public void performPinEvent(LmvViewerBus.PinEvent.ToViewer viewerEvent) {
        if (mNwView != null) {
            NwMarkupPinsTool markupPinsTool = mNwView.getMarkupPinsTool();
            switch (viewerEvent.action) {
                case AddMarkupPinAtSelection:
                    markupPinsTool.AddMarkupPinAtSelection(viewerEvent.pinId);
                    break;
                case AddMarkupPin:
                    // A pin id of 0 is ignored for AddMarkupPin, although AddMarkupPinAtSelection
                    // passes it through.
                    if (viewerEvent.pinId != 0) {
                        switch (viewerEvent.getPinType()) {
                            case PointOnly:
                                markupPinsTool.AddMarkupPinAtPoint(viewerEvent.pinId, viewerEvent.pointsArray);
                                break;
                            case PartWPoint:
                                markupPinsTool.AddMarkupPin(viewerEvent.pinId, viewerEvent.partIds, 1, viewerEvent.pointsArray);
                                break;
                            case PartOnly:
                                markupPinsTool.AddMarkupPin(viewerEvent.pinId, viewerEvent.partIds, 1);
                                break;
                            default:
                                break;
                        }
                        String.format("AddMarkupPin(pin=%1$s, partIds=%2$s, pinType=%3$s)", viewerEvent.pinId, Arrays.toString(viewerEvent.partIds), viewerEvent.getPinType());
                    }
                    break;
                case SelectMarkupPinById:
                    // The current selection and isolation are cleared first, then the state stored
                    // with the pin is reapplied in order: select, hide, isolate. All three arrays
                    // must be non-null.
                    clearSelectionAndIsolation();
                    markupPinsTool.SelectMarkupPinById(viewerEvent.pinId);

                    if (viewerEvent.partIds.length > 0) {
                        mNwView.getSelectTool().selectObjects(viewerEvent.partIds.length, viewerEvent.partIds);
                    }

                    if (viewerEvent.hiddenPartsIds.length > 0) {
                        mNwView.BeginHide(viewerEvent.hiddenPartsIds.length, viewerEvent.hiddenPartsIds);
                    }

                    if (viewerEvent.isolatePartsIds.length > 0) {
                        mNwView.getIsolateTool().BeginIsolate(viewerEvent.isolatePartsIds.length, viewerEvent.isolatePartsIds);
                    }
                    break;
                case ClearMarkupPinSelection:
                    markupPinsTool.ClearMarkupPinSelection();
                    break;
                case RemoveMarkupPinById:
                    markupPinsTool.RemoveMarkupPinById(viewerEvent.pinId);
                    break;
                case RemoveAllPins:
                    markupPinsTool.RemoveAllPins();
                    break;
                case ShowPin:
                    markupPinsTool.HidePin(viewerEvent.pinId, false);
                    break;
                case HidePin:
                    markupPinsTool.HidePin(viewerEvent.pinId, true);
                    break;
                case ShowAllPins:
                    markupPinsTool.HideAllPins(false);
                    break;
                case HideAllPins:
                    markupPinsTool.HideAllPins(true);
                    break;
                case ClearMarkupSvg:
                    mNwView.clearMarkups();
                    break;
                case DeselectMarkupTool:
                    setDefaultTool();
                    break;
                case GetSelectedPin:
                    int selectedPinId = markupPinsTool.GetSelectedPinId();
                    // The answer goes back over the bus rather than being returned to the caller.
                    LmvViewerBus.PinEvent.FromViewer.postGetSelectedPinResponse(selectedPinId);
                    break;
            }
        }
    }

    /**
     * This is the main fragment event handling method for the measure tool.
     *
     * @param viewerEvent A {@link LmvViewerBus.MeasureEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */

    @Subscribe
    public void performMeasureEvent(LmvViewerBus.MeasureEvent viewerEvent) {
        // SelectMeasureTool, DeselectMeasureTool and RequestSnapshot require mNwView. The
        // remaining cases check for it.
        switch (viewerEvent.action) {
            case SelectMeasureTool:
                mNwView.setTool(viewerEvent.tool.getValue());
                break;
            case DeselectMeasureTool:
                setDefaultTool();
                break;
            case RequestSnapshot:
                mNwView.requestScreenshot(new ScreenshotListener() {
                    @Override
                    public void screenshotTaken(Bitmap screenshot) {
                        // Requires mLmvInterface. The saved file path is posted back on the bus.
                        String filePath = mLmvInterface.saveScreenshotToFile(screenshot);
                        LmvViewerBus.MeasureEvent.postSnapshotTaken(filePath);
                    }
                });
                break;
            case ClearMeasurement:
                if ((mNwView != null) && (mNwView.getMeasureTool() != null)) {
                    mNwView.getMeasureTool().clearMeasurement();
                }
                break;
            case SetUnits:
                if ((mNwView != null) && (mNwView.getMeasureTool() != null)) {
                    mNwView.getMeasureTool().setLinearUnitsForDisplay(viewerEvent.units.unit, viewerEvent.units.format);
                }
                break;
            case SetAngle:
                if ((mNwView != null) && (mNwView.getMeasureTool() != null)) {
                    mNwView.getMeasureTool().setAngularUnitsForDisplay(viewerEvent.angle.unit, viewerEvent.angle.format);
                }
                break;
            case SetPrecision:
                if ((mNwView != null) && (mNwView.getMeasureTool() != null)) {
                    mNwView.getMeasureTool().setMeasurementPrecision(viewerEvent.precision);
                }
                break;
        }
    }

    /**
     * This method handles adding text markups to the current viewer. It is used internally.
     *
     * @param viewerEvent A {@link LmvViewerBus.TextMarkupEvent} typed event posted to the LmvViewerBus form any interested party (normally it should be a fragment or an activity that implements the LmvInterface).
     */
    @Subscribe
    public void performViewCubeEvent(LmvViewerBus.TextMarkupEvent viewerEvent) {
        switch (viewerEvent.action) {
            case AddTextMarkup:
                if (mNwView != null) {
                    // The text is placed at coordinates.a and coordinates.b.
                    mNwView.getMarkupsTool().createTextRedline(viewerEvent.text, viewerEvent.coordinates.first, viewerEvent.coordinates.second, false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Implementation of interaction callbacks used by {@link com.evrinex.lmv.ui.fragments.LmvFragment} to receive events from the {@link com.evrinex.nwviewer.NwView}.
     * Most of these callbacks are forwarded to the {@link com.evrinex.lmv.controller.LmvViewerBus} or to the fragment's LmvInterface.
     */
    /**
     * Gives the viewer the auth headers this fragment was created with, joined as newInstance
     * stored them. Holds the fragment only through a WeakReference; once it is gone, no headers.
     */
    public static class LmvAuthHandlerImplementation implements AuthorizationInterface {
        private final WeakReference<LmvFragment> lmv;

        public LmvAuthHandlerImplementation(LmvFragment lmv) {
            this.lmv = new WeakReference<LmvFragment>(lmv);
        }

        @Override
        public String getAuthorizationHeader(String url, boolean failure) {
            LmvFragment fragment = lmv.get();
            if (fragment == null || fragment.getArguments() == null) {
                return null;
            }
            return fragment.getArguments().getString(ARG_AUTH_HEADERS);
        }
    }

    public static class InteractionCallbackImplementation implements InteractionCallbacks {
        /**
         * A WeakReference to {@link LmvFragment} from which the callbacks will be called.
         */
        WeakReference<LmvFragment> lmv;

        /**
         * -1 means no layer. It is set on every selection and reset on unselect.
         */
        long currentLayerId = -1;


        public InteractionCallbackImplementation(LmvFragment lmvFrag) {
            // A weak reference, so these callbacks do not keep the fragment reachable.
            lmv = new WeakReference<LmvFragment>(lmvFrag);
        }

        @Override
        public void createTextRedline(double x, double y) {
            LmvViewerBus.TextMarkupEvent.postPromptTextMarkup(x, y);
        }

        /**
         * Notify the LmvInterface that a user interaction session has started.
         */
        @Override
        public void onBeganInteractive() {
            // Unlike most callbacks here, this one has no null check, so the fragment and its
            // interface must still exist.
            lmv.get().mLmvInterface.onBeginInteractions();

        }

        @Override
        public void onDoubleTap() {
            if ((lmv != null) && (lmv.get() != null)) {
                lmv.get().mLmvInterface.onDoubleTap();
                lmv.get().mNwView.getSelectTool().zoomToSelectedItems(0.8, 0.8);
            }
        }

        /**
         * Nothing to do when a user interaction session has ended.
         */
        @Override
        public void onEndedInteractive() {
        }


        @Override
        public void onFocalLengthChanged(double angle) {
            LmvViewerBus.FocalLengthEvent.postFocalLengthChanged(angle);
        }

        @Override
        public void onMarkupPinSelectionChanged(int pinId) {
            // a negative id means no pin is selected
            if (pinId < 0) {
                LmvViewerBus.PinEvent.ToViewer.postClearMarkupPinSelection();
            } else {
                LmvViewerBus.PinEvent.FromViewer.postPinOnPartSelected(pinId);
            }
        }

        @Override
        public void onMeasurementAnchorAdded(long measurementAnchorId) {
            LmvViewerBus.MeasureEvent.postMeasurementAnchorAdded();
        }

        @Override
        public void onMeasurementResultChanged(double value, double dx, double dy, double dz) {
            LmvViewerBus.MeasureEvent.postMeasurementResultChanged();
        }

        @Override
        public void onObjectSelected(final float[] viewport,
                                     final float[] point,
                                     final long[] nodeIds,
                                     final long layerId,
                                     final float[] cutoff,
                                     final long dbId) {
            new StringBuilder("onObjectSelected : touchLocation ").append(Arrays.toString(viewport)).append(", hitPoint ")
                    .append(Arrays.toString(point)).append(", selectedObjectIds : ").append(Arrays.toString(nodeIds))
                    .append(", layerId: ").append(layerId).append(", offset : ").append(Arrays.toString(cutoff))
                    .append(", objectId : ").append(dbId);
            currentLayerId = layerId;
            lmv.get().mLmvInterface.onPartsSelected(nodeIds);
            // A negative layerId means no layer was hit, and nothing is posted for it.
            if (layerId >= 0) {
                LmvViewerBus.LayerInteractionEvent.postLayerTapped(layerId);
            }
            if (nodeIds != null) {
                if (nodeIds.length > 0) {
                    // Only the first node id is posted as the tapped part. The full array goes into
                    // the tap event.
                    LmvViewerBus.PartInteractionEvent.postPartTapped(nodeIds[0]);
                    // Stored on the fragment and posted now if the first frame has rendered, otherwise
                    // from onRenderingFinished.
                    lmv.get().mTappedEvent = new LmvInteractions.InteractionEvent(
                            EventOrigin.ViewerCore, LmvInteractions.InteractionEvent.ACTION.locationTapped,
                            viewport, point, lmv.get().getCamera(), nodeIds, layerId, cutoff);
                    lmv.get().postTapEventIfFirstRenderFinished();
                }
            }
        }

        @Override
        public void onObjectUnselected(final float[] touchLocation) {
            currentLayerId = -1;
            // The unselect event carries whatever is still selected, layer -1 and no hit point.
            long[] selectedObjects = lmv.get().mNwView.getSelectTool().getSelectedNodes();
            lmv.get().mLmvInterface.onPartsSelected(selectedObjects);
            lmv.get().mTappedEvent = new LmvInteractions.InteractionEvent(
                    EventOrigin.ViewerCore, LmvInteractions.InteractionEvent.ACTION.locationTapped,
                    touchLocation, null, lmv.get().getCamera(), selectedObjects, currentLayerId, null);
            lmv.get().postTapEventIfFirstRenderFinished();
        }

        @Override
        public void onRedlinesChanged() {
            if ((lmv != null) && (lmv.get() != null)) {
                lmv.get().undoRedoStatusMarkupAction();
            }
        }

        @Override
        public void onRedlinesDrawingBegan() {

        }

        @Override
        public void onSingleTap(float[] onScreenTouchPoint) {

            if ((lmv == null) || (lmv.get() == null)) {
                return;
            }

            // In markup or measure mode a tap does not move the pivot.
            if (isOnMarkupMode()) {
                return;
            }
            // Expects at least two values: x at index 0 and y at index 1.
            lmv.get().mNwView.setPivotPoint(onScreenTouchPoint[0], onScreenTouchPoint[1], true);
        }

        /**
         * If we are on markup mode (tool type is not none or select) we are not moving the pivot,
         * so we handle that as a special case.
         * @return true if on markup mode
         */
        private boolean isOnMarkupMode(){
            boolean isOnMarkupMode = false;
            if ((lmv != null) && (lmv.get() != null)) {
                // True for any tool other than TOOL_NONE and TOOL_SELECT.
                isOnMarkupMode = LmvFragment.isDefaultToolSelected(lmv.get().mNwView.getTool());
            }
            return isOnMarkupMode;
        }

        @Override
        public void onViewcubeSingleTap(float[] mouseCoords) {
            LmvViewerBus.ViewCubeEvent.postSelectViewOption(mouseCoords[0], mouseCoords[1]);

        }

        @Override
        public void walkStatusChanged(boolean isOn, boolean gravity) {
            LmvViewerBus.WalkthroughEvent.postWalkStatusChanged(isOn, gravity);
        }

        @Override
        public void walkthroughDisabled() {
            if ((lmv != null) && (lmv.get() != null)) {
                // Completes the screenshot that onScreenshotClicked deferred while the walk tool was
                // being disabled.
                if (lmv.get().mIsWaitingForScreenShot) {
                    lmv.get().requestScreenShot();
                }
            }
        }

    }

    /**
     * A communication interface through which a ui  can drive the fetching of layers or parts as well as getting events from the {@link LmvFragment}
     */
    public interface LmvInterface {
        /**
         * Notification sent from the fragment when the viewer has entered into interactive state,
         * could use this to signal to the host app to hide things like tooltips, etc...
         */
        public void onBeginInteractions();

        /**
         * Notification sent from the fragment when the viewer is double tapped.
         */
        public void onDoubleTap();

        /**
         * Notify the host app that the fragment failed to get list of layers for the model,
         * the host app can implement how this failure is presented to the user (e.g. tooltip, dialog box)
         *
         * @param errorCode
         * @param errorMessage
         */
        public void onFetchingLayersFailed(int errorCode, String errorMessage);

        /**
         * Notify the host app that the fragment succeeded in getting the list of layers.
         *
         * @param startMillis          start time since January 1, 1970.
         * @param totalLayersFound     The total number of layers found.
         * @param loadedFromLocalCache true if loaded from local cache or a local file.
         */
        public void onFetchingLayersSuccess(long startMillis, int totalLayersFound, boolean loadedFromLocalCache);

        /**
         * Notify the host app that the fragment failed to get list of parts for the model,
         * the host app can implement how this failure is presented to the user (e.g. tooltip, dialog box)
         *
         * @param errorCode    The error code.
         * @param errorMessage The error message describing the error.
         */
        public void onFetchingPartsFailed(int errorCode, String errorMessage);

        /**
         * Notify the host app that the fragment succeeded in getting the list of parts.
         *
         * @param startMillis  start time since January 1, 1970.
         * @param extras       A bundle with the results returned by the parts list service.
         */
        public void onFetchingPartsSuccess(long startMillis, Bundle extras);

        /**
         * Notify the host app that the viewer has finished the first rendering,
         * after which {@link com.evrinex.lmv.controller.service.PartsListService} is run to fetch parts list
         */
        public void onFirstRenderingFinished();

        /**
         * Notify the host app that the viewer failed to load the model.
         *
         * @param nwError
         */
        public void onLoadError(NwViewerError nwError);

        /**
         * Callback for handling model loading canceling
         */
        public void onModelLoadCanceled();

        /**
         * Callback for handling model loading failure
         */
        public void onModelLoadFailed();

        /**
         * Callback for handling model loading success
         */
        public void onModelLoadSuccess();

        /**
         * Notification sent from the fragment when a part(s) are selected, could use this to signal to the host app to do something with the selected parts
         *
         * @param partIds the selected part ids
         */
        public void onPartsSelected(long[] partIds);

        /**
         * This method forwards the captured bitmap to listeners. This would usually be used to save the bitmap to a file or
         * other similar actions.
         *
         * @param bitmap the screenshot taken at the current state of the loaded model.
         */
        public void onScreenShotTaken(Bitmap bitmap);

        /**
         * Callback for handling viewer exception
         *
         * @param nwError the viewer error which caused the exception
         */
        public void onViewerException(NwViewerError nwError);

        /**
         * This method saves the converted markup SVG content to a file.
         *
         * @param markupSvg the content of the converted SVG file.
         * @return fileURL of the saved file
         */
        public String saveMarkupSvgToFile(String markupSvg);

        /**
         * This method saves the given bitmap as a screenshot image file.
         *
         * @param bitmap the bitmap that will become the image source for the screenshot image
         * @return String representing the path of the screenshot image.
         */
        public String saveScreenshotToFile(Bitmap bitmap);

        /**
         * Feedback on the progress of loading.
         *
         * @param progressPercent
         */
        public void setLoadingProgress(int progressPercent);

        /**
         * Feedback on the progress of loading.
         *
         * @param progressMessage a message with details on the progress.
         */
        public void setLoadingProgressMessage(String progressMessage);
    }

    /**
     * Implementation of status callbacks used by {@link LmvFragment} to receive events from the {@link com.evrinex.nwviewer.NwView}.
     * Loading and rendering state is forwarded to the fragment and its LmvInterface.
     */
    public static class StatusCallbackImplementation implements StatusCallbacks {
        /**
         * A weak reference, so the viewer's status callbacks do not keep the fragment reachable.
         */
        private final WeakReference<LmvFragment> lmv;


        private String mLastProgressMessage;
        private long mLastProgressMessageTimeMillis;
        /**
         * A message is forwarded only if more than 1000 ms have passed since the last forwarded one
         * and it differs from it. Skipped messages are dropped, not queued. Because the stored time
         * starts at 0, the first message always passes. message must be non-null.
         */
        private static final long LOADING_MESSAGE_THRESHOLD_MILLIS = 1000;

        public StatusCallbackImplementation(LmvFragment lmv) {
            this.lmv = new WeakReference<LmvFragment>(lmv);
        }

        @Override
        public double getUsedMemorySize() {
            // Always reports 0.0.
            return 0.0;
        }

        @Override
        public void onLoadFinished(boolean isSuccess) {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                // A stopped view is reported as cancelled, whatever isSuccess says.
                if (lmv.get().mNwView.isStopped()) {
                    lmv.get().mLmvInterface.onModelLoadCanceled();
                } else if (isSuccess) {
                    lmv.get().mLmvInterface.onModelLoadSuccess();
                    LmvViewerBus.LoadCompleteEvent.postLoadComplete(lmv.get().mNwView.get2DTools().isPaperVisible());
                } else {
                    lmv.get().mLmvInterface.onModelLoadFailed();
                }
            }
        }

        @Override
        public void onLoadMessage(String message) {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                long currentTimeMillis = System.currentTimeMillis();
                // Filtering the loading messages to be displayed to the user.
                if ((currentTimeMillis - mLastProgressMessageTimeMillis > LOADING_MESSAGE_THRESHOLD_MILLIS) && !message.equals(mLastProgressMessage)) {
                    // If it was over a second and it is a new message, display it to the user
                    lmv.get().mLmvInterface.setLoadingProgressMessage(message);
                    mLastProgressMessageTimeMillis = currentTimeMillis;
                    mLastProgressMessage = message;
                }
            }
        }

        /**
         * This method is called by NW (if set) when some part of the load progress has completed to update a loading progress bar.
         * This event is fired frequently during load, and in turn its purpose is to forward it to an activity to handle directly.
         *
         * @param percent the percentage of loading done.
         */
        @Override
        public void onLoadProgress(float percent) {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                // Scaled by 100 and truncated, so 0.425 becomes 42.
                lmv.get().mLmvInterface.setLoadingProgress((int) (percent * 100));
            }
        }

        /**
         * This method defines the rendering loading indication.
         * If this method is called, it means the rendering is finished before all the textures are loaded and we
         * need to wait before setting the state to true in order to hide the rendering loading icon.
         */
        @Override
        public void onPendingTexturesCompleted() {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                if (!lmv.get().mPendingTexturesFinished) { // only enter once
                    lmv.get().mPendingTexturesFinished = true;
                    // Runs renderFinished only when the first frame had already been reached while
                    // textures were still pending.
                    if (lmv.get().mFirstRenderingFinished) {
                        lmv.get().mProcessingLoadingSign.setVisibility(View.GONE);
                        renderFinished();
                    }
                }
            }
        }

        /**
         * This method hides the rendering loading indication if all textures are loaded.
         */
        @Override
        public void onRenderingFinished() {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                // While textures are pending, the spinner stays and renderFinished is left to
                // onPendingTexturesCompleted. Together the two paths call renderFinished at most once
                // per view.
                if (lmv.get().mPendingTexturesFinished) {
                    lmv.get().mProcessingLoadingSign.setVisibility(View.GONE);
                    if (!lmv.get().mFirstRenderingFinished) {
                        renderFinished();
                    }
                }
                lmv.get().mFirstRenderingFinished = true;
                lmv.get().postTapEventIfFirstRenderFinished();
            }
        }

        /**
         * This method defines the load indication while waiting for the first frame to be rendered.
         */
        @Override
        public void onRenderingStarted() {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                if (!lmv.get().mFirstRenderingFinished) {
                    lmv.get().mProcessingLoadingSign.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * This method is called by NW to assist in rendering state handling.
         * This function must activate the rendering loading indication if textures are waiting for load.
         */
        @Override
        public void onTexturesPending() {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                // Ignored once the first frame has rendered.
                if (!lmv.get().mFirstRenderingFinished) {
                    lmv.get().mProcessingLoadingSign.setVisibility(View.VISIBLE);
                    lmv.get().mPendingTexturesFinished = false;
                }
            }
        }

        @Override
        public void onViewerException(NwViewerError nwError) {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                lmv.get().mLmvInterface.onViewerException(nwError);
            }
            new StringBuilder("Viewer Exception reported to LmvFragment : ").append(nwError.toString());
        }

        @Override
        public void onViewerLoadError(NwViewerError nwError) {
            if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
                lmv.get().mLmvInterface.onLoadError(nwError);
            }
            new StringBuilder("Viewer Load Error reported to LmvFragment : ").append(nwError.getErrorCode()).append(" : ")
                    .append(nwError.toString());
        }

        /**
         * Callers have already checked that the fragment is alive. Any previous parts service is
         * stopped before the layers and parts requests are sent.
         */
        private void renderFinished() {
            if (lmv.get().mLmvInterface != null) {
                lmv.get().mLmvInterface.onFirstRenderingFinished();
            }

            // 1. Once the rendering finished, need to remove the existing service
            lmv.get().stopPartsService(lmv.get());

            // 2. Load Layers ansync (For 2D docs only)
            lmv.get().loadLayersIfNeeded();

            // 3. Load the parts list
            lmv.get().loadPartsList();
        }
    }

    /**
     * Each constant pairs a unit code with a format code, in that order.
     */
    public enum ViewerMeasureAngleEnum {
        DecimalDegrees(0, 0),
        MinutesAndSecondsDegrees(0, 1),
        Radians(1, 0);

        int unit;
        int format;

        ViewerMeasureAngleEnum(int unit, int format) {
            this.unit = unit;
            this.format = format;
        }
    }

    /**
     * Each constant holds a unit code and a format code; DecimalFeet and DecimalInches carry the same
     * pair.
     */
    public enum ViewerMeasureUnitsEnum {
        DecimalFeet(3, 0),
        FeetAndFractionInches(3, 2),
        FeetAndDecimalInches(3, 6),
        DecimalInches(3, 0),
        FractionInches(3, 2),
        Meters(0, 0),
        Centimeters(1, 0),
        Millimeters(2, 0);

        int unit;
        int format;

        ViewerMeasureUnitsEnum(int unit, int format) {
            this.unit = unit;
            this.format = format;
        }
    }

    /**
     * Values are the integer tool ids passed to NwView.setTool. isDefaultToolSelected treats 0 and 1
     * as non-markup and every other value as markup mode.
     */
    public enum ViewerToolEnum {
        TOOL_NONE(0),
        TOOL_SELECT(1),
        TOOL_MULTI_SELECT(2),
        TOOL_MEASURE_POINT_TO_POINT(3),
        TOOL_MEASURE_POINT_TO_MULTIPLE_POINTS(4),
        TOOL_MEASURE_POINT_LINE(5),
        TOOL_MEASURE_ACCUMULATE(6),
        TOOL_MEASURE_ANGLE(7),
        TOOL_MEASURE_AREA(8),

        TOOL_REDLINE_PEN(9),
        TOOL_REDLINE_LINE(10),
        TOOL_REDLINE_ELLIPSE(11),
        TOOL_REDLINE_CLOUD(12),
        TOOL_REDLINE_LINE_ARROW(13),
        TOOL_REDLINE_RECTANGLE(14),
        TOOL_REDLINE_TEXT(15);

        private int value;

        private ViewerToolEnum(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }
}
