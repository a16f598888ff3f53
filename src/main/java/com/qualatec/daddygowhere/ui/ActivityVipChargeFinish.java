/*
 * Confirms a finished VIP charge and collects the delivery details for the gift bag that comes
 * with it. On creation it reads the VIPAccount extra and the global user, shows the VIP open and
 * close dates, then fetches the gift bag records for the account's giftBagId. The first returned
 * gift bag decides the form: with one issue mode the info field becomes an inline, validated text
 * input, and with several, tapping it opens ActivityVipChargeAddress, whose result replaces the
 * address map. The address map is keyed by issue mode key, is prefilled from AddressStore, and is
 * sent with the gift id when confirm is pressed.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestUserGiftBagRecord;
import com.qualatec.daddygowhere.net.RequestVipUpdateReceiptInfo;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.ui.adapter.NoneEmojiInputFilter;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.PatternUtil;
import com.qualatec.daddygowhere.vo.AddressStore;
import com.qualatec.daddygowhere.vo.GiftBag;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.daddygowhere.vo.VIPAccount;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActivityVipChargeFinish extends BaseActivity {
    private Button bt_confim;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the result of the details page.
     */
    private int Request_Address = 100;
    /**
     * Progress dialog currently on screen, or null; showDialog and dismissDialog keep at most one
     * referenced at a time.
     */
    private AlertDialog dialog;
    private User user;
    private VIPAccount vipAccount;
    private AddressStore addressStore;
    private TextView tv_vip_start_date;  //开始时间
    private TextView tv_vip_end_date;    //关闭时间
    private TextView tv_info_t;
    private TextView tv_info;
    private TextView tv_gift_name;
    /**
     * First gift bag returned by getWelfare; it stays null until that request succeeds with a
     * non-empty list, and the confirm handler refuses to submit while it is null.
     */
    private GiftBag gift;
    /**
     * Detail values keyed by issue mode key: prefilled from AddressStore, updated by the text
     * watcher or replaced by the details page result, and copied into the submit request.
     */
    private HashMap<String , String> address = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcharge_finish);
        // initData must run first, because initView reads user for the dates and ends with
        // getWelfare, which reads vipAccount.
        initData();
        initView();
    }

    private void initData() {
        // Extra expected from the launching screen; getWelfare reads its giftBagId to look up the
        // gift.
        vipAccount = (VIPAccount) getIntent().getSerializableExtra("vipAccount");
        addressStore = AddressStore.getInstance(this);
        user = BaseApplication.user;

    }
    private void initView() {
        tv_vip_end_date    = (TextView) findViewById(R.id.tv_vip_end_date);
        tv_vip_start_date  = (TextView) findViewById(R.id.tv_vip_start_date);
        bt_confim          = (Button) findViewById(R.id.bt_confim);
        tv_info            = (TextView) findViewById(R.id.tv_info);
        tv_info_t          = (TextView) findViewById(R.id.tv_info_t);
        tv_gift_name       = (TextView) findViewById(R.id.tv_gift_name);
        // Until the gift is loaded, tapping the info field opens the details page; getWelfare
        // later keeps or removes this listener depending on the number of issue modes.
        tv_info.setOnClickListener(editOnClickListener);
        //关闭时间
        String kstartTime = user.getVipCloseDate() + "";
        //开始时间
        String kendTime = user.getVipOpenDate() + "";
        // Server dates are parsed with the full date-time pattern and then reformatted to year,
        // month and day; if either fails to parse, neither view is set and the layout text stays.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date closeTime = sdf.parse(user.getVipCloseDate());
            Date openTime = sdf.parse(user.getVipOpenDate());
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
            kstartTime = sdf.format(closeTime);
            kendTime = sdf.format(openTime);

            // Despite the names, kendTime holds the open date and goes to the start view, while
            // kstartTime holds the close date and goes to the end view.
            tv_vip_start_date.setText(kendTime);
            tv_vip_end_date.setText(kstartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bt_confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The gift is null while loading has not finished or when it returned an empty
                // list.
                if(null == gift){
                    ToastShow.ShowLongMessage("礼包信息获取失败，请稍后在会员中心领取", ActivityVipChargeFinish.this);
                    return;
                }
                // Every issue mode of the gift needs a non-empty value; the first missing one is
                // named in the toast and nothing is sent.
                for(GiftBag.Mode mode : gift.issueModes){
                    String value = address.get(mode.key);
                    if(TextUtils.isEmpty(value)){
                        ToastShow.ShowLongMessage(mode.value+"未填写，请填写后重试", ActivityVipChargeFinish.this);
                        return;
                    }
                }
                showDialog();
                RequestVipUpdateReceiptInfo requestVipUpdateReceiptInfo = new RequestVipUpdateReceiptInfo();
                // putAll copies the current entries into the request's own map, so later edits to
                // address do not change what this request sends.
                requestVipUpdateReceiptInfo.address.putAll(address);
                requestVipUpdateReceiptInfo.recordId = gift.id;
                BaseAsyncTask de = new BaseAsyncTask(new BaseAsyncTask.CallBack2() {
                    @Override
                    public void onResult(BaseResponseMessage response) throws Exception {
                        dismissDialog();
                        // A res_code of 0 counts as success: the user moves on to
                        // ActivityVipChargeAddressFinish and this screen closes; any other code or
                        // an error keeps the screen open so the user can retry.
                        if(response.res_code == 0){
                            startActivity(new Intent(ActivityVipChargeFinish.this ,ActivityVipChargeAddressFinish.class));
                            finish();
                        }else{
                            ToastShow.ShowLongMessage("数据提交失败，请重试" , ActivityVipChargeFinish.this);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissDialog();
                        ToastShow.ShowLongMessage("数据提交失败，请重试" , ActivityVipChargeFinish.this);
                    }
                });
                de.execute(requestVipUpdateReceiptInfo);
			}
		});
        getWelfare();
    }
    private void dismissDialog() {
        // Setting the field to null after dismissing makes repeated calls from the callbacks and
        // showDialog do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    private void showDialog() {
        // Closing any previous dialog first keeps a single dialog referenced, so a later
        // dismissDialog closes the one actually on screen.
        dismissDialog();
        dialog = RollProgressDialog.showNetDialog(this,false);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for Request_Address is handled; cancelling the details page leaves
        // address and the field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == Request_Address){
                // The returned map replaces address wholesale rather than merging, and a missing
                // extra resets it to empty, so the confirm check then fails until details are
                // entered again.
                address = (HashMap<String , String>) data.getSerializableExtra("address");
                if(null == address){
                    address = new HashMap<>();
                }else{
                    // The field shows the values in issue mode order, each followed by two spaces;
                    // for two modes with values X and Y it reads "X  Y  ".
                    StringBuffer sb = new StringBuffer();
                    for(GiftBag.Mode m : gift.issueModes){
                        sb.append(address.get(m.key)+"  ");
                    }
                    tv_info.setText(sb.toString());
                }
            }
        }
    }
    /*****
     * 打开兑换信息填写页面
     */
    private View.OnClickListener editOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The gift is passed so the details page can build its fields from it; the result
            // comes back through onActivityResult with Request_Address.
            Intent intent = new Intent(ActivityVipChargeFinish.this , ActivityVipChargeAddress.class);
            intent.putExtra("gift" , gift);
            startActivityForResult(intent, Request_Address);
        }
    };

    /**
     * 获取礼包信息
     */
    private void getWelfare() {
        showDialog();
        // Looks up the gift bag records for the gift bag bought with this VIP account.
        RequestUserGiftBagRecord record = new RequestUserGiftBagRecord();
        record.giftBagId = vipAccount.giftBagId;
        BaseAsyncTask de = new BaseAsyncTask(new BaseAsyncTask.CallBack2() {
            @Override
            public void onResult(BaseResponseMessage response) throws Exception {
                // The confirm button is shown as soon as any response arrives, even when the list
                // is empty or the code is non-zero.
                bt_confim.setVisibility(View.VISIBLE);
                dismissDialog();
                if(response.res_code == 0){
                    // A TypeToken is needed so Gson builds an ArrayList of GiftBag from the JSON
                    // result instead of a list of generic maps.
                    Type type = new TypeToken<ArrayList<GiftBag>>() {}.getType();
                    Gson gson = new Gson();
                    ArrayList<GiftBag> list = gson.fromJson(response.result, type);
                    // An empty list returns with gift still null, the dialog gone and the button
                    // visible; pressing confirm then shows the retry-later toast.
                    if(list.size()<1){
                        return;
                    }else{
                        gift = list.get(0);
                        tv_gift_name.setText(gift.gift_bag_name);
                        String displayInfo = "";
                        // Each issue mode is prefilled from the stored address, and a mode with
                        // nothing stored gets an empty string so the confirm check asks for it;
                        // for stored values X and nothing, address becomes {k1: X, k2: ""} and
                        // displayInfo becomes "X ".
                        for(GiftBag.Mode key: gift.issueModes){
                            String value = addressStore.getAddress(key.key);
                            address.put(key.key , TextUtils.isEmpty(value)?"":value);
                            displayInfo += TextUtils.isEmpty(value)?"":value+" ";
                        }

                        // With a single issue mode the field itself becomes the input: the
                        // page-opening listener is removed and the text watcher validates each
                        // edit.
                        if(gift.issueModes.size() == 1){
                            tv_info.setHint("点击输入"+ gift.issueModes.get(0).value);
                            tv_info_t.setText(gift.issueModes.get(0).value+"：");
                            tv_info.setFocusableInTouchMode(true);
                            tv_info.setFocusable(true);
                            tv_info.setOnClickListener(null);
                            // The watcher is attached before setText(displayInfo) below, so a
                            // prefilled value goes through validation and sets the confirm
                            // button's enabled state right away.
                            tv_info.addTextChangedListener(mTextWatcher);
                            GiftBag.Mode mode = gift.issueModes.get(0);
                            // Each setFilters call replaces the whole filter array, so this
                            // 30-character limit only remains for mode types outside one to five.
                            tv_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                            // 1: text up to 50 chars. 2: up to 11 digits. 3: an email address up
                            // to 30 chars. 4 and 5: text up to 30 chars. Types 1, 4 and 5 block emoji.
                            switch (mode.modeType){
                                case 1:
                                    tv_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50),new NoneEmojiInputFilter()});
                                    tv_info.setInputType(InputType.TYPE_CLASS_TEXT);
                                    break;
                                case 2://手机号
                                    tv_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                                    tv_info.setInputType(InputType.TYPE_CLASS_PHONE);
                                    // The key listener accepts only the ten digits and reports a
                                    // phone input type, so both the keyboard and the accepted
                                    // characters stay numeric.
                                    tv_info.setKeyListener(new DigitsKeyListener(){
                                        @Override
                                        public int getInputType() {
                                            return InputType.TYPE_CLASS_PHONE;
                                        }

                                        @Override
                                        protected char[] getAcceptedChars() {
                                            char[] numberChars =
                                                    new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
                                            return numberChars;
                                        }
                                    });
                                    break;
                                case 3://邮箱
                                    tv_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                                    tv_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    break;
                                case 4:
                                    tv_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30) , new NoneEmojiInputFilter()});
                                    tv_info.setInputType(InputType.TYPE_CLASS_TEXT);
                                    break;
                                case 5:
                                    tv_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30) , new NoneEmojiInputFilter()});
                                    tv_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                                    break;
                            }
                        }else{
                            // With several issue modes the field is read-only, and tapping it
                            // opens the details page instead.
                            tv_info.setHint("点击填写兑换信息");
                            tv_info_t.setText("兑换信息：");
                            tv_info.setFocusableInTouchMode(false);
                            tv_info.setFocusable(false);
                            tv_info.setOnClickListener(editOnClickListener);
                        }
                        // Shows the prefilled values joined by single spaces; an empty string
                        // leaves the hint visible.
                        tv_info.setText(displayInfo);
                    }
                }else{
                    // A non-zero code or a request error closes the screen after the toast,
                    // because there is no gift to fill in.
                    ToastShow.ShowLongMessage("礼包信息获取失败，请稍后在会员中心领取", ActivityVipChargeFinish.this);
                    finish();
                }
            }

            @Override
            public void onError(Exception e) {
                dismissDialog();
                ToastShow.ShowLongMessage("礼包信息获取失败，请稍后在会员中心领取", ActivityVipChargeFinish.this);
                finish();
            }
        });
        de.execute(record);
    }
    private TextWatcher mTextWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // Validation depends on the single mode's type; a valid entry is stored untrimmed
            // under that mode's key and enables confirm.
            if(gift.issueModes.size() == 1){
                GiftBag.Mode mode = gift.issueModes.get(0);
                switch (mode.modeType){
                    // Types 1, 4 and 5, and any unknown type, accept any text that is not blank
                    // after trimming.
                    case 1:
                            if (!TextUtils.isEmpty(s.toString().trim())) {
                                address.put(gift.issueModes.get(0).key , s.toString());
                                bt_confim.setEnabled(true);
                            } else {
                                bt_confim.setEnabled(false);
                            }
                        break;
                    case 2://手机号
                            // Invalid input only disables confirm, and the last valid value stays
                            // in address.
                            if(PatternUtil.isMobile(s.toString())){
                                address.put(gift.issueModes.get(0).key , s.toString());
                                bt_confim.setEnabled(true);
                            }else{
                                bt_confim.setEnabled(false);
                            }
                        break;
                    case 3://邮箱
                        // Type 3 needs an email address as judged by TkStringUtil.isEmail.
                        if(TkStringUtil.isEmail(s.toString())){
                            address.put(gift.issueModes.get(0).key , s.toString());
                            bt_confim.setEnabled(true);
                        }else{
                            bt_confim.setEnabled(false);
                        }
                        break;
                    case 4:
                            if (!TextUtils.isEmpty(s.toString().trim())) {
                                address.put(gift.issueModes.get(0).key , s.toString());
                                bt_confim.setEnabled(true);
                            } else {
                                bt_confim.setEnabled(false);
                            }
                        break;
                    case 5:
                    default:
                            if (!TextUtils.isEmpty(s.toString().trim())) {
                                address.put(gift.issueModes.get(0).key , s.toString());
                                bt_confim.setEnabled(true);
                            } else {
                                bt_confim.setEnabled(false);
                            }
                        break;
                }
            }else{
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    address.put(gift.issueModes.get(0).key , s.toString());
                    bt_confim.setEnabled(true);
                } else {
                    bt_confim.setEnabled(false);
                }
            }
        }
    };
}
