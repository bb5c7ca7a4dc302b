/*
 * Shows a dialog that turns a file's public link on or off, displays the link, copies it and
 * shares it through installed apps. On first creation it asks StorageService, through
 * IntentAccessor, for the file's link metadata while a loading view takes the place of the switch.
 * On recreation it restores the saved URL and share flag without a network call. Toggling the
 * share switch sends an edit request whose reply goes to publicLinkListener, which shows the link,
 * clears the views through resetPublicLink, or reverts the switch. setSwitchChecked clears
 * changeListener around programmatic switch changes so they do not send new requests.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.dialogs.share.ShareAppAdapter;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.DialogUtils;
import com.evrinex.a360.utils.FileTypeRegistry;
import com.evrinex.a360.utils.ShareAnalytics;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.responses.PublicLinkResponse;

import java.util.Map;

public final class PublicLinkFragment extends DialogFragment {

    /**
     * Bundle keys under which onSaveInstanceState stores publicUrl and isShareEnabled, so
     * onCreateDialog can rebuild the dialog without asking the service again.
     */
    private static final String SAVED_INSTANCE_STATE_PUBLIC_URL = "SAVED_INSTANCE_STATE_PUBLIC_URL";
    private static final String SAVED_INSTANCE_IS_SHARE_ENABLE = "SAVED_INSTANCE_IS_SHARE_ENABLE";

    //VISIBLE VIEWS
    private TextView urlTextView;
    Switch downloadSwitch;

    private ListView shareList;
    /**
     * Callback the share switch hands to its edit request; it is null only while setSwitchChecked
     * changes the switch, and while it is null the switch handler sends nothing.
     */
    ServiceCallback changeListener;
    Switch shareSwitch;

    private View loadingView;

    private View urlContainer;
    private TextView actionsView;

    FileEntity fileEntity;

    /**
     * Last link returned by the service; it is null until one arrives, and showPublicLink does
     * nothing while it is null.
     */
    String publicUrl;
    /**
     * Whether sharing was last requested on; it is set on each toggle made while connected and is
     * saved across recreation.
     */
    boolean isShareEnabled;
    private static final String ARGS_FILE_ENTITY = "ARGS_FILE_ENTITY";

    ServiceCallback publicLinkListener;

    {
        // Handles the reply to each edit request sent from the share switch; it is built in an
        // instance initializer, so it exists before onCreateDialog assigns it to changeListener.
        publicLinkListener = new ServiceCallback() {

            @Override
            public void onServiceFailure(final int errorCode, final String errorMessage) {
                new StringBuilder("Failed to change PublicLink ").append(errorCode).append(" ").append(errorMessage);
                setLoading( false );
                // A not-found error means the file has no link, so the views are cleared instead
                // of reporting a failure.
                if(errorCode == ErrorEnum.PublicLinkNotFound.getErrorCode()){
                    resetPublicLink();
                }else{
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.public_link_failed, Toast.LENGTH_SHORT).show();
                    }
                    // Other failures undo the user's toggle; going through setSwitchChecked keeps
                    // this reversal from sending another request.
                    setSwitchChecked(!shareSwitch.isChecked());

                    // If disabling failed the switch is back on, so the link is shown again
                    if(shareSwitch.isChecked()) {
                        showPublicLink();
                    }
                }

                // The switch was disabled when the request was sent and is enabled again on both
                // failure paths.
                shareSwitch.setEnabled(true);
            }

            @Override
            public void onServiceSuccess(final Bundle data) {
                setLoading( false );
                shareSwitch.setEnabled(true);
                final PublicLinkResponse metaData = (PublicLinkResponse) data.getSerializable(StorageService.RESULT_PUBLIC_LINK_META_DATA);

                // A success reply with a missing or empty URL is treated as the link being off.
                if(metaData != null && !TextUtils.isEmpty(metaData.publicUrl)){
                    //Save the link
                    publicUrl = metaData.publicUrl;
                    showPublicLink();
                }else{
                    resetPublicLink();
                }
            }

        };
    }

    /**
     * Creates the fragment with the given file as its argument.
     */
    public static PublicLinkFragment newInstance(final FileEntity fileEntity){
        final PublicLinkFragment fragment = new PublicLinkFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARGS_FILE_ENTITY, fileEntity);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Used when the link is turned off or turns out not to exist: it unchecks the switch without
     * sending a request, hides the URL row, the actions text and the share list, and leaves
     * loading mode.
     */
    void resetPublicLink() {
        setSwitchChecked(false);

        shareList.setVisibility(View.GONE);
        urlContainer.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
        shareList.setVisibility(View.GONE);
        setLoading(false);
    }

    /**
     * The spinner and the share switch are never shown together; while loading, the OK button is
     * also disabled.
     */
    private void setLoading(final boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        shareSwitch.setVisibility(loading ? View.GONE : View.VISIBLE);
        setOkButtonEnabled(!loading);
    }

    private void setOkButtonEnabled(final boolean enabled) {
        // getDialog is null before the dialog exists, and getButton can return null before the
        // AlertDialog is shown, so both are checked; onStart disables the button again once it
        // exists.
        if(getDialog() != null) {
            final Button okButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);

            if (okButton != null) {
                okButton.setEnabled(enabled);
            }
        }
    }

    /**
     * Changes the switch in code only. CompoundButton calls its listener synchronously inside
     * setChecked, so clearing changeListener first makes onCheckedChanged skip its request, and
     * the listener is restored right after.
     */
    void setSwitchChecked(final boolean isChecked) {
        changeListener = null;
        shareSwitch.setChecked(isChecked);
        changeListener = publicLinkListener;
    }

    void showPublicLink(){

        if(getActivity() == null || publicUrl == null){
            //The fragment is dead or we cant show public link without Url
            return;
        }

        setSwitchChecked(true);

        urlTextView.setText(publicUrl);

        urlContainer.setVisibility(View.VISIBLE);
        actionsView.setVisibility(View.VISIBLE);

        // The adapter receives the share text built from the file name and URL, the URL itself,
        // and the file name without its extension.
        final ShareAppAdapter shareAdapter = new ShareAppAdapter(getActivity(),
                getString(R.string.info_panel_overview_public_link_url_share_text, fileEntity.name,
                        publicUrl), publicUrl, FileTypeHelper.stripExtension(fileEntity.name));
        shareList.setAdapter(shareAdapter);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                shareAdapter.shareWith(position);
                final Context activity = getActivity();
                final FileEntity entity = fileEntity;
                final boolean allowDownload = downloadSwitch.isChecked();
                final String appName = shareAdapter.getResolveInfo(position).loadLabel(getActivity().getPackageManager()).toString();
                final Map<String, String> properties = new ArrayMap<>();
                properties.put(activity.getString(R.string.analytics_key_type),
                        activity.getString(R.string.analytics_value_source_app));
                properties.put(activity.getString(R.string.analytics_key_share_app), appName);
                properties.put(activity.getString(R.string.analytics_key_extension),
                        AnalyticsHelper.getFileExtension(entity, activity));
                properties.put(activity.getString(R.string.analytics_key_allow_download),
                        AnalyticsHelper.getYesNoLabel(activity, allowDownload));
                Analytics.logEvent(activity, TrackingMode.MODE_ONE,
                        R.string.analytics_event_name_data_share, properties);
            }
        });
        shareList.setVisibility(View.VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // The URL is restored before the views are bound; the rest of the saved state is applied
        // further down.
        if(savedInstanceState != null){
            publicUrl = savedInstanceState.getString(SAVED_INSTANCE_STATE_PUBLIC_URL);
        }

        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_public_link_layout, null);


        // Getting fragment argument
        this.fileEntity = (FileEntity) getArguments().getSerializable(ARGS_FILE_ENTITY);

        shareSwitch = (Switch) rootView.findViewById(R.id.fragment_public_link_enable_switch);
        downloadSwitch = (Switch) rootView.findViewById(R.id.fragment_public_link_enable_download);
        urlContainer = rootView.findViewById(R.id.fragment_public_link_url_container);
        urlTextView = (TextView) rootView.findViewById(R.id.fragment_public_link_url_text_view);
        actionsView = (TextView) rootView.findViewById(R.id.fragment_public_link_actions_view);

        // A file whose name and MIME type match the stored list of supported non-model extensions
        // starts with download allowed and the download wording; a null entity counts as
        // unsupported. The same flag goes with every link request.
        final boolean isSupportedFile = fileEntity != null && FileTypeRegistry.isInStoredList(fileEntity.name,
                fileEntity.getMimeType(), getActivity(), R.string.supported_non_model_extensions);
        downloadSwitch.setChecked(isSupportedFile);
        actionsView.setText(isSupportedFile ? R.string.info_panel_overview_public_link_sharing_download : R.string.info_panel_overview_public_link_sharing_view);

        rootView.findViewById(R.id.fragment_public_link_copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL serves as both the clip label and the clip text.
                final ClipData clip = ClipData.newPlainText(publicUrl, publicUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.info_panel_overview_public_link_url_copied_url, Toast.LENGTH_SHORT).show();
            }
        });

        loadingView =  rootView.findViewById(R.id.fragment_public_link_loading);
        // Starts invisible but still takes up space; setLoading later switches it between VISIBLE
        // and GONE.
        loadingView.setVisibility(View.INVISIBLE);

        // Until this point changeListener is null, so the switch handler ignores any change made
        // while the views are set up.
        changeListener = publicLinkListener;

        shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Acts only on user toggles, when changeListener is set, and only while the
                // fragment is attached.
                if( changeListener !=null && getActivity() != null) {
                    if (HttpRequests.isNetworkConnected(getActivity())) {
                        isShareEnabled = isChecked;

                        if (isChecked) {
                            Analytics.setUserId(getActivity(),
                                    getString(R.string.analytics_key_user_property_share_count));
                        }

                        // Turning sharing off hides the link at once, before the service answers;
                        // the switch is already unchecked, so resetPublicLink's
                        // setSwitchChecked(false) does not fire the listener again.
                        if (!isChecked) {
                            resetPublicLink();
                        }
                        ShareAnalytics.trackShareToggle(getActivity(), isChecked, true, isSupportedFile);
                        // The switch stays disabled until publicLinkListener handles the reply, so
                        // only one edit request is pending at a time.
                        shareSwitch.setEnabled(false);
                        final Intent intent = StorageService.getEditPublicLinkMetaDataIntent(getActivity(), fileEntity.id, isChecked, isSupportedFile);
                        IntentAccessor.send(getActivity(), intent, changeListener);

                    } else {
                        Toast.makeText(getActivity(), R.string.network_no_internet_connection, Toast.LENGTH_SHORT).show();
                        // Without a connection the toggle is undone and no request is sent.
                        buttonView.setChecked(!isChecked);
                    }
                }
            }
        });
        shareList = (ListView) rootView.findViewById(R.id.fragment_public_link_share_list);

        // A new dialog fetches the link metadata; the switch stays hidden behind the loading view
        // until the reply arrives.
        if(savedInstanceState == null) {
            setLoading( true );
            isShareEnabled = true;
            final Intent intent = StorageService.getPublicLinkMetaDataIntent(getActivity(), fileEntity.id, isSupportedFile);
            IntentAccessor.send(getActivity(), intent, new ServiceCallback() {
                @Override
                public void onServiceFailure(final int errorCode, final String errorMessage) {
                    // A failure while online shows an error and calls showPublicLink, which does
                    // nothing unless a URL is already known; a failure while offline closes the
                    // dialog.
                    if (getActivity() != null) {

                        //Check if we are in offline mode
                        if (HttpRequests.isNetworkConnected(getActivity())) {
                            setLoading(false);
                            Toast.makeText(getActivity(), R.string.public_link_failed, Toast.LENGTH_SHORT).show();
                            showPublicLink();
                        } else {
                            dismiss();
                        }
                    }

                }

                @Override
                public void onServiceSuccess(final Bundle data) {
                    if (getActivity() != null) {
                        setLoading( false );

                        final PublicLinkResponse metaData = (PublicLinkResponse) data.getSerializable(StorageService.RESULT_PUBLIC_LINK_META_DATA);

                        // The service reports when it created the link itself during this fetch,
                        // and that is logged as an automatic share-on.
                        if (data.getBoolean(StorageService.RESULT_PUBLIC_LINK_IS_AUTO_CREATED)) {
                            ShareAnalytics.trackShareToggle(getActivity(), true, false, isSupportedFile);
                        }

                        if (metaData != null && !TextUtils.isEmpty(metaData.publicUrl)) {
                            //Save the link
                            publicUrl = metaData.publicUrl;
                            showPublicLink();
                        }
                    }
                }
            });
        } else{
            // If the key is absent, the field keeps its Java default of false and the link views
            // are cleared below.
            if(savedInstanceState.containsKey(SAVED_INSTANCE_IS_SHARE_ENABLE)){
                isShareEnabled = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_SHARE_ENABLE);
            }

            // Rebuilds the link view from the saved URL; a share-enabled state with no saved URL
            // shows nothing.
            if(isShareEnabled){
                //show the link
                if(publicUrl != null) {
                    showPublicLink();
                }
            }else{
                setSwitchChecked(false);
                resetPublicLink();
            }

            // The enabled path never calls setLoading, so the switch is made visible here.
            shareSwitch.setVisibility(View.VISIBLE);
            new StringBuilder("mIsShareEnabled").append(isShareEnabled);

        }
        // The OK button has a null listener, so the AlertDialog only dismisses itself when it is
        // pressed.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setView(rootView)
                .setTitle(R.string.info_panel_overview_public_link_title)
                .setPositiveButton(R.string.ok, null)
                .create();

        DialogUtils.resizeForTablet(dialog);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(SAVED_INSTANCE_STATE_PUBLIC_URL, publicUrl);
        outState.putBoolean(SAVED_INSTANCE_IS_SHARE_ENABLE, isShareEnabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // setLoading(true) in onCreateDialog ran before the button existed; by this point
        // super.onStart has shown the dialog, so a loading state can disable the button here.
        if(loadingView != null && loadingView.getVisibility() == View.VISIBLE){
            setOkButtonEnabled(false);
        }
    }

}
