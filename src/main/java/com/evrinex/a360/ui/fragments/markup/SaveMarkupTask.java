/*
 * Exports the marked-up image on a background thread and passes the saved file's path to a
 * TextEntryListener. The constructor, and onPreExecute when the dialog is no longer showing, put a
 * non-cancelable progress dialog into the owner's saveDialog field. doInBackground draws the view
 * onto its canvas and hands the view's bitmap to MarkupExporter. onPostExecute dismisses the
 * dialog and calls back with the path, or with null when nothing was saved.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.app.Activity;
import android.os.AsyncTask;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.markup.DrawableImageView;
import com.evrinex.a360.ui.activities.markup.TextEntryListener;
import com.evrinex.sdk.controller.MarkupExporter;

import java.io.File;

final class SaveMarkupTask extends AsyncTask<DrawableImageView, Void, String> {

    private TextEntryListener callback;
    final ImageMarkupFragment owner;

    public SaveMarkupTask(final ImageMarkupFragment owner, final TextEntryListener callback, final Activity activity) {
        this.owner = owner;
        this.callback = callback;
        // The dialog is created only when an activity is passed in, but it is built from
        // owner.getActivity(), not from that argument.
        if (activity != null) {
            owner.saveDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(owner.getActivity())
                    .title(R.string.saving_markup)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }

    }

    @Override
    protected String doInBackground(final DrawableImageView... params) {
        String result = null;
        // Without a view, or when the exporter returns no file, the result stays null, and
        // onTextEntered reports that as a failed save.
        if (params != null && params.length > 0) {
            final DrawableImageView targetView = params[0];
            if (targetView != null) {
                targetView.draw(targetView.canvas);
                final File exportedDrawable = MarkupExporter.saveBitmap(targetView.getContext(), targetView.bitmap);
                if (exportedDrawable != null) {
                    result = exportedDrawable.getPath();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(final String path) {
        try {
            // The showing check leaves alone a dialog that was never created or is already closed.
            if (owner.saveDialog != null && owner.saveDialog.isShowing()) {
                owner.saveDialog.dismiss();
            }
        } catch (IllegalArgumentException iae) {
            // dismissing a dialog whose window is already detached throws; ignore it
        }
        // The callback also runs when path is null, so the listener can report the failure.
        if (callback != null) {
            callback.onTextEntered(path);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is replaced only when one exists but is no longer showing; if none was
        // created, none is shown here.
        if(owner.saveDialog != null && !owner.saveDialog.isShowing()) {
            owner.saveDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(owner.getActivity())
                    .title(R.string.saving_markup)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }
    }
}
