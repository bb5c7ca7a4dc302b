/*
 * Turns a storage entity source into the label string used as the search source in analytics.
 */
package com.evrinex.a360.utils;

import android.content.Context;

import com.evrinex.a360.R;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;

public final class SearchSourceLabels {

    public static String getSearchSourceLabel(final Context context, final EntitySource source) {
        String retval;

        // A null source gets the unknown label rather than failing in the switch.
        if (source == null) {
            retval = context.getString(R.string.analytics_value_search_source_unknown);
        } else {
            switch (source) {
                case Qontext:
                    retval = context.getString(R.string.analytics_value_search_source_a360);
                    break;
                case Nitrogen:
                    retval = context.getString(R.string.analytics_value_search_source_a360_drive);
                    break;
                case Fusion:
                    retval = context.getString(R.string.analytics_value_search_source_fusion);
                    break;
                case Buzzsaw:
                    retval = context.getString(R.string.analytics_value_search_source_buzzsaw);
                    break;
                // Any source not listed gets the A360 label, the same one Qontext gets, so two
                // different sources can report the same value.
                default:
                    retval = context.getString(R.string.analytics_value_search_source_a360);
                    break;
            }
        }

        return retval;
    }
}
