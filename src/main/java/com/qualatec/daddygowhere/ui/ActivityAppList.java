/*
 * Lists apps fetched from the server and lets the user download those not installed through the
 * system DownloadManager. init shows a progress dialog and runs a RequestGetApkList in
 * BaseAsyncTask; on a successful response, the JSON result is parsed with Gson into apps and the
 * adapter is attached. Each row shows a rounded icon loaded by ImageLoader, the app's name and
 * slogan, and a button whose image and click listener are chosen from isInstalled. The row's
 * ViewHolder keeps the current list position, which the click handler reads when tapped.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetApkList;
import com.qualatec.daddygowhere.net.ResponseGetApkListResult;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.vo.AppInfo;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;

@SuppressLint({ "InlinedApi", "NewApi" })
public class ActivityAppList extends BaseActivity {
    private ListView lv_apps;
    private View v_head;
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private AlertDialog dialog;
    DownloadManager downloadManager;
    public static final int INSTALL_REQUEST = 10;
    DisplayImageOptions icon_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_applist);
	// Icons get 8 dp rounded corners, a 500 ms delay before loading, the default cover while
	// loading or on failure, and caching in memory and on disk.
	icon_options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(
			new RoundedBitmapDisplayer((int) (8 * BaseApplication.dp_unit)))
		.delayBeforeLoading(500).showImageOnFail(R.drawable.cover_default)
		.showImageOnLoading(R.drawable.cover_default)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	String serviceString = Context.DOWNLOAD_SERVICE;
	downloadManager = (DownloadManager) getSystemService(serviceString);
	findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		finish();
	    }
	});
	init();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    protected void onStop() {
	super.onStop();
	// Frees the decoded icons held in ImageLoader's memory cache while the screen is not visible;
	// disk-cached copies remain.
	ImageLoader.getInstance().clearMemoryCache();
    }

    private void init() {
	RollProgressDialog.showNetDialog(this);
	new BaseAsyncTask(new BaseAsyncTask.CallBack() {

	    @Override
	    public void onResult(BaseResponseMessage response) {
		RollProgressDialog.dismissNetDialog(ActivityAppList.this);
		// On no response or a non-zero res_code, the dialog is dismissed and no adapter is set, so
		// the list stays empty with no message.
		if (response == null || response.res_code != 0)
		    return;
		ResponseGetApkListResult r = new Gson().fromJson(
			response.result, ResponseGetApkListResult.class);
		ArrayList<AppInfo> appss = r.getAppinfos();
		apps = appss;
		// The list is found and given the adapter only here, after apps holds the fetched entries.
		lv_apps = (ListView) findViewById(R.id.lv_apps);
		lv_apps.setAdapter(mAdapter);
	    }
	}).execute(new BaseRequestMessage[] { new RequestGetApkList() });
    }

    // Returns false when the package manager has no package of that name.
    public boolean isInstalled(String packageName) {
	PackageInfo packageInfo;
	try {
	    packageInfo = getPackageManager().getPackageInfo(packageName, 0);
	} catch (PackageManager.NameNotFoundException e) {
	    packageInfo = null;
	    e.printStackTrace();
	}
	return packageInfo != null;
    }

    public boolean isInstalled(AppInfo info) {
	PackageInfo packageInfo;
	try {
	    // For "com.qualatec.babystory" the lookup uses that name with "s" appended; other names are
	    // used as given.
	    String name = info.appBagName.equals("com.qualatec.babystory") ? info.appBagName + "s"
		    : info.appBagName;
	    packageInfo = getPackageManager().getPackageInfo(name, 0);
	} catch (PackageManager.NameNotFoundException e) {
	    packageInfo = null;
	    e.printStackTrace();
	}
	return packageInfo != null;
    }

    private class ViewHolder {
	private ImageView iv_icon;
	private TextView tv_title, tv_author;
	private ImageView iv_download;
	/**
	 * Position of the row this holder currently shows; getView updates it on each bind so that a
	 * recycled row's button acts on its new app.
	 */
	private int position;

	@SuppressWarnings("deprecation")
	public void setOnClick() {
	    iv_download.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    // The app is looked up from position at tap time, not captured when the listener was
		    // set.
		    AppInfo info = apps.get(position);
		    Uri uri = Uri.parse(info.appUrl);
		    DownloadManager.Request request = new DownloadManager.Request(uri);
		    request.setDescription(info.app_id);
		    // Title and file name are name_version.apk: name Foo with appVer 1.2 gives Foo_1.2.apk
		    // in the public Downloads folder.
		    request.setTitle(info.name + "_" + info.appVer + ".apk");
		    request.setShowRunningNotification(true);
		    request.setDestinationInExternalPublicDir(
			    Environment.DIRECTORY_DOWNLOADS, info.name + "_"
				    + info.appVer + ".apk");
		    // Hands the download to the system service; the toast only confirms that it was
		    // queued.
		    downloadManager.enqueue(request);
		    ToastShow.ShowLongMessage(info.name + "已添加到系统下载",
			    ActivityAppList.this);
		}
	    });
	}

	public void resetOnClick() {
	    // Needed because rows are recycled: a row that last showed an app not yet installed would
	    // otherwise keep its download listener.
	    iv_download.setOnClickListener(null);
	}
    }

    BaseAdapter mAdapter = new BaseAdapter() {
	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public Object getItem(int position) {
	    return apps.get(position);
	}

	@Override
	public int getCount() {
	    return apps.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder vh = null;
	    // A new row builds its holder and listener once and stores the holder in the view's tag;
	    // recycled rows fetch it back from there.
	    if (convertView == null) {
		vh = new ViewHolder();
		convertView = View.inflate(ActivityAppList.this,
			R.layout.applist_item, null);
		vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_cover);
		vh.tv_author = (TextView) convertView
			.findViewById(R.id.tv_author);
		vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		vh.iv_download = (ImageView) convertView
			.findViewById(R.id.iv_download);
		vh.setOnClick();
		convertView.setTag(vh);
	    } else {
		vh = (ViewHolder) convertView.getTag();
	    }
	    vh.position = position;
	    AppInfo app = apps.get(position);
	    vh.tv_title.setText(app.name);
	    vh.tv_author.setText(app.slogan);
	    ImageLoader.getInstance().displayImage("http://" + app.cover,
		    vh.iv_icon, icon_options);
	    // Installed apps show the installed image and get no listener; others show the download
	    // image and get the listener again, since a recycled row may have had it removed.
	    boolean installed = isInstalled(app);
	    if (installed) {
		vh.iv_download.setImageResource(R.drawable.applist_installed);
		vh.resetOnClick();
	    } else {
		vh.iv_download.setImageResource(R.drawable.answer_free_selector);
		vh.setOnClick();
	    }
	    return convertView;
	}
    };
}
