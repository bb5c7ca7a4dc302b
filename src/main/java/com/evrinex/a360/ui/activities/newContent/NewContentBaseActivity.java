/*
 * Base for activities that get a file from another app and hand it to `UploadFileQuery`. A
 * subclass sets `fileUri` if it needs to, starts its own activity for a result, and passes the
 * returned intent to `processFile`. While the query runs, `showProcessingState` swaps in the
 * processing layout, and the query's end finishes the activity. The processing flag is saved in
 * the instance state, so the processing layout comes back after recreation. A cancelled result
 * from any started activity cancels and finishes this one.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrinex.a360.R;

public abstract class NewContentBaseActivity extends Activity {

    protected final String tagName = getClass().getSimpleName();

    protected Uri fileUri;

    private UploadFileQuery fileProcessor;
    private FileQueryListener resultCallback;

    private boolean progressBarShown;

    /**
     * Bundle key under which `progressBarShown` survives recreation.
     */
    private final String progressBarStateKey = "SAVED_INSTANCE_STATE_IS_PROGRESSBAR_SHOWN";

    /**
     * Sets the flag first so a later `onSaveInstanceState` records that processing began. A touch
     * outside the window then no longer finishes the activity while the query runs.
     */
    final void showProcessingState() {
        progressBarShown = true;
        setTitle(R.string.upload_file_notification_processing_file_title);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_new_content_process_file);
    }

    /**
     * The query gets the activity's own launch intent, the result intent and `fileUri` together.
     * Its start switches to the processing layout, and its end finishes the activity.
     */
    protected final void processFile(final Intent intent) {
        resultCallback = new FileQueryListener() {
            @Override
            public void onQueryStart() {
                showProcessingState();
            }

            @Override
            public void onQueryEnd() {
                finish();
            }
        };
        fileProcessor = new UploadFileQuery();
        fileProcessor.queryFile(this, getIntent(), intent, fileUri, resultCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs for every request code, and subclasses call super before their own checks, so
        // a cancelled pick or capture always ends here.
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start, so the processing layout is restored only on
        // recreation.
        if (savedInstanceState != null) {
            // check if we had run inquiry already
            progressBarShown = savedInstanceState.getBoolean(progressBarStateKey);
            if (progressBarShown) {
                showProcessingState();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(progressBarStateKey, progressBarShown);
    }
}
