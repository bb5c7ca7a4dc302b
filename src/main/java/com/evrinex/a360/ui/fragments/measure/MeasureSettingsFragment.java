/*
 * Shows a dialog for changing the measuring units, angle unit and precision. A home page lists the
 * three settings with their current values; tapping one swaps the dialog body to a radio list, and
 * the toolbar back arrow returns home. Current choices live in pageValues, seeded from preferences
 * when the dialog is created, and each inflated page is cached in pageViews. A new radio choice
 * takes effect at once: it updates pageValues, posts to the viewer bus, stores the enum name in
 * preferences and logs an event. MeasureFragment reads its settings through the same static load
 * methods and defaults.
 */
package com.evrinex.a360.ui.fragments.measure;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.lmv.controller.LmvViewerBus;

import java.util.HashMap;
import java.util.Map;

public final class MeasureSettingsFragment extends DialogFragment {
    private RelativeLayout bodyLayout;
    private HashMap<String, String> analyticsParams;
    PreferenceUtil preferences;
    /**
     * Current selection per page: a LengthUnit, AngleUnit or PrecisionLevel, matching the casts in
     * showPage and populate methods.
     */
    Map<SettingsPage, Object> pageValues;
    /**
     * Filled lazily by showPage; a revisited page reuses its view, along with its radio states and
     * listeners.
     */
    private Map<SettingsPage, View> pageViews;
    private Toolbar toolbar;
    /**
     * The back arrow on any non-home page returns to the home page.
     */
    final View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            showPage(SettingsPage.Home);
        }
    };

    public static MeasureSettingsFragment newInstance(HashMap<String, String> analyticsParams) {
        MeasureSettingsFragment fragment = new MeasureSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGS_ANALYTICS_PARAMS", analyticsParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Must instantiate this fragment using newInstance.");
        }
        analyticsParams = arguments.containsKey("ARGS_ANALYTICS_PARAMS") ? (HashMap) arguments.getSerializable("ARGS_ANALYTICS_PARAMS") : null;
        preferences = ((A360Application) getActivity().getApplicationContext()).getPreferences();
        pageValues = new HashMap();
        pageValues.put(SettingsPage.Units, loadUnits(preferences));
        pageValues.put(SettingsPage.Angle, loadAngle(preferences));
        pageValues.put(SettingsPage.Precision, loadPrecision(preferences));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_navigatable_dialog, null);
        toolbar = (Toolbar) view.findViewById(R.id.navigatable_dialog_toolbar);
        bodyLayout = (RelativeLayout) view.findViewById(R.id.navigatable_dialog_body);
        builder.setView(view);
        pageViews = new HashMap();
        // pageValues and pageViews must both exist before this first showPage, which reads them.
        showPage(SettingsPage.Home);
        AlertDialog dialog = builder.create();
        // Place the dialog near the top of the screen
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.TOP;
        // With top gravity, y is an offset in pixels down from the top of the screen.
        attributes.y = 200;
        window.setAttributes(attributes);
        return dialog;
    }

    /**
     * Preferences store the enum constant name. With nothing stored the default is DecimalInches,
     * and a stored name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    public static LengthUnit loadUnits(PreferenceUtil preferences) {
        String unitName = preferences.getString(R.string.pref_measure_units, null);
        return unitName != null ? LengthUnit.valueOf(unitName) : LengthUnit.DecimalInches;
    }

    /**
     * The given id becomes the value RadioGroup reports as checkedId, so callers pass the enum
     * ordinal.
     */
    private RadioButton createRadioButton(int id, String label, boolean checked) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.fragment_measure_settings_radio_item, null);
        radioButton.setId(id);
        radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        radioButton.setText(label);
        radioButton.setChecked(checked);
        return radioButton;
    }

    /**
     * Adds one button per LengthUnit in declaration order and checks the one held in pageValues;
     * the angle and precision lists below work the same way.
     */
    private void populateUnits(RadioGroup parent) {
        LengthUnit selected = (LengthUnit) pageValues.get(SettingsPage.Units);
        for (LengthUnit unit : LengthUnit.values()) {
            View control = createRadioButton(unit.ordinal(), getString(unit.labelRes), unit == selected);
            parent.addView(control);
        }
    }

    public static AngleUnit loadAngle(PreferenceUtil preferences) {
        String unitName = preferences.getString(R.string.pref_measure_angle, null);
        return unitName != null ? AngleUnit.valueOf(unitName) : AngleUnit.DecimalDegrees;
    }

    private void populateAngles(RadioGroup parent) {
        AngleUnit selected = (AngleUnit) pageValues.get(SettingsPage.Angle);
        for (AngleUnit unit : AngleUnit.values()) {
            View control = createRadioButton(unit.ordinal(), getString(unit.labelRes), unit == selected);
            parent.addView(control);
        }
    }

    /**
     * Defaults to P0001 when nothing is stored; this page labels its buttons with each level's
     * value string rather than a resource.
     */
    public static PrecisionLevel loadPrecision(PreferenceUtil preferences) {
        String levelName = preferences.getString(R.string.pref_measure_precision, null);
        return levelName != null ? PrecisionLevel.valueOf(levelName) : PrecisionLevel.P0001;
    }

    private void populatePrecisions(RadioGroup parent) {
        PrecisionLevel selected = (PrecisionLevel) pageValues.get(SettingsPage.Precision);
        for (PrecisionLevel level : PrecisionLevel.values()) {
            View control = createRadioButton(level.ordinal(), level.value, level == selected);
            parent.addView(control);
        }
    }

    /**
     * The value key names which setting changed and the changed key holds the new choice's
     * analytics string; both arguments are string resource ids.
     */
    public final void logUnitsChanged(int id, int value) {
        HashMap<String, String> map = new HashMap(analyticsParams);
        map.put(getString(R.string.analytics_key_value), getString(id));
        map.put(getString(R.string.analytics_key_changed), getString(value));
        Analytics.logEvent(getContext(), TrackingMode.MODE_ONE, R.string.analytics_event_name_measure_units_changed, map);
    }

    /**
     * Clears the body and sets the title. It shows the back arrow only off the home page, then
     * reuses or inflates the page view and adds it to the body.
     */
    private void showPage(final SettingsPage page) {
        bodyLayout.removeAllViews();
        toolbar.setTitle(getString(page.titleRes));
        if (!page.isHome) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(navigationListener);
        } else {
            toolbar.setNavigationIcon(null);
        }
        // A cached view is used as it is, so each page's listeners and radio buttons are created
        // once per dialog.
        View pageView = pageViews.get(page);
        if (pageView == null) {
            if (page == SettingsPage.Home) {
                pageView = getActivity().getLayoutInflater().inflate(R.layout.fragment_measure_settings, null);
                // Each non-home page's wrapper on the home layout opens that page; p is a final
                // copy captured by the listener.
                for (SettingsPage otherPage : SettingsPage.values()) {
                    if (!otherPage.isHome) {
                        final SettingsPage p = otherPage;
                        pageView.findViewById(otherPage.wrapperId).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                showPage(p);
                            }
                        });
                    }
                }
            } else {
                pageView = getActivity().getLayoutInflater().inflate(R.layout.fragment_measure_settings_page, null);
                pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                RadioGroup radioGroup = (RadioGroup) pageView.findViewById(R.id.fragment_measure_settings_radio_group);
                // The buttons are added and checked before the listener is attached below, so the
                // initial check does not count as a change.
                switch (page) {
                    case Units:
                        populateUnits(radioGroup);
                        break;
                    case Angle:
                        populateAngles(radioGroup);
                        break;
                    case Precision:
                        populatePrecisions(radioGroup);
                        break;
                    default:
                        break;
                }
                // Radio button ids are the ordinals of the listed values
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(RadioGroup group, int checkedId) {
                        LengthUnit lengthUnit;
                        AngleUnit angleUnit;
                        PrecisionLevel precisionLevel;
                        switch (page) {
                            case Units:
                                // Indexing values() by checkedId works because the ids are
                                // ordinals: picking the second LengthUnit gives checkedId 1 and
                                // values()[1].
                                lengthUnit = LengthUnit.values()[checkedId];
                                pageValues.put(SettingsPage.Units, lengthUnit);
                                LmvViewerBus.MeasureEvent.postSetUnits(lengthUnit.viewerValue);
                                preferences.putString(R.string.pref_measure_units, lengthUnit.name());
                                logUnitsChanged(R.string.analytics_value_measure_units, lengthUnit.analyticsRes);
                                break;
                            case Angle:
                                angleUnit = AngleUnit.values()[checkedId];
                                pageValues.put(SettingsPage.Angle, angleUnit);
                                LmvViewerBus.MeasureEvent.postSetAngle(angleUnit.viewerValue);
                                preferences.putString(R.string.pref_measure_angle, angleUnit.name());
                                logUnitsChanged(R.string.analytics_value_measure_angle, angleUnit.analyticsRes);
                                break;
                            case Precision:
                                precisionLevel = PrecisionLevel.values()[checkedId];
                                pageValues.put(SettingsPage.Precision, precisionLevel);
                                LmvViewerBus.MeasureEvent.postSetPrecision(precisionLevel.decimalPlaces);
                                preferences.putString(R.string.pref_measure_precision, precisionLevel.name());
                                logUnitsChanged(R.string.analytics_value_measure_precision, precisionLevel.analyticsRes);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            pageViews.put(page, pageView);
        }
        // The home summaries are refreshed on every visit, even from a cached view, so they show
        // choices made on the other pages.
        if (page == SettingsPage.Home) {
            int unitsLabel = ((LengthUnit) pageValues.get(SettingsPage.Units)).labelRes;
            ((TextView) pageView.findViewById(SettingsPage.Units.descriptionId)).setText(unitsLabel);
            int angleLabel = ((AngleUnit) pageValues.get(SettingsPage.Angle)).labelRes;
            ((TextView) pageView.findViewById(SettingsPage.Angle.descriptionId)).setText(angleLabel);
            // Precision shows its value string directly, while units and angle show label
            // resources.
            String precisionLabel = ((PrecisionLevel) pageValues.get(SettingsPage.Precision)).value;
            ((TextView) pageView.findViewById(SettingsPage.Precision.descriptionId)).setText(precisionLabel);
        }
        bodyLayout.addView(pageView);
    }
}
