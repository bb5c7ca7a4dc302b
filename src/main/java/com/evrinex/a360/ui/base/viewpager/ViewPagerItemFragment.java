package com.evrinex.a360.ui.base.viewpager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewpager.pages.HowToUploadSlide;
import com.evrinex.helpers.view.fragment.BaseFragment;

/**
 * One pager page showing an item's image, title and description. Absent parts are hidden.
 */
public class ViewPagerItemFragment<E extends HowToUploadSlide> extends BaseFragment {

    protected final String tag = this.getClass().getSimpleName();

    protected E item;

    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_view_pager_item;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);


        // extract data
        final Bundle args = getArguments();
        // Without this argument, item stays null and the inflated layout is returned unbound.
        if (args != null && args.containsKey("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY")) {
            // Unchecked cast: the argument must hold an instance of E.
            item = (E) args.getSerializable("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY");
        }

        if (item != null) {

            imageView = (ImageView) view.findViewById(R.id.fragment_view_pager_item_image);
            titleView = (TextView) view.findViewById(R.id.fragment_view_pager_item_title);
            descriptionView = (TextView) view.findViewById(R.id.fragment_view_pager_item_description);

            // image
            if (imageView != null) {
                // Only a positive resource id is treated as an image. Zero or negative hides the
                // image view.
                if (item.getImageResId() > 0) {
                    imageView.setImageResource(item.getImageResId());
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

            // title
            if (titleView != null) {
                // Null or empty title hides the view instead of showing blank text.
                if (TextUtils.isEmpty(item.getTitle())) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(item.getTitle());
                }
            }

            // description
            if (descriptionView != null) {
                // Null or empty description hides the view the same way.
                if (TextUtils.isEmpty(item.getDescription())) {
                    descriptionView.setVisibility(View.GONE);
                } else {
                    descriptionView.setText(item.getDescription());
                }
            }
        }

        return view;
    }

}
