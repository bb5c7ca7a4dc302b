/*
 * Click listener that opens the application's external link URL with an ACTION_VIEW intent when
 * that URL is non-empty.
 */
package com.evrinex.a360.ui.activities.Login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evrinex.a360.A360Application;

// opens the link provided by the application in a browser
class LoginActivityBase$18 implements View.OnClickListener
{
     final LoginActivityBase activity;

    LoginActivityBase$18(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // activity.application is cast to A360Application to reach getExternalLinkUrl, so it must
        // be that type or the cast throws ClassCastException. A null or empty URL launches
        // nothing.
        if (!TextUtils.isEmpty(((A360Application)activity.application).getExternalLinkUrl()))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(((A360Application)activity.application).getExternalLinkUrl()));
            activity.startActivity(intent);
        }
    }
}
