// Small replacement for the DirectoryChooserActivity of the DirChooser library (main.java.net.rdrei.android.dirchooser): lists the folders of a directory and returns the chosen one.
package main.java.net.rdrei.android.dirchooser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts in the extra "root_dir" (else the app's files folder) and lists its folders: a tap opens
 * one, "上一级" goes up, "新建文件夹" makes the folder named by the extra "directory_name" here and
 * opens it, and "选择" finishes with result code 1 and the folder's path in the extra
 * "selected_dir". Back or "取消" finishes with RESULT_CANCELED.
 */
public class DirectoryChooserActivity extends Activity {

	private static final String EXTRA_NEW_DIR_NAME = "directory_name";
	private static final String EXTRA_INITIAL_DIRECTORY = "root_dir";
	private static final String RESULT_SELECTED_DIR = "selected_dir";
	private static final int RESULT_CODE_DIR_SELECTED = 1;

	private File currentDir;
	private String newDirName;
	private TextView tvPath;
	private Button btUp;
	private final List<File> folders = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		newDirName = intent.getStringExtra(EXTRA_NEW_DIR_NAME);
		String root = intent.getStringExtra(EXTRA_INITIAL_DIRECTORY);
		currentDir = root != null ? new File(root) : getFilesDir();
		if (!currentDir.isDirectory()) {
			currentDir.mkdirs();
		}
		setContentView(buildViews());
		showDir(currentDir);
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		tvPath = new TextView(this);
		tvPath.setTextColor(Color.BLACK);
		tvPath.setPadding(20, 20, 20, 20);
		root.addView(tvPath);

		LinearLayout buttons = new LinearLayout(this);
		btUp = addButton(buttons, "上一级", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File parent = currentDir.getParentFile();
				if (parent != null) {
					showDir(parent);
				}
			}
		});
		Button btNew = addButton(buttons, "新建文件夹", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File dir = new File(currentDir, newDirName);
				if (dir.isDirectory() || dir.mkdirs()) {
					showDir(dir);
				} else {
					Toast.makeText(DirectoryChooserActivity.this, "无法在此处新建文件夹", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btNew.setEnabled(newDirName != null && newDirName.length() > 0);
		addButton(buttons, "选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(RESULT_SELECTED_DIR, currentDir.getAbsolutePath());
				setResult(RESULT_CODE_DIR_SELECTED, data);
				finish();
			}
		});
		addButton(buttons, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(buttons);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDir(folders.get(position));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private Button addButton(LinearLayout parent, String text, View.OnClickListener listener) {
		Button bt = new Button(this);
		bt.setText(text);
		bt.setOnClickListener(listener);
		parent.addView(bt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return bt;
	}

	/** Shows dir's folders, sorted by name; hidden ones are left out. */
	private void showDir(File dir) {
		currentDir = dir;
		tvPath.setText(dir.getAbsolutePath());
		btUp.setEnabled(dir.getParentFile() != null);
		folders.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory() && !f.isHidden()) {
					folders.add(f);
				}
			}
		}
		adapter.clear();
		for (File f : folders) {
			adapter.add(f.getName());
		}
		adapter.notifyDataSetChanged();
	}
}
