/*
 * A fragment with no view that offers one image file to other apps and then removes itself. The
 * path is kept in the arguments bundle, so it survives recreation. onCreate shares only on first
 * creation, but the removal runs every time, so a restored instance disappears without sharing
 * again.
 */
package com.evrinex.a360.ui.fragments.dialogs.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrinex.a360.contentproviders.FileProvider;

import java.io.File;

/**
 * Shares a screenshot of the viewer (a measure snapshot or a markup) with another app. It has no
 * view: added, it offers the image to the apps that take one and removes itself.
 */
public class ScreenshotShareFragment extends Fragment {

    private static final String ARGS_SCREENSHOT_PATH = "ARGS_SCREENSHOT_PATH";

    public static ScreenshotShareFragment newInstance(final String screenshotPath) {
        final ScreenshotShareFragment fragment = new ScreenshotShareFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_SCREENSHOT_PATH, screenshotPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the share was already offered.
        if (savedInstanceState == null) {
            share(getArguments().getString(ARGS_SCREENSHOT_PATH));
        }
        // commitAllowingStateLoss lets the removal go through even after the activity's state was
        // saved, where a plain commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private void share(final String screenshotPath) {
        if (screenshotPath == null) {
            return;
        }
        // The file is offered as a FileProvider content Uri rather than a raw path, and the
        // read-grant flag lets the receiving app open it.
        final Uri uri = FileProvider.getUriForFile(getActivity(), new File(screenshotPath));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        try {
            // A null title leaves the chooser with the system's default heading.
            startActivity(Intent.createChooser(intent, null));
        } catch (final ActivityNotFoundException e) {
            // no app takes images
        }
    }
}
