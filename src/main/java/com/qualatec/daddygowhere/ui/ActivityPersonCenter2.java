/*
 * Shows the user's personal center: a user ID line with a VIP badge, and buttons that open the VIP
 * center, wallet, messages, user info, sign-in and exchange screens. onCreate runs initData, which
 * picks a product code from the global user's VIP level, and then initView, which wires the
 * buttons. onResume refreshes the ID and the badge each time the screen comes to the front.
 * Results return through onActivityResult: a logout result clears the global user and token, and a
 * phone-number result builds an encrypted parameter string, appends it to a web address and opens
 * that address with a view intent.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.pay.migu.AesUtil;
import com.qualatec.daddygowhere.ui.dialog.DialogRemindSignIn;
import com.qualatec.daddygowhere.ui.vip.VipLevel;
import com.qualatec.daddygowhere.util.DeviceTool;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.net.URLEncoder;

public class ActivityPersonCenter2 extends BaseActivity {
	ImageView iv_exchange, iv_wallet,iv_vipcenter, iv_notification, iv_userinfo,iv_miguqq,iv_migudownload;
	TextView tv_userid;
	private final int REQUEST_LOGOUT = 1;
	/**
	 * Request code 21 for the phone-number result handled in onActivityResult.
	 */
	public static final int requestCode=21;
	private AlertDialog dialog;
	private Context context;
	private  String key="com.qualatec.dadgowhere";
	private  String sourceKey="YOUR_AES_KEY";
	private String appid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		context=this;
		initData();
		initView();
	}
	/**
	 * appid stays unset when there is no global user or when the level matches none of the four
	 * VIP levels, and the SVIP level maps to an empty code.
	 */
	private void initData(){
		if (BaseApplication.user !=null){
			final int vipLevel = BaseApplication.user.getVipLevel();
			if (vipLevel == VipLevel.VIP.getLevel()) {
				//普通vip
				appid="YOUR_VIP_PRODUCT_CODE";
			}else if (vipLevel == VipLevel.AVIP.getLevel()){
				appid="YOUR_AVIP_PRODUCT_CODE";
			}else if (vipLevel == VipLevel.FVIP.getLevel()) {
				//真爱vip
				appid="YOUR_FVIP_PRODUCT_CODE";
			}else if (vipLevel == VipLevel.SVIP.getLevel()){
				//至尊vip
				appid="";
			}
		}
	}

	private void initView() {
		iv_wallet = (ImageView) findViewById(R.id.iv_wallet);
		iv_notification = (ImageView) findViewById(R.id.iv_notification);
		iv_userinfo = (ImageView) findViewById(R.id.iv_userinfo);
		iv_exchange = (ImageView) findViewById(R.id.iv_exchange);
		tv_userid = (TextView) findViewById(R.id.tv_userid);
		iv_vipcenter = (ImageView) findViewById(R.id.iv_vipcenter);
		iv_miguqq= (ImageView) findViewById(R.id.iv_migu);
		iv_migudownload= (ImageView) findViewById(R.id.iv_migudownload);
		//在米谷渠道里不显示米谷下载和米谷QQ按钮
		if ("migu".equals(BaseApplication.UMENG_CHANNEL)){
			iv_miguqq.setVisibility(View.INVISIBLE);
			iv_migudownload.setVisibility(View.INVISIBLE);
		}else{
			iv_miguqq.setVisibility(View.GONE);
			iv_migudownload.setVisibility(View.GONE);
		}
		// 设置用户ID
		if (BaseApplication.user != null) {
			tv_userid.setVisibility(View.VISIBLE);
			tv_userid.setText("用户ID：" + BaseApplication.user.getId());
		} else {
			tv_userid.setVisibility(View.GONE);
		}

		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_vipcenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ActivityVipCenter.class);
				startActivity(intent);
			}

		});
		// 钱包
		iv_wallet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengUtil.onEvent(context, EventKeyStorage.EVENT_QIANBAO);
				startActivity(new Intent(context, ActivityWallet.class));
			}
		});

		// 通知
		iv_notification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_MESSAGE);
				startActivity(new Intent(context, ActivityMessages.class));
			}
		});

		// 用户信息
		iv_userinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BaseApplication.user != null && TextUtils.isEmpty(BaseApplication.user.getBirthday())) {
					startActivity(new Intent(context, ActivityUserInfo.class));
				} else {
					startActivity(new Intent(context, ActivityUserInfo.class));
				}
			}
		});

		// 签到
		findViewById(R.id.iv_signin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-in is handed to DialogRemindSignIn, which is given this activity.
				DialogRemindSignIn.requestSignItems(ActivityPersonCenter2.this);
			}
		});

		// 兑换
		iv_exchange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ActivityExchange.class));
			}
		});
		iv_miguqq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		iv_migudownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a logout result, the static user is cleared, so onResume hides the ID line; the
		// token and the stored login_user value are both set to empty strings.
		if (REQUEST_LOGOUT == requestCode && RESULT_OK == resultCode) { // 退出登录
			BaseApplication.user = null; // 用户
			BaseApplication.sstoken = ""; // ss-token
			BaseApplication.put("login_user", "");
		}
		// this.requestCode reads the static constant 21, because the parameter named requestCode
		// shadows the field, so this compares the incoming code with the constant.
		if (requestCode == this.requestCode  && RESULT_OK == resultCode){
			try {
				// data must be non-null here; without it this line throws, and the catch below
				// turns the exception into a toast.
				String phonenum=data.getStringExtra("phonenum");
				// Builds pipe-separated key=value pairs, for example mobile=<phone>|imei=<device
				// id>|is_auth_controller=true|is_union=true|watch_num=20|cpId=...|productCode=<appid
				// from initData>. Concatenation turns the booleans and the number into text.
				String source =   "mobile="+phonenum
						+"|imei="+DeviceTool.getIMEI(context)
						+"|is_auth_controller="+true
						+"|is_union="+true
						+"|watch_num="+20
						+"|cpId="+"YOUR_CP_ID"
						+"|productCode="+appid;
				String sourceData = AesUtil.aesEncrypt(source,sourceKey);
				// The encrypted text is percent-encoded twice, so reserved characters are escaped
				// again: a '+' becomes %2B after the first pass and %252B after the second.
				sourceData  = URLEncoder.encode(sourceData,"UTF-8");
				sourceData  = URLEncoder.encode(sourceData,"UTF-8");
				String content="https://m.migudm.cn/menberClient/?content="+sourceData;
				jumpToMiguQQ(content);
			} catch (Exception e) {
				// Any failure in this block is shown as the exception's text in a short toast,
				// including a missing extra, an encryption or encoding error, or no app able to
				// open the address.
				ToastShow.ShowShortMessage(e.toString(), context);
			}
		}
	}
	/**
	 * The parameter is the full address, not the key field. ACTION_VIEW lets the system choose an
	 * app that can open it, and startActivity throws if no app can.
	 */
	private void jumpToMiguQQ(String key){
		Uri uri = Uri.parse(key);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 设置用户ID
		if (BaseApplication.user != null) {
			tv_userid.setVisibility(View.VISIBLE);
			tv_userid.setText("用户ID：" + BaseApplication.user.getId());
			if (BaseApplication.user.getIsVip() == 1){
				// setCompoundDrawables draws using the drawable's current bounds, so the bounds
				// are set to its intrinsic size first; without this the badge would have no size.
				Drawable drawable = getResources().getDrawable(R.drawable.user_vip);
				drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				tv_userid.setCompoundDrawables(drawable,null,null,null);
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.user_un_vip);
				drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				tv_userid.setCompoundDrawables(drawable,null,null,null);
			}
		} else {
			tv_userid.setVisibility(View.GONE);
		}
	}

}
