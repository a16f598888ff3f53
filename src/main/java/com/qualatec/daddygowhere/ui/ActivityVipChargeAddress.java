/*
 * Collects a gift recipient's details, one row for each entry in issueModes of the GiftBag passed
 * as the "gift" extra. Each row starts with the value AddressStore holds for its key. Rows bind
 * through ViewHolder. Each row's text watcher writes into the shared maps, then checks every mode
 * again, and enables bt_confim only when all values are non-empty and phone or email rows pass
 * their checks. onConfim returns the map as the "address" result with RESULT_OK. It then builds a
 * RequestVipUpdateReceiptInfo from the map and the gift id; the callback opens the finish screen
 * when res_code is 0 and shows a retry toast on error.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestVipUpdateReceiptInfo;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.ui.adapter.NoneEmojiInputFilter;
import com.qualatec.daddygowhere.ui.view.FillFitListView;
import com.qualatec.daddygowhere.util.PatternUtil;
import com.qualatec.daddygowhere.vo.AddressStore;
import com.qualatec.daddygowhere.vo.GiftBag;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.HashMap;

public class ActivityVipChargeAddress extends BaseActivity {
	private FillFitListView fflv_address;
	/** 收礼人资料,如电话,地址,邮箱 */
	private AddressStore addressStore;
	private GiftBag gift;
	private Button bt_confim;
	/**
	 * Maps each mode key to its row's current text, and all rows share it. refresh fills it and
	 * every edit updates it; two modes with the same key would share one entry.
	 */
	private HashMap<String, String> maps = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcharge_address);
		// Must precede initView, because setting the adapter makes getCount read gift.
		initData();
		initView();
		
	}
	
	private void initView() {
		bt_confim = (Button) findViewById(R.id.bt_confim);
		fflv_address = (FillFitListView) findViewById(R.id.fflv_address);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The adapter is a field initialised when the activity object is built, so it already
		// exists here.
		fflv_address.setAdapter(adapter);
	}	
	
	private void initData(){
		addressStore = AddressStore.getInstance(this);
		gift = (GiftBag) getIntent().getSerializableExtra("gift");
	}
	
	
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// gift and its issueModes must be non-null, or the list throws when it asks for the
			// count.
			return gift.issueModes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the mode; the rows read gift.issueModes
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled row reuses its holder from the tag, and refresh then rebinds it to the
			// new position.
			if(convertView == null){
				convertView = View.inflate(ActivityVipChargeAddress.this, R.layout.address_item, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}	
			vh.refresh(position);
			return convertView;
		}
	};

	public void onConfim(View view) {
		Intent data = new Intent();
		// The result carries the map, which is Serializable as a HashMap.
		data.putExtra("address", maps);
		setResult(RESULT_OK, data);
		finish();
		
		//礼品直接兑换
		RequestVipUpdateReceiptInfo request = new RequestVipUpdateReceiptInfo();
		// The map's entries are copied into the request's own address map.
		request.address.putAll(maps);
		request.recordId= gift.id;
		new BaseAsyncTask(new BaseAsyncTask.CallBack2() {
			@Override
			public void onResult(BaseResponseMessage response) throws Exception {
				//兑换成功,进入兑换成功页面
				if(response.res_code == 0){
					startActivity(new Intent(ActivityVipChargeAddress.this, ActivityVipChargeAddressFinish.class));
					finish();
				}
			}
			@Override
			public void onError(Exception e) {
				ToastShow.ShowLongMessage("数据提交失败，请重试", ActivityVipChargeAddress.this);
			}
		});
	}
	
	
	
	private class ViewHolder {

		private TextView tv_name, tv_value;
		//item数据
		private GiftBag.Mode mode;
		//地址的keyvalue
		private String key;
		private int position;
		
		private String value = "";
		private int modeType = 0;

		public ViewHolder(View convertView) {
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			
			// Text starts out forced to capitals; refresh replaces this listener only for phone
			// rows.
			tv_value.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.CHARACTERS, false));

			tv_value.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				// refresh sets mode and key before calling setText, so the watcher that setText
				// fires files the text under the new row's key.
				@Override
				public void afterTextChanged(Editable s) {
					// The raw text goes into maps even when it fails validation, but only text
					// that passes reaches addressStore.saveAddress below.
					value = (s.toString());
					maps.put(key, value);
					switch (mode.modeType) {
					//手机号
					case 2:
						// A phone row that fails isMobile, or an email row that fails isEmail,
						// disables the button and returns before anything is saved.
						if(!PatternUtil.isMobile(s.toString())){
							bt_confim.setEnabled(false);
							return;
						}
						break;
					case 3:
					if(!TkStringUtil.isEmail(s.toString())){
						bt_confim.setEnabled(false);
						return;
						}
						break;
					}
					addressStore.saveAddress(key, value);
					
					//判断地址是否完备,与都非空
					for (GiftBag.Mode mode : gift.issueModes) {
						String value = maps.get(mode.key);
						if(TextUtils.isEmpty(value) || (mode.modeType == 2 && !PatternUtil.isMobile(value))
								|| (mode.modeType == 3 && !TkStringUtil.isEmail(value))){
							bt_confim.setEnabled(false);
							return;
						}
					}
					
					bt_confim.setEnabled(true);
				}
			});
			
			
		}
		
		public void refresh(int position){
			this.position = position;
			mode = gift.issueModes.get(position);
			tv_name.setText( "" + mode.value);
			key = mode.key;
			//设置值
			value = addressStore.getAddress(mode.key);
			maps.put(key, value);
			tv_value.setText(value);
			GiftBag.Mode mode = gift.issueModes.get(position);
			// Sets a default 30-character limit; modeType values 1 to 5 replace it in the switch.
			// Any other type keeps 30 and whatever input type the view already had.
			tv_value.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(30) });
			
			// Limits per mode: 1 is text up to 50 with no emoji, 2 is phone digits up to 11, 3 is
			// an email address up to 30, 4 is text up to 30 with no emoji, and 5 is email-style
			// text up to 30.
			switch (mode.modeType) {
			case 1:
				tv_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50), new NoneEmojiInputFilter()});
				tv_value.setInputType(InputType.TYPE_CLASS_TEXT);
				
				break;
			case 2:	//手机号
				tv_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
				tv_value.setInputType(InputType.TYPE_CLASS_PHONE);
				// The default DigitsKeyListener lets only the digits 0 to 9 through.
				tv_value.setKeyListener(new DigitsKeyListener() {
				});
				break;
			case 3:
				tv_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30)});
				tv_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case 4:
				tv_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30), new NoneEmojiInputFilter()});
				tv_value.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case 5:
				tv_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30), new NoneEmojiInputFilter()});
				tv_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
				break;
			}
		}
	}
	
}
