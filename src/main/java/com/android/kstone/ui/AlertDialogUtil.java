package com.android.kstone.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.kstone.app.R;

/**
 * 系统样式的提示对话框
 */
public class AlertDialogUtil {

	/**
	 * 一个“确定”按钮；listener 可为 null
	 */
	public static void showSystemDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.alert_dialog_ok, listener).show();
	}

	/**
	 * “确定”执行 listener，“取消”只关闭对话框
	 */
	public static void showSystemDialog2Button(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		showSystemDialog2LisButton(context, title, message, listener, null);
	}

	/**
	 * “确定”执行 okListener，“取消”执行 cancelListener
	 */
	public static void showSystemDialog2LisButton(Context context, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.alert_dialog_ok, okListener)
				.setNegativeButton(R.string.alert_dialog_cancel, cancelListener).show();
	}
}
