/*
 * Asks the user to confirm logging out in an AlertDialog. The positive button runs logout, which
 * overwrites the stored login info with empty strings for every key in LOGIN_INFO_KEYS, clears the
 * in-memory login flag and broadcasts a refresh. The negative button only dismisses the dialog.
 */
package com.android.kstone.app.fragment.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.MainActivity;
import com.android.kstone.app.R;
import com.android.kstone.app.cache.MyPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登录确认框。确定后清除保存的登录信息（记住的账号、密码不清除），
 * 置为未登录，并广播 MainActivity.ACTION_LOGININFO_REFRESH 让主页刷新登录状态。
 */
public class LoginOutDialogFragment extends DialogFragment {

	/** 登录时保存的登录信息中，程序读取的各项 */
	private static final String[] LOGIN_INFO_KEYS = { "id", "tbcuserid", "realname", "nickname",
			"password", "address", "areaname", "birthday", "education", "userphone", "cardno",
			"provinceid", "cityid", "areaid", "orgid", "email", "sex", "cardtype", "headpic",
			"integraltotal" };

	/**
	 * Takes no arguments, so the fragment needs no Bundle to be recreated.
	 */
	public static LoginOutDialogFragment getInstance() {
		return new LoginOutDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("确定要退出登录吗？")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getActivity() is the host activity at click time, and logout then
						// decides whether to finish it.
						logout(getActivity());
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, null).create();
	}

	/**
	 * The order matters: storage and the flag change before the broadcast, so a receiver that
	 * re-reads login state sees the logged-out values.
	 */
	private void logout(Activity activity) {
		JSONObject cleared = new JSONObject();
		try {
			for (String key : LOGIN_INFO_KEYS) {
				cleared.put(key, "");
			}
		} catch (JSONException e) {
			// JSONObject.put with a non-null key and a String value does not throw, so this branch
			// is not reached for these keys.
			e.printStackTrace();
		}
		MyPreference.getInstance(activity).storeLoginInfo(cleared);
		KstoneApplication.mUser.isLogin = false;
		LocalBroadcastManager.getInstance(activity).sendBroadcast(
				new Intent(MainActivity.ACTION_LOGININFO_REFRESH));
		// 在个人信息等页面退出后回到主页
		if (!(activity instanceof MainActivity)) {
			activity.finish();
		}
	}
}
