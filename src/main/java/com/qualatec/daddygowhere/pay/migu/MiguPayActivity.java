/*
 * Runs one in-app purchase through MiguSdk as a full-screen activity opened by one of the two
 * static starters, which keep the listener and TradeAction in static fields that this instance
 * reads later. onCreate picks VIP or coin mode and fills in appId, charge point and price. A
 * background thread then requests an SDK order id, after which the server is asked for a local
 * order id, and its reply posts a Message whose handler starts the SDK payment for the chosen
 * mode. The pay callback reports failure or cancellation to the listener directly, but on success
 * asks the server to confirm the order before the user is updated. In every case the activity then
 * finishes.
 */
package com.qualatec.daddygowhere.pay.migu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.migu.sdk.api.MiguSdk;
import com.migu.sdk.api.OrderIdBean;
import com.migu.sdk.api.OrderIdCallBack;
import com.migu.sdk.api.PayBean;
import com.migu.sdk.api.PayCallBack;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestMiguCheckOrder;
import com.qualatec.daddygowhere.net.RequestMiguOrder;
import com.qualatec.daddygowhere.net.ResponseNotifyOkVip;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.ui.dialog.DialogRecharger;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class MiguPayActivity extends ListActivity {

    public static final String ORDER_TYPE = "ordertype";
	// Intent extra keys shared by the starters and initAppID. PAYTYPE must hold "buy_vip" or
	// "buy_coin", otherwise payType stays null and no payment is ever started.
	private static final String PAYTYPE = "paytype";
	private static final String POSITION = "position";
	private static final String PRICE = "price";
	
	private String TAG="MiguPayActivity";
	// Set by the starters and cleared by exitGame. Every later use checks it for null, because
	// server replies can arrive after it was cleared.
	public static RechargePayListener listnener;
	// Static, so a second start replaces the TradeAction that a purchase still waiting on the
	// server will read.
	private static TradeAction action;
	private PayType payType;
	
    public static final String APP_ID = "appid";
    public static final String CUR_ITEMID = "miguchargePoint";
    public static final String PAYTYPE_VIP = "buy_vip";
    public static final String PAYTYPE_COIN = "buy_coin";

    private String appId;// 应用ID
    // Replaced in initAppID by the ORDER_TYPE extra: "1" from the VIP starter, "0" from the coin
    // starter.
    private String ordertype = "0";// 订单类型

    private String chargePoint;// 计费点id
    // miguOrder and bossid_c are set by the order-id callback, and curPrice by initAppID. buyVip
    // and buyGoldCoin read them, so neither may run before getLocalOrder's reply arrives.
    private String miguOrder;// 咪咕订单号
    private String bossid_c;
    private String curPrice;

    private BaseAsyncTask getTradeNoTask;
    // Filled from the server reply and needed by checkOrder to confirm the payment.
    private String localOrderId;

    /** 传递数据的handler */
    Handler handler = new Handler() {

        // With payType null neither branch runs, so the purchase stalls with the activity still
        // open.
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if(payType==PayType.BUYVIP){
            	buyVip(msg);
            }else if(payType==PayType.BUYCOION){
            	buyGoldCoin(msg);
            }
        }
    };
    
    /** 用于获取订单号 */
    Runnable payTask = new Runnable() {

        public void run() {
            // Built from fields filled in by initAppID, so the thread must start only after they
            // are set.
            OrderIdBean orderIdBean = new OrderIdBean();
            orderIdBean.setOrderType(ordertype);
            orderIdBean.setAppId(appId);
            orderIdBean.setChannelId("YOUR_CHANNEL_ID");
            orderIdBean.setPaycode(chargePoint);// 计费点code
            orderIdBean.setPayType("1002");// 支付渠道
            orderIdBean.setOperType("0");// 订购
            orderIdBean.setCpId("YOUR_CP_ID");// 运营商合作标识

            System.out.println(chargePoint);
            MiguSdk.getOrderId(MiguPayActivity.this, orderIdBean, "cpp", "res", new OrderIdCallBack.IOrderIdCallback() {

                @Override
                public void onResult(int resultCode, String statusCode, String message, String bossid) {

                    String tip = "";
                    // Only resultCode 1 goes on. Code 2 and every other value show a toast and
                    // close the activity without calling the listener.
                    switch (resultCode) {
                    case 1:
                        tip = "获取订单号成功";
                        // Stored before getLocalOrder so the handler's Message and buyVip can read
                        // them later.
                        bossid_c = bossid;
                        miguOrder=message;
                        //获取本地订单号
                        getLocalOrder(message);
                        break;
                    case 2:
                        tip = "获取订单号失败";
                        ToastShow.ShowShortMessage(tip, MiguPayActivity.this);
                        finish();
                        break;
                    default:
                        tip = "获取订单号失败";
                        ToastShow.ShowShortMessage(tip, MiguPayActivity.this);
                        finish();

                        break;
                    }

                    Log.i(TAG, "订单信息：" + "," + "appid:" + appId + ", " + "ordertype:"
                            + ordertype + ", " + "chargePoint:" + chargePoint );
                    Log.i(TAG, "订单信息：" + tip);

                }

            });

        }

    };
    
	// Registers the SDK order with the server under this TradeAction's id, order type and payment
	// type. Its reply is handled by getTradeNoCallBack.
	public void getLocalOrder(String order) {
		RequestMiguOrder request = new RequestMiguOrder();
		// 充值的金额
		request.pricingId = action.getId();

		// 设置支付类型
		request.payType = action.payType;

		// 设置新增类型
		request.orderType = action.getOrderType();

		// 设置支付代码
		request.payCode=switchPaycode(action.getId());
		// 设置交易流水号
		request.tradeNo=order;

		getTradeNoTask = new BaseAsyncTask(getTradeNoCallBack);
		getTradeNoTask.execute(new BaseRequestMessage[] { request });
	}
	
	
	private BaseAsyncTask.CallBack getTradeNoCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage response) {
			// A null response or a non-zero res_code stops the flow silently: no payment starts
			// and the activity stays open.
			if (response != null && response.res_code == 0) { // 成功
				// 交易流水号
				JsonObject result = response.result.getAsJsonObject();
				try {
					JSONObject js = new JSONObject(result.toString());
					// If "orderId" is missing, getString throws and the catch below swallows it,
					// so again no payment starts.
					localOrderId = js.getString("orderId");
					
					  Message msg = new Message(); 
		              Bundle pb = new Bundle(); 
		              // Only buyGoldCoin reads this bundle; buyVip uses the fields directly.
		              pb.putString("orderId", miguOrder); 
		              pb.putString("bossId", bossid_c); 
		              pb.putString("chargePoint", chargePoint);
		              pb.putString("curPrice", curPrice);
		              msg.setData(pb);
		              handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 咪咕支付最新支付码
	 */
	private String switchPaycode(String pricingId){

		// Any unknown id falls to default and returns "", never null.
		String payCode="";
		
		switch (pricingId) {
		case "7525":
			payCode="300008148001";
			break;
		case "7560":
			payCode="300008494001";
			break;
		case "7580":
			payCode="300008149001";
			break;
		case "7598":
			payCode="300008150001";
			break;

		default:
			break;
		}
		return payCode;
	}
	
	// Stores the listener and action statically before sending the Intent, so onCreate and the
	// callbacks can find them. buytype must equal PAYTYPE_VIP to select VIP mode.
	public static void startMiGuPayVip(RechargePayListener listnener2,TradeAction action,String buytype,String chargePoint,String appId,String price){
		listnener=listnener2;
		MiguPayActivity.action = action;
		Intent intent = new Intent(listnener2.getActivity(), MiguPayActivity.class);
		intent.putExtra(PAYTYPE, buytype);
		intent.putExtra(CUR_ITEMID, chargePoint);
		intent.putExtra(ORDER_TYPE, "1");
		intent.putExtra(APP_ID, appId);
		intent.putExtra(PRICE, price);
		listnener2.getActivity().startActivity(intent);
	}
	
	// Passes only a position in the asset's itemList. initAppID reads the item id and price from
	// that entry, and the app id from productId.
	public static void startMiGuPayCoin(RechargePayListener listnener2,TradeAction action,String buytype,int pos){
		listnener=listnener2;
		MiguPayActivity.action = action;
		Intent intent = new Intent(listnener2.getActivity(), MiguPayActivity.class);
		intent.putExtra(PAYTYPE, buytype);
		intent.putExtra(POSITION, pos);
		intent.putExtra(ORDER_TYPE, "0");
		listnener2.getActivity().startActivity(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //进入全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // A missing PAYTYPE extra makes buytype null, and equals then throws.
        String buytype=getIntent().getStringExtra(PAYTYPE);
        if(buytype.equals("buy_vip")){
        	payType=PayType.BUYVIP;
        }else if(buytype.equals("buy_coin")){
        	payType=PayType.BUYCOION;
        }
        
        initAppID();
    }
    
    private void initAppID() {
        String xml = FileUtil.readFromAssets(this, "Charge20.xml");

        // The asset is parsed in both modes but read only for coin purchases.
        Element doc = DomManager.parseData(xml);
        if(payType==PayType.BUYVIP){
        	appId = getIntent().getStringExtra(APP_ID);
        	chargePoint = "";
        	curPrice=getIntent().getStringExtra(PRICE);
        }else if(payType==PayType.BUYCOION){
        	 int pos=getIntent().getIntExtra(POSITION, 0);
             Element element = doc.find("itemList");

             appId = doc.get("productId");// 产品ID
             // Throws if pos is past the listed items, or if the document has no itemList tag,
             // because find then returns null.
             Element element2=(Element) element.getChildren().get(pos);
             chargePoint=element2.get("itemId");
             curPrice=element2.get("itemPrice");
        }
       
        ordertype=getIntent().getStringExtra(ORDER_TYPE);
        
        Log.i(TAG, "appId:" + appId + ", chargePoint：" + chargePoint+",curPrice:"+curPrice);

        // Keeps the order-id request off the main thread; from here on, callbacks drive each step.
        new Thread(payTask).start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void exitGame() {
    	// Clearing the listener first means a late coin reply still saves the balance but shows
    	// nothing, and a late VIP reply is dropped.
    	listnener=null;
        MiguSdk.exitApp(this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leaves through exitGame, even while a payment is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exitGame();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

  
    // Confirms a successful SDK payment with the server using localOrderId. The VIP reply goes to
    // onVipSuccess, and the coin reply is parsed here.
    private void checkOrder(){
    	RequestMiguCheckOrder request = new RequestMiguCheckOrder();
		// 设置支付类型
		request.payType = action.payType;

		// 设置交易流水号
		request.orderId =localOrderId;

		new BaseAsyncTask(new BaseAsyncTask.CallBack() {

			@Override
			public void onResult(BaseResponseMessage response) {
				int addCoin = 0;
				int currentCoin = 0;
				if (payType == PayType.BUYVIP) {
					onVipSuccess(response);
				} else if (payType == PayType.BUYCOION) {
					// Without the server's balances (no reply, a refusal or bad JSON) nothing is
					// stored: the user is told that the result is not confirmed yet.
					try {
						JSONObject jsonObject = new JSONObject(
								response.result.toString());
						// remainCoin goes into addCoin and beforeCoin into currentCoin, and
						// onSuccess receives them in that order as its currentCoin and addCoin.
						// For example, before 100 and remain 160 stores 160 and shows a gain of
						// 60.
						addCoin =  jsonObject.getInt("remainCoin");
						currentCoin = new JSONObject(
								response.result.toString())
								.getInt("beforeCoin");
					} catch (Exception e) {
						e.printStackTrace();
						if (listnener != null)
							DialogRemind.Show(listnener.getActivity(), R.string.wallet_warn_text, null);
						return;
					}
					onSuccess("", addCoin, currentCoin);
				}
			}
		}).execute(new BaseRequestMessage[] { request });
    }
    
    /** 开通VIP回调 */
	private void onVipSuccess(BaseResponseMessage response) {
		// Only a reply whose user has a non-empty id and isVip 1 reaches the listener, and any
		// other well-formed reply is ignored. A null response or bad JSON throws and shows the
		// sync-failed dialog.
		try {
			Gson gson = new Gson();
			ResponseNotifyOkVip res = gson.fromJson(response.result,
					ResponseNotifyOkVip.class);
			if ((res.user != null) && (res.user.getId() != null)
					&& (!res.user.getId().equals("")) && res.user.getIsVip() == 1) {
				if (listnener != null) {
					listnener.onResult(res.user, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listnener != null) {
				DialogRemind.Show(listnener.getActivity(), "VIP状态同步失败，请稍后联系客服进行查验。", null);
			}
		}
	}
	
	private void onSuccess(String state, int currentCoin, int addCoin) {

		// The balance is stored and saved before the listener is checked, so it persists even when
		// no dialog can be shown.
		BaseApplication.user.setCoin(currentCoin);
		// Any of these exact price strings marks the novice pack as used.
		if (action.getPrice().equals("0.10")||action.getPrice().equals("0.10")||action.getPrice().equals("0.01")) {
			BaseApplication.user.setNovicePackUsed(true);
		}
		LoginStatusManager.saveUser(BaseApplication.user);

		boolean ispaydouble = false;
		int changecoin = currentCoin - addCoin;
		// A gain of exactly twice the product's coin count flags a doubled purchase; for example,
		// 60 coins and a gain of 120.
		if (changecoin == 2 * action.getCoin()) {
			ispaydouble = true;
		}
		// Uses the caller's activity because this one finishes in jump() before the server check
		// returns. With the listener cleared by exitGame there is no screen to show it on.
		if (listnener == null)
			return;
		DialogRecharger.Show(listnener.getActivity(), currentCoin - addCoin,
				ispaydouble, new DialogRecharger.OnDialogClickListener() {
					@Override
					public void onOkClick() {
						if (listnener != null) {
							listnener.onResult(state, "");
						}
					}

				});
	}
	
	private void jump(String state, MiguResult result) {
		Intent intent = new Intent();
		// The pay callback always passes the literal string "null" as state.
		intent.putExtra("state", state);
		intent.putExtra("result", result.getMessage());
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	 private PayCallBack.IPayCallback miguCallback = new PayCallBack.IPayCallback() {
			
			@Override
			public void onResult(int resultCode, String statusCode, String message) {
				MiguResult result=new MiguResult();
				// Codes 2, 3 and any other value go straight to the listener. Only 1 waits for
				// checkOrder before the listener hears of success.
				switch (resultCode) {
				case 1:
					// 购买成功
					result.setMessage("购买成功");
					result.setStatusCode(statusCode);
					result.setResultCode(resultCode);
					//查询订单接口
					checkOrder();
					
					break;
				case 2:
					// 购买失败
					result.setMessage("购买失败");
					result.setStatusCode(statusCode);
					result.setResultCode(resultCode);
					if (listnener != null) {
						listnener.onResult(result, "");
					}
					break;
				case 3:
					// 购买取消
					result.setMessage("购买取消");
					result.setStatusCode(statusCode);
					result.setResultCode(resultCode);
					if (listnener != null) {
						listnener.onResult(result, "");
					}
					break;
				default:
					// 购买取消
					result.setMessage("购买取消");
					result.setStatusCode(statusCode);
					result.setResultCode(resultCode);
					if (listnener != null) {
						listnener.onResult(result, "");
					}
					break;
				}
				if (listnener != null) {
					// The toast is shown on the caller's activity because this one finishes just
					// below.
					ToastShow.ShowShortMessage(result.getMessage(), listnener.getActivity());
				}
				Log.i(TAG, "resultCode：" + resultCode + ", statusCode："
						+ statusCode + ", message：" + message);
				jump("null", result);

			}
		};
	
	public void buyVip(Message msg) {

		// The PayBean is built from bossid_c, miguOrder and curPrice, which are filled in earlier.
		// The result comes back through miguCallback.
		PayBean payBean = new PayBean();
		payBean.setProductId(bossid_c);
		payBean.setCpId("YOUR_CP_ID");
		payBean.setChannelId("YOUR_CHANNEL_ID");
		payBean.setFee(curPrice);
		payBean.setOrderId(miguOrder);
		payBean.setSpCode("YOUR_SP_CODE");
		payBean.setOperType("0");
		payBean.setSyn(false);
		payBean.setReservedParam2("");
		payBean.setReservedParam3("");
		payBean.setReservedParam4("");
		payBean.setReservedParam5("");
		payBean.setPlatfromCode("YOUR_PLATFORM_CODE");

		MiguSdk.pay(MiguPayActivity.this, payBean, "YOUR_CP_KEY", "YOUR_CP_ID",
				miguCallback);

	}
	
	public void buyGoldCoin(Message msg) {
		
		// The item id and price come from the bundle posted by getTradeNoCallBack, which copied
		// them from initAppID. The order passed to pay is the miguOrder field.
		Bundle b = msg.getData();
        String orderId = b.getString("orderId");
        String bossId = b.getString("bossId");
        String curItemId = b.getString("chargePoint");
        String curPrice = b.getString("curPrice");
        MiguSdk.pay(MiguPayActivity.this, miguOrder, curItemId, curPrice, "YOUR_PLATFORM_CODE", "YOUR_CP_KEY", "YOUR_CP_ID", miguCallback);
	}

	

 
}
