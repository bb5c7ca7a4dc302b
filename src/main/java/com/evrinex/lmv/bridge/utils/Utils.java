/*
 * Reads a raw resource fully into a String using the platform default charset, and returns null if
 * opening or reading throws.
 */
package com.evrinex.lmv.bridge.utils;

import android.content.Context;

import java.io.InputStream;

public class Utils {

    public static String jsonToStringFromAssetFolder(int iResId, Context context) {

        String strReturn = null;

        try {
            InputStream is = context.getResources().openRawResource(iResId);
            // The buffer is sized from available() and filled by one read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            strReturn = new String(buffer);
            is.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return strReturn;
    }

}
