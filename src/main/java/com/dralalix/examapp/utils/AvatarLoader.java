package com.dralalix.examapp.utils;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.dralalix.examapp.R;
import com.framework.jcodecraeer.view.CircleImageView;

public class AvatarLoader {

    /**
     * Shows the avatar at url, or the default avatar when url is empty or fails to load.
     */
    public static void loadAvatar(String url, CircleImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Glide.clear(imageView);
            imageView.setImageResource(R.mipmap.icon_default_avatar);
            return;
        }
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .dontAnimate()
                .into(imageView);
    }
}
