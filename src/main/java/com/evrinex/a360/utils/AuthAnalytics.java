/*
 * Builds authentication analytics records from string resources and hands them to the Analytics
 * helper. A successful sign-up is stored as two user properties. Sign-up failures, authenticate
 * actions and sign-in failures are each logged as one MODE_ONE event with a parameter map. Keys
 * and most values are resolved through Context.getString, and an int resource id of 0 leaves an
 * optional parameter out.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

import java.util.Date;
import java.util.Map;

public final class AuthAnalytics {

    public static void trackSignUp(final Context context) {
        // Records two user properties in sequence: the sign-up flag set to the yes value, then the
        // moment of the call as a Date.
        Analytics.setUserProperty(context, // key
                context.getString(R.string.analytics_key_user_property_sign_up), // val
                context.getString(R.string.analytics_value_yes));

        final Date timestamp = new Date();

        Analytics.setUserProperty(context, // key
                context.getString(R.string.analytics_key_user_property_sign_up_timestamp), // val
                timestamp);
    }

    public static void trackSignUpFailed(final Context context, final int errorCode, final int stepResId) {
        // Raw map: the error code is stored as an Integer, unlike trackSignInFailed which stores
        // it as a String, and the event name is passed as a resource id rather than a resolved
        // string.
        Map params = new ArrayMap<>();
        params.put(context.getString(R.string.analytics_key_error_code), errorCode);
        if (stepResId != 0) {
            params.put(context.getString(R.string.analytics_key_step), context.getString(stepResId));
        }
        Analytics.logEvent(context,
                TrackingMode.MODE_ONE,
                R.string.analytics_event_name_auth_sign_up_failed,
                params);
    }

    public static void trackAuthenticate(final Context context, final int typeResId, final int actionType,
            final int sourceResId) {
        Map<String, String> params = new ArrayMap<String, String>();
        // Only AuthAction.LOGIN gives the login value; any other code, SIGNUP or not, is recorded
        // as signup.
        if (actionType == AuthAction.LOGIN) {
            params.put(context.getString(R.string.analytics_key_action),
                    context.getString(R.string.analytics_value_action_auth_login));
        } else {
            params.put(context.getString(R.string.analytics_key_action),
                    context.getString(R.string.analytics_value_action_auth_signup));
        }
        if (typeResId != 0) {
            params.put(context.getString(R.string.analytics_key_type), context.getString(typeResId));
        }
        if (sourceResId != 0) {
            params.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));
        }
        Analytics.logEvent(context,
                TrackingMode.MODE_ONE,
                context.getString(R.string.analytics_event_name_authenticate),
                params);
    }

    public static void trackSignInFailed(final Context context,
            final int errorCode,
            final boolean isAutoSignIn,
            final int sourceResId,
            final int stepResId,
            final int emailAlertResId) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();

        // The type parameter is always present, as auto or manual. Source, step and email alert
        // are added only when their ids are non-zero, and the error code is always added as text,
        // e.g. 401 becomes "401".
        if (isAutoSignIn) {
            params.put(context.getString(R.string.analytics_key_type),
                    context.getString(R.string.analytics_value_type_auto));
        } else {
            params.put(context.getString(R.string.analytics_key_type),
                    context.getString(R.string.analytics_value_type_manual));
        }
        if (sourceResId != 0) {
            params.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));
        }
        if (stepResId != 0) {
            params.put(context.getString(R.string.analytics_key_step), context.getString(stepResId));
        }

        if (emailAlertResId != 0) {
            params.put(context.getString(R.string.analytics_key_email_exist_alert),
                    context.getString(emailAlertResId));
        }
        params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(errorCode));

        Analytics.logEvent(context,
                TrackingMode.MODE_ONE,
                context.getString(R.string.analytics_event_name_auth_sign_in_failed),
                params);
    }
}
