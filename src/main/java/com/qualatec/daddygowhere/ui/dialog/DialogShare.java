/*
 * Asks the user to share the app and records the answer as a millisecond timestamp through
 * BaseApplication.put, under "last_unshare" or "last_share". OK also logs a "share" event and
 * sends plain text through the system chooser. The caller's OnDismissListener is told after any
 * exit: the cancel image, a back press or outside touch, or OK. No reference to the dialog is
 * kept, so each Show creates a new, independent dialog.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

@SuppressLint({"InlinedApi", "NewApi"})
public class DialogShare 
{
    private OnDismissListener onDismissListener;
    
    // Callback run after the pop-up closes through any of its exits.
    public interface OnDismissListener
    {
    	void onDismiss();
    }

    @SuppressWarnings("deprecation")
    public synchronized static void Show(final Activity context, final OnDismissListener onDismissListener)
    {
	final View view = View.inflate(context, R.layout.dialog_share, null);
	
	ImageView bt_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	ImageView bt_ok = (ImageView) view.findViewById(R.id.iv_ok);
	
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (Build.VERSION.SDK_INT > 11){
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
        }
	final AlertDialog dialog = builder.create();
	dialog.setCancelable(true);
	dialog.dismiss();
	dialog.show();
	
	Window wd = dialog.getWindow();
	wd.setContentView(view,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	
	wd.setWindowAnimations(0);
	wd.setGravity(Gravity.CENTER);        
        wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
	 // Only back press or an outside touch reaches this handler, because the buttons call
	 // dismiss(), which does not fire onCancel. As a result each exit notifies the listener once.
	 dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
    	 @Override
    	 public void onCancel(DialogInterface dialog)
    	 {
    	     BaseApplication.put("last_unshare", System.currentTimeMillis());
    	     if(onDismissListener != null){
    		 onDismissListener.onDismiss();
    	     }
    	 }
        });
	 
	bt_cancel.setOnClickListener(new OnClickListener()
	{
	    
	    @Override
	    public void onClick(View v)
	    {
		// A decline by button is recorded the same way as a cancel by back press.
		BaseApplication.put("last_unshare", System.currentTimeMillis());
		dialog.dismiss();
		if(onDismissListener != null){
		    onDismissListener.onDismiss();
		}
	    }
	});
	bt_ok.setOnClickListener(new OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		UmengUtil.onEvent(context, "share");
		dialog.dismiss();
		
		// Sharing starts after the pop-up closes, and onDismiss is called straight away, not when
		// the chooser returns.
		onClickShare(context);
		
		if(onDismissListener != null){
		    onDismissListener.onDismiss();
		}
	    }
	});
    }
    
    // Public so callers can share without showing the prompt. It still records the "last_share"
    // timestamp.
    public static void onClickShare(Activity context) {
	BaseApplication.put("last_share", System.currentTimeMillis());
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	shareIntent.setType("text/plain");
	shareIntent.putExtra(Intent.EXTRA_SUBJECT, "每天陪宝贝读一个故事");
	shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_content));
	// The chooser uses the activity's title as its heading.
	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(Intent.createChooser(shareIntent, context.getTitle()));
    }
}
