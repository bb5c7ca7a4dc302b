/*
 * Shows an image-markup fragment full screen with the action bar hidden, passing it an optional
 * existing file URL from the intent extras. On first creation the fragment is added under a fixed
 * tag, and after recreation it is found again by that tag. Back presses go through the fragment's
 * exit confirmation, and closing slides the screen out upward.
 */
package com.evrinex.a360.ui.activities.markup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.A360BaseActivity;
import com.evrinex.a360.ui.fragments.markup.ImageMarkupFragment;
import com.evrinex.a360.ui.fragments.markup.MarkupExitListener;

public class MarkupActivity extends A360BaseActivity {

    ImageMarkupFragment markupFragment;

    @Override
    protected final int getLayoutResId() {
        return(R.layout.activity_markup);
    }

    /**
     * @return the resource id of the menu to inflate.
     */
    @Override
    protected final int getMenuResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon((Drawable)null);
        getSupportActionBar().hide();

        String fileToMarkup = null;
        // Extras may be absent, so they are checked first; fileToMarkup stays null when the key is
        // missing.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("ARGS_EXISTING_FILE_URL")) {
            fileToMarkup = getIntent().getExtras().getString("ARGS_EXISTING_FILE_URL");
        }

        // On recreation the fragment manager restores the added fragment itself, so adding it
        // again would create a duplicate.
        if(null == savedInstanceState) {
            markupFragment = ImageMarkupFragment.newInstance(fileToMarkup);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_markup_main_layout, markupFragment, "MarkupActivity.TAG_FRAGMENT_MARKUP").commit();
        } else {
            markupFragment = (ImageMarkupFragment) getSupportFragmentManager().findFragmentByTag("MarkupActivity.TAG_FRAGMENT_MARKUP");
        }
    }

    @Override
    public void onBackPressed() {
        // If the tag lookup found nothing, the back press is swallowed: neither super nor finish
        // is called.
        if(null != markupFragment) {
            markupFragment.closeWithConfirmation(new MarkupExitListener() {
                @Override
                public void onExitAllowed() {
                    // Only an allowed exit sets RESULT_OK and closes; onDiscardConfirmed leaves
                    // the activity open.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onDiscardConfirmed() {
                }
            });

        }
    }

    /**
     * {@inheritDoc}
     * <p/>
     * This is set because we want this activity to behave differently to normal
     * animations (navigation-wise)
     */
    @Override
    public void finish() {
        super.finish();
        //No enter animation; the current screen slides out to the top.
        overridePendingTransition(0, R.anim.slide_out_to_top);
    }

}
