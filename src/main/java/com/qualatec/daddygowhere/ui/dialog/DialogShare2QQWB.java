/*
 * Previews an image file with a name and a message box before posting to Tencent Weibo. OK shows a
 * progress dialog, passes the file, the message and the Tencent instance to QQWBShareUtil, then
 * closes the pop-up; cancel only closes it. It is built as a plain Dialog with the NobackDialog
 * style, cannot be cancelled, and its latest instance is kept statically.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.util.QQWBShareUtil;
import com.qualatec.dadwheregoing.R;
import com.tencent.tauth.Tencent;

import java.io.File;

public class DialogShare2QQWB
{

	private static Dialog dialog;

	public static void Show(Activity context, Tencent tencent, String file, String name)
	{
		dismiss();
		View view = View.inflate(context, R.layout.dialog_share_qqwb, null);

		final Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		final Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv_pic);
		// file is a local filesystem path, loaded through a file Uri.
		iv.setImageURI(Uri.fromFile(new File(file)));
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(name);

		final EditText et_msg = (EditText) view.findViewById(R.id.et_msg);
		dialog = new Dialog(context, R.style.NobackDialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Turning off window animations takes effect only once setAttributes is called below.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.windowAnimations = 0;
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setAttributes(lp);
		// Back press is ignored, so only the two buttons close the pop-up.
		dialog.setCancelable(false);
		bt_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		bt_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String s = et_msg.getText().toString();
				// An empty message becomes "...", so the share call always receives some text.
				if(s.length() == 0){
					s = "...";
				}
				RollProgressDialog.showNetDialog(context, "正在发布到腾讯微博");
				QQWBShareUtil.share2QQWB(context, tencent, file, s);
				// Closed only after the share call returns, so the progress dialog is already up
				// when this pop-up goes away.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void dismiss()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
