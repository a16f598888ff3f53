/*
 * Asks the user whether to restart or continue a book left unfinished last time. The static Show
 * closes any earlier dialog, makes a new instance holding the activity and download item, and lets
 * the instance build the dialog. The instance reads the book's saved config as JSON into a Book
 * before it builds the view. "重新阅读" resets the start page, saves it, and reopens ActivityRead;
 * "继续阅读" opens ActivityReadLoad. Both finish the current activity and switch screens with no
 * animation.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.ui.ActivityRead;
import com.qualatec.daddygowhere.ui.ActivityReadLoad;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.Book;
import com.qualatec.dadwheregoing.R;

/**上一次阅读没有读完，此时提示是否重新阅读的对话框********************/
@SuppressLint("NewApi")
public class ReadAgainRemind {
	
	/**
	 * Holds the current instance; each Show call replaces it, and dismiss reaches the dialog
	 * through it.
	 */
	private static ReadAgainRemind readAgainRemind;
	
	private Book book=null;
	private Dialog dialog=null;
	private Activity context=null;
	private DownloadItem item=null;
	
	private ReadAgainRemind(){}
	
	public static void Show(final Activity context,DownloadItem item){

		dismiss();

		readAgainRemind=new ReadAgainRemind();
		readAgainRemind.context=context;
		readAgainRemind.item=item;
		readAgainRemind.show();
	}
	
	private void show(){
		// The Book is parsed here, before the dialog is built, and goAgain later changes this
		// parsed object, so the stored config has to yield a Book.
		String s=FileUtil.getBookConfig(item);
		book=new Gson().fromJson(s, Book.class);
		View view=View.inflate(context, R.layout.dialog_remind_readagain, null);
		Button bt_cancel=(Button) view.findViewById(R.id.bt_cancel);
		Button bt_ok=(Button) view.findViewById(R.id.bt_ok);
		TextView tv_content=(TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(item.getName());
		AlertDialog.Builder builder;
		if(Build.VERSION.SDK_INT>11){
			builder = new AlertDialog.Builder(context,AlertDialog.THEME_TRADITIONAL);
		}else{
			builder = new AlertDialog.Builder(context);
		}
		dialog= builder.create();
		dialog.setCancelable(true);
		dialog.dismiss();
		dialog.show();
		Window wd=dialog.getWindow();
		wd.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		// The button with id bt_cancel is relabelled as "重新阅读" and bt_ok as "继续阅读", so the layout
		// ids do not match their roles here.
		bt_cancel.setText("重新阅读");
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goAgain();
				
			}
		});
		
		bt_ok.setText("继续阅读");
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ActivityReadLoad.class);
				intent.putExtra("id", item.getId());
				// The path comes from item.refreshItem(), not from the item as it was passed in.
				intent.putExtra("path",item.refreshItem().previewsPackPath);
				context.startActivity(intent);
				context.finish();
				// overridePendingTransition must directly follow startActivity or finish to take
				// effect; passing 0, 0 turns off the transition animation.
				context.overridePendingTransition(0, 0);
			}
		});
	}
	
	public static void dismiss(){
		// Both checks are needed: no Show may have run yet, or show may not yet have created the
		// dialog.
		if(readAgainRemind!=null&&readAgainRemind.dialog!=null){
			readAgainRemind.dialog.dismiss();
		}
	}
	
	/**重新阅读*/
	private void goAgain(){
		// The start page is set to 1 and written to the config file and to the database before
		// ActivityRead starts, so the new screen reads the reset position.
		book.startIndex=1;
		String s=new Gson().toJson(book);
		FileUtil.putBookConfig(item, s);
		DBDownloadUtil.updateCurrentPage(book);
		// finish() only schedules the close, so context can still start ActivityRead afterward.
		context.finish();
		// The "read_again" event is reported through UmengUtil.
		UmengUtil.onEvent(context, "read_again");
		Intent intent=new Intent(context, ActivityRead.class);
		intent.putExtra("id", book.id);
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}
	
}
