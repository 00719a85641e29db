/*
 * A loading dialog built from the dialog_loading layout. show displays the dialog and then starts
 * its AVLoadingIndicatorView; dismiss closes the dialog and hides the indicator.
 */
package com.welvoza.thinking.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.wang.avi.AVLoadingIndicatorView;
import com.welvoza.thinking.R;

/**
 * Describe: 自定义加载的样式loading
 */
public class LoadingDialog extends AlertDialog {

    private AVLoadingIndicatorView loadingIndicatorView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        initView();
    }


    private void initView() {
        loadingIndicatorView = findViewById(R.id.indicator_d);
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, which sets loadingIndicatorView. That is
        // why it has to come before the indicator is used.
        super.show();
        loadingIndicatorView.setVisibility(View.VISIBLE);
        loadingIndicatorView.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The indicator is hidden after the dialog is gone, so the next show has to make it
        // visible and start it again.
        loadingIndicatorView.hide();
    }

    public void setCanceledOnTouchOutsideStatus(boolean isCanceledOnTouchOutsideStatus) {
        // Only affects cancelling by an outside touch. Unlike DownProgressDialog, the back key's
        // cancelable state is left unchanged.
        setCanceledOnTouchOutside(isCanceledOnTouchOutsideStatus);
    }
}
