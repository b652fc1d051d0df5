/*
 * Chainable wrapper around a Dialog that shows a progress bar and a line of text. builder() must
 * run first, because it inflates the layout, finds progressBar and loadingText, and creates the
 * dialog. Calling any setter before builder() throws NullPointerException, because those fields
 * are still null. show and dismiss check for null, so they do nothing before builder(). Every
 * setter returns this, so calls can be chained.
 */
package com.framework.jcodecraeer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.jcodecraeer.R;

/**
 * 自定方法样式的 “加载进度” 弹框
 */
public class LoadingDialog {
    private Context context;//上下文
    private Dialog dialog;//dailog
    private ProgressBar progressBar;
    private TextView loadingText;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    //初始化信息（适应第一个加载）
    public LoadingDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_loadingdialog, null);
        // Both views are looked up once here and kept, so later setters change this one inflated
        // layout.
        progressBar=view.findViewById(R.id.progress_loading);
        loadingText=view.findViewById(R.id.txt_loading);

        // The look of the dialog comes from the AlertDialogStyle resource.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Wrap-content sizing lets the dialog shrink to fit the spinner and the text.
        dialog.setContentView(view, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        return this;
    }

    //可取消
    public LoadingDialog setCancelabe(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    //点击弹框以外区域时是否取消
    public LoadingDialog setCanceledOnTouchOutside(boolean outTouchCancleable) {
        dialog.setCanceledOnTouchOutside(outTouchCancleable);
        return this;
    }
    //设置显示图片
    public LoadingDialog setProgressDrawable(@DrawableRes int id) {
        progressBar.setIndeterminate(false);
        // Loads the drawable through the single-argument Resources.getDrawable and uses it as the
        // spinning image.
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(id));
        return this;
    }
    //设置显示图片
    public LoadingDialog setProgressDrawable(Drawable drawable) {
        progressBar.setIndeterminate(false);
        progressBar.setIndeterminateDrawable(drawable);
        return this;
    }

    //设置显示内容
    public LoadingDialog setLoadingText(String text) {
        loadingText.setText(text);
        return this;
    }
    //设置显示内容
    public LoadingDialog setLoadingText(@StringRes int id) {
        // Resolves the id as a string resource, unlike the String overload.
        loadingText.setText(id);
        return this;
    }
    //初始化完毕，显示dailog
    public void show() {
        if(dialog!=null){
            dialog.show();
        }
    }
    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }
}
