/*
 * Builds the viewer settings dialog from bundled arguments and wires each control to a small
 * listener class that edits the dialog's package-visible fields. newInstance packs the options,
 * the 3D and paper flags, an optional focal length and an analytics map into arguments, and
 * onAttach takes the hosting activity as the change listener. onCreateDialog unpacks those
 * arguments, shows rows by sheet type, and sets each control from the options or preferences
 * before attaching any listener. The listeners change viewerOptions in place and hand that object
 * to settingsListener.
 */
package com.evrinex.a360.ui.fragments.viewersettings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.nwviewer.NwOptions;
import com.evrinex.nwviewer.NwOptions.OrbitTypesEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings view for lmv. this has all the option to update LMV options, and
 * provides callback to report the options change.
 */
public final class ViewerSettingsDialog extends DialogFragment {

    private static final String TAG = Class.class.getName();

    private static final String ARGS_VIEWER_SETTINGS = "ARGS_VIEWER_SETTINGS";
    private static final String ARGS_IS_3D_SHEET = "ARGS_IS_3D_SHEET";
    private static final String ARGS_IS_PAPER_SHEET = "ARGS_IS_PAPER_SHEET";
    private static final String ARGS_FOCAL_LENGTH = "ARGS_FOCAL_LENGTH";
    private static final String ARGS_ANALYTICS_PARAMS = "ARGS_ANALYTICS_PARAMS";

    /* Ui field */
    RadioButton freeOrbitRadio;
    /**
     * OrbitTypeClickListener decides the orbit type from this radio's checked state alone.
     */
    RadioButton constraintOrbitRadio;

    /**
     * Its state is loaded from and saved to the show-view-cube preference, not viewerOptions.
     */
    Switch viewCubeSwitch;
    Switch walkThroughSwitch;
    /**
     * Enabled only while walkthrough is on; WalkThroughCheckedListener also unchecks it when
     * walkthrough is turned off.
     */
    Switch gravitySwitch;
    Switch darkBackgroundSwitch;
    /**
     * Shows the prefix with an int-truncated value, or only the prefix after a reset.
     */
    TextView focalLengthText;
    Button focalLengthResetButton;

    /**
     * These wrappers are rows whose visibility onCreateDialog sets from isSheet3D.
     */
    View orbitRadioGroupWrapper;
    View viewCubeWrapper;
    View focalLengthWrapper;
    View walkThroughWrapper;
    View gravityWrapper;
    View darkBackgroundWrapper;

    /* Non Ui field */
    SettingsChangedListener settingsListener;
    /**
     * Set only from the arguments; every listener class changes it in place and passes it to
     * settingsListener.
     */
    NwOptions viewerOptions;

    /* Boolean to keep track whether these settings are for a 3D sheet. */
    private boolean isSheet3D;

    /**
     * DarkBackgroundCheckedListener reads this to choose its preference key and its analytics
     * yes/no value.
     */
    boolean isPaperSheet;
    /**
     * Stays null when no focal length was supplied. That disables the reset button and leaves the
     * label text as inflated from the layout.
     */
    private Double focalLength = null;

    /* Tracking */
    Map<String, String> analyticsParams;
    /**
     * The listeners write preferences only when this is non-null.
     */
    A360Application app;
    PreferenceUtil preferences;

    /**
     * Android re-creates fragments through this no-argument constructor, so all setup comes
     * through the arguments Bundle built in newInstance.
     */
    public ViewerSettingsDialog() {

    }

