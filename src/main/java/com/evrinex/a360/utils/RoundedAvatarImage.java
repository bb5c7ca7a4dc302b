/*
 * Avatar view that shows either a loaded picture or up to two initials on a coloured circle for a
 * user entity. initViews inflates the component layout into this frame and keeps its icon,
 * initials and colour views. setUserInfo works out the initials and shows them through
 * updateInitials; when the user has an avatar URL it also loads the picture into the icon view and
 * switches to icon-only display once the image arrives. The circle colour is picked from a fixed
 * table by the full name's hash.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RoundedAvatarImage extends FrameLayout {

    /**
     * Eighteen entries; updateInitials indexes them by the full name's hash, so the same name gets
     * the same colour each time.
     */
    private static int[] AVATAR_COLORS = {
            Color.parseColor("#55A559"), Color.parseColor("#8AB656"), Color.parseColor("#BFCB49"),
            Color.parseColor("#E8CB49"), Color.parseColor("#E5A819"), Color.parseColor("#E18919"),
            Color.parseColor("#E86238"), Color.parseColor("#E15348"), Color.parseColor("#D43269"),
            Color.parseColor("#9234A2"), Color.parseColor("#6A46AA"), Color.parseColor("#4A59A9"),
            Color.parseColor("#3593DE"), Color.parseColor("#1B9FDB"), Color.parseColor("#15ABBE"),
            Color.parseColor("#0F877B"), Color.parseColor("#607D8B"), Color.parseColor("#9E9E9E")};

    private ImageView iconView;
    private TextView initialsView;
    private View colorView;

    public RoundedAvatarImage(Context context) {
        super(context);
        initViews();
    }

    public RoundedAvatarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private static String getInitial(final String name) {
        // Returns the first character of the trimmed name, or null for a null or blank name; "
        // bob" gives "b".
        return (name != null && TextUtils.getTrimmedLength(name) > 0) ? name.trim().substring(0, 1) : null;
    }

    private void updateInitials(final UserInfoEntity userInfoEntity, final String initials) {
        if (!TextUtils.isEmpty(initials)) {
            initialsView.setText(initials);
            // The colour view's background must be a GradientDrawable for this cast.
            GradientDrawable backDrawable = (GradientDrawable) colorView.getBackground();
            String fullName = userInfoEntity.getFullName();
            backDrawable.setColor(AVATAR_COLORS[Math.abs(fullName.hashCode()) % AVATAR_COLORS.length]);

            colorView.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
            initialsView.setVisibility(VISIBLE);
        } else {
            colorView.setVisibility(GONE);
            iconView.setVisibility(GONE);
            initialsView.setVisibility(GONE);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.component_avatar_image_view, this);
        iconView = (ImageView) findViewById(R.id.user_image_view_personal_icon);
        initialsView = (TextView) findViewById(R.id.user_image_view_personal_initials);
        colorView = findViewById(R.id.user_image_view_personal_color);
    }

    private void setEmptyImage(final int imageRes) {
        iconView.setImageResource(imageRes);
        showIconOnly();
    }

    /**
     * Shows only the picture; called once an image has loaded.
     */
    public final void showIconOnly() {
        iconView.setVisibility(VISIBLE);
        colorView.setVisibility(GONE);
        initialsView.setVisibility(GONE);
    }

    public void setUserInfo(final UserInfoEntity userInfo) {
        // Does nothing when the layout views are missing or no user is given.
        final boolean currentViewValid = colorView != null && iconView != null && initialsView != null;
        if (currentViewValid && userInfo != null) {
            final String firstName = userInfo.firstName;
            final String lastName = userInfo.lastName;

            String initials = "";
            final String firstInitial = getInitial(firstName);
            final String lastInitial = getInitial(lastName);
            // With both parts non-blank, the first letter of each is used: "Ann" and "Lee" give
            // "AL".
            if (firstInitial != null && lastInitial != null) {
                initials = firstInitial + lastInitial;
            } else {
                // Otherwise the non-empty parts are joined with a space and re-split on
                // whitespace, so a two-word first name "Mary Ann" gives "MA" and a lone last name
                // "Lee" gives "LE".
                String personalName = "";
                if (firstName != null && !TextUtils.isEmpty(firstName)) {
                    personalName += firstName;
                }
                if (lastName != null && !TextUtils.isEmpty(lastName)) {
                    personalName += " " + lastName;
                }

                if (personalName != null && !TextUtils.isEmpty(personalName.trim())) {
                    String[] names = personalName.trim().split("\\s+");
                    if (names.length > 1) {
                        initials = names[0].substring(0, 1) + names[1].substring(0, 1);
                    } else {
                        // A single word yields its first two characters, or its only character
                        // when it is one long: "Jo" gives "Jo" and "J" gives "J".
                        initials = names[0].substring(0, names[0].length() == 1 ? 1 : 2);
                    }
                }
            }

            // Upper-casing comes after either branch, so "an" becomes "AN".
            initials = initials.toUpperCase();

            final String bimAvatarUrl = userInfo.avatar;
            final boolean hasAvatar = !TextUtils.isEmpty(bimAvatarUrl);
            if (hasAvatar) {
                // Initials are shown as a placeholder while the picture loads; if loading fails or
                // is cancelled they stay visible.
                updateInitials(userInfo, initials);

                DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                optionsBuilder.cacheInMemory(true);
                optionsBuilder.cacheOnDisk(true);
                // ARGB_4444 uses half the memory per pixel of ARGB_8888.
                Bitmap.Config config = Bitmap.Config.ARGB_4444;
                optionsBuilder.bitmapConfig(config);
                DisplayImageOptions options = optionsBuilder.build();
                ImageLoader.getInstance().displayImage(
                        bimAvatarUrl,
                        iconView,
                        options,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                showIconOnly();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        }
                );
            } else {
                // Without an avatar URL the initials are the final display.
                updateInitials(userInfo, initials);
            }
        }
    }
}
