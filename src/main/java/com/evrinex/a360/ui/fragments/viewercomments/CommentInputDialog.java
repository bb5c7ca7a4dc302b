/*
 * A dialog whose view is built in code: a title, a text field of at least three lines, and Cancel
 * and post buttons. post trims the text and stores it in commentText, then asks the subclass for
 * the intent, marks the dialog as posted, sends the intent with a callback and dismisses.
 * onDismiss calls onCancelled only when the posted flag stayed false. fileId and versionId come
 * from the arguments in onViewCreated, before any button click can reach getServiceIntent.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;

/**
 * A dialog in which the user writes a comment or a reply and posts it. The subclass names the
 * texts and builds the service intent from fileId, versionId and commentText; the dialog sends it
 * and reports back through onPosted (sent) and onPostResult (the service's answer), or
 * onCancelled when the user leaves without posting.
 */
public abstract class CommentInputDialog extends DialogFragment {

    protected String fileId;
    protected String versionId;
    protected String commentText;

    private EditText input;
    /**
     * Set before dismiss, so that onDismiss, which runs on every close including the one post
     * makes, can tell a post from a cancel.
     */
    private boolean posted;

    protected abstract int getTitleResId();

    protected abstract int getHintResId();

    protected abstract int getPostButtonTextResId();

    protected abstract Intent getServiceIntent();

    protected abstract void onPosted();

    protected abstract void onPostResult(boolean success);

    protected abstract void onCancelled();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 density-independent pixels turned into pixels; at density 2.0 that is 32.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final TextView title = new TextView(getActivity());
        title.setText(getTitleResId());
        layout.addView(title);

        input = new EditText(getActivity());
        input.setHint(getHintResId());
        input.setMinLines(3);
        layout.addView(input);

        final LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        final Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing here leaves posted false, so onDismiss reports onCancelled.
                dismiss();
            }
        });
        buttons.addView(cancel);
        final Button post = new Button(getActivity());
        post.setText(getPostButtonTextResId());
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                post();
            }
        });
        buttons.addView(post);
        layout.addView(buttons);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // These are the same key strings that BaseViewerCommentsFragment.putArguments writes.
            // A dialog without arguments keeps both ids null.
            fileId = args.getString("ARGS_FILE_ID");
            versionId = args.getString("ARGS_VERSION_ID");
        }
    }

    /**
     * An empty text posts nothing. Otherwise the intent goes to the service and the dialog
     * closes; the service's answer arrives later through onPostResult.
     */
    final void post() {
        // Trimming first makes input of only whitespace count as empty, and the dialog stays open.
        final String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        commentText = text;
        // commentText must be set before this call, since the subclass builds the intent from it.
        final Intent intent = getServiceIntent();
        posted = true;
        // The callback outlives the dialog, which is dismissed just below, so onPostResult may run
        // after the dialog has closed.
        IntentAccessor.send(getActivity(), intent, new ServiceCallback() {
            @Override
            public void onServiceSuccess(final Bundle extras) {
                onPostResult(true);
            }

            @Override
            public void onServiceFailure(final int errorCode, final String msg) {
                onPostResult(false);
            }
        });
        // onPosted runs right after sending, before the service answers.
        onPosted();
        dismiss();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!posted) {
            onCancelled();
        }
    }
}
