package com.qualatec.daddygowhere.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Builds permission requests for one activity. Permissions already granted lead straight to
 * done(); the others are asked for through the activity, by a small headless fragment that
 * receives the user's answer and reports done() or unPermissions(denied).
 */
public class PermissionActionStore {

	private static final String TAG = "PermissionActionStore";

	private final Activity activity;

	public PermissionActionStore(Activity activity) {
		this.activity = activity;
	}

	public IPermissionAction create(int requestCode) {
		return new Action(requestCode);
	}

	private class Action implements IPermissionAction {
		private final int requestCode;
		private final ArrayList<String> permissions = new ArrayList<String>();

		Action(int requestCode) {
			this.requestCode = requestCode;
		}

		@Override
		public IPermissionAction addPermission(String permission) {
			permissions.add(permission);
			return this;
		}

		@Override
		public void action(IDone done) {
			ArrayList<String> missing = new ArrayList<String>();
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
			if (missing.isEmpty()) {
				done.done();
				return;
			}
			String[] asked = missing.toArray(new String[missing.size()]);
			try {
				RequestFragment fragment = new RequestFragment();
				fragment.init(asked, requestCode, done);
				activity.getFragmentManager().beginTransaction().add(fragment, TAG + requestCode).commitAllowingStateLoss();
			} catch (Exception e) {
				// The activity can no longer take a fragment (e.g. it is being destroyed).
				e.printStackTrace();
				done.unPermissions(asked);
			}
		}
	}

	/**
	 * Asks for the permissions once it is attached and removes itself after the answer.
	 */
	public static class RequestFragment extends Fragment {
		private String[] permissions;
		private int requestCode;
		private IPermissionAction.IDone done;

		void init(String[] permissions, int requestCode, IPermissionAction.IDone done) {
			this.permissions = permissions;
			this.requestCode = requestCode;
			this.done = done;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (done == null) {
				// Recreated by the system after the request that made it was lost.
				remove();
				return;
			}
			try {
				requestPermissions(permissions, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
				finish(permissions);
			}
		}

		@Override
		public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
			if (code != requestCode) {
				return;
			}
			ArrayList<String> denied = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					// An interrupted request returns fewer results; the missing ones count as denied.
					denied.add(permissions[i]);
				}
			}
			finish(denied.toArray(new String[denied.size()]));
		}

		private void finish(String[] denied) {
			IPermissionAction.IDone callback = done;
			done = null;
			remove();
			if (callback == null) {
				return;
			}
			if (denied.length == 0) {
				callback.done();
			} else {
				callback.unPermissions(denied);
			}
		}

		private void remove() {
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}
}
