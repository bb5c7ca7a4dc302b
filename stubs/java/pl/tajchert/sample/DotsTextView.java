/*
 * Dots here only turn visible one at a time, 300 ms apart, and no XML attributes are read; the
 * library's dots jump, with settings such as autoplay and period taken from XML.
 */
package pl.tajchert.sample;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the "waiting dots" TextView (pl.tajchert:waitingdots is not served by any
 * reachable registry). It shows three dots; while started, they appear one after another and
 * start over every four steps. show() and hide() make the dots visible or invisible while keeping
 * their room in the layout.
 */
public class DotsTextView extends TextView {
    private static final long STEP_MS = 300;
    private static final int DOTS = 3;

    private int shownDots = DOTS;
    private boolean dotsVisible = true;
    private boolean playing;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            shownDots = (shownDots + 1) % (DOTS + 1);
            draw();
            if (playing) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public DotsTextView(Context context) {
        super(context);
        draw();
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        draw();
    }

    public void start() {
        if (!playing) {
            playing = true;
            shownDots = 0;
            draw();
            postDelayed(step, STEP_MS);
        }
    }

    public void stop() {
        playing = false;
        removeCallbacks(step);
        shownDots = DOTS;
        draw();
    }

    public void show() {
        dotsVisible = true;
        draw();
    }

    public void hide() {
        dotsVisible = false;
        draw();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    /** Dots not yet shown are drawn transparent, so the text keeps its width. */
    private void draw() {
        SpannableString text = new SpannableString("...");
        int from = dotsVisible ? shownDots : 0;
        if (from < DOTS) {
            text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), from, DOTS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
