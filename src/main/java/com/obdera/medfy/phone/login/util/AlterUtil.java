/*
 * Gathers the login screens' feedback widgets around one Context: a drop-down tip anchored to a
 * view, text and icon toasts built from resource ids, and one loading dialog that showProgress
 * opens and dismissProgress cancels.
 */
package com.obdera.medfy.phone.login.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obdera.medfy.phone.app.ui.widget.NoImageToastBuilder;
import com.obdera.medfy.phone.app.ui.widget.ToastBuilder;
import com.obdera.medfy.phone.login.widget.LoadingDialog;
import com.obdera.medfy.phone.login.widget.MessagePopup;

/**
 * 
 * App进度条，Toast的弹出工具
 */
public class AlterUtil {
	
	private Context context;
	/**
	 * Holds only the most recently shown dialog. Each showProgress overwrites it, so
	 * dismissProgress cancels just that one and clears the field, which makes a second dismiss do
	 * nothing.
	 */
	private LoadingDialog loadingDialog;
	
	public AlterUtil(Context context){
		this.context = context;
	}
	
	/**
	 * 显示输入错误下拉弹出窗口
	 * @param resId 显示文字的资源ID
	 * @param view 弹出窗口依附的 view
	 */
	public void showDropDownTip(int resId, View view){
		String content = context.getResources().getString(resId);
		MessagePopup messagePopup = new MessagePopup(context, content, view);
		// 显示弹出窗口
		messagePopup.showAsDropDown(view);
	}
	
	/**
	 * 显示一个Toast提示语句
	 * @param content
	 */
	public void showTip(int content){
		new NoImageToastBuilder(context)
		.setDuration(Toast.LENGTH_SHORT)
		.setMessage(content)
		.show();

	}
	
	/**
	 * 显示登陆等待进度条
	 */
	public void showProgress(String msg) {
		// The context must be an Activity because of this cast. Nothing is shown while the
		// Activity is finishing.
		if(context != null && !((Activity)context).isFinishing()){
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setMessage(msg).setHorizontal(false).show();
		}
	}
	
	/**
	 * 隐藏登陆进度条 
	 */
	public void dismissProgress(){
		// When the Activity is finishing, the dialog is neither cancelled nor cleared, so the
		// field keeps its reference.
		if(context != null && loadingDialog != null && !((Activity)context).isFinishing()){
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}
	
	/**
	 * 显示登陆信息提示语句
	 * @param msgResId 文字提示的资源ID
	 */
	public void showTimedToast(int msgResId, int offsetY){
		new NoImageToastBuilder(context)
		.setMessage(msgResId)
		.setOffsetY(offsetY)
		.show();
	}
	
	/**
	 * 显示登陆错误提示语句
	 * @param msgResID 文字提示的资源ID
	 * @param resID 图片的资源ID
	 */
	public void showImageToast(int resID, int msgResID){
		// The parameters are icon first, then text, which is the reverse of the javadoc order.
		new ToastBuilder(context)
		.setIcon(resID)
		.setText(msgResID)
		.show();
	}
	
}
