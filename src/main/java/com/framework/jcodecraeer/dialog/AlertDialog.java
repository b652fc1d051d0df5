/*
 * Confirm-style dialog sized to 80% of the screen width: builder inflates the layout with both
 * buttons hidden, the setters fill title and message, and setPositiveButton or setNegativeButton
 * reveals a button. builder must come first, since every other method uses the views and Dialog it
 * creates.
 */
package com.framework.jcodecraeer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.framework.jcodecraeer.R;

/**
 * 标题、内容加“确定/取消”按钮的提示框。点按钮先关闭弹框，再执行它的监听
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        txt_title = view.findViewById(R.id.alert_title);
        txt_msg = view.findViewById(R.id.alert_msg);
        btn_neg = view.findViewById(R.id.alert_btn_neg);
        btn_pos = view.findViewById(R.id.alert_btn_pos);
        // Buttons stay hidden unless set, so a dialog with neither button closes only by back or
        // outside touch, as setCancelable and setCanceledOnTouchOutside allow.
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // On a 1080-pixel-wide screen this gives (int) (1080 * 0.8) = 864 pixels.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.setContentView(view, new WindowManager.LayoutParams(
                width, WindowManager.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    /**
     * Shared by both buttons: the wrapper dismisses first and then calls the listener, which may
     * be null to just close the dialog.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