    /**
     * State goes into the arguments Bundle, not into fields, so it is still there when the
     * framework re-creates the fragment.
     */
    public static ViewerSettingsDialog newInstance(final NwOptions options, final boolean isSheet3D, final boolean isPaper,
            final Double focalLength,
            final HashMap<String, String> analyticsParams) {
        final ViewerSettingsDialog fragment = new ViewerSettingsDialog();
        final Bundle args = new Bundle();
        args.putSerializable(ARGS_VIEWER_SETTINGS, options);
        args.putSerializable(ARGS_IS_3D_SHEET, isSheet3D);
        args.putSerializable(ARGS_IS_PAPER_SHEET, isPaper);
        // The key is added only for a non-null value, so containsKey in onCreateDialog can tell an
        // absent focal length from a supplied one.
        if (null != focalLength) {
            args.putSerializable(ARGS_FOCAL_LENGTH, focalLength);
        }
        // The parameter is typed HashMap so the map can be stored as a Serializable.
        args.putSerializable(ARGS_ANALYTICS_PARAMS, analyticsParams);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement SettingsChangedListener fails here at attach
        // time, and the exception message names the activity.
        try {
            settingsListener = (SettingsChangedListener) activity;
        } catch (final ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " must implement OnSettingsChangedListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Each argument is guarded by containsKey; missing options or analytics parameters leave
        // those fields null.
        if (getArguments() != null && getArguments().containsKey(ARGS_VIEWER_SETTINGS)) {
            viewerOptions = (NwOptions) getArguments().get(ARGS_VIEWER_SETTINGS);
        } else {
            new StringBuilder().append(TAG).append(" should be instantiated with ViewerSettingObject");
        }

        if (getArguments() != null && getArguments().containsKey(ARGS_ANALYTICS_PARAMS)) {
            analyticsParams = (Map<String, String>) getArguments().getSerializable(ARGS_ANALYTICS_PARAMS);
        } else {
            new StringBuilder().append(TAG).append(" should be instantiated with analyticsParams");
        }

        if (getArguments() != null && getArguments().containsKey(ARGS_IS_3D_SHEET)) {
            isSheet3D = getArguments().getBoolean(ARGS_IS_3D_SHEET, false);
        } else {
            new StringBuilder().append(TAG).append(" should be instantiated with isSheet3D");
        }

        // If the flag is absent, isPaperSheet keeps its default of false.
        if (getArguments() != null && getArguments().containsKey(ARGS_IS_PAPER_SHEET)) {
            isPaperSheet = getArguments().getBoolean(ARGS_IS_PAPER_SHEET, false);
        }

        if (getArguments() != null && getArguments().containsKey(ARGS_FOCAL_LENGTH)) {
            focalLength = getArguments().getDouble(ARGS_FOCAL_LENGTH);
        }
        // The cast requires the application object to be an A360Application.
        app = (A360Application) getActivity().getApplicationContext();
        preferences = app.getPreferences();

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because it is added to the titled wrapper's body further down.
        final View settingsLayout = inflater.inflate(R.layout.fragment_viewer_settings, null);

        /* setup UI */
        /* Orbit mode */
        freeOrbitRadio = (RadioButton) settingsLayout.findViewById(R.id.fragment_viewer_settings_orbit_free);
        constraintOrbitRadio = (RadioButton) settingsLayout.findViewById(R.id.fragment_viewer_settings_orbit_constraint);

        /* Toggle ViewCube */
        viewCubeSwitch = (Switch) settingsLayout.findViewById(R.id.fragment_viewer_settings_viewcube);

        /* Focal Length */
        focalLengthText = (TextView) settingsLayout.findViewById(R.id.fragment_viewer_settings_focal_length_text);
        focalLengthResetButton = (Button) settingsLayout.findViewById(R.id.fragment_viewer_settings_focal_length_reset);

        /* Walkthrough and Gravity */
        walkThroughSwitch = (Switch) settingsLayout.findViewById(R.id.fragment_viewer_settings_walkthrough);
        gravitySwitch = (Switch) settingsLayout.findViewById(R.id.fragment_viewer_settings_gravity);

        /* Dark Background Toggle. */
        darkBackgroundSwitch = (Switch) settingsLayout.findViewById(R.id.fragment_viewer_settings_dark_background_toggle);

        /* Wrappers for 3D/2D sheet differentiation. */
        orbitRadioGroupWrapper = settingsLayout.findViewById(R.id.fragment_viewer_settings_orbit_radio_group_wrapper);
        viewCubeWrapper = settingsLayout.findViewById(R.id.fragment_viewer_settings_viewcube_wrapper);
        focalLengthWrapper = settingsLayout.findViewById(R.id.fragment_viewer_settings_focal_length_wrapper);
        walkThroughWrapper = settingsLayout.findViewById(R.id.fragment_viewer_settings_walkthrough_wrapper);
        gravityWrapper = settingsLayout.findViewById(R.id.fragment_viewer_settings_gravity_wrapper);
        darkBackgroundWrapper = settingsLayout.findViewById(R.id.fragment_viewer_settings_dark_background_toggle_wrapper);

        /* If this is a 3D sheet, show the settings for 3D sheet. */
        new StringBuilder().append(TAG).append(" mIsSheet3D: ").append(isSheet3D);

        // For a 3D sheet the five 3D rows are VISIBLE and the dark-background row is GONE; a 2D
        // sheet gets the reverse.
        orbitRadioGroupWrapper.setVisibility(isSheet3D ? View.VISIBLE : View.GONE);
        viewCubeWrapper.setVisibility(isSheet3D ? View.VISIBLE : View.GONE);
        focalLengthWrapper.setVisibility(isSheet3D ? View.VISIBLE : View.GONE);

        walkThroughWrapper.setVisibility(isSheet3D ? View.VISIBLE : View.GONE);
        gravityWrapper.setVisibility(isSheet3D ? View.VISIBLE : View.GONE);

        darkBackgroundWrapper.setVisibility(isSheet3D ? View.GONE : View.VISIBLE);

        // Example: a focal length of 35.8 shows the prefix, a colon, then the suffix string
        // formatted with 35, since intValue truncates.
        if (null != focalLength) {
            focalLengthText.setText(String.format("%s: %s", getString(R.string.viewer_focal_length_prefix),
                    getString(R.string.viewer_focal_length_suffix, focalLength.intValue())));
        } else {
            focalLengthResetButton.setEnabled(false);
        }

        /* setup initial UI state */
        if (null != viewerOptions) {
            // Any orbit type other than CONSTRAINT checks the free radio.
            if (viewerOptions.orbitType == OrbitTypesEnum.CONSTRAINT) {
                constraintOrbitRadio.setChecked(true);
            } else {
                freeOrbitRadio.setChecked(true);
            }

            // Defaults to showing the view cube when no preference has been saved.
            final boolean isShowViewCube = preferences.getBoolean(R.string.pref_show_view_cube, true);

            viewCubeSwitch.setChecked(isShowViewCube);

            // Any walk mode other than OFF turns walkthrough on. Gravity is enabled only in that
            // case and is checked only for WALKTHROUGH_WITH_GRAVITY.
            final boolean isWalkThrough = (viewerOptions.walkType != NwOptions.WalkThroughEnum.WALKTHROUGH_OFF) ? true : false;

            walkThroughSwitch.setChecked(isWalkThrough);
            gravitySwitch.setEnabled(isWalkThrough);

            gravitySwitch.setChecked(viewerOptions.walkType == NwOptions.WalkThroughEnum.WALKTHROUGH_WITH_GRAVITY);

            // A null or LIGHT background leaves the switch off.
            if (viewerOptions.backgroundType != null && viewerOptions.backgroundType == NwOptions.BackgroundTypeEnum.DARK) {
                darkBackgroundSwitch.setChecked(true);
            } else {
                darkBackgroundSwitch.setChecked(false);
            }
        }

        /* Setup Listeners */
        final OrbitTypeClickListener orbitTypeListener = new OrbitTypeClickListener(this);
        freeOrbitRadio.setOnClickListener(orbitTypeListener);
        constraintOrbitRadio.setOnClickListener(orbitTypeListener);

        viewCubeSwitch.setOnClickListener(new ViewCubeClickListener(this));

        focalLengthResetButton.setOnClickListener(new FocalLengthResetClickListener(this));

        // Checked-change listeners also fire on programmatic setChecked calls, whereas the click
        // listeners above fire only on taps.
        walkThroughSwitch.setOnCheckedChangeListener(new WalkThroughCheckedListener(this));
        gravitySwitch.setOnCheckedChangeListener(new GravityCheckedListener(this));

        darkBackgroundSwitch.setOnCheckedChangeListener(new DarkBackgroundCheckedListener(this));

        // The settings layout is placed inside a shared titled dialog layout.
        final View titledDialogView = inflater.inflate(R.layout.dialog_titled, null);

        final TextView title = (TextView) titledDialogView.findViewById(R.id.dialog_title);
        title.setText(R.string.component_tabswitcher_tab_item_settings);

        final RelativeLayout body = (RelativeLayout) titledDialogView.findViewById(R.id.dialog_body);
        body.addView(settingsLayout);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(titledDialogView);

        // Logs the dialog opening as a MODE_TWO event, unlike the MODE_ONE events the listeners
        // log.
        if (getActivity() != null) {
            Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO, getString(R.string.analytics_event_name_viewer_settings));
        }

        return builder.create();
    }
}
