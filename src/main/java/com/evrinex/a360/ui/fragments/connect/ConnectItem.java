/*
 * Holds one row of the connect list: its display texts, analytics key and package to match, plus
 * either a drawable resource or the ResolveInfo of an installed activity. The public constructors
 * choose which of the two is set, and both delegate the shared fields to the private one.
 */
package com.evrinex.a360.ui.fragments.connect;

import android.content.pm.ResolveInfo;

final class ConnectItem {
    final ConnectAdapter adapter;

    /**
     * 0 means no drawable. Without a resolveInfo as well, the adapter treats the row as the hidden
     * blank row.
     */
    public int iconRes;
    /**
     * Set for installed apps, and replaced by the adapter when a tap finds the app again.
     */
    public ResolveInfo resolveInfo;
    public String packageName;
    public String name;
    public String subtext;
    public String analyticsKey;

    public ConnectItem(final ConnectAdapter adapter, int iconRes, String packageName, String name, String subtext, String analyticsKey) {
        this(adapter, packageName, name, subtext, analyticsKey);
        this.iconRes = iconRes;
    }

    public ConnectItem(final ConnectAdapter adapter, ResolveInfo resolveInfo, String packageName, String name, String subtext, String analyticsKey) {
        this(adapter, packageName, name, subtext, analyticsKey);
        this.resolveInfo = resolveInfo;
    }

    private ConnectItem(final ConnectAdapter adapter, String packageName, String name, String subtext, String analyticsKey) {
        this.adapter = adapter;
        this.analyticsKey = analyticsKey;
        this.name = name;
        this.packageName = packageName;
        this.subtext = subtext;
    }
}
