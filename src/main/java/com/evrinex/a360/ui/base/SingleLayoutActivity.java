/*
 * After the base screen setup, replaces the window background with the drawable resource the
 * subclass returns from getBackgroundMode.
 */
package com.evrinex.a360.ui.base;

import android.os.Bundle;

/**
 * A screen made of its one layout, over the window background it names.
 */
public abstract class SingleLayoutActivity extends A360BaseActivity {

    /**
     * @return a drawable resource for the window background, or 0 to keep the theme's.
     */
    protected abstract int getBackgroundMode();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBackgroundMode is called twice, so it must return the same value each time.
        if (getBackgroundMode() != 0) {
            getWindow().setBackgroundDrawableResource(getBackgroundMode());
        }
    }
}
