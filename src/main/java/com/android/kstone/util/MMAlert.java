package com.android.kstone.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.kstone.app.R;

/**
 * 选项列表对话框：点中一项后回调该项的下标
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * @param title 为空时不显示标题
	 * @param exit 底部按钮的文字，为 null 时用“取消”
	 * @param cancelListener 对话框被取消时回调，可为 null
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDo.onClick(which);
			}
		});
		if (exit != null) {
			builder.setNegativeButton(exit, null);
		} else {
			builder.setNegativeButton(R.string.alert_dialog_cancel, null);
		}
		builder.setOnCancelListener(cancelListener);
		return builder.show();
	}

	public static Dialog showAlertDialog(Context context, String title, String[] items,
			OnAlertSelectId alertDo) {
		return showAlert(context, title, items, null, alertDo, null);
	}
}
