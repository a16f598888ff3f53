/*
 * Uploads stored payment records as one pay event on a new thread, tagged with app version, device
 * model, brand, system version, a device id and the send time. The records are deleted only when
 * the response parses and its res_code is 0; on any other outcome they stay stored for a later
 * call.
 */
package com.qualatec.daddygowhere.util;

import android.os.Build;

import com.qualatec.daddygowhere.db.DBPaymentData;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.net.MessageUtil;
import com.qualatec.daddygowhere.net.RequestCollectionDataCollection;
import com.qualatec.daddygowhere.vo.EventLog;
import com.qualatec.daddygowhere.vo.EventPayData;
import com.qualatec.dadwheregoing.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 上传行为日志
 */
public class EventLogUtil {

	/**
	 * On a background thread, sends the stored payment records to the collection service and
	 * deletes them once the server accepts them (res_code 0).
	 */
	public static void uploadLog() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<EventPayData> datas = DBPaymentData.getAllItems();
				// A null or empty result means there is nothing to send, so no request is made.
				if (datas == null || datas.size() == 0) {
					return;
				}
				EventLog log = new EventLog();
				log.event = EventLog.EVENT_PAY;
				log.data.addAll(datas);
				RequestCollectionDataCollection request = new RequestCollectionDataCollection();
				request.appEdition = BaseApplication.VERSION_NAME;
				request.deviceModel = Build.MODEL;
				request.deviceSysVersion = Build.VERSION.RELEASE;
				request.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
				request.deviceUniqueID = DeviceIdUtil.getDeviceId(BaseApplication.context);
				request.deviceBrand = Build.BRAND;
				request.data.add(log);
				BaseResponseMessage response = BaseAsyncTask.anaylsisJsonTResponse(MessageUtil.sendMessage(request));
				if (response != null && response.res_code == 0) {
					// Passes the same list read at the start, so records stored while the request
					// ran are not in it.
					DBPaymentData.deleteItems(datas);
				}
			}
		}.start();
	}
}
