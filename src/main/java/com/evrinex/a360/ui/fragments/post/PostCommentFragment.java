/*
 * Shows an editor for writing a comment on an activity and sends it to the activities service.
 * newInstance stores the activity in the arguments, and onCreateView reads it back and wires the
 * cancel button, the post button, a text watcher and the keyboard action. The text watcher turns
 * the post button on or off, and the keyboard Go action reuses the post button's click. A post
 * logs an analytics event, sends the sanitized text and then navigates back.
 */
package com.evrinex.a360.ui.fragments.post;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.FileNameSanitizer;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import java.util.Map;

public final class PostCommentFragment extends Fragment {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Returns null, not a fragment, when the activity is null or its actionsJson is empty, so
     * callers must check the result; otherwise the activity goes into the arguments under
     * ARGS_ACTIVITY_ENTITY.
     */
    public static PostCommentFragment newInstance(ActivityEntity activity) {
        PostCommentFragment fragment = new PostCommentFragment();
        if (activity != null && !TextUtils.isEmpty(activity.actionsJson)) {
            Bundle args = new Bundle();
            args.putSerializable("ARGS_ACTIVITY_ENTITY", activity);
            fragment.setArguments(args);
        } else {
            fragment = null;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Rejects a fragment built with the plain constructor or holding a null entity, because
        // the post handler below needs the entity.
        if (getArguments() == null || getArguments().getSerializable("ARGS_ACTIVITY_ENTITY") == null) {
            throw new IllegalArgumentException("You must create this fragment using newInstance method");
        }

        setHasOptionsMenu(true);

        final ActivityEntity entity = (ActivityEntity) getArguments().getSerializable("ARGS_ACTIVITY_ENTITY");
        View view = inflater.inflate(R.layout.fragment_new_comment, container, false);

        // Without an attached activity no listeners are set, and the inflated view is returned
        // unwired.
        if (getActivity() != null) {
            final EditText text = (EditText) view.findViewById(R.id.fragment_new_comment_content);
            text.requestFocus();

            View cancel = view.findViewById(R.id.fragment_new_comment_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            final View postView = view.findViewById(R.id.fragment_new_comment_post);
            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Activation mirrors the watcher's check, so a click on an empty or overlong
                    // comment does nothing; analytics is logged before sending, even if sanitizing
                    // leaves an empty string.
                    if (postView.isActivated()) {
                        Map<String, String> props = new ArrayMap<>();
                        props.put(getString(R.string.analytics_key_activity_type), getString(entity.getAnaltyicsActivityTypeId()));
                        Analytics.logEvent(getActivity(), TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_activity_post_comment), props);

                        String comment = FileNameSanitizer.sanitize(text.getText().toString());
                        // Only a non-empty sanitized comment is sent; either way the screen then
                        // closes through back navigation.
                        if (!(comment == null || comment.length() <= 0)) {
                            Intent intent = ActivitiesService.createAddCommentIntent(getActivity(), comment, entity);
                            IntentAccessor.send(getActivity(), intent, null);
                        }

                        getActivity().onBackPressed();
                    }
                }
            });

            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Sanitizes the whole current text on every change, so the limit applies to
                    // the same sanitized text the post handler sends; for example 12001 sanitized
                    // characters, or only spaces, deactivate the button.
                    CharSequence sanitizedText = FileNameSanitizer.sanitize(charSequence.toString());

                    // posting is allowed only for non-blank comments of at most 12000 characters
                    boolean isActivated = !TextUtils.isEmpty(sanitizedText) && sanitizedText.toString().trim().length() != 0 && sanitizedText.toString().length() <= 12000;

                    // Activated, enabled and clickable are kept in step: the post handler checks
                    // activation and the editor action checks clickability.
                    postView.setActivated(isActivated);
                    postView.setEnabled(isActivated);
                    postView.setClickable(isActivated);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    final boolean handled;
                    // Go is consumed even when the button is inactive, so the keyboard does not
                    // run its default action; any other action is passed on.
                    if(actionId == EditorInfo.IME_ACTION_GO) {

                        if(postView.isClickable()){
                            postView.performClick();
                        }

                        handled = true;
                    } else {
                        handled = false;
                    }

                    return handled;
                }
            });
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The toolbar home item finishes the whole host activity, whereas the cancel button
            // only goes back.
            case android.R.id.home:
                // backward navigation from the menu.
                getActivity().finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
