/*
 * Decodes an image file off the main thread, scaled down towards the screen size, and shows it in
 * a DrawableImageView. doInBackground first reads only the image bounds, lets BitmapSampler choose
 * a sample size from the display width and height, and then decodes the pixels. onPreExecute shows
 * the owner's progress bar, and onPostExecute hides it, sets the bitmap and, before the next draw,
 * sizes the main markup layout to the image view's measured size. The view is held weakly and the
 * owner fragment strongly.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.markup.DrawableImageView;
import com.evrinex.helpers.view.util.BitmapSampler;

import java.lang.ref.WeakReference;

final class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Weak, so a running task does not keep the view alive; onPostExecute skips the update if the
     * view has been collected.
     */
    private final WeakReference<DrawableImageView> imageViewRef;
    final ImageMarkupFragment owner;

    public LoadBitmapTask(final ImageMarkupFragment owner, final DrawableImageView imageView) {
        this.owner = owner;
        imageViewRef = new WeakReference<DrawableImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(final String... params) {
        Bitmap result = null;
        // Without a path argument or an attached activity nothing is decoded and null is returned,
        // which onPostExecute treats as nothing to show.
        if (params != null && params.length > 0 & owner.getActivity() != null) {
            final String filePath = params[0];
            // Get width and height of the device
            final Display display = ((WindowManager) owner.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final Point displaySize = new Point();
            display.getSize(displaySize);
            // The target is the whole display size in pixels, for example 1080 by 1920, not the
            // view's own size.
            final int targetImageViewWidth = displaySize.x;
            final int targetImageViewHeight = displaySize.y;

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            options.inSampleSize = BitmapSampler.calculateInSampleSize(options, targetImageViewWidth, targetImageViewHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // With a sample size of 4, a 4000 by 3000 file decodes to 1000 by 750 pixels.
            // decodeFile returns null for a missing or undecodable file, and the view is then left
            // empty.
            result = BitmapFactory.decodeFile(filePath, options);

        }
        return result;
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
        if (result != null && imageViewRef != null) {
            final DrawableImageView imageView = imageViewRef.get();
            if (imageView != null) {
                final DrawableImageView cachedImageView = imageView;
                imageView.setImageBitmap(result);
                if (owner.getView() != null) {
                    owner.getView().findViewById(R.id.markup_fragment_progress_bar).setVisibility(View.GONE);
                    // The measured size that reflects the new bitmap is read in a one-shot
                    // pre-draw listener, which runs after layout.
                    imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing the listener first keeps it from running again on every
                            // later frame.
                            cachedImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                            final View mainLayout = owner.getView().findViewById(R.id.markup_fragment_main_layout);
                            final ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
                            // The main markup layout is sized to exactly the image view's measured
                            // bounds.
                            layoutParams.height = cachedImageView.getMeasuredHeight();
                            layoutParams.width = cachedImageView.getMeasuredWidth();

                            owner.getView().findViewById(R.id.markup_fragment_main_layout).setLayoutParams(layoutParams);

                            // Returning true lets the current draw go ahead.
                            return true;
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If the fragment has no view, the progress bar is not shown.
        if (owner.getView() != null) {
            owner.getView().findViewById(R.id.markup_fragment_progress_bar).setVisibility(View.VISIBLE);
        }
    }
}
