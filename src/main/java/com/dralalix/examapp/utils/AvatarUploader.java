/*
 * Singleton that gets a photo from the camera or the gallery, writes it as a JPEG to imageFilePath
 * and uploads that file as form part "img". Calls must come in this order: init with the host
 * activity, set the success listener, start camera() or gallery(), then forward the activity's
 * onActivityResult here. A response code of 1 passes the returned address to UserControl and
 * notifies the listener. Any other code shows the server's message as a toast.
 */
package com.dralalix.examapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.model.login.UserControl;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像上传：拍照或从相册选择的图片存到 imageFilePath，上传后把返回的地址交给 UserControl。
 */
public class AvatarUploader {

    /**
     * Both this initializer and init resolve to avatar.jpg in the app's internal files directory.
     */
    public static String imageFilePath = avatarPath(AppController.getAppContext());

    private static final int REQUEST_CAMERA = 201;
    private static final int REQUEST_GALLERY = 202;
    private static final int MAX_SIZE = 600;

    /**
     * The one shared instance. It keeps the activity from the last init call, so each new host
     * must call init again.
     */
    private static AvatarUploader instance;
    private Activity activity;
    private OnUploadSuccessListener listener;

    private AvatarUploader() {}

    public static AvatarUploader getInstance() {
        if (instance == null) {
            instance = new AvatarUploader();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        imageFilePath = avatarPath(activity);
    }

    private static String avatarPath(Context context) {
        return new File(context.getFilesDir(), "avatar.jpg").getPath();
    }

    public void setOnUploadSuccessListener(OnUploadSuccessListener listener) {
        this.listener = listener;
    }

    public void camera() {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns quietly on cancel, on missing data or on another request code, so the host can
        // forward all of its results here.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        try {
            // The camera intent sets no output Uri, so its result is the small bitmap in the
            // "data" extra. Gallery results carry a content Uri instead, which decode reads.
            Bitmap bitmap = requestCode == REQUEST_CAMERA
                    ? (Bitmap) data.getExtras().get("data") : decode(data.getData());
            FileOutputStream out = new FileOutputStream(imageFilePath);
            // JPEG quality is 90 of 100. FileOutputStream replaces the previous file each time.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            // Any exception here, including a null bitmap, ends the call before upload.
            ToastUtils.showToast("图片读取失败！");
            return;
        }
        upload();
    }

    private Bitmap decode(Uri uri) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        // The sample size is the larger side divided by MAX_SIZE, with a minimum of 1. For a
        // 4000x3000 image that is 4000 / 600 = 6; the decoder rounds down to a power of two, 4,
        // giving about 1000x750. Images of 600 pixels or less give 0, which becomes 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIZE);
        options.inJustDecodeBounds = false;
        in = resolver.openInputStream(uri);
        // The second pass reads a freshly opened stream, because the bounds pass used up the first
        // one.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    private void upload() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("img", new File(imageFilePath));
        HttpRequest.post(Api.UPLOAD_AVATAR_URL, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Only code 1 counts as success, and the new avatar address arrives in the RESULT
                // field.
                if (jsonObject.getIntValue(Api.CODE) == 1) {
                    UserControl.updateAvatar(jsonObject.getString(Api.RESULT));
                    ToastUtils.showToast("头像上传成功！");
                    // setOnUploadSuccessListener must have been called before a successful upload
                    // reaches this line.
                    listener.onUploadSuccess();
                } else {
                    ToastUtils.showToast(jsonObject.getString(Api.MSG));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast("头像上传失败！");
            }
        });
    }

    public interface OnUploadSuccessListener {
        void onUploadSuccess();
    }
}
