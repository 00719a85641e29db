/*
 * Static helpers that build dialogs without keeping a reference to them. One puts the loading
 * layout with a message and a spinner into a plain Dialog. The other shows a CommonDialog warning
 * with a fixed title and button labels, and both of its buttons simply dismiss it.
 */
package com.welvoza.thinking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.welvoza.thinking.R;

public class UIHelper {

    /**
     * 显示加载的dialog
     * @param context
     * @param message
     */
    public static void showDialogForLoading(Context context, String message) {
        // The layout is inflated with a null parent, so its root layout params are dropped.
        // setContentView below sets it to MATCH_PARENT in both directions instead.
        View loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView loadingText = loadingView.findViewById(R.id.tv_loading_msg);
        AVLoadingIndicatorView indicatorView = loadingView.findViewById(R.id.indicator_d);
        loadingText.setText(message);
        final Dialog mLoadingDialog = new Dialog(context, R.style.CustomDialog);//创建自定义样式dialog
        mLoadingDialog.setCancelable(false); //不可以用"返回键"取消
        mLoadingDialog.setContentView(loadingView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)); //设置布局
        mLoadingDialog.show();
        // The indicator is started after show, once the dialog window exists.
        indicatorView.smoothToShow();
        // *** 关键逻辑
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the back key so the default handling never sees it;
                // every other key returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mLoadingDialog.hide();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * 显示提示用户的dialog
     * @param context
     * @param message
     * @param isSingle
     */
    public static void showWarmDialog(Context context, String message, boolean isSingle) {
        // Created here and shown at the end of the method. isSingle is passed to setSingle, and
        // CommonDialog decides what it changes.
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setSingle(isSingle).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // The listener captures the local commonDialog, so each button closes the same
                // instance it belongs to.
                commonDialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                commonDialog.dismiss();
            }
        });
        // The setters return the dialog, so the title, button labels and message are all set
        // before show is called.
        commonDialog.setTitle("消息提示").setNegtive("下次再说").setPositive("确定").setMessage(message).show();
    }
}
