/*
 * Prompts the user to sign in. Confirming either fetches sign-in items from the server and opens
 * ActivitySigninDialog with them, or, when no user is logged in, opens ActivitySignin2 instead.
 * One static dialog field is shared: Show stores the prompt in it, and requestSignItems replaces
 * it with a network progress dialog that the request callback closes. Both paths into
 * ActivitySigninDialog store the response in AppActivity.signItems, pass the coin rule and the
 * whole response as extras, fade in, and pause music when the caller is an AppActivity.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestSignItemsGet;
import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.ui.ActivitySignin2;
import com.qualatec.daddygowhere.ui.singin.ActivitySigninDialog;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import org.cocos2dx.javascript.AppActivity;

@SuppressLint("NewApi")
public class DialogRemindSignIn
{
	/**
	 * Holds whichever of the prompt or the progress dialog was set last, and dismiss() closes that
	 * one.
	 */
	private static Dialog dialog;

	public static void Show(final Activity context)
	{
		// Unlike the other pop-ups here, Show does not close an earlier instance first; it just
		// overwrites the field.
		dialog = new Dialog(context, R.style.DialogFullscreen);
		dialog.setContentView(R.layout.dialog_remind_signin);
		dialog.setOwnerActivity(context);

		dialog.findViewById(R.id.iv_ok).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Closed before the request starts, because requestSignItems reuses the shared
				// field for the progress dialog.
				DialogRemindSignIn.dismiss();
				requestSignItems(context);
			}
		});

		dialog.findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogRemindSignIn.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Opens ActivitySigninDialog from a response already in hand, with no network request, using
	 * the same steps the request callback runs on success.
	 */
	public static void showSigninDialog(Activity context, ResponseSignItemsGet signItemsGet)
	{
		AppActivity.signItems = signItemsGet;
		Bundle bundle = new Bundle();
    	bundle.putSerializable("items", signItemsGet.sigininCoinRule);
    	bundle.putSerializable("response", signItemsGet);
    	
    	Intent intent = new Intent(context, ActivitySigninDialog.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
		context.overridePendingTransition(android.R.anim.fade_in, 0);
		
		if (context instanceof AppActivity) {
			((AppActivity)context).pauseMusic();
		}
	}

	/**@return true表示未登录，已跳转到登录界面*/
	public static boolean requestSignItems(final Activity context)
	{
		// false means the request was started; true means ActivitySignin2 was opened because no
		// user is logged in.
		boolean ret = false;
		if (BaseApplication.user != null)
		{
			// Stored in the shared field so that the callback, and dismiss(), can close the
			// progress dialog.
			dialog = RollProgressDialog.showNetDialog(context, false);

			RequestSignItemsGet request = new RequestSignItemsGet();

			BaseAsyncTask task = new BaseAsyncTask(new BaseAsyncTask.CallBack()
			{
				@Override
				public void onResult(BaseResponseMessage response)
				{
					// Closed on every result, success or failure, before the response is read.
					dialog.dismiss();
					// Only a non-null response with res_code 0 counts as success; anything else
					// shows a toast asking the user to retry.
					if (response != null && response.res_code == 0)
					{
						// The result's toString() is parsed as JSON into ResponseSignItemsGet.
						ResponseSignItemsGet result = new Gson().fromJson(response.result.toString(), ResponseSignItemsGet.class);
						AppActivity.signItems = result;
						Bundle bundle = new Bundle();
				    	bundle.putSerializable("items", result.sigininCoinRule);
				    	bundle.putSerializable("response", result);
				    	
				    	Intent intent = new Intent(context, ActivitySigninDialog.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						context.overridePendingTransition(android.R.anim.fade_in, 0);
						
						if (context instanceof AppActivity) {
							((AppActivity)context).pauseMusic();
						}
					} else
					{
						ToastShow.ShowLongMessage("服务器连接失败，请重试", context);
					}
				}
			});
			// Runs asynchronously, so the method returns false before any response arrives.
			task.execute(new BaseRequestMessage[]{request});
		} else
		{
			Intent login2 = new Intent(context, ActivitySignin2.class);
			context.startActivity(login2);

			if (context instanceof AppActivity)
			{
				((AppActivity) context).pauseMusic();
			}
			// Tells the caller the login screen was opened instead of a request being made.
			ret = true;
		}
		return ret;
	}

	public static void dismiss()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
	
	public static void analSignItems()
	{
	}
}
