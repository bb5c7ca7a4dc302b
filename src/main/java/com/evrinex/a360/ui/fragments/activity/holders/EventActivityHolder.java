/*
 * Extends the shared activity holder with an event's calendar tile, split into month and day text
 * views, and with text views for the event's subject, description, location and time.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewId;

public class EventActivityHolder extends ActivityHolder {

    // Calendar
    @ViewId(R.id.activity_event_calendar_month)
    public TextView monthText;
    @ViewId(R.id.activity_event_calendar_day)
    public TextView dayText;

    // Info
    @ViewId(R.id.item_list_activities_event_subject)
    public TextView subjectText;
    @ViewId(R.id.item_list_activities_event_description)
    public TextView descriptionText;
    @ViewId(R.id.item_list_activities_event_location)
    public TextView locationText;
    @ViewId(R.id.item_list_activities_event_time)
    public TextView timeText;
}
