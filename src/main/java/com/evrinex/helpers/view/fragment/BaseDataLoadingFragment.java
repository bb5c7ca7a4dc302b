package com.evrinex.helpers.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrinex.helpers.LayoutIds;
import com.evrinex.helpers.ViewIds;
import com.evrinex.helpers.imageloader.Frame;
import com.evrinex.helpers.imageloader.FrameAnimator;
import com.evrinex.helpers.imageloader.FrameList;

/**
 * Wraps the subclass layout in a frame with a loader view and an optional label, switching among
 * loading, content and empty states.
 */
public abstract class BaseDataLoadingFragment extends BaseFragment {

    private View loaderView;
    protected View contentView;

    private FrameLayout contentFrame;
	private View labelView;

    private void startLoadingAnimation() {
        //
        // Use FrameAnimator if loaderView is ImageView
        //
        ImageView imgLoaderView = ((ImageView) loaderView);

        // The shared animator is created once, from whichever loader view first reaches here, and
        // is then stopped.
        if(FrameAnimator.instance == null) {
            FrameAnimator.instance = new FrameAnimator(imgLoaderView);
        }
        FrameAnimator.instance.stop();
    }

    public final void showLoading() {
        // INVISIBLE keeps the content's layout space while the loader shows.
        contentView.setVisibility(View.INVISIBLE);
        loaderView.setVisibility(View.VISIBLE);

        //
        // Use FrameAnimator if loaderView is ImageView
        //
        if (loaderView instanceof ImageView) {
            ImageView imgLoaderView = ((ImageView) loaderView);
            imgLoaderView.clearAnimation();
            imgLoaderView.setImageDrawable(null);

            FrameList frameList = null;
            FrameAnimator frameAnim = new FrameAnimator(((ImageView) loaderView));
            for (int i : frameList.values) {
                frameAnim.frames.add(new Frame(i, frameList.index));
            }
            frameAnim.start();
        }

        if (getLabelLayoutResId() != 0 && labelView != null) {
			labelView.setVisibility(View.GONE);
		}
	}

    protected void showEmptyState() {
        // Content and loader are both hidden; only the label, if there is one, is shown.
        contentView.setVisibility(View.INVISIBLE);
        loaderView.setVisibility(View.INVISIBLE);

        //
        // Use FrameAnimator if loaderView is ImageView
        //
        if (loaderView instanceof ImageView) startLoadingAnimation();

		// Assumes the label was inflated in onCreateView, so getLabelLayoutResId must not change
		// after that.
		if (getLabelLayoutResId() != 0) {
			labelView.setVisibility(View.VISIBLE);
		}
	}

	protected int getLabelLayoutResId() {
		return 0;
	}

    /**
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View base = inflater.inflate(LayoutIds.base_data_layout, container, false);
        loaderView = base.findViewById(ViewIds.dataLoader);
        contentFrame = (FrameLayout) base.findViewById(ViewIds.dataContent);

        // The label stub is inflated only when a label layout is given, and it starts hidden.
        if (getLabelLayoutResId() != 0) {
            ViewStub labelStub = (ViewStub) base.findViewById(ViewIds.labelStub);
            labelStub.setLayoutResource(getLabelLayoutResId());
            labelView = labelStub.inflate();
            labelView.setVisibility(View.GONE);
        }

        // Because attachToRoot is true, the content view is taken as the frame's last child, the
        // one just added.
        inflater.inflate(getLayoutResId(), contentFrame, true);
        contentView = contentFrame.getChildAt(contentFrame.getChildCount() - 1);
        // Every new view starts in the loading state until data arrives.
        showLoading();
        return base;
    }

	public final void showContent() {
        contentView.setVisibility(View.VISIBLE);
        // GONE hides the loader without reserving its space.
        loaderView.setVisibility(View.GONE);

        //
        // Use FrameAnimator if loaderView is ImageView
        //
        if (loaderView instanceof ImageView) startLoadingAnimation();

		if (getLabelLayoutResId() != 0) {
			// Hide label
			labelView.setVisibility(View.GONE);
		}
	}
}
