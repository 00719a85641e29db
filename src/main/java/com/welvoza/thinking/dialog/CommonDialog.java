/*
 * Builds a prompt dialog with one or two buttons. The chained setters only store the title,
 * message, button labels, single-button flag and listener, and onCreate copies them into the
 * inflated layout. onCreate reads the fields when the dialog is created, so the setters belong
 * before show(); this code does not push later changes into the views. Each button click only goes
 * to the listener, so closing the dialog is the listener's job.
 */
package com.welvoza.thinking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvoza.thinking.R;

/**
 * Describe: 通用的提示dialog, 一个或两个按钮
 */
public class CommonDialog extends Dialog {

    private String title;
    private String message;
    private String positive;
    private String negtive;
    /**
     * When true the negative button is hidden and only the positive one remains; it defaults to
     * false, which shows both.
     */
    private boolean isSingle;
    /**
     * May stay null; both click handlers check for it, and a click then does nothing.
     */
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        Button positiveBtn = findViewById(R.id.btn_positive);
        Button negtiveBtn = findViewById(R.id.btn_negtive);
        positiveBtn.setText(positive);
        negtiveBtn.setText(negtive);
        // 单按钮时只显示确定
        negtiveBtn.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        // Neither handler dismisses the dialog; they only forward the click.
        positiveBtn.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onPositiveClick();
            }
        });
        negtiveBtn.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onNegtiveClick();
            }
        });
    }

    /**
     * Overloads Dialog.setTitle. A String argument resolves here and fills only tv_title, not the
     * window title.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public CommonDialog setSingle(boolean isSingle) {
        this.isSingle = isSingle;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
