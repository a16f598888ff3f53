/*
 * Shows a VIP promotion page whose layout comes from the launching intent's "layout" extra, with a
 * user-status header on top and content that depends on the layout. onCreate reads the cached
 * BaseApplication.user and the layout id, then setContent inflates the layout, binds the header
 * views, fills them and runs that layout's own setup. onResume reads the user again and refreshes
 * the header, so a login or purchase made on another screen shows on return. The header depends on
 * whether a user exists, its isVip flag and whether the Umeng channel is "migu". The public
 * onClick and onActivityClick take a View, and nothing in this class registers them.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityVipActivityInfo extends BaseActivity {
	private TextView tv_user;
	private TextView tv_info;
	private ImageView iv_login;
	private ImageView iv_renew;
	private ImageView iv_dredge;
	private ImageView iv_vip;
	private LinearLayout ll_user;
	private User user; // 用户
	
	/**
	 * Resource id of the inflated layout, set once in initData; onClick reads it to pick the
	 * pay_from code and the event key.
	 */
	private int layout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContent, which needs the layout id that initData reads.
		initData();
		setContent(layout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read again because the static user may have changed while another screen was on top;
		// null means no one is logged in.
		user = BaseApplication.user;
		refreshUserView();
	}
	
	private void initData(){
		user = BaseApplication.user;
		// With no extra, activity_vipactivity1 is used, so initActivity1 fills the page.
		layout = getIntent().getIntExtra("layout", R.layout.activity_vipactivity1);
	}
	
	private void setContent(int layout) {
		setContentView(layout);
		// Binding must follow setContentView, because findViewById finds nothing before it. Every
		// layout passed in needs the header ids, since refreshUserView calls the views without
		// null checks.
		initUserView();
		refreshUserView();
		// Only activity_power1 and activity_vipactivity1 add content here; activity_vipactivity2
		// to 4 call empty methods, and any other layout falls to default.
		switch (layout) {
		case R.layout.activity_power1:
			TextView tv_content = (TextView) findViewById(R.id.tv_content);
			// The font tag inside Html.fromHtml shows the BOOKSCOUNTLIMiT count in red within the
			// sentence.
			tv_content.setText(Html.fromHtml("普通用户书架限存<font color=\"#FF0000\">" + BaseApplication.BOOKSCOUNTLIMiT + "本</font>图书，会员特享vip书架无限藏书特权，好书收藏不限量，随心下载，经典图书想看就看！"));
			break;
		case R.layout.activity_vipactivity1:
			initActivity1();
			break;
		case R.layout.activity_vipactivity2:
			initActivity2();
			break;
		case R.layout.activity_vipactivity3:
			initActivity3();
			break;
		case R.layout.activity_vipactivity4:
			initActivity4();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 会员私家
	 */
	private void initActivity1() {
		((ImageView) findViewById(R.id.v_releaseing1).findViewById(R.id.iv_book_cover)).setImageResource(R.drawable.vip_private_1243);
		((ImageView) findViewById(R.id.v_releaseing2).findViewById(R.id.iv_book_cover)).setImageResource(R.drawable.vip_private_1242);
		((ImageView) findViewById(R.id.v_releaseing3).findViewById(R.id.iv_book_cover)).setImageResource(R.drawable.vip_private_1089);
		((ImageView) findViewById(R.id.v_releaseing4).findViewById(R.id.iv_book_cover)).setImageResource(R.drawable.vip_private_1088);
		// Each of the four tiles opens the book id that matches its cover drawable, for example
		// v_releaseing1 opens "1243".
		findViewById(R.id.v_releaseing1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrivateClick("1243");
			}
		});
		findViewById(R.id.v_releaseing2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrivateClick("1242");
			}
		});
		findViewById(R.id.v_releaseing3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrivateClick("1089");
			}
		});
		findViewById(R.id.v_releaseing4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrivateClick("1088");
			}
		});
	}
	
	/**
	 * Opens ActivityBookDetail2 with the id as the "bookid" extra; overridePendingTransition(0, 0)
	 * after startActivity turns off the switch animation.
	 */
	protected void onPrivateClick(String string) {
		Intent intent = new Intent(this, ActivityBookDetail2.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("bookid", string);
		intent.putExtras(mBundle);
		startActivity(intent);
		this.overridePendingTransition(0, 0);
	}

	private void initActivity2() {
		
	}
	
	private void initActivity3() {
		
	}
	
	private void initActivity4() {
		
	}

	/**
	 * 会员特权点击
	 * @param view
	 */
	public void onActivityClick(View view)
	{
		// Every view bound to this handler shows the same coming-soon toast.
		ToastShow.ShowLongMessage("近期上线，敬请期待", this);
	}
	
	/**
	 * 初始化用户UI
	 */
	private void initUserView() {
		ll_user = (LinearLayout)findViewById (R.id.ll_user);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_info = (TextView) findViewById(R.id.tv_info);
		iv_login = (ImageView) findViewById(R.id.iv_login);
		iv_renew = (ImageView) findViewById(R.id.iv_renew);
		iv_dredge = (ImageView) findViewById(R.id.iv_dredge);
		iv_vip = (ImageView) findViewById(R.id.iv_vip);
	}
	
	/**
	 * 刷新用户UI
	 */
	private void refreshUserView(){
		// Shows one of three action buttons: no user shows login; a VIP on the migu channel shows
		// none; a VIP on any other channel shows renew; a non-VIP shows open. INVISIBLE keeps each
		// button's space.
		if(user == null){
			iv_dredge.setVisibility(View.INVISIBLE);
			iv_renew.setVisibility(View.INVISIBLE);
			iv_login.setVisibility(View.VISIBLE);
		}else{
			if(user.getIsVip() == 1){
				if("migu".equals(BaseApplication.UMENG_CHANNEL)) {
					iv_dredge.setVisibility(View.INVISIBLE);
					iv_renew.setVisibility(View.INVISIBLE);
					iv_login.setVisibility(View.INVISIBLE);
				}else {
					iv_dredge.setVisibility(View.INVISIBLE);
					iv_renew.setVisibility(View.VISIBLE);
					iv_login.setVisibility(View.INVISIBLE);
				}
			}else{
				iv_dredge.setVisibility(View.VISIBLE);
				iv_renew.setVisibility(View.INVISIBLE);
				iv_login.setVisibility(View.INVISIBLE);
			}
		}
		
		if(user == null){
			// The values 8 and 0 are View.GONE and View.VISIBLE. A missing user hides the whole
			// user row.
			ll_user.setVisibility(8);
			tv_info.setText("您还未登录,请先登录");
		}else{
			if(user.getIsVip() == 1){
				if("migu".equals(BaseApplication.UMENG_CHANNEL)) {
					// The migu VIP branch sets the ID and badge but leaves tv_info as it is.
					ll_user.setVisibility(0);
					tv_user.setText("用户ID:" + user.getId());
					iv_vip.setImageResource(R.drawable.user_vip);
				}else {
					ll_user.setVisibility(0);
					tv_user.setText("用户ID:" + user.getId());
					// vipCloseDate is read as "yyyy-MM-dd HH:mm:ss" and shown as year, month and
					// day only. If parsing fails, tv_info keeps its previous text, but the VIP
					// badge is still set below.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date date = format.parse(user.getVipCloseDate());
						SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
						String closeTime = format1.format(date);
						tv_info.setText("您的会员将于" + closeTime + "到期");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					iv_vip.setImageResource(R.drawable.user_vip); 
				}
			}else{
				ll_user.setVisibility(0);
				tv_user.setText("用户id:" + user.getId());
				SpannableString ss = new SpannableString("您还不是会员，开通VIP会员可全场畅读");
				tv_info.setText(ss);
				tv_info.setMovementMethod(LinkMovementMethod.getInstance());
				iv_vip.setImageResource(R.drawable.user_un_vip); 
			}
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 返回
			finish();
			break;
		case R.id.iv_login:	//登录
			startActivity(new Intent(this, ActivityLoginNew.class));
			break;
		case R.id.iv_dredge: // 开通
		{
			UmengUtil.onEvent(this, EventKeyStorage.EVENT_OPENVIP_POWER3);
			Intent intent = null;
				// The migu channel sends the user to ActivityVipLevel; every other channel goes to
				// ActivityVipCharge.
				if("migu".equals(BaseApplication.UMENG_CHANNEL)) {
					intent = new Intent(this,ActivityVipLevel.class);
				}else {
					intent = new Intent(this, ActivityVipCharge.class);
					
				}	
				
			// chargeType 0 marks opening a membership; the renew branch sends 1.
			intent.putExtra("chargeType", 0);
			
			// pay_from is 10 for activity_power1, 6 for activity_power2, and 12 for any other
			// layout, including every activity_vipactivity layout. Each case also logs its
			// matching event key.
			if(layout == R.layout.activity_power1 ){
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_OPENVIP_POWER1);
				intent.putExtra("pay_from", 10);
			}else if(layout == R.layout.activity_power2 ){
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_OPENVIP_POWER2);
				intent.putExtra("pay_from", 6);
			}else{
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_OPENVIP_POWER3);
				intent.putExtra("pay_from", 12);
			}
			startActivity(intent);
			this.overridePendingTransition(0, 0);
		}
			break;
		case R.id.iv_renew: // 续费
		{
			Intent intent = null;
				if("migu".equals(BaseApplication.UMENG_CHANNEL)) {
					intent = new Intent(this,ActivityVipLevel.class);
				}else {
					intent = new Intent(this,ActivityVipCharge.class);
				}
				
			// Mirrors the open branch, but with chargeType 1 and no event logged before the layout
			// check.
			intent.putExtra("chargeType", 1);
			if(layout == R.layout.activity_power1 ){
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_OPENVIP_POWER1);
				intent.putExtra("pay_from", 10);
			}else if(layout == R.layout.activity_power2 ){
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_OPENVIP_POWER2);
				intent.putExtra("pay_from", 6);
			}else{
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_OPENVIP_POWER3);
				intent.putExtra("pay_from", 12);
			}
			
			startActivity(intent);
			this.overridePendingTransition(0, 0);
		}
			break;
		}
	}
	
}
