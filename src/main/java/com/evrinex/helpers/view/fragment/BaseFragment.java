/*
 * Base support fragment that inflates a subclass layout and shows or hides a target view once the
 * activity exists. It also inflates a subclass menu and sets the activity title on resume.
 * Subclasses override the getters for layout, target view, visibility, menu and title rather than
 * the lifecycle methods. popChildFragment is a static helper for popping a fragment's child back
 * stack.
 */
package com.evrinex.helpers.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.helpers.view.util.ViewUtils;

public abstract class BaseFragment extends Fragment {

	private boolean debug = false;

	public final String className = this.getClass().getSimpleName();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The default target id 0 skips this step. An id not found in the fragment's view is
		// skipped silently.
		if (getView() != null && getTargetViewId() > 0) {
			View targetView = getView().findViewById(getTargetViewId());
			if (targetView != null) {
				if (isViewVisible()) {
					targetView.setVisibility(View.VISIBLE);

                    // Only when first created, not when restored
                    if (savedInstanceState == null) {
                        ViewUtils.show(getActivity(), targetView);
                    }
				} else {
					targetView.setVisibility(View.GONE);
				}
			}
		}
	}

	public int getTargetViewId() {
		return 0;
	}

	public boolean isViewVisible() {
		return true;
	}

	public int getMenuResId() {
		return 0;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates with the activity's menu inflater rather than the one passed in. Without a menu
		// id or an activity, it falls back to the default behaviour.
		if (getMenuResId() != 0 && getActivity() != null && getActivity().getMenuInflater() != null) {
			getActivity().getMenuInflater().inflate(getMenuResId(), menu);
		} else {
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (debug) {
			String.format("onCreateView(savedInstanceState=%1$s).  address: " + this.toString(), savedInstanceState == null ? "null" : "exist.");
		}
		// Passing false leaves attaching the view to the fragment manager.
		return inflater.inflate(getLayoutResId(), container, false);
	}

	@Override
	public void onDestroy() {
		if (debug) {
			String.format("onDestroy. address: " + this.toString());
		}
		super.onDestroy();
	}

	public abstract int getLayoutResId();

	/**
	 * Returns true only when a child entry was queued to pop, so the caller can tell whether there
	 * was anything to pop. popBackStack is asynchronous, so the pop itself happens later.
	 */
	public static boolean popChildFragment(Fragment fragment) {
		// Pops any children on fragment if possible
		if (fragment != null && fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
			fragment.getChildFragmentManager().popBackStack();
			return true;
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
        String title = getTitle();
		int titleResId = getTitleResId();

		if(getActivity() != null && getActivity() instanceof android.support.v7.app.AppCompatActivity) {
			// A non-empty title string takes precedence over the resource id. For example,
			// getTitle returning null and getTitleResId returning a string id sets that string,
			// while the two defaults leave the title unchanged.
			if (titleResId != 0 || !TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(title)) {
                    title = getString(titleResId);
                }
                ((android.support.v7.app.AppCompatActivity) getActivity()).setTitle(title);
			}
		}
	}

	/**
	 * Override to provide a customized action bar title.
	 *
	 * @return The (optional) Action Bar Title String resource ID.
	 */
	public int getTitleResId() {
		return 0;
	}

    /**
     * Override to provide a customized action bar title.
     *
     * @return The (optional) Action Bar Title
     */
    public String getTitle() {
        return null;
    }
}
