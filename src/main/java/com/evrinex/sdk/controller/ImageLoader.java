/*
 * Both entry points take the target ImageView from a WeakReference and return at once if it has
 * been collected. Otherwise they start a Universal Image Loader displayImage with shared options
 * and an anonymous listener. The listener switches the visibility of the extra views as loading
 * starts, completes or fails, always through the null-tolerant setVisibility helper.
 */
package com.evrinex.sdk.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads thumbnails and attached images into list rows through Universal Image Loader. The views
 * are held weakly, so a pending load does not keep a recycled row alive. The placeholder views
 * (icon, extension label) stay until the image arrives and are hidden then.
 */
public class ImageLoader {

    /**
     * One shared options instance: images are cached in memory and on disk and decoded as RGB_565,
     * which takes 2 bytes per pixel instead of 4 and has no alpha channel.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    public static void loadThumbnail(String url, WeakReference<ImageView> image, List<? extends WeakReference<?>> placeholders,
            int placeholderResId, WeakReference<View> loadingBar) {
        // Short form with no play badge and no clearing on failure, so a failed load shows
        // placeholderResId when it is non-zero.
        loadThumbnail(url, image, placeholders, placeholderResId, loadingBar, null, false);
    }

    /**
     * videoPlay, when it holds a view, is shown over a loaded image; with hideImageOnFailure the
     * image view is cleared when the load fails, so only the placeholders show.
     */
    public static void loadThumbnail(String url, final WeakReference<ImageView> image, final List<? extends WeakReference<?>> placeholders,
            final int placeholderResId, final WeakReference<View> loadingBar, final WeakReference<View> videoPlay,
            final boolean hideImageOnFailure) {
        final ImageView imageView = image.get();
        // The row may already be gone, in which case nothing is loaded.
        if (imageView == null) {
            return;
        }
        // Fully qualified because this class shares the library's simple name, ImageLoader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setVisibility(loadingBar, View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setVisibility(loadingBar, View.GONE);
                // placeholders must not be null, since it is iterated here without a check.
                // Entries whose view was collected, or that hold something other than a View, are
                // skipped. INVISIBLE keeps their layout space, so the row does not shift.
                for (WeakReference<?> placeholder : placeholders) {
                    if (placeholder.get() instanceof View) {
                        ((View) placeholder.get()).setVisibility(View.INVISIBLE);
                    }
                }
                // The play badge is shown only on success; setVisibility ignores a null reference.
                setVisibility(videoPlay, View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setVisibility(loadingBar, View.GONE);
                // Fetched again from the weak reference, since the view may have been collected
                // while loading.
                final ImageView target = image.get();
                // hideImageOnFailure takes priority over placeholderResId. A resource id of 0 sets
                // nothing and leaves whatever the view already showed. The placeholders stay
                // visible on failure.
                if (target != null && hideImageOnFailure) {
                    target.setImageDrawable(null);
                } else if (target != null && placeholderResId != 0) {
                    target.setImageResource(placeholderResId);
                }
            }
        });
    }

    /**
     * An attached image; the progress view shows until it is loaded or fails.
     */
    public static void loadImage(String url, WeakReference<ImageView> image, final WeakReference<View> progress) {
        // The same collected-view check as in loadThumbnail.
        final ImageView imageView = image.get();
        if (imageView == null) {
            return;
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Progress is shown at the start and hidden on either outcome; no placeholders or
                // fallback image are involved.
                setVisibility(progress, View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setVisibility(progress, View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setVisibility(progress, View.GONE);
            }
        });
    }

    /**
     * Does nothing for a null reference or a collected view, so callers may pass null for optional
     * views.
     */
    private static void setVisibility(WeakReference<View> reference, int visibility) {
        final View view = reference != null ? reference.get() : null;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
