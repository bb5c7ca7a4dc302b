/*
 * Shows the introduction slides in a pager whose footer holds login and sign-up buttons. Both
 * buttons reuse this activity's launching Intent, point it at LoginActivity and start it for
 * result with request code 2824. A result other than RESULT_CANCELED is passed up to this
 * activity's caller, and the screen closes. The base class's pager callbacks use the inherited
 * previousPage and highestSlide fields to decide when the footer slides and when a filler view is
 * hidden.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.LoginActivity;
import com.evrinex.a360.ui.viewpager.ViewPagerAdapter;
import com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity;

public class IntroductionActivity extends ViewPagerFooterActivity {

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#createSlideAnimation(boolean)
     */
    @Override
    protected final Animation createSlideAnimation(boolean slideUp) {
        // With slideUp the footer starts shifted down by animationHeight pixels and ends in place.
        // Otherwise it moves from its place down by that amount. X never changes.
        final float animationHeight = getResources().getDimension(R.dimen.introduction_animation_height);
        Animation animation = new TranslateAnimation(//
                0, 0,//
                slideUp ? animationHeight : 0,//
                slideUp ? 0 : animationHeight);
        // Runs for 400 ms and decelerates, so the motion slows toward its end.
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#isLastPage(int)
     */
    @Override
    protected final boolean isLastPage(int position) {
        // Reaching page 0 from page 1 also counts as the last page, so the footer treats the first
        // page like the last. With five slides (last index 4) this is true for position 4 and for
        // the move from 1 to 0.
        return ((previousPage == 1) && (position == 0)) || (position == getLastPageIndex());
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#isMovingBackFromLast(int)
     */
    @Override
    protected final boolean isMovingBackFromLast(int position) {

        // Mirrors isLastPage: true when moving from page 0 to page 1, or from the last page to the
        // one before it. With five slides, 0→1 and 4→3 return true.
        return ((position == 1) && (previousPage == 0)) || //
                ((previousPage == getLastPageIndex()) && (position == getLastPageIndex() - 1));
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#createAdapter()
     */
    @Override
    protected final ViewPagerAdapter createAdapter() {
        return new IntroductionPagerAdapter(getResources(), getSupportFragmentManager());
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#getFooterId()
     */
    @Override
    protected final int getFooterId() {
        return R.id.activity_introduction_footer_container;
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#getFooterLayoutId()
     */
    @Override
    protected final int getFooterLayoutId() {
        return R.layout.component_introduction_footer;
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#getLayoutId()
     */
    @Override
    public final int getLayoutId() {
        return R.layout.activity_introduction;
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#onFooterAnimationEnd()
     */
    @Override
    protected final void onFooterAnimationEnd() {
        final View viewById = findViewById(R.id.activity_introduction_footer_dummy_filler);
        // Pages 0 and 4 are literals here rather than coming from getLastPageIndex, so they assume
        // the five slides of IntroductionPagerAdapter. When leaving any other page, the filler is
        // made INVISIBLE only after the animation, so it keeps its space while the footer moves.
        if ((previousPage == 0) || (previousPage == 4)) {
            // we're not animating
        } else {
            viewById.setVisibility(View.INVISIBLE);
        }
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#onFooterAnimationStart()
     */
    @Override
    protected final void onFooterAnimationStart() {
        final View viewById = findViewById(R.id.activity_introduction_footer_dummy_filler);

        // When leaving page 0 or 4, the filler is set to GONE before the animation starts, so it
        // takes no layout space during the slide.
        if ((previousPage == 0) || (previousPage == 4)) {
            // first or last page
            viewById.setVisibility(View.GONE);
        } else {
            // we're animating morphing and such
        }
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#shouldUseTabletDialog()
     */
    @Override
    protected final boolean shouldUseTabletDialog() {
        return false;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2824, used by both buttons, is handled. Any result except
        // RESULT_CANCELED is forwarded as this activity's result, and the method returns without
        // calling super. Cancelled results and other codes fall through to super.
        switch (requestCode) {
            case 2824:
                if (resultCode != RESULT_CANCELED) {
                    setResult(resultCode);
                    finish();
                    return;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back never pages backwards through the slides; it always ends the activity with
        // RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either button may be missing from the layout. Each one is null-checked and skipped if
        // absent.
        final View loginButton = findViewById(R.id.activity_introduction_login);
        final View signupButton = findViewById(R.id.activity_introduction_signup);
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View view) {
                    // The launching Intent is reused, so its original extras travel on to
                    // LoginActivity. Only its component and these three extras are overwritten.
                    final Intent intent = getIntent();
                    ComponentName cName = new ComponentName(IntroductionActivity.this, LoginActivity.class);
                    intent.setComponent(cName);
                    intent.putExtra("INTENT_EXTRA_START_AS_SIGNUP", false);
                    // highestSlide is zero-based, so the slide number sent is one-based: reaching
                    // page 2 sends 3. IS_LAST_SLIDE is true only when the furthest page equals the
                    // last index, 4 with five slides.
                    intent.putExtra("INTENT_EXTRA_IS_LAST_SLIDE", highestSlide == getLastPageIndex());
                    intent.putExtra("INTENT_EXTRA_SLIDE_NUMBER", highestSlide + 1);
                    startActivityForResult(intent, 2824);
                }
            });
        }

        if (signupButton != null) {
            // When this boolean resource is true the sign-up button is set to GONE, though its
            // click listener is still attached below.
            boolean shouldHideSignup = getResources().getBoolean(R.bool.app_hide_sign_up);
            if (shouldHideSignup) {
                signupButton.setVisibility(View.GONE);
            }
            signupButton.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View view) {
                    final Intent intent = getIntent();
                    ComponentName cName = new ComponentName(IntroductionActivity.this, LoginActivity.class);
                    intent.setComponent(cName);
                    // Same hand-off as the login button, except LoginActivity is asked to start in
                    // sign-up mode.
                    intent.putExtra("INTENT_EXTRA_START_AS_SIGNUP", true);
                    intent.putExtra("INTENT_EXTRA_IS_LAST_SLIDE", highestSlide == getLastPageIndex());
                    intent.putExtra("INTENT_EXTRA_SLIDE_NUMBER", highestSlide + 1);
                    startActivityForResult(intent, 2824);
                }
            });
        }

    }
}
