/*
 * Shows one image from a URL with a toolbar, a zoomable view and a share action. newInstance
 * stores the URL in the arguments; onCreateView reads it, installs the toolbar as the action bar
 * and starts an asynchronous load. When the load completes, the bitmap is saved to a file whose
 * path becomes imagePath, and the share intent is built from it. The options menu and the load
 * finish in no fixed order, so both call updateShareIntent, which acts only once the provider and
 * the path both exist. A missing URL or a failed load ends in a blocking error dialog that leaves
 * the screen.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrinex.a360.R;
import com.evrinex.a360.contentproviders.FileProvider;
import com.evrinex.sdk.controller.MarkupExporter;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public final class ImageViewerFragment extends Fragment {
    protected final String tag = this.getClass().getSimpleName();
    /**
     * Bundle key for the image URL; newInstance writes it and onCreateView reads it.
     */
    private final static String ARGS_IMAGE_URL = "ARGS_IMAGE_URL";

    ImageView imageView;
    ProgressBar progressBar;
    Toolbar toolbar;

    PhotoViewAttacher photoViewAttacher;
    /**
     * Path of the saved copy of the loaded image; it stays null until a load completes and
     * saveBitmap returns a file.
     */
    String imagePath;
    MenuItem shareMenuItem;

    private String imageUrl;
    private ShareActionProvider shareActionProvider;

    /**
     * Puts the URL in the arguments so the framework can recreate the fragment with the same URL.
     */
    public static ImageViewerFragment newInstance(final String imageUrl) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_IMAGE_URL, imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds an ACTION_SEND intent for the saved file. It does nothing until both
     * shareActionProvider and imagePath are set, so either the menu setup or the load callback may
     * call it first.
     */
    void updateShareIntent() {
        if (shareActionProvider != null && imagePath != null) {
            // The file is exposed as a content URI, and the read-permission flag lets the
            // receiving app open it.
            Uri uri = FileProvider.getUriForFile(getActivity(), new File(imagePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            shareActionProvider.setShareIntent(intent);
        }
    }

    /**
     * Shows a non-cancellable dialog whose only button goes back, so the user cannot stay on an
     * empty viewer.
     */
    void showLoadError() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.viewer_image_viewer_failed_to_load_image)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the share item is not set up.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater _inflater) {
        super.onCreateOptionsMenu(menu, _inflater);

        shareMenuItem = menu.findItem(R.id.menu_action_image_viewer_share_image);
        // Share stays disabled until an image file exists; if the load has already finished, the
        // item starts enabled.
        shareMenuItem.setEnabled(imagePath != null);
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        updateShareIntent();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewer_image_viewer, container, false);
        // Without the URL argument nothing is loaded and the error dialog is shown instead.
        if (getArguments() != null && getArguments().containsKey(ARGS_IMAGE_URL)) {
            imageUrl = getArguments().getString(ARGS_IMAGE_URL);

            imageView = (ImageView) view.findViewById(R.id.image_viewer_image);
            progressBar = (ProgressBar) view.findViewById(R.id.image_viewer_progressbar);
            toolbar = (Toolbar) view.findViewById(R.id.image_viewer_toolbar);

            // The toolbar becomes the action bar only inside an AppCompatActivity, which also
            // turns the home button into an up arrow.
            if (getActivity() instanceof AppCompatActivity) {
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.setSupportActionBar(toolbar);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // A null or empty URL, or a layout without the image view, skips loading and shows the
            // error.
            if (imageView != null && imageUrl != null && !imageUrl.isEmpty()) {
                ImageLoader.getInstance().displayImage(
                        imageUrl,
                        new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView),
                        null,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                                new StringBuilder("Failed to load image ").append(reason);

                                // Hides the spinner before the error dialog appears.
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                showLoadError();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                // Saves the bitmap to a file so it can be shared; a null result
                                // leaves imagePath null, so updateShareIntent does nothing.
                                File imageFile = MarkupExporter.saveBitmap(getActivity(), loadedImage);
                                imagePath = (imageFile != null) ? imageFile.getPath() : null;
                                if (shareMenuItem != null) {
                                    shareMenuItem.setEnabled(true);
                                }
                                updateShareIntent();

                                // Adds zoom and tap handling to the image view only once the
                                // bitmap is in it.
                                photoViewAttacher = new PhotoViewAttacher(imageView);

                                // A tap on the image toggles the toolbar with a slide animation.
                                photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                    @Override
                                    public void onViewTap(View view, float x, float y) {
                                        // The tap may arrive after the fragment is detached, when
                                        // getActivity returns null and no animation can be loaded.
                                        if (getActivity() != null) {
                                            // isShown picks the direction: a visible toolbar
                                            // slides out and is hidden, and a hidden one slides in
                                            // and is shown.
                                            if (toolbar.isShown()) {
                                                toolbar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.viewer_dock_slide_out_to_top));
                                                toolbar.setVisibility(View.GONE);
                                            } else {
                                                toolbar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.viewer_dock_slide_in_from_top));
                                                toolbar.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            }

                            // A cancelled load only hides the spinner; no error dialog is shown.
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                );
            } else {
                showLoadError();
            }

            // Applies any imagePath this fragment instance already holds to the share intent; with
            // no path yet it does nothing.
            updateShareIntent();
        } else {
            showLoadError();
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as the back button. The share item is consumed here because its action
        // provider supplies the share intent.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return true;

            case R.id.menu_action_image_viewer_share_image:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
