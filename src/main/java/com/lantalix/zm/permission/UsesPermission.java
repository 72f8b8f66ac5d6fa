/*
 * Sorts the requested permissions into four groups: not declared in the manifest (ignoreList), API
 * level below 23 (lowList), already granted (successList), and still to ask. When nothing is left
 * to ask, the result is reported inside the constructor. Otherwise a toast is shown and a
 * RequestFragment calls requestPermissions and passes the answer back to onResult. complete then
 * calls onTrue or onFalse, and after either of them onComplete. In the first case the hooks fire
 * before a subclass's own field initialisers have run.
 */
package com.lantalix.zm.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.lantalix.zm.permission.com_hjq_permissions.Permission;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.StringUtil;
import com.lantalix.zm.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the system for the given permissions that are not granted yet and reports the outcome
 * through the overridable callbacks. The answer arrives in a headless fragment added to the
 * activity, so the activity itself needs no result method.
 */
public class UsesPermission {

	private static final String TAG = "UsesPermission";
	/**
	 * Ties the fragment's answer to this request; a result carrying any other code is ignored by
	 * the fragment.
	 */
	private static final int REQUEST_CODE = 0x5A;

	private final Activity activity;
	private final Context context;
	/**
	 * Shared by the constructor and onResult: permissions granted before the request come first,
	 * then those granted in the dialog.
	 */
	private final ArrayList<String> successList = new ArrayList<String>();
	private final ArrayList<String> lowList = new ArrayList<String>();
	private final ArrayList<String> ignoreList = new ArrayList<String>();

	public UsesPermission(Activity activity, Context context, String[] permissions) {
		this.activity = activity;
		this.context = context;
		// Only permissions the manifest declares are checked or asked for; any other goes to
		// ignoreList and reaches just onComplete.
		List<String> declared = declaredPermissions();
		ArrayList<String> requestList = new ArrayList<String>();
		for (String permission : permissions) {
			if (!declared.contains(permission)) {
				ignoreList.add(permission);
			} else if (Build.VERSION.SDK_INT < 23) {
				lowList.add(permission);
			} else if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
				successList.add(permission);
			} else {
				requestList.add(permission);
			}
		}
		if (requestList.isEmpty()) {
			// With nothing refused, onTrue follows. Example: on API 22 with A undeclared and B
			// declared, ignoreList is [A], lowList is [B], and onTrue fires with an empty
			// successList.
			complete(new ArrayList<String>(), new ArrayList<String>());
			return;
		}
		showTips(onTips(0, requestList, false));
		RequestFragment fragment = new RequestFragment();
		fragment.owner = this;
		fragment.permissions = requestList.toArray(new String[0]);
		// The fragment has no view and is added under TAG; commitAllowingStateLoss lets the add go
		// through even after the activity has saved its state.
		activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
	}

	private List<String> declaredPermissions() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			// requestedPermissions is null when the manifest declares none; the empty list
			// returned then sends every permission to ignoreList.
			if (info.requestedPermissions != null) {
				return Arrays.asList(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.LOGE(TAG, "==declaredPermissions==" + e.getMessage());
		}
		return new ArrayList<String>();
	}

	private void onResult(String[] permissions, int[] grantResults) {
		ArrayList<String> failList = new ArrayList<String>();
		ArrayList<String> failForeverList = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// A missing grant entry counts as refused; the system hands back empty arrays when the
			// request is interrupted.
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				successList.add(permissions[i]);
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
				failList.add(permissions[i]);
			} else {
				failForeverList.add(permissions[i]);
			}
		}
		complete(failList, failForeverList);
	}

	private void complete(ArrayList<String> failList, ArrayList<String> failForeverList) {
		if (failList.isEmpty() && failForeverList.isEmpty()) {
			onTrue(successList);
		} else {
			ArrayList<String> cancelList = new ArrayList<String>(failList);
			cancelList.addAll(failForeverList);
			// One toast lists both kinds of refusal together.
			showTips(onCancelTips(1, cancelList, true));
			onFalse(successList, failList, failForeverList);
		}
		// Runs on every path after onTrue or onFalse; its argument order puts failForeverList
		// before failList.
		onComplete(successList, lowList, failForeverList, failList, ignoreList);
	}

	private void showTips(String tips) {
		if (StringUtil.isNotNull(tips)) {
			ToastUtil.showShort(context, tips);
		}
	}

	private static String names(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String permission : list) {
			// Joins the readable names with the ideographic enumeration comma; a permission
			// without a name appears as its raw string.
			sb.append(sb.length() == 0 ? "" : "、").append(Permission.QueryName(permission));
		}
		return sb.toString();
	}

	/** Text shown before the system asks for tipList. */
	protected String onTips(int what, @NonNull ArrayList<String> tipList, boolean onResult) {
		return "需要以下权限：" + names(tipList);
	}

	/** Text shown when some of cancelList were refused. */
	protected String onCancelTips(int what, @NonNull ArrayList<String> cancelList, boolean onResult) {
		return "以下权限未获授权，部分功能将无法使用：" + names(cancelList);
	}

	/** Every permission asked for is granted. */
	protected void onTrue(@NonNull ArrayList<String> successList) {
	}

	/** Some were refused: failList may be asked again, failForeverList may not. */
	protected void onFalse(@NonNull ArrayList<String> successList, @NonNull ArrayList<String> failList,
			@NonNull ArrayList<String> failForeverList) {
	}

	protected void onComplete(@NonNull ArrayList<String> successList, @NonNull ArrayList<String> lowList,
			@NonNull ArrayList<String> failForeverList, @NonNull ArrayList<String> failList,
			@NonNull ArrayList<String> ignoreList) {
	}

	/** Receives the system's answer for the owner, then removes itself. */
	public static class RequestFragment extends Fragment {
		/**
		 * Set only by the constructor before the fragment is added; a fragment the system
		 * recreates on its own starts with null here.
		 */
		private UsesPermission owner;
		private String[] permissions;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A recreated fragment removes itself instead of asking with no owner to receive the
			// answer.
			if (owner == null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode == REQUEST_CODE && owner != null) {
				owner.onResult(permissions, grantResults);
				// Cleared so that a second delivery cannot report the same request twice.
				owner = null;
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}
}
