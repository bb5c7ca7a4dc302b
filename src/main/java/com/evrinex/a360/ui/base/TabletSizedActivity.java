/*
 * Routes the subclass's getLayoutId into the base class's getLayoutResId and, after the base
 * onCreate, sizes the window as a tablet dialog when shouldUseTabletDialog says so; phones are
 * left unchanged.
 */
package com.evrinex.a360.ui.base;

import android.os.Bundle;

/**
 * A screen that shows as a dialog on tablets when it asks for it.
 */
public abstract class TabletSizedActivity extends A360BaseActivity {

    public abstract int getLayoutId();

    protected abstract boolean shouldUseTabletDialog();

    @Override
    protected final int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldUseTabletDialog()) {
            applyTabletDialogSize();
        }
    }
}
