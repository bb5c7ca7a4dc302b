/*
 * Base for buttons that act on an activity item in a list. bind stores the item, its view holder
 * and a listener, then asks the subclass's canShow whether to style and show the button or hide
 * it. A click must pass a network check and then a hub-access check before the subclass's
 * onButtonClick runs. Subclasses supply the text, icon, visibility rule and click action, and may
 * refresh labels through updateLabel.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.hub.HubStatusChecker;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public abstract class ActivityActionButton<T extends ActivityEntity, T2 extends ActivityHolder> extends Button {
    protected T item;
    protected T2 holder;
    protected ActivityActionListener listener;

    public ActivityActionButton(Context context) {
        super(context);
    }

    public ActivityActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before any click or label update, because subclass hooks read item, holder
     * and listener from these fields. Rebinding a recycled button overwrites all three.
     */
    public final void bind(T item, T2 holder, ActivityActionListener listener) {
        this.item = item;
        this.holder = holder;
        this.listener = listener;

        // canShow runs after the fields are set, so it can inspect the new item.
        if (canShow()) {
            setText(getButtonText());
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.button_text_size));
            setTextColor(getContext().getResources().getColorStateList(R.color.activity_like_button_text_selector));
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            setCompoundDrawablesWithIntrinsicBounds(getButtonDrawableSelector(), null, null, null);
            setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.button_drawable_left_padding));
            setVisibility(VISIBLE);

            // Runs after styling. The default does nothing; subclasses use it to write item-based
            // text.
            updateLabel();

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, a tap only shows a short toast.
                    if (!HttpRequests.isNetworkConnected(getContext())) {
                        Toast.makeText(getContext(), R.string.action_button_error_no_connection, Toast.LENGTH_SHORT).show();
                    } else {
                        // If the hub-access check returns false, the tap ends here without calling
                        // onButtonClick.
                        if (HubStatusChecker.checkHubAccess(UserSession.getInstance(), getContext())) {
                            onButtonClick();
                        }
                    }
                }
            });
        } else {
            // GONE frees the button's space. A click listener set by an earlier bind stays
            // attached.
            setVisibility(GONE);
        }
    }

    protected abstract boolean canShow();

    protected void updateLabel(){}

    protected abstract void onButtonClick();

    protected abstract Drawable getButtonDrawableSelector();

    protected abstract String getButtonText();

}
