package com.evrinex.a360.contentproviders;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import java.io.File;

/**
 * File provider whose authority is read from the provider's "authority" meta-data entry.
 */
public class FileProvider extends android.support.v4.content.FileProvider {

    /**
     * Set by onCreate; static so getUriForFile can reach it without a provider instance. It stays
     * null until this provider has been created.
     */
    public static String authority;

    /**
     * Return Uri with given file.
     *
     * @param context context
     * @param file    file
     * @return file uri for FileProvider
     */
    public static Uri getUriForFile(Context context, File file) {
        // Relies on the authority read in onCreate, so it must only be called after the provider
        // has been created.
        return android.support.v4.content.FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Read file provider authority.
     *
     * @param context context
     * @return authority
     */
    private String readAuthority(Context context) {
        ProviderInfo providerInfo = null;
        // Returned unchanged when there is no package manager, the component is not found, or
        // there is no meta-data. Bundle.getString gives null when the "authority" key is absent.
        String authority = "";
        try {
            PackageManager pm = context.getPackageManager();
            // Uses the runtime class name, so a subclass is looked up under its own manifest
            // entry.
            ComponentName cn = new ComponentName(context.getPackageName(), getClass().getName());
            if (pm != null) {
                providerInfo = pm.getProviderInfo(cn, PackageManager.GET_META_DATA);
                if (providerInfo != null && providerInfo.metaData != null) {
                    authority = providerInfo.metaData.getString("authority");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return authority;
    }

    @Override
    public boolean onCreate() {
        boolean created = super.onCreate();
        // Read after super.onCreate so the provider has its context.
        authority = readAuthority(getContext());
        new StringBuilder().append("FileProvider authority: ").append(authority);
        return created;
    }

}
