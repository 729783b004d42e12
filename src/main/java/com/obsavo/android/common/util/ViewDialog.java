/*
 * Builds the app's standard dialogs. createLoadingDialog inflates a spinning-image layout with an
 * optional message and returns the dialog without showing it, so the caller must show and dismiss
 * it. The two alert helpers build a two-button or one-button AlertDialog with button texts from
 * string resources. They show it at once and swallow any exception raised while doing so.
 */
package com.obsavo.android.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavo.android.R;

public class ViewDialog {
	
	/**
     * 得到自定义的进度条对话框
     * 
     * @param context
     *            上下文
     * @param msg
     *            提示信息
     * @return 进度条对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
    	View v = LayoutInflater.from(context).inflate(R.layout.common_view_loding_dialog, null);// 得到加载view
    	LinearLayout layout = (LinearLayout) v.findViewById(R.id.loding_view_lin);// 加载布局
		TextView msgTxt = (TextView) v.findViewById(R.id.loding_message_text);
		// An empty or null message hides the text view, leaving only the animated image.
		if (TextUtils.isEmpty(msg)) {
			msgTxt.setVisibility(View.GONE);
		} else {
			msgTxt.setText(msg);
			msgTxt.setVisibility(View.VISIBLE);
		}
		ImageView circleImage = (ImageView) v.findViewById(R.id.img);// 获取显示的图片
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);// 获得用于图片显示的动画
		circleImage.startAnimation(animation);// 启动动画
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// Being non-cancelable blocks the default back-key and outside-touch cancel, yet the key
		// listener below still dismisses the dialog on back.
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 // Only the ACTION_DOWN of the back key dismisses, so the matching ACTION_UP does
				 // nothing. Returning false passes the key on, and setCancelable(false) stops that
				 // from cancelling.
				 if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
                         loadingDialog.dismiss();  
                 }  
				return false;
			}  		
		});
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT)); // 设置布局
		
		return loadingDialog;
    }
    
    /**
     * 
     * 功能: 类似于android原生的模态消息提示框
     * @param context 上下文
     * @param titile 标题
     * @param message 消息
     * @param listener 确定按钮listener
     * @param listener2 取消按钮listener
     * @param dismissListener 对话框关闭listener
     */
    public static void showAlertDialog(Activity context, String titile, String message, 
    		DialogInterface.OnClickListener listener,DialogInterface.OnClickListener listener2,
    		DialogInterface.OnDismissListener dismissListener) {
		// A null activity shows nothing. The parent activity is only null-checked; the builder
		// always uses context itself.
		if (context != null) {
			Activity context_p = context.getParent();
			if (context_p == null) {
				context_p = context;
			}
			if (context_p != null) {
				AlertDialog mAlertDialog = null;
				try {
					// The neutral button carries the confirm text and the negative button the
					// cancel text. A null listener leaves its button only closing the dialog.
					mAlertDialog = new AlertDialog.Builder(context)
					.setTitle(titile)
					.setMessage(message)
					.setNeutralButton(context.getString(R.string.alt_define), listener)
					.setNegativeButton(context.getString(R.string.alt_cancel), listener2)
					.create();
					// The dismiss listener runs however the dialog closes, whether by a button or
					// by back.
					mAlertDialog.setOnDismissListener(dismissListener);
					mAlertDialog.show();
					
				} catch (Exception e) {
					// If show() throws after the dialog was created, that dialog is dismissed and
					// the exception is not rethrown.
					if (mAlertDialog != null) {
						mAlertDialog.dismiss();
					}
				}
			}			
		}
	}

    /**
     * Same flow as showAlertDialog, but with one positive confirm button and no dismiss listener.
     */
    public static void showSingleAlertDialog(Activity context, String titile, String message,
                                       DialogInterface.OnClickListener listener) {
        if (context != null) {
            Activity context_p = context.getParent();
            if (context_p == null) {
                context_p = context;
            }
            if (context_p != null) {
                AlertDialog mAlertDialog = null;
                try {
                    mAlertDialog = new AlertDialog.Builder(context)
                  .setTitle(titile)
                  .setMessage(message)
                           .setPositiveButton(context.getString(R.string.alt_define),listener)
                  .create();
                    mAlertDialog.show();

                } catch (Exception e) {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                }
            }
        }
    }
}
