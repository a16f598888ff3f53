package com.qualatec.daddygowhere.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umengsdk.ToastShow;

import org.json.JSONObject;

import java.util.Map;

/**
 * 友盟统计、在线参数、反馈与更新
 */
public class UmengUtil {

	/**
	 * Called with the online config once it arrives.
	 */
	public interface MyUmengOnlineConfigListener {
		void onDataReceived(JSONObject json);
	}

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		MobclickAgent.onEvent(context, eventId, attributes);
	}

	/**
	 * The analytics stand-in has no online config, so no data ever arrives: the listener is not
	 * called and MobclickAgent.getConfigParams keeps answering "", which leaves the defaults.
	 */
	public static void updateOnlineConfig(Context context, MyUmengOnlineConfigListener listener) {
		Logger.d("online config: none");
	}

	/** 同步反馈回复：没有反馈服务，无需同步 */
	public static void syncFeedBack(Context context) {
		Logger.d("feedback sync: no feedback service");
	}

	/** 打开反馈：没有反馈服务 */
	public static void startFeedBack(Context context) {
		ToastShow.ShowShortMessage("暂无反馈服务", context);
	}

	/** 手动检查更新：没有更新服务，即当前已是最新 */
	public static void doUpdate(Context context) {
		ToastShow.ShowShortMessage("当前已是最新版本", context);
	}

	/** 自动检查更新：没有更新服务，不提示 */
	public static void doAutoUpdate(Context context) {
		Logger.d("auto update: no update service");
	}
}
