/*
 * Shows a short toast with the given text using the application context.
 */
package com.dralalix.examapp.utils;

import android.widget.Toast;

import com.dralalix.examapp.app.AppController;

public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(AppController.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
