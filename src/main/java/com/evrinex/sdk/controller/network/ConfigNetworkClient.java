/*
 * Plain BaseNetworkClient that passes only the application context and its log tag, adding no
 * request or response handling.
 */
package com.evrinex.sdk.controller.network;

import android.content.Context;

import com.evrinex.helpers.network.BaseNetworkClient;

public final class ConfigNetworkClient extends BaseNetworkClient
{
    private final static String TAG = "ConfigNetworkClient";

    public ConfigNetworkClient(final Context applicationContext)
    {
        super(applicationContext, TAG);
    }

}
