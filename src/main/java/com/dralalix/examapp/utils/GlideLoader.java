/*
 * Loads a URL (with cross-fade) or a resource id into an ImageView via Glide, using the
 * application context so requests follow the app's lifetime.
 */
package com.dralalix.examapp.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dralalix.examapp.app.AppController;

public class GlideLoader {

    public static void showImage(ImageView imageView, String url) {
        Glide.with(AppController.getAppContext()).load(url).crossFade().into(imageView);
    }

    public static void showImage(ImageView imageView, int resId) {
        Glide.with(AppController.getAppContext()).load(resId).into(imageView);
    }
}
