package com.evrinex.a360.ui.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrinex.a360.R;

/**
 * Adds a footer that slides in on the last page. Page position and furthest page reached survive
 * recreation.
 */
public abstract class ViewPagerFooterActivity<A extends ViewPagerAdapter> extends ViewPagerActivity<A> {

    public int previousPage;
    public int highestSlide;
    public boolean firstTime;

    /**
     * False when the extra is absent.
     */
    protected boolean isFirstTime() {
        if (getIntent().hasExtra("INTENT_FIRST_TIME")) {
            return getIntent().getBooleanExtra("INTENT_FIRST_TIME", false);
        }

        return false;
    }

    protected Animation createSlideAnimation(boolean isOnScreen) {
        final int animResource = isOnScreen ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom;
        final Animation anim = AnimationUtils.loadAnimation(this, animResource);
        // Keeps the footer at the animation's end position instead of snapping back.
        anim.setFillAfter(true);
        return anim;

    }

    protected boolean isLastPage(int position) {
        return position == getLastPageIndex();
    }

    /**
     * True only for a step from the last page to the one before it. With 5 pages that is 4→3; 4→2
     * does not count. With one page it is never true, since last-1 is -1.
     */
    protected boolean isMovingBackFromLast(int clickedPosition) {
        return (previousPage == getLastPageIndex()) && (clickedPosition == (getLastPageIndex() - 1));
    }

    protected void onFooterAnimationStart() {
    }

    protected void onFooterAnimationEnd() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // custom layout
        final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so explicit layout params are passed to addView below.
        final View footer = inflater.inflate(getFooterLayoutId(), null);
        final ViewGroup footerContainer = (ViewGroup) findViewById(R.id.activity_view_pager_footer);
        footerContainer.addView(footer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each key is restored on its own and falls back to 0 when absent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SAVED_INSTANCE_PREVIOUS_SELECTED_PAGE_POSITION")) {
                previousPage = savedInstanceState.getInt("SAVED_INSTANCE_PREVIOUS_SELECTED_PAGE_POSITION");
            } else {
                previousPage = 0;
            }
            if (savedInstanceState.containsKey("SAVED_INSTANCE_HIGHEST_SLIDE")) {
                highestSlide = savedInstanceState.getInt("SAVED_INSTANCE_HIGHEST_SLIDE");
            } else {
                highestSlide = 0;
            }
        } else {
            previousPage = 0;
            highestSlide = 0;
        }

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {

                // Furthest page ever reached; it never decreases.
                highestSlide = Math.max(highestSlide, position);

                // slide the footer in on the last page and out when leaving it
                Animation anim = null;
                final View footerContainer = findViewById(getFooterId());
                if (footerContainer != null) {

                    // Slides the footer in on reaching the last page and out only on an adjacent
                    // step back from it. Any other change leaves the footer as it is.
                    if (isLastPage(position)) {
                        anim = createSlideAnimation(true);
                    } else if (isMovingBackFromLast(position)) {
                        anim = createSlideAnimation(false);
                    }

                    if (anim != null) {

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public final void onAnimationStart(Animation animation) {
                                onFooterAnimationStart();
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public final void onAnimationEnd(Animation animation) {
                                onFooterAnimationEnd();
                            }
                        });
                        footerContainer.startAnimation(anim);
                    }
                }

                // Updated after the checks, because isMovingBackFromLast reads the previous value.
                previousPage = position;
            }
        };

        // setup listeners
        if (pageIndicator != null) {
            // The base onCreate registered a null listener, so the real one is registered here.
            pageIndicator.setOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorial_with_footer;
    }

    /**
     * The same container id onCreate adds the footer view to.
     */
    protected int getFooterId() {
        return R.id.activity_view_pager_footer;
    }

    protected abstract int getFooterLayoutId();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SAVED_INSTANCE_PREVIOUS_SELECTED_PAGE_POSITION", previousPage);
        outState.putInt("SAVED_INSTANCE_HIGHEST_SLIDE", highestSlide);
    }

    @Override
    protected final void onBeforeSetup() {
        super.onBeforeSetup();

        firstTime = isFirstTime();
    }
}
