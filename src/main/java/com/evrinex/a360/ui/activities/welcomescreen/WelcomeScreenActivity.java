/*
 * Shows the welcome screen until its get-started button is pressed, then slides it out downward.
 * On tablets the window is resized to a square sized by a dimension resource.
 */
package com.evrinex.a360.ui.activities.welcomescreen;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.SingleLayoutActivity;

public class WelcomeScreenActivity extends SingleLayoutActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_welcome_screen;
    }

    @Override
    protected final int getBackgroundMode() {
        // Background mode 0 is handed to SingleLayoutActivity.
        return 0;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set inside finish, so it applies to every call of finish,
        // including the button's.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom_medium_speed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!application.isPhone()) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            // The chained assignment gives height and width the same pixel size, making the tablet
            // window square.
            params.height =
            params.width = getResources().getDimensionPixelSize(R.dimen.tablet_dialog_sizes);
            getWindow().setAttributes(params);
        }

        findViewById(R.id.welcome_screen_get_started_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is marked selected before finishing, so its selected state shows
                // while the screen slides out.
                v.setSelected(true);
                finish();
            }
        });
    }

}
