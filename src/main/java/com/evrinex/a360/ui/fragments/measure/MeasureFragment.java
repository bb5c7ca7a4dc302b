/*
 * Runs a measuring session over the viewer. On attach it sends the saved units, angle and
 * precision to the viewer bus. It builds a toolbar with close, clear, settings and share buttons,
 * and wires the tool buttons so one tool is selected at a time. Viewer results arrive as bus
 * events in onMeasureEvent, which enables the clear button, counts measurements and shares, and
 * opens a share dialog for snapshots. Counts and the start time survive recreation through saved
 * state, and finishMeasuring reports them before clearing and deselecting the tool.
 */
package com.evrinex.a360.ui.fragments.measure;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.a360.ui.activities.viewer.controls.ToastLength;
import com.evrinex.a360.ui.activities.viewer.controls.ToastPresenter;
import com.evrinex.a360.ui.fragments.dialogs.share.ScreenshotShareFragment;
import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.DurationBucket;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public final class MeasureFragment extends BaseFragment {
    /**
     * True until onActivityCreated selects the distance button in code, so that first selection
     * shows no toast and logs no event.
     */
    boolean initializing = true;
    ToastPresenter viewerOverlay;
    HashMap<String, String> analyticsParams;
    /**
     * Session start in epoch milliseconds; kept across recreation and used by finishMeasuring to
     * compute the session length.
     */
    private long startTime;
    /**
     * Incremented once per MeasurementResultChanged event and reported when measuring finishes.
     */
    private int measureCount;
    /**
     * Incremented once per snapshot shown for sharing; zero makes the did_share value false.
     */
    private int shareCount;
    private View clearButton;
    /**
     * The tool button currently shown as selected; null until the first tool click.
     */
    View selectedToolView;
    private LengthUnit units;
    private AngleUnit angle;
    private PrecisionLevel precision;
    /**
     * Tool last sent to the viewer; null until the first click, so the first click always counts
     * as a change.
     */
    MeasureTool currentTool;
    /**
     * Raised by the clear button so the next MeasurementAnchorAdded event leaves the clear button
     * disabled; that event lowers it again.
     */
    boolean skipNextAnchor;
    /**
     * Shared by all tool buttons. It moves the selected state to the tapped view, then finds the
     * tool whose buttonId equals the view id. A different tool is sent to the viewer and, once
     * initialization is over, announced by toast and logged; tapping the current tool again only
     * clears the measurement.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (selectedToolView != null) {
                selectedToolView.setSelected(false);
            }
            selectedToolView = view;
            selectedToolView.setSelected(true);
            for (MeasureTool tool : MeasureTool.values()) {
                if (view.getId() == tool.buttonId) {
                    if (tool != currentTool) {
                        currentTool = tool;
                        LmvViewerBus.MeasureEvent.postSelectMeasureTool(tool.viewerTool);
                        if (!initializing) {
                            viewerOverlay.showToast(tool.titleResId, ToastLength.SHORT);
                            logEvent(R.string.analytics_event_name_measure_type_changed, analyticsParams);
                        }
                    } else {
                        // Tapping the already selected tool clears the current measurement
                        clearMeasurements(true, Integer.valueOf(R.string.analytics_value_measure_clear_source_measure_type_button));
                    }
                }
            }
        }
    };

    /**
     * The arguments carry the analytics map that every event logged by this fragment is copied
     * from.
     */
    public static MeasureFragment newInstance(HashMap<String, String> analyticsParams) {
        MeasureFragment fragment = new MeasureFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGS_ANALYTICS_PARAMS", analyticsParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final int getMenuResId() {
        return 0;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_measure;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Settings are read here, before any view exists, so the viewer gets the stored units,
        // angle and precision before a tool is selected.
        PreferenceUtil preferences = ((A360Application) getActivity().getApplicationContext()).getPreferences();
        units = MeasureSettingsFragment.loadUnits(preferences);
        angle = MeasureSettingsFragment.loadAngle(preferences);
        precision = MeasureSettingsFragment.loadPrecision(preferences);
        LmvViewerBus.MeasureEvent.postSetUnits(units.viewerValue);
        LmvViewerBus.MeasureEvent.postSetAngle(angle.viewerValue);
        LmvViewerBus.MeasureEvent.postSetPrecision(precision.decimalPlaces);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Must instantiate this fragment using newInstance.");
        }
        analyticsParams = arguments.containsKey("ARGS_ANALYTICS_PARAMS") ? (HashMap) arguments.getSerializable("ARGS_ANALYTICS_PARAMS") : null;
        // Toasts go through the host activity's notifier, so the host must be a ViewerActivity or
        // this cast throws ClassCastException.
        viewerOverlay = ((ViewerActivity) getActivity()).snackbarNotifier;
        // Only a fresh creation announces the mode; a recreated fragment stays silent.
        if (savedInstanceState == null) {
            viewerOverlay.showToast(R.string.measure, ToastLength.SHORT);
        }
        // The action bar is inflated without a parent and sized to fill the top toolbar container
        // it is added to.
        ViewGroup child = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.measure_fragment_action_bar, null);
        child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) view.findViewById(R.id.measure_top_toolbar_container)).addView(child);
        setHasOptionsMenu(false);
        child.findViewById(R.id.measure_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finishMeasuring();
            }
        });
        clearButton = child.findViewById(R.id.measure_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                skipNextAnchor = true;
                clearMeasurements(true, Integer.valueOf(R.string.analytics_value_measure_clear_source_clear_button));
                setClearEnabled(false);
            }
        });
        // The clear button starts disabled and is enabled by the first anchor event.
        setClearEnabled(false);
        child.findViewById(R.id.measure_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MeasureSettingsFragment.newInstance(analyticsParams).show(getActivity().getSupportFragmentManager(), "MeasureSettingsFragment");
            }
        });
        child.findViewById(R.id.measure_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Share only requests a snapshot; the share dialog opens when a SnapshotTaken
                // event reaches onMeasureEvent.
                LmvViewerBus.MeasureEvent.postRequestSnapshot();
            }
        });
        view.findViewById(R.id.fragment_measure_placeholder_middle_frame).setVisibility(View.VISIBLE);
        // A new session starts the clock and zeroes the counters; a restored one reads them back,
        // falling back to now and zero for missing keys.
        if (savedInstanceState == null) {
            startTime = System.currentTimeMillis();
            measureCount = 0;
            shareCount = 0;
            return;
        }
        startTime = savedInstanceState.getLong("SAVED_INSTANCE_STATE_START_TIME", System.currentTimeMillis());
        measureCount = savedInstanceState.getInt("SAVED_INSTANCE_STATE_MEASURE_COUNT", 0);
        shareCount = savedInstanceState.getInt("SAVED_INSTANCE_STATE_SHARE_COUNT", 0);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view exists. Every ImageView child of the bar becomes a tool button, and
        // the distance button is clicked in code to select the default tool while initializing is
        // still true.
        ViewGroup buttonsBar = (ViewGroup) getView().findViewById(R.id.measure_buttons_bar);
        int i = 0;
        while (i < buttonsBar.getChildCount()) {
            View button = buttonsBar.getChildAt(i);
            if (button instanceof ImageView) {
                button.setOnClickListener(toolClickListener);
                // The distance tool is selected initially
                if (button.getId() == R.id.measure_tool_distance) {
                    toolClickListener.onClick(button);
                    // Lowered right after the default click, so later taps show toasts and log
                    // changes.
                    initializing = false;
                }
            }
            i++;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so viewer events reach onMeasureEvent for
        // the whole life of the fragment.
        LmvFragment.getEventBus().register(this);
    }

    @Override
    public final void onDestroy() {
        LmvFragment.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SAVED_INSTANCE_STATE_MEASURE_COUNT", measureCount);
        outState.putInt("SAVED_INSTANCE_STATE_SHARE_COUNT", shareCount);
        outState.putLong("SAVED_INSTANCE_STATE_START_TIME", startTime);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always posts the clear. Only when track is true does it log an event tagged with the current
     * tool and the given source string, so sourceResId may be null only when track is false.
     */
    public final void clearMeasurements(boolean track, Integer sourceResId) {
        LmvViewerBus.MeasureEvent.postClearMeasurement();
        if (track) {
            HashMap<String, String> map = new HashMap(analyticsParams);
            map.put(getString(R.string.analytics_key_type), getString(currentTool.analyticsTargetResId));
            map.put(getString(R.string.analytics_key_source), getString(sourceResId));
            logEvent(R.string.analytics_event_name_measure_clear, map);
        }
    }

    /**
     * Logs two events, each from a fresh copy of the shared params: a done event with the counts,
     * then a time event with the session length. It then clears without logging and deselects the
     * tool.
     */
    public final void finishMeasuring() {
        HashMap<String, String> map = new HashMap(analyticsParams);
        map.put(getString(R.string.analytics_key_measures), String.valueOf(measureCount));
        map.put(getString(R.string.analytics_key_did_share), String.valueOf(shareCount > 0));
        map.put(getString(R.string.analytics_key_num_of_shares), String.valueOf(shareCount));
        trackAnalytics(R.string.analytics_event_name_measure_done, map);
        map = new HashMap(analyticsParams);
        // Whole seconds, truncated: a start 90,999 ms ago gives 90, which is reported both as a
        // bucket and as the exact value.
        int durationSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        map.put(getString(R.string.analytics_key_time), DurationBucket.shortDurationBucket(durationSeconds));
        map.put(getString(R.string.analytics_key_time_actual), String.valueOf(durationSeconds));
        map.put(getString(R.string.analytics_key_reason), getString(R.string.analytics_value_measure_reason_share));
        trackAnalytics(R.string.analytics_event_name_measure_time, map);
        clearMeasurements(false, null);
        LmvViewerBus.MeasureEvent.postDeselectMeasureTool();
    }

    @Subscribe
    public final void onMeasureEvent(LmvViewerBus.MeasureEvent event) {
        switch (event.action) {
            case MeasurementAnchorAdded:
                if (skipNextAnchor) {
                    skipNextAnchor = false;
                    return;
                } else {
                    setClearEnabled(true);
                    return;
                }
            case MeasurementResultChanged:
                measureCount++;
                HashMap<String, String> map = new HashMap(analyticsParams);
                map.put(getString(R.string.analytics_key_type), getString(currentTool.analyticsTargetResId));
                // Angle measurements report the angle unit; distance and area report the length
                // unit.
                map.put(getString(R.string.analytics_key_units), getString(currentTool == MeasureTool.Angle ? angle.analyticsRes : units.analyticsRes));
                map.put(getString(R.string.analytics_key_precision), getString(precision.analyticsRes));
                trackAnalytics(R.string.analytics_event_name_measure_use, map);
                return;
            case SnapshotTaken:
                ScreenshotShareFragment shareFragment = ScreenshotShareFragment.newInstance(event.snapshotPath);
                getChildFragmentManager().beginTransaction().add(shareFragment, "TAG_MEASURE_SCREENSHOT_SHARE_FRAGMENT").commit();
                shareCount++;
                HashMap<String, String> map2 = new HashMap(analyticsParams);
                map2.put(getString(R.string.analytics_key_target), getString(R.string.analytics_value_source_other_app));
                trackAnalytics(R.string.analytics_event_name_measure_share, map2);
                return;
            default:
                return;
        }
    }

    private void setClearEnabled(boolean enabled) {
        // Calls setEnabled only when the state actually changes.
        if (clearButton.isEnabled() != enabled) {
            clearButton.setEnabled(enabled);
        }
    }

    /**
     * The parameter shadows the field of the same name; the passed map is copied before the
     * current tool type is added, so the caller's map is left unchanged.
     */
    private void logEvent(int action, HashMap<String, String> analyticsParams) {
        HashMap<String, String> map = new HashMap(analyticsParams);
        map.put(getString(R.string.analytics_key_type), getString(currentTool.analyticsTargetResId));
        trackAnalytics(action, map);
    }

    private void trackAnalytics(int action, HashMap<String, String> params) {
        Analytics.logEvent(getContext(), TrackingMode.MODE_ONE, action, params);
    }
}
