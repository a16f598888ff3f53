/*
 * Collects the delivery details a VIP gift bag needs and sends them to the server. The gift from
 * the intent lists issue modes, each with a key and a label. The address map holds one value per
 * mode key: it is prefilled from AddressStore, then updated by typing into tv_info when there is
 * exactly one mode, or by a separate address screen when there are several. The confirm button
 * checks that every mode has a value, then sends the map with the gift's id in a background
 * request and shows a progress dialog until the callback; on success it opens the finish screen
 * and closes this one.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseAsyncTask.CallBack2;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestVipUpdateReceiptInfo;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.ui.adapter.NoneEmojiInputFilter;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.PatternUtil;
import com.qualatec.daddygowhere.vo.AddressStore;
import com.qualatec.daddygowhere.vo.GiftBag;
import com.qualatec.daddygowhere.vo.GiftBag.Mode;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.HashMap;

public class ActivityVipChargeGiftGet extends BaseActivity {
	private GiftBag gift;
	private AlertDialog dialog;
	private final String digets = "0123456789";
	/**
	 * Characters the mode 3 key listener accepts: digits, Latin letters, '@' and '.'.
	 */
	private final String email = "0123456789@qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM.";
	private TextView tv_info, tv_info_t, tv_gift_name;
	private Button bt_confim;
	private AddressStore addressStore;
	private User user;
	/**
	 * Request code that ties onActivityResult back to the address screen started by
	 * editOnClickListener.
	 */
	private int Request_Address = 100;
	/**
	 * Maps each mode key to its entered value; the confirm check reads it and it becomes the
	 * request body, so it must hold an entry for every mode of the gift.
	 */
	private HashMap<String, String> address = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcharge_giftget);
		// initData must run first, because initView reads gift and addressStore.
		initData();
		initView();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		gift = (GiftBag) getIntent().getSerializableExtra("gift");
		addressStore = AddressStore.getInstance(this);
		user = BaseApplication.user;
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		bt_confim = (Button) findViewById(R.id.bt_confim);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info_t = (TextView) findViewById(R.id.tv_info_t);
		tv_gift_name = (TextView) findViewById(R.id.tv_gift_name);
		tv_info.setOnClickListener(editOnClickListener);
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bt_confim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gift != null) {
					// An empty string and a missing key both fail TextUtils.isEmpty, so a
					// prefilled "" blocks submission just like an absent entry; the first unfilled
					// mode's label is shown and nothing is sent.
					for (Mode mode : gift.issueModes) {
						String adr = address.get(mode.key);
						if(TextUtils.isEmpty(adr)){
							ToastShow.ShowLongMessage(mode.value + "未填写，请填写后重试", ActivityVipChargeGiftGet.this);
							return;
						}
					}
					showDialog();
					RequestVipUpdateReceiptInfo request = new RequestVipUpdateReceiptInfo();
					// putAll copies the current entries, so later edits to the map do not change
					// this request.
					request.address.putAll(address);
					request.recordId = gift.id;
					BaseAsyncTask updateReceiptInfoTast = new BaseAsyncTask(
							new CallBack2() {
								@Override
								public void onResult(
										BaseResponseMessage response)
										throws Exception {
									// Both callbacks dismiss the dialog first, so it closes on
									// either outcome; only res_code 0 counts as success.
									dismissDialog();
									if (response.res_code == 0) {
										startActivity(new Intent(
												ActivityVipChargeGiftGet.this,
												ActivityVipChargeAddressFinish.class));
										finish();
									} else {
										ToastShow.ShowLongMessage("数据提交失败，请重试",
												ActivityVipChargeGiftGet.this);
									}
								}

								@Override
								public void onError(Exception e) {
									dismissDialog();
									ToastShow.ShowLongMessage("数据提交失败，请重试",
											ActivityVipChargeGiftGet.this);
								}
							});
					updateReceiptInfoTast.execute(request);
				} else {
					ToastShow.ShowLongMessage("礼包信息获取失败，请稍后在会员中心领取",
							ActivityVipChargeGiftGet.this);
				}
			}
		});

		tv_gift_name.setText(gift.gift_bag_name);
		String info = "";
		for (Mode mode : gift.issueModes) {
			String value = addressStore.getAddress(mode.key);
			// Every mode gets an entry, "" when nothing is stored, so the map's keys match the
			// gift; info joins the stored values with two spaces, e.g. values A and B give "A  B
			// ".
			address.put(mode.key, (TextUtils.isEmpty(value) ? "" : value));
			info = info + (TextUtils.isEmpty(value) ? "" : value + "  ");
		}
		if (gift.issueModes.size() == 1) {
			tv_info.setHint("点击输入" + gift.issueModes.get(0).value);
			tv_info_t.setText(gift.issueModes.get(0).value + "：");
			tv_info.setFocusableInTouchMode(true);
			tv_info.setFocusable(true);
			// Removes the listener attached above, so with one mode tv_info is edited in place and
			// the address screen is never opened.
			tv_info.setOnClickListener(null);
			Mode mode = gift.issueModes.get(0);
			// Default 30-character limit, kept only for mode types other than 1 to 5; each of
			// those cases replaces it below.
			tv_info.setFilters(new InputFilter[] { new LengthFilter(30) });
			switch (mode.modeType) {
			case 1:
				tv_info.setFilters(new InputFilter[] { new LengthFilter(50),new NoneEmojiInputFilter() });
				tv_info.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case 2://手机
				tv_info.setFilters(new InputFilter[] { new LengthFilter(11) });
				tv_info.setInputType(InputType.TYPE_CLASS_PHONE);
				// Restricts keys to digits; together with the 11-character limit this fits a
				// mobile number.
				tv_info.setKeyListener(new DigitsKeyListener());
				break;
			case 3://邮箱
				tv_info.setFilters(new InputFilter[] { new LengthFilter(30) });
				tv_info.setKeyListener(DigitsKeyListener.getInstance(email));
				tv_info.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case 4:
				tv_info.setFilters(new InputFilter[] { new LengthFilter(30),new NoneEmojiInputFilter() });
				tv_info.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case 5:
				tv_info.setFilters(new InputFilter[] { new LengthFilter(30),new NoneEmojiInputFilter() });
				tv_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
				break;
			}
		} else {
			tv_info.setHint("点击填写兑换信息");
			tv_info_t.setText("兑换信息：");
			tv_info.setFocusableInTouchMode(false);
			tv_info.setFocusable(false);
			tv_info.setOnClickListener(editOnClickListener);
		}
		// Set before the watcher is added, so the prefilled text does not run validation and the
		// button keeps the state it already had.
		tv_info.setText(info);
		tv_info.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.e(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.e(s.toString());

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Several modes come whole from the address screen: the joined text shown is none of them.
				if (gift.issueModes.size() != 1) {
					return;
				}
				if (gift.issueModes.size() == 1) {
					Mode mode = gift.issueModes.get(0);
					switch (mode.modeType) {
					case 2://手机
						// A failed check disables the button but leaves the last valid number in
						// the map; the disabled button keeps that stale value from being sent.
						if (PatternUtil.isMobile(s.toString())) {
							address.put(gift.issueModes.get(0).key,
									s.toString());
							bt_confim.setEnabled(true);
						} else {
							bt_confim.setEnabled(false);
						}
						return;
					case 3://邮箱
						if (TkStringUtil.isEmail(s.toString())) {
							address.put(gift.issueModes.get(0).key,
									s.toString());
							bt_confim.setEnabled(true);
						} else {
							bt_confim.setEnabled(false);
						}
						return;
					}
				}
				// Any non-blank text is stored under the one mode's key.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					// Stores the untrimmed text; trimming is only used to reject input that is all
					// whitespace.
					address.put(gift.issueModes.get(0).key, s.toString());
					bt_confim.setEnabled(true);
				} else {
					bt_confim.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 隐藏Dialog
	 */
	private void dismissDialog() {
		// Clearing the reference means a second call does nothing, which matters because
		// showDialog and both callbacks call this.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 显示Dialog
	 */
	private void showDialog() {
		// Dismisses any earlier dialog first, so only one dialog is tracked at a time.
		dismissDialog();
		dialog = RollProgressDialog.showNetDialog(this, false);
	}

	private View.OnClickListener editOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivityVipChargeGiftGet.this,
					ActivityVipChargeAddress.class);
			// The address screen receives the gift so it can ask for each mode; it is reachable
			// only with several modes, since the single-mode branch removes this listener.
			intent.putExtra("gift", gift);
			startActivityForResult(intent, Request_Address);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Request_Address) {
				// Replaces the whole map with the returned one, so prefilled values survive only
				// if the address screen sends them back; a null result leaves an empty map, which
				// the confirm check then rejects.
				address = (HashMap<String, String>) data
						.getSerializableExtra("address");
				if(address == null){
					address = new HashMap<String, String>();
				}else{
					StringBuffer sb= new StringBuffer();
					for (Mode mode : gift.issueModes) {
						sb.append(address.get(mode.key)+"  ");
					}
					// This setText reaches the watcher, which returns at once because this path
					// only occurs with several modes.
					tv_info.setText(sb.toString());
				}
			}
		}
	}

}
