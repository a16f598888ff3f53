/*
 * Lists gift bags in a full-screen dialog built from the dialog_welfares layout. Each row shows a
 * name and an underlined link that opens ActivityVipChargeGiftGet for that gift and then closes
 * the dialog. The dialog lives in a static field that Show, the close button and the row links all
 * go through. A local ViewHolder class and an anonymous BaseAdapter share the giftBags list, which
 * must be non-null because its size sets the row count.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.daddygowhere.ui.ActivityVipChargeGiftGet;
import com.qualatec.daddygowhere.vo.GiftBag;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;

/**VIP支付成功以后领取礼包对话框************************************************/
@SuppressLint("NewApi")
public class DialogWalfares {
	
	private static Dialog dialog;
	
	public static void Show(final Activity context,final ArrayList<GiftBag> giftBags){
			dismiss();
			View view=View.inflate(context, R.layout.dialog_welfares, null);
			View bt_cancel=view.findViewById(R.id.iv_close);
			ListView lv=(ListView) view.findViewById(R.id.lv_walfares);

			AlertDialog.Builder builder;
			if(Build.VERSION.SDK_INT>11){
				builder = new AlertDialog.Builder(context,AlertDialog.THEME_TRADITIONAL);
			}else{
				builder = new AlertDialog.Builder(context);
			}
			// The dialog is stored straight into the static field, and the close handler reads
			// that field when clicked instead of a captured local.
			dialog=builder.create();
			dialog.setCancelable(true);
			dialog.dismiss();
			dialog.show();
			Window wd=dialog.getWindow();
			wd.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			wd.setWindowAnimations(0);
			wd.setGravity(Gravity.CENTER);
			// Clearing these flags and asking for a visible soft input let the window take
			// keyboard focus.
			wd.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			wd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			
			
			wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// This holder is defined inside Show so that it captures giftBags and context. It is
			// made once per inflated row and then reused.
			class ViewHolder{
				
				private int position;
				
				private TextView tv_name,tv_get;
				
				ViewHolder(View v){
					tv_name=(TextView) v.findViewById(R.id.tv_name);
					tv_get=(TextView) v.findViewById(R.id.tv_get);
					// setFlags replaces the paint's flags with only UNDERLINE_TEXT_FLAG, so
					// anti-aliasing is set again on the next line.
					tv_get.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tv_get.getPaint().setAntiAlias(true);
					tv_get.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The position is read when the link is clicked, so a row recycled
							// from position 0 to position 7 opens gift 7.
							GiftBag gift = giftBags.get(position);
							Intent intent = new Intent(context,ActivityVipChargeGiftGet.class);
							// This putExtra call compiles only if GiftBag is Serializable or
							// Parcelable.
							intent.putExtra("gift", gift);
							context.startActivity(intent);
							dismiss();
						}
					});
				}

				/**
				 * Called on each bind so the click handler above follows the row's current
				 * position.
				 */
				public void refresh(int position) {
					this.position = position;
					GiftBag gift = giftBags.get(position);
					tv_name.setText(gift.gift_bag_name);
				}
			}
			lv.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					
					return giftBags.size();
				}

				@Override
				public Object getItem(int position) {
					
					// Returns the position itself, not the GiftBag at that position.
					return position;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// New rows are inflated and get a holder stored as their tag; recycled rows
					// get their holder back from the tag and are rebound to the new position.
					ViewHolder vh = null;
					if(convertView == null){
						convertView = View.inflate(parent.getContext(), R.layout.welfare_item, null);
						vh= new ViewHolder(convertView);
						convertView.setTag(vh);
					}else{
						vh= (ViewHolder) convertView.getTag();
					}
					vh.refresh(position);
					return convertView ;
				}
			
			});
	}
	
	public static void dismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
}
