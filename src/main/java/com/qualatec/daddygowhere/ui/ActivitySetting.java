/*
 * Settings screen whose three switches flip static flags on BaseApplication, store them with
 * BaseApplication.put and show icon_close when a flag is true and icon_open when false. Other rows
 * start update checks, feedback, market rating, the about page, sharing and the app list. The
 * update and app list rows are hidden depending on the distribution channel and an online config
 * parameter. The download directory can be chosen from a dialog of storage cards or from
 * DirectoryChooserActivity. Both paths store "root_dir" and update tv_down, and the chooser's
 * answer comes back through onActivityResult under DIR_REQUEST.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.SDCardMountUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umengsdk.ToastShow;

import java.io.File;
import java.util.ArrayList;

import main.java.net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class ActivitySetting extends BaseActivity {

	private Context context;
	private TextView tv_update;
	private TextView tv_down;
	ImageView iv_mobile_togglet;
	ImageView iv_warn_togglet;
	ImageView iv_backmusic_togglet;
	private View v_line0;
	private View v_line1;
	private TextView tv_applist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		mobile_close = BaseApplication.getBoolean("mobile_close");
		
		tv_down = (TextView)findViewById(R.id.tv_dir);
		iv_mobile_togglet = (ImageView)findViewById(R.id.iv_wifi_togglet);
		iv_warn_togglet = (ImageView)findViewById(R.id.iv_warn_togglet);
		iv_backmusic_togglet = (ImageView)findViewById(R.id.iv_song_togglet);
		v_line0 = findViewById(R.id.v_line0);
		v_line1 = findViewById(R.id.v_line1);
		tv_applist = (TextView)findViewById(R.id.tv_applist);
		
		iv_warn_togglet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag means the warning is switched off, which is why true shows the close
				// icon.
				BaseApplication.un_mobile_warn = !BaseApplication.un_mobile_warn;
				BaseApplication.put("close_mobile_warn", BaseApplication.un_mobile_warn);
				if (BaseApplication.un_mobile_warn) {
					iv_warn_togglet.setImageResource(R.drawable.icon_close);
				}
				else {
					iv_warn_togglet.setImageResource(R.drawable.icon_open);
				}
			}
		});
		iv_mobile_togglet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle takes effect at once in the static field; the stored value is what
				// survives a restart.
				BaseApplication.un_mobile_down = !BaseApplication.un_mobile_down;
				BaseApplication.put("close_mobile_down ", BaseApplication.un_mobile_down);
				if (BaseApplication.un_mobile_down) {
					iv_mobile_togglet.setImageResource(R.drawable.icon_close);
				}
				else {
					iv_mobile_togglet.setImageResource(R.drawable.icon_open);
				}
			}
		});
		iv_backmusic_togglet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseApplication.un_back_music = !BaseApplication.un_back_music;
				BaseApplication.put("close_backmusic", BaseApplication.un_back_music);
				if (BaseApplication.un_back_music) {
					iv_backmusic_togglet.setImageResource(R.drawable.icon_close);
				}
				else {
					iv_backmusic_togglet.setImageResource(R.drawable.icon_open);
				}
			}
		});
		
		// Icons are set from the stored flags here so each switch shows its real state before any
		// tap.
		if (BaseApplication.un_back_music) {
			iv_backmusic_togglet.setImageResource(R.drawable.icon_close);
		}
		else {
			iv_backmusic_togglet.setImageResource(R.drawable.icon_open);
		}
		
		if (BaseApplication.un_mobile_warn) {
			iv_warn_togglet.setImageResource(R.drawable.icon_close);
		}
		else {
			iv_warn_togglet.setImageResource(R.drawable.icon_open);
		}
		
		if (BaseApplication.un_mobile_down) {
			iv_mobile_togglet.setImageResource(R.drawable.icon_close);
		}
		else {
			iv_mobile_togglet.setImageResource(R.drawable.icon_open);
		}
	
		
		tv_update = (TextView)findViewById(R.id.tv_update);
		try {
			// The version name fills the placeholder in setting_update_version; if the lookup
			// fails the row keeps its layout text.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			tv_update.setText(String.format(getString(R.string.setting_update_version), packageInfo.versionName));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		tv_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengUtil.doUpdate(context);
			}
		});
		
		findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengUtil.startFeedBack(context);
			}
		});
		findViewById(R.id.tv_haoping).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengUtil.onEvent(context, "haoping");
				// Opens this app's own page in an installed market app, using the package name as
				// the id.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					// 没有应用市场时改为打开反馈
					UmengUtil.startFeedBack(context);
				}
			}
		});
		findViewById(R.id.tv_aboat).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ActivityAboat.class));
				
			}
		});
		findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickShare();
			}
		});
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.tv_applist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivitySetting.this, ActivityAppList.class));				
			}
		});

		// The toggle starts false, so the channel toast appears on the second, fourth and later
		// even-numbered long presses.
		findViewById(R.id.iv_title).setOnLongClickListener(new View.OnLongClickListener() {
			// 每长按两次显示一次渠道号
			boolean show = false;
			@Override
			public boolean onLongClick(View v) {
				show = !show;
				if (!show) {
					ToastShow.ShowLongMessage(AnalyticsConfig.getChannel(ActivitySetting.this), ActivitySetting.this);
				}

				// Returning true consumes the long press so no click handling follows it.
				return true;
			}
		});

		// wo 渠道隐藏更新入口
		if(BaseApplication.UMENG_CHANNEL.equals("wo")){
			// The divider above the row is hidden with it so no stray line is left.
			tv_update.setVisibility(View.GONE);
			v_line0.setVisibility(View.GONE);
		}
		// 根据在线参数控制推荐应用入口
		String paramers = MobclickAgent.getConfigParams(this, "app_recommend_close");
		// An empty string means the parameter is not set, and the app list row keeps its layout
		// visibility.
		if (!"".equals(paramers)) {
			try {
				JSONObject json = new JSONObject(paramers);
				// The key joins channel and version code; for channel "mm" and version 12 the
				// lookup key is "mm_12". A missing key gives "".
				String close = json.optString(BaseApplication.UMENG_CHANNEL + "_" + BaseApplication.VERSION_CODE);
				// Any non-empty value other than "false" hides the row, so "true", "1" or "yes"
				// all close it.
				if (!"".equals(close) && close != null && !"false".equals(close)) {
					tv_applist.setVisibility(View.GONE);
					v_line1.setVisibility(View.GONE);
				}
				else {
					tv_applist.setVisibility(View.VISIBLE);
					v_line1.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				// Malformed JSON leaves the row as the layout defines it.
				e.printStackTrace();
			}
		}
		//隐藏广告墙入口
		if( BaseApplication.UMENG_CHANNEL.equals("wo")
				|| BaseApplication.UMENG_CHANNEL.equals("mm")
				){
			// This runs after the online check, so for these two channels the row stays hidden
			// whatever the parameter says.
			tv_applist.setVisibility(View.GONE);
			v_line1.setVisibility(View.GONE);
		}
		
		// Shows the current download directory when the screen opens.
		tv_down.setText(FileUtil.getApplicationDir());
		
		findViewById(R.id.ll_modify_down).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowModifyChooser(context);
			}
		});
	}
	private boolean mobile_close = true;
	
	/* (non-Javadoc)
	 * @see com.qualatec.daddygowhere.base.BaseActivity#onBackPressed()
	 * 点击物理按钮事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	// 选择目录的回调码
	protected static final int DIR_REQUEST = 100;
	/* (non-Javadoc)
	 * @see com.qualatec.daddygowhere.base.BaseActivity#onActivityResult(int, int, android.content.Intent)
	 * 选择目录回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return with result code 1 from the directory request is taken as a choice;
		// anything else leaves the setting unchanged.
		if (requestCode == DIR_REQUEST && resultCode == 1) {
            // 选择的具体目录路径
            String dir = data.getStringExtra("selected_dir");
            // The screen and the stored "root_dir" are updated together so the next launch shows
            // the same directory.
            tv_down.setText(dir);
            BaseApplication.put("root_dir", dir);
		}
		
	}
	
	
	/**
	 * 分享
	 */
	public void onClickShare() {
		UmengUtil.onEvent(context, "share_app");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_SUBJECT, "爸爸去哪儿亲子宝典 ");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content));
		// The share intent is started in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The chooser uses this activity's title as its heading.
		startActivity(Intent.createChooser(intent, getTitle()));
	}


	
	/**
	 * 弹出文件管理对话框，目录更换
	 */
	@SuppressLint("NewApi")
	public void ShowModifyChooser(final Context context) {
		AlertDialog.Builder buider;
		// From HONEYCOMB on, the builder constructor that takes a theme argument is used; older
		// systems get the default dialog look.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			buider = new AlertDialog.Builder(context, 3);
		}
		else{
			buider = new AlertDialog.Builder(context);
		}

		// Cards are listed with the app's subfolder name; cards that are not type 0 store their
		// path with that subfolder appended.
		final ArrayList<SDCardMountUtil.Card> cards = SDCardMountUtil.getAllCards(context, "dadwheregoing");
		final CharSequence items[] = new CharSequence[cards.size() + 1];
		items[items.length - 1] = "手动设置(已选)";
		// items has one more slot than cards. For example, 2 cards give indexes 0 and 1 for the
		// cards and 2 for manual setting. The manual item starts out marked as selected. If a
		// card's saved path (bare for type 0, otherwise plus the subfolder) equals the saved
		// root_dir, that card takes the mark and
		// the manual item loses it.
		for (int i = 0; i < items.length - 1; i++) {
			SDCardMountUtil.Card card = cards.get(i);
			if ((card.type == 0 ? card.path : card.path + File.separator + "dadwheregoing").equals(BaseApplication.getString("root_dir"))) {
				items[i] = card.name + "-剩余"+ SDCardMountUtil.showFileSize(card.avalidSpace) + "(已选)";
				items[items.length - 1] = "手动设置";
			}
			else {
				items[i] = card.name + "-剩余"+ SDCardMountUtil.showFileSize(card.avalidSpace);
			}
		}

		buider.setTitle("更改下载路径")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indexes below the last one are cards; the last index is the manual
						// chooser.
						if (which < items.length - 1) {
							SDCardMountUtil.Card card = cards.get(which);
							// A type 0 card's path is stored as is. Other cards get the subfolder,
							// which is created when missing; if creation fails a toast is shown
							// and the old directory is kept.
							if (card.type == 0) {
								tv_down.setText(card.path);
								BaseApplication.put("root_dir", card.path);
							}
							else {
								File f = new File(card.path + File.separator + "dadwheregoing");
								if (!f.exists()) {
									if (!f.mkdirs()) {
										ToastShow.ShowLongMessage("修改失败", context);
										return;
									}
								}

								tv_down.setText(card.path + File.separator + "dadwheregoing");
								BaseApplication.put("root_dir", card.path + File.separator + "dadwheregoing");
								ToastShow.ShowLongMessage("修改成功", context);
							}

						}
						else {
							// The chooser starts at the current application directory and offers
							// "MyDadwheregoing" as the name for a new folder. Its answer returns
							// in onActivityResult.
							Intent intent = new Intent(context, DirectoryChooserActivity.class);
							
							final Bundle state = new Bundle();
							// 指定新建文件夹名字和根目录
			                state.putString("directory_name", "MyDadwheregoing");
			                
			                state.putString("root_dir", FileUtil.getApplicationDir());
			                
			                intent.putExtras(state);
							startActivityForResult(intent, DIR_REQUEST);
						}
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		buider.show();
	}

}
