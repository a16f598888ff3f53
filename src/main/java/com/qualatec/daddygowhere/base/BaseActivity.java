package com.qualatec.daddygowhere.base;

import android.os.AsyncTask;

import com.qualatec.daddygowhere.net.BaseAsyncTask;

import java.util.ArrayList;

/**
 * Base of the app's screens. Requests added with addTask are cancelled when the screen is
 * destroyed, so their callbacks never touch a dead screen.
 */
public class BaseActivity extends PermissionActivity {

	private final ArrayList<BaseAsyncTask> tasks = new ArrayList<BaseAsyncTask>();

	/**
	 * 记录请求，页面销毁时取消
	 */
	public void addTask(BaseAsyncTask task) {
		if (task != null) {
			tasks.add(task);
		}
	}

	@Override
	protected void onDestroy() {
		for (BaseAsyncTask task : tasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		tasks.clear();
		super.onDestroy();
	}
}
