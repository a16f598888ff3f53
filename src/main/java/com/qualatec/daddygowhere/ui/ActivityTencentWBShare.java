/*
 * Dialog-styled screen that previews an image file, shows a name and takes a message before
 * sharing to Tencent Weibo. The name and file path come from intent extras. Cancel just closes,
 * while OK creates a Tencent instance and passes it with the file and message to
 * QQWBShareUtil.share2QQWB.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.util.QQWBShareUtil;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.dadwheregoing.R;
import com.tencent.tauth.Tencent;

import java.io.File;

public class ActivityTencentWBShare extends BaseActivity
{
	private Button bt_cancel, bt_ok;
	private EditText et_msg;
	private String name;
	private String file;
	private Activity context;
	/**
	 * App id passed to Tencent.createInstance when sharing.
	 */
	private String appid = "YOUR_QQ_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_qqwb);
		context=this;
		initData();
		initView();
	}

	private void initData()
	{
		Bundle bund = getIntent().getExtras();
		if (bund != null)
		{
			name = bund.getString("name");
			// Without extras, name and file stay null.
			file = bund.getString("file");
		}
	}

	private void initView()
	{
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		ImageView iv=(ImageView)findViewById(R.id.iv_pic);
		// The preview loads straight from the local path as a file URI.
		iv.setImageURI(Uri.fromFile(new File(file)));
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(name);
		et_msg = (EditText) findViewById(R.id.et_msg);
		bt_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(0,0);
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String s=et_msg.getText().toString();
				// An empty message is replaced with a fixed default caption.
				if(s.length()==0){
					s="漫眼拍拍，头像秀秀";
				}
				Tencent tencent=Tencent.createInstance(appid,context);
				// The screen closes first, then the share starts with this activity as its
				// context.
				finish();
				overridePendingTransition(0,0);
				QQWBShareUtil.share2QQWB(context,tencent, file,s);
			}
		});
	}
	@Override
	public void onBackPressed()
	{
		// A sound plays before the normal back handling closes the screen.
		SoundUtil.playSound(this);
		super.onBackPressed();
	}
	

}
