/*
 * Screen for buying or renewing a VIP membership. It loads pricing points, either from a server
 * request or from a fixed one-entry catalog on the "migu" channel, shows them as a single-choice
 * list, and uses checkboxes to pick the payment method. The checkbox listeners switch which of
 * res's lists the adapter shows, and keep account and checkedPosition on the selected entry;
 * onConfim turns that entry into a TradeAction for one payer. Results arrive through
 * RechargePayListener, or as an intent with type 5 whose success path asks the server to confirm
 * the order and retries on res_code 2. A confirmed User is saved and a finish screen opens, while
 * payData collects method, duration, time and result and is stored each time finish() runs.
 */
package com.qualatec.daddygowhere.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.db.DBPaymentData;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderWxNotify;
import com.qualatec.daddygowhere.net.RequestUserBroadcast;
import com.qualatec.daddygowhere.net.RequestVipPricingPoint;
import com.qualatec.daddygowhere.net.ResponseNotifyOkVip;
import com.qualatec.daddygowhere.net.ResponseVipPricingPoint;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.pay.migu.MiguPayActivity;
import com.qualatec.daddygowhere.pay.migu.MiguResult;
import com.qualatec.daddygowhere.pay.miguweb.PayActionMiguWeb;
import com.qualatec.daddygowhere.pay.mm.PayActionMM;
import com.qualatec.daddygowhere.pay.wx.PayActionWX;
import com.qualatec.daddygowhere.pay.zfb.PayActionZFB;
import com.qualatec.daddygowhere.pay.zfb.PayResult;
import com.qualatec.daddygowhere.permission.IPermissionAction;
import com.qualatec.daddygowhere.permission.PermissionActionStore;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.FillFitListView;
import com.qualatec.daddygowhere.ui.vip.VipLevel;
import com.qualatec.daddygowhere.ui.vip.finish.ActivityVipchargeFinishV2;
import com.qualatec.daddygowhere.ui.vippower.PowerInfoPresenter;
import com.qualatec.daddygowhere.ui.vippower.VipPowerInfo;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.BroadCast;
import com.qualatec.daddygowhere.vo.EventPayData;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.daddygowhere.vo.VIPAccount;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivityVipCharge extends BaseActivity {

    /**
     * Request code shared by the permission request in checkPe and by the onActivityResult branch
     * that reads a ResponseNotifyOkVip extra. An OK result carrying that extra counts as a
     * confirmed purchase; an OK result without it, or result code 1, counts as unconfirmed.
     */
    private final static int REQUEST_PERMISSION = 1001;
    private LinearLayout ll_charge, ll_wxpay, ll_points, ll_alpay, ll_mm, ll_migupay;
    private Button bt_confim;
    private TextView tv_chargeType;
    /**
     * Pricing point currently selected. It is set by the row checkboxes, the payment checkboxes
     * and getVipPricingPoints, and read by onConfim and by the listener to choose the finish
     * screen.
     */
    VIPAccount account;
    /**
     * Order number and prepay id from the wx result intent, kept in fields because every retry of
     * the notify request in callBack resends them.
     */
    String tradeNo;
    String prepayId;
    private int month = 0;
    /**
     * Value of the pay_from extra, copied into payData.memberPort; -1 when the extra is absent.
     */
    private int from = -1;
    private TextView tv_price;
    private String appid;
    private String price;
    /**
     * Pricing catalog; its alipay and wxpay lists are what the payment checkboxes switch the
     * adapter to.
     */
    private ResponseVipPricingPoint res;
    private CheckBox cb_alpay, cb_wxpay, cb_migupay;
    private User user;
    /**
     * Collects payment type, member duration, time and a result code (0 success, 1 cancelled, 2
     * failed, 3 not confirmed by the server, as set across this class); finish() stores it.
     */
    private EventPayData payData = new EventPayData();
    /**
     * curItemId, appid and price are filled only by the "migu" branch of getVipPricingPoints and
     * passed to MiguPayActivity.
     */
    private String curItemId = "";
    private int chargeType = 0;
    /**
     * initDate overwrites this default with the vipLevel extra, which is null when the intent
     * carries none.
     */
    private VipLevel vipLevel = VipLevel.AVIP;
    FillFitListView lv;
    /**
     * Index in accounts of the selected row; the adapter keeps exactly that one row checked.
     */
    int checkedPosition = 0;
    /**
     * List shown by the adapter; the payment checkbox listeners replace it with a reference to one
     * of res's lists instead of copying entries into it.
     */
    List<VIPAccount> accounts = new ArrayList<VIPAccount>();
    private DisplayImageOptions privates_options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    TextView tv_vip_description;
    AlertDialog dialog;
    ScrollView sv;
    PermissionActionStore permissionActionStore;
    /**
     * Single-choice list of pricing points: each row mirrors checkedPosition on bind, so rebinding
     * all rows with notifyDataSetChanged is what unchecks the previously chosen one.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(ActivityVipCharge.this, R.layout.chagecenter_item, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.refresh(position);
            return convertView;
        }

        // Holds a row's views; position is updated on every bind so the checkbox listener, created
        // once per inflated view, acts on the row currently shown.
        class ViewHolder {
            CheckBox cb;
            TextView tv_name;
            TextView tv_price_n;
            private TextView tv_description;
            ImageView iv_icon;
            TextView tv_price_s;

            private int position = 0;

            ViewHolder(View v) {
                cb = (CheckBox) v.findViewById(R.id.cb);
                tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_price_n = (TextView) v.findViewById(R.id.tv_price_n);
                tv_description = (TextView) v.findViewById(R.id.tv_description);
                iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
                tv_price_s = (TextView) v.findViewById(R.id.tv_price_s);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking a row makes it the selection, rebinds every row so the old one
                        // unchecks, and shows the price in hundredths: initialPrice 2000 gives
                        // (int)2000 / 100f = 20.0, shown as 20.0元.
                        if (isChecked) {
                            account = accounts.get(position);
                            checkedPosition = position;
                            adapter.notifyDataSetChanged();
                            tv_price.setText((int) account.initialPrice / 100f + "元");
                        } else {
                            // Tapping the selected row again would uncheck it, so it is re-checked
                            // and one row always stays selected; rows unchecked by a rebind have a
                            // different position and are left alone.
                            if (position == checkedPosition) {
                                cb.setChecked(true);
                            }
                        }
                    }
                });
            }

            public void refresh(int position) {
                // Assigned before setChecked so that, if the change fires the listener, it reads
                // this row's index rather than the one the recycled view held before.
                this.position = position;

                // The checked row also refreshes account, so after a list swap account matches the
                // row shown as selected.
                if (checkedPosition == position) {
                    account = accounts.get(position);
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }

                VIPAccount account = accounts.get(position);
                // Welfare types 1, 2 and 3 get an icon, gift when the user's isVip is not 1 and
                // renew when it is 1; any other type shows no image.
                if (user.getIsVip() != 1 && (account.welfareType.equals("1") || account.welfareType.equals("2") || account.welfareType.equals("3"))) {
                    // new
                    iv_icon.setImageResource(R.drawable.vip_gift);
                } else if (user.getIsVip() == 1 && (account.welfareType.equals("1") || account.welfareType.equals("2") || account.welfareType.equals("3"))) {
                    // renew
                    iv_icon.setImageResource(R.drawable.vip_renew);
                } else {
                    // null
                    iv_icon.setImageBitmap(null);
                }

                tv_name.setText(account.pricingName);
                tv_price_n.setText("(¥" + (int) account.initialPrice / 100f + ")");

                // Type 1 shows giftBagName and type 2 presentationName, both parsed as HTML; type
                // 3 blanks the description but keeps its space with INVISIBLE; other types hide it
                // completely.
                if (account.welfareType.equals("1")) {
                    tv_description.setText(Html.fromHtml(account.giftBagName));
                    tv_description.setVisibility(View.VISIBLE);

                    tv_price_s.setText("");
                    tv_price_s.setVisibility(View.GONE);

                } else if (account.welfareType.equals("2")) {
                    tv_description.setText(Html.fromHtml(account.presentationName));
                    tv_description.setVisibility(View.VISIBLE);
                    tv_price_s.setText("");
                    tv_price_s.setVisibility(View.GONE);

                } else if (account.welfareType.equals("3")) {
                    tv_description.setText("");
                    tv_description.setVisibility(View.INVISIBLE);
                    tv_price_s.setText("");

                } else {
                    tv_price_n.setText("(¥" + (int) account.initialPrice / 100f + ")");
                    tv_description.setVisibility(View.GONE);
                    tv_price_s.setText("");
                    tv_price_s.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Receives payment outcomes: a User means the purchase is confirmed, a PayResult only records
     * a status code, and a MiguResult is not acted on.
     */
    RechargePayListener listener = new RechargePayListener() {
        public void onResult(Object result, String path) {
            if (result instanceof User) {
                User user = (User) result;
                // The confirmed user replaces the application-wide user and is persisted before
                // any finish screen opens.
                BaseApplication.user = user;
                LoginStatusManager.saveUser(BaseApplication.user);
                payData.paymentResult = 0;

                // 购买成功后
                if (TextUtils.isEmpty(account.welfareType) || !account.welfareType.equals("1")) {

                    if (ActivityVipLevel.self != null) ActivityVipLevel.self.finish();
                    Intent intent = new Intent(ActivityVipCharge.this, ActivityVipchargeFinishV2.class);
                    intent.putExtra("vipAccount", account);
                    intent.putExtra("chargeType", chargeType);
                    startActivity(intent);
                    finish();

                } else {

                    if (ActivityVipLevel.self != null) ActivityVipLevel.self.finish();
                    Intent intent = new Intent(ActivityVipCharge.this, ActivityVipChargeFinish.class);
                    intent.putExtra("vipAccount", account);
                    startActivity(intent);
                    finish();

                }
            } else if (result instanceof PayResult) {
                try {
                    // Status 9000 records success, 6001 a cancel, any other number a failure; a
                    // status that is not a number throws, is caught, and leaves paymentResult as
                    // it was.
                    int state = Integer.parseInt(((PayResult) result).getResultStatus());
                    if (state == 6001) {
                        payData.paymentResult = 1;
                    } else if (state == 9000) {
                        payData.paymentResult = 0;
                    } else {
                        payData.paymentResult = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result instanceof MiguResult) {


            }
        }


        // Gives the pay actions that hold this listener access to this screen.
        public Activity getActivity() {

            return ActivityVipCharge.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipchargecenter);
        permissionActionStore = new PermissionActionStore(this);
        initPayment();
        checkPe();
        // With no logged-in user nothing is built here; onActivityResult for request 100 builds
        // the screen after a successful login.
        if (BaseApplication.user == null) {
            ToastShow.ShowLongMessage("开通会员前请先登录", this);
            startActivityForResult(new Intent(this, ActivityLoginNew.class), 100);// 增加一个请求码

        } else {
            initDate();
            initView();
            // Passing the launch intent to onNewIntent lets a launch that already carries a wx
            // result (type 5) be handled the same way as one delivered later.
            onNewIntent(getIntent());

        }

    }

    private void checkPe() {
        // Requests the listed permissions under REQUEST_PERMISSION; when all are granted nothing
        // more happens, and a refusal shows a dialog naming only the first missing permission.
        permissionActionStore.create(REQUEST_PERMISSION)
                .addPermission(Manifest.permission.READ_PHONE_STATE)
                .addPermission(Manifest.permission.READ_CONTACTS)
                .addPermission(Manifest.permission.CALL_PHONE)
                .addPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermission(Manifest.permission.ACCESS_WIFI_STATE)
                .addPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .addPermission(Manifest.permission.READ_SMS)
                .addPermission(Manifest.permission.SEND_SMS)
                .addPermission(Manifest.permission.BATTERY_STATS).action(new IPermissionAction.IDone() {
            @Override
            public void done() {
            }

            @Override
            public void unPermissions(String[] permission) {
                DialogRemind.Show(ActivityVipCharge.this, "缺少权限" + permission[0], new DialogRemind.OnDialogClickListener() {

                    @Override
                    public void onOkClick() {



                    }
                });

            }
        });
    }

    private void initPayment() {

        from = getIntent().getIntExtra("pay_from", -1);
        payData.memberPort = from;
        // onCreate calls this before initDate, so chargeType is still its initial 0 here and isNew
        // is set true.
        payData.isNew = chargeType == 0;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the login started from onCreate: on OK the screen is built as onCreate
        // would have built it; any other result leaves it unbuilt.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // 到这里说明重新登录成功了
                initDate();
                initView();
                onNewIntent(getIntent());
            }
        } else if (requestCode == REQUEST_PERMISSION) {
            if (resultCode == RESULT_OK) {
                ResponseNotifyOkVip res = (ResponseNotifyOkVip) data.getSerializableExtra("ResponseNotifyOkVip");
                if (res != null) {
                    onVipSuccess(res);
                } else {
                    onUnNotify();
                }
            } else if (resultCode == 1) {
                onUnNotify();
            }
        } else {
            // Any other request code closes the screen, which also stores payData through
            // finish().
            finish();

        }
    }

    private void initDate() {
        user = BaseApplication.user;
        // chargeType 0 means opening a membership and any other value means renewal, which decides
        // the title text in initView.
        chargeType = getIntent().getIntExtra("chargeType", 0);
        vipLevel = (VipLevel) getIntent().getSerializableExtra("vipLevel");
    }

    private void initView() {

        tv_chargeType = (TextView) findViewById(R.id.tv_chargeType);
        ll_mm = (LinearLayout) findViewById(R.id.ll_mm);
        tv_chargeType.setText(chargeType == 0 ? "开通会员" : "续费会员");
        cb_alpay = (CheckBox) findViewById(R.id.cb_zfb);
        cb_wxpay = (CheckBox) findViewById(R.id.cb_wx);
        cb_migupay = (CheckBox) findViewById(R.id.cb_migu);
        // Choosing a method points accounts at that method's list and clamps checkedPosition to
        // its last index (4 on a three-entry list becomes 2). It then rebinds the rows and
        // unchecks the other two boxes.
        cb_alpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    accounts = res.alipay;
                    checkedPosition = checkedPosition >= accounts.size() ? accounts.size() - 1 : checkedPosition;
                    account = accounts.get(checkedPosition);
                    adapter.notifyDataSetChanged();
                    cb_wxpay.setChecked(false);
                    cb_migupay.setChecked(false);
                }
            }
        });

        cb_wxpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        accounts = res.wxpay;
                        checkedPosition = checkedPosition >= accounts.size() ? accounts.size() - 1 : checkedPosition;
                        account = accounts.get(checkedPosition);
                        adapter.notifyDataSetChanged();
                        cb_alpay.setChecked(false);
                        cb_migupay.setChecked(false);

                    } else {

                        // When another box is checked, its listener has already pointed accounts
                        // elsewhere before unchecking this one, so the uncheck stands. A direct
                        // tap on the checked wx box finds accounts still equal to res.wxpay and
                        // re-checks it.
                        if (accounts == res.wxpay) {
                            cb_wxpay.setChecked(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        cb_migupay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the migu box keeps accounts as it is and only rebinds the rows and
                // unchecks the other two boxes.
                if (isChecked) {
                    try {
                        adapter.notifyDataSetChanged();
                        cb_alpay.setChecked(false);
                        cb_wxpay.setChecked(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_charge = (LinearLayout) findViewById(R.id.ll_charge);
        ll_wxpay = (LinearLayout) findViewById(R.id.ll_wxpay);
        ll_alpay = (LinearLayout) findViewById(R.id.ll_alpay);
        ll_migupay = (LinearLayout) findViewById(R.id.ll_migupay);
        tv_price = (TextView) findViewById(R.id.tv_price);
        bt_confim = (Button) findViewById(R.id.bt_confim);
        ll_points = (LinearLayout) findViewById(R.id.ll_points);


        lv = (FillFitListView) findViewById(R.id.fflv_types);
        lv.setAdapter(adapter);
        sv = (ScrollView) findViewById(R.id.sv_root);
        tv_vip_description = (TextView) findViewById(R.id.tv_vip_description);
        tv_vip_description.setFocusable(true);
        tv_vip_description.setFocusableInTouchMode(true);
        tv_vip_description.requestFocus();

        PowerInfoPresenter powerInfoPresenter = new PowerInfoPresenter((VipPowerInfo) findViewById(R.id.v_vip_power_info), vipLevel, this);

        // The pricing request fills the list when its response arrives, except on the "migu"
        // channel, where getVipPricingPoints fills it before returning.
        getVipChargeBroadcast();
        getVipPricingPoints();

    }

    /**
     * Every way this screen closes goes through here, so payData is written once per finish call;
     * the zero transition ids remove the closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        DBPaymentData.createItem(payData);
    }

    private void getVipChargeBroadcast() {
        RequestUserBroadcast request = new RequestUserBroadcast();
        BaseAsyncTask broadCastTask = new BaseAsyncTask(new BaseAsyncTask.CallBack2() {

            @Override
            public void onResult(BaseResponseMessage response) throws Exception {
                // The result is a JSON array of BroadCast whose contents are joined with <br/> and
                // stripped of the trailing separator, so entries a and b become a<br/>b before
                // HTML rendering.
                if (response.res_code == 0) {
                    Type type = new TypeToken<ArrayList<BroadCast>>() {
                    }.getType();
                    List<BroadCast> broadCasts = new Gson().fromJson(response.result, type);

                    StringBuffer desc = new StringBuffer();

                    for (BroadCast b : broadCasts) {
                        desc.append(b.content + "<br/>");
                    }

                    desc.delete(desc.lastIndexOf("<br/>"), desc.length());

                    tv_vip_description.setText(Html.fromHtml(desc.toString()));
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        broadCastTask.execute(request);
    }

    /**
     * Builds a TradeAction from the selected account and sends it to one payer. The "migu2"
     * channel always goes to PayActionMiguWeb; otherwise the checked method's box decides, and
     * with none checked nothing is ordered.
     */
    public void onConfim(View view) {

        TradeAction action = new TradeAction();
        action.setOrderType(2);
        action.setDescription(account.pricingName);
        action.setId(account.pricingId);
        action.setName(account.pricingName);
        // Here the price is cast to float before dividing, so initialPrice 2000 becomes the string
        // 20.0.
        action.setPrice("" + (float) account.initialPrice / 100f);

        // Defaults recorded before routing; the wx branch overwrites paymentType with 2, while the
        // ali branch and the migu2 and migu paths keep 1.
        payData.paymentType = 1;
        payData.memberDuration = accounts.get(checkedPosition).months;
        payData.time = System.currentTimeMillis();
        // The four ids that the "migu" catalog in getVipPricingPoints creates are replaced with
        // other ids before ordering; any other id is sent unchanged.
        if(action.getId().equals("300008148001")) {
            action.setId("7525");
        } else if(action.getId().equals("300008494001")) {
            action.setId("7560");
        } else if(action.getId().equals("300008149001")) {
            action.setId("7580");
        } else if(action.getId().equals("300008150001")) {
            action.setId("7598");
        }

        if ("migu2".equals(BaseApplication.UMENG_CHANNEL)) {
            action.payType = TradeType.PAY_TYPE_MM;
            PayActionMiguWeb payActionMiguWeb = new PayActionMiguWeb(listener);
            payActionMiguWeb.order(action);
        } else if (cb_wxpay.isChecked()) {
            payData.paymentType = 2;
            payData.memberDuration = accounts.get(checkedPosition).months;
            payData.time = System.currentTimeMillis();
            action.payType = TradeType.PAY_TYPE_WX;
            PayActionWX payActionWX = new PayActionWX(listener);
            payActionWX.order(action);
        } else if (cb_alpay.isChecked()) {
            payData.paymentType = 1;
            payData.memberDuration = accounts.get(checkedPosition).months;
            payData.time = System.currentTimeMillis();
            action.payType = TradeType.PAY_TYPE_ALI;
            PayActionZFB payActionZFB = new PayActionZFB(listener);
            payActionZFB.order(action);
        } else if (cb_migupay.isChecked()) {

            // Uses curItemId, appid and price from the "migu" catalog; on other channels they are
            // still the empty string, null and null.
            MiguPayActivity.startMiGuPayVip(listener, action, "buy_vip", curItemId, appid, price);
        }
    }

    /**
     * Passes the collected payData and chargeType to ActivityVipChargeMM and closes; the finish()
     * override also stores payData here.
     */
    public void onMMPay(View v) {
        Intent intent = new Intent(this, ActivityVipChargeMM.class);
        intent.putExtra("payData",payData);
        intent.putExtra("chargeType",chargeType);
        startActivity(intent);
        finish();
    }

    private void getVipPricingPoints() {
        // On the "migu" channel the catalog is built locally, with one entry in the ali list
        // chosen by vipLevel and a matching item id, app id key and price string. VIP, FVIP and
        // AVIP show the migu pay row; any other level, null included, hides it.
        if ("migu".equals(BaseApplication.UMENG_CHANNEL)) {
            accounts.clear();
            res = new ResponseVipPricingPoint();
            res.alipay = new ArrayList<VIPAccount>();
            res.wxpay = new ArrayList<VIPAccount>();
            res.migupay = new ArrayList<VIPAccount>();

            if (vipLevel == VipLevel.VIP) {
                curItemId = "1300200997";
                appid = "MIGU_VIP_APP_ID";
                price = "10";

                hideMiguPay(false);

                res.alipay.add(new VIPAccount("300008148001", "1个月会员", 10, "咪咕VIP包月"));
            } else if (vipLevel == VipLevel.FVIP) {
                curItemId = "1300200998";
                appid = "MIGU_FVIP_APP_ID";
                price = "1000";

                hideMiguPay(false);

                res.alipay.add(new VIPAccount("300008494001", "一个月会员", 1000, "咪咕FVIP包月"));
            } else if (vipLevel == VipLevel.AVIP) {
                curItemId = "1300200999";
                appid = "MIGU_AVIP_APP_ID";
                price = "2000";

                hideMiguPay(false);

                res.alipay.add(new VIPAccount("300008149001", "1个月会员", 2000, "咪咕AVIP包月"));
            } else {

                hideMiguPay(true);

                res.alipay.add(new VIPAccount("300008150001", "1个月会员", 3000, "咪咕SVIP包月"));
            }


            // Only the lists of res are filled here, so this branch follows
            // ResponseVipPricingPoint's own default for defaultPayType. The ali box is checked
            // just after in either case, and its listener, when it fires, points accounts at
            // res.alipay.
            if (res.defaultPayType == 2) {
                accounts.addAll(res.alipay);
                cb_alpay.setChecked(true);
            } else {
                accounts.addAll(res.wxpay);
            }

            cb_alpay.setChecked(true);
            ll_wxpay.setVisibility(View.GONE);
            ll_charge.setVisibility(View.VISIBLE);
            bt_confim.setVisibility(View.VISIBLE);
            account = accounts.get(0);
            adapter.notifyDataSetChanged();
            // The points row is shrunk to a height of 10 pixels and made invisible, so it leaves
            // only a small gap in the layout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_points.getLayoutParams();
            params.height = 10;
            ll_points.setLayoutParams(params);
            ll_points.setVisibility(View.INVISIBLE);
        } else {
            RequestVipPricingPoint request = new RequestVipPricingPoint();
            BaseAsyncTask vipPricingPointTask = new BaseAsyncTask(new BaseAsyncTask.CallBack2() {

                @Override
                public void onResult(BaseResponseMessage response) throws Exception {
                    // A successful response replaces res and fills accounts from the default
                    // method's list (2 means ali, anything else wx). It checks that method's box
                    // so its listener points accounts at the same list.
                    if (response.res_code == 0) { // 获取计价点成功
                        res = new Gson().fromJson(response.result, ResponseVipPricingPoint.class);
                        accounts.clear();
                        if (res.defaultPayType == 2) {
                            accounts.addAll(res.alipay);
                            cb_alpay.setChecked(true);
                        } else {
                            accounts.addAll(res.wxpay);
                            cb_wxpay.setChecked(true);
                        }
                        ll_charge.setVisibility(View.VISIBLE);
                        bt_confim.setVisibility(View.VISIBLE);

                        // A method whose list is missing from the response has its row hidden.
                        if (res.alipay == null) {
                            ll_alpay.setVisibility(View.GONE);
                        }
                        if (res.wxpay == null) {
                            ll_wxpay.setVisibility(View.GONE);
                        }
                        // The mm row shows only on the "mm" channel while PayActionMM reports
                        // itself active.
                        if (BaseApplication.UMENG_CHANNEL.equals("mm") && PayActionMM.isActive()) {
                            ll_mm.setVisibility(View.VISIBLE);
                        } else {
                            ll_mm.setVisibility(View.GONE);
                        }

                        account = accounts.get(1);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-zero res_code is turned into an exception instead of being handled
                        // in this method.
                        throw new Exception("获取计费信息失败");
                    }
                }

                @Override
                public void onError(Exception e) {
                    ToastShow.ShowLongMessage("获取计费信息失败", ActivityVipCharge.this);
                }
            });
            vipPricingPointTask.execute(request);
        }
    }

    /**
     * true hides the migu pay row and false shows it.
     */
    private void hideMiguPay(boolean need) {
        if(need) {
            ll_migupay.setVisibility(View.GONE);
        } else {
            ll_migupay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with type 5 carry a wx result, and without the type or errCode extras both
        // default to 100 and nothing happens. errCode 0 starts server confirmation, -2, -3 and -5
        // record a cancel or failure, and -1 or any other code leaves paymentResult unchanged.
        if (intent.getIntExtra("type", 100) == 5) {
            // wx
            int errCode = intent.getIntExtra("errCode", 100);
            switch (errCode) {
                case 0:
                    // 微信 支付成功 通知后台增加会员时长
                    payData.paymentResult = 0;
                    ToastShow.ShowLongMessage("支付成功", this);
                    onWxSuccess(intent);
                    break;
                case -1:
                    break;
                case -2:
                    payData.paymentResult = 1;
                    ToastShow.ShowLongMessage("用户取消支付", this);
                    break;
                case -3:
                    payData.paymentResult = 2;
                    ToastShow.ShowLongMessage("支付失败", this);
                    break;
                case -5:
                    payData.paymentResult = 2;
                    ToastShow.ShowLongMessage("不支持的操作", this);
                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Starts server confirmation: shows a progress dialog that callBack dismisses and sends the
     * order number and prepay id.
     */
    private void onWxSuccess(Intent intent) {
        tradeNo = intent.getStringExtra("tradeNo");
        prepayId = intent.getStringExtra("prepayId");
        dialog = RollProgressDialog.showNetDialog(this, false, "正在同步会员订购状态");
        RequestPayOrderWxNotify request = new RequestPayOrderWxNotify();
        request.transactionId = prepayId;
        request.orderId = tradeNo;
        new BaseAsyncTask(callBack).execute(request);
    }

    private void notifiWXOk() {

    }

    /**
     * Handles the wx notify response: res_code 0 confirms the purchase, -2 records a failure (2),
     * 2 means not ready yet and schedules a retry, and a null response or any other code records
     * an unconfirmed result (3).
     */
    final BaseAsyncTask.CallBack callBack = new BaseAsyncTask.CallBack() {
        // Counts down over every res_code 2 reply for this screen's lifetime and is never reset.
        // Replies one to four each schedule a resend after two seconds and the fifth gives up, so
        // at most five requests go out in total.
        private int requestIndex = 5;

        @Override
        public void onResult(BaseResponseMessage response) {
            if (response != null && response.res_code == 0) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                onVipSuccess(response);
            } else if (response != null && response.res_code == -2) {
                //unvip
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                onFaild();
            } else if (response != null && response.res_code == 2) {
                //retry
                requestIndex--;
                if (requestIndex < 1) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    onUnNotify();
                } else {
                    // The two-second wait runs on a new thread so the calling thread is not
                    // blocked; the resend reuses tradeNo and prepayId from the fields.
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            RequestPayOrderWxNotify request = new RequestPayOrderWxNotify();
                            request.transactionId = prepayId;
                            request.orderId = tradeNo;
                            new BaseAsyncTask(callBack).execute(request);
                        }
                    }.start();

                }
            } else {
                onUnNotify();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

            }
        }
    };
    /**
     * Called when the server answers -2; shows the same message as onUnNotify but records 2
     * instead of 3.
     */
    private void onFaild(){
        DialogRemind.Show(this, "VIP状态同步失败，请稍后联系客服进行查验。", null);
        payData.paymentResult = 2;
    }
    /**
     * Parses the notify result and hands its user to the listener, which saves it and opens a
     * finish screen. A null user matches no branch there and a parse error is caught, so in both
     * cases the screen stays open with paymentResult already 0.
     */
    private void onVipSuccess(BaseResponseMessage response) {
        payData.paymentResult = 0;
        try {
            ResponseNotifyOkVip res = new Gson().fromJson(response.result, ResponseNotifyOkVip.class);
            listener.onResult(res.user, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other overload for a response that is already parsed, as delivered in the
     * REQUEST_PERMISSION result extra.
     */
    private void onVipSuccess(ResponseNotifyOkVip response) {
        payData.paymentResult = 0;
        try {
            listener.onResult(response.user, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when confirmation could not be obtained: retries ran out, the response was null or had
     * an unexpected code, or the REQUEST_PERMISSION result came back without a parsed response.
     */
    protected void onUnNotify() {
        DialogRemind.Show(this, "VIP状态同步失败，请稍后联系客服进行查验。", null);
        payData.paymentResult = 3;

    }

    @Override
    protected void onPause() {
        // Shows a short toast (duration 0) whenever needAlarm reports that the top task belongs to
        // another package.
        if (needAlarm()) {
            Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认支付环境是否安全", 0).show();
        }
        super.onPause();
    }


    /**
     * Reads the package of the top activity in the most recent running task. This app and
     * com.android.browser return false, any other package returns true, and any exception, such as
     * an empty task list, returns false.
     */
    private boolean needAlarm() {
        boolean flag = false;
        try {
            ActivityManager.RunningTaskInfo info = null;
            info = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
            String topName = info.topActivity.getPackageName();
            Log.i("VipCharge", topName);
            if (topName.equals(getPackageName()) || topName.equals("com.android.browser")) {
                flag = false;
            } else {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

}
