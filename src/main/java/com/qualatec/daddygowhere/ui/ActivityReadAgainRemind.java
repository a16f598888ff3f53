/*
 * Offers a choice when a book is reopened: continue from the saved position, or restart it.
 * onCreate reads the DownloadItem passed as the item extra, loads that item's book config JSON
 * through FileUtil and parses it with Gson into a Book, and shows the item's name as the dialog
 * text. Continuing opens ActivityReadLoad. Restarting rewrites the config file and the database
 * row off the main thread and then opens ActivityRead.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.Book;
import com.qualatec.dadwheregoing.R;

/**
 * 继续阅读
 */
public class ActivityReadAgainRemind extends BaseActivity {
	private Context context;
	private Button bt_ok, bt_cancel;
	private TextView tv_content;
	private Book book;
	private DownloadItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);
		context = this;

		// The caller must pass the item extra; if it is missing, item is null and the following
		// lines throw.
		item = (DownloadItem) getIntent().getSerializableExtra("item");
		String json = FileUtil.getBookConfig(item);
		book = new Gson().fromJson(json, Book.class);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(item.getName());

		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setText("继续阅读");
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityReadAgainRemind.this, ActivityReadLoad.class);
				intent.putExtra("id", item.getId());
				// previewsPackPath is read from the object that refreshItem returns at click time,
				// not from the item as it was first passed in.
				intent.putExtra("path", item.refreshItem().previewsPackPath);

				startActivity(intent);
				finish();
				// Passing 0 and 0 right after startActivity and finish turns off the open and
				// close animations.
				overridePendingTransition(0, 0);
			}
		});
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_cancel.setText("重新阅读");
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goAgain();
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same no-animation rule applies when the screen is closed with the back key.
		overridePendingTransition(0, 0);
	}

	// 重新阅读
	public void goAgain() {

		// Resetting startIndex to 1 is what turns this into a restart. It is set on the main
		// thread before the task runs, so both the JSON and the database update see the new value.
		book.startIndex = 1;
		new AsyncTask<Book, Void, Void>() {

			@Override
			protected Void doInBackground(Book... params) {
				Book book = params[0];
				String json = new Gson().toJson(book);
				FileUtil.putBookConfig(item, json);
				// The file write and the database update run on the background thread.
				// onPostExecute runs on the main thread afterwards, so the reader opens only after
				// both have finished.
				DBDownloadUtil.updateCurrentPage(book);
				return null;
			}

			protected void onPostExecute(Void result) {
				finish();
				UmengUtil.onEvent(ActivityReadAgainRemind.this, "read_again");
				Intent intent = new Intent(ActivityReadAgainRemind.this, ActivityRead.class);
				intent.putExtra("id", book.id);
				startActivity(intent);
				overridePendingTransition(0, 0);
			};
		}.execute(book);
	}
}
