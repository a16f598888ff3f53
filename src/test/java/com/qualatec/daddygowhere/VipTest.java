/*
 * Robolectric tests drive the membership screens (VIP centre, charge, finish, gift and address
 * screens) and the coin wallet through clicks, and check both what each screen shows and what
 * TestServer's store records. Each test logs in an account through TestServer and builds the first
 * activity. It then follows every screen change by taking the intent the current activity started
 * with nextStarted and building the next activity from it, and hands results back with
 * receiveResult. TestServer.pump is given a condition to wait on while replies arrive, and static
 * paid switches on the pay SDK classes choose between a paid and a cancelled outcome. The private
 * helpers at the end talk to the server directly to create, pay and confirm orders without going
 * through screens.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.qualatec.daddygowhere.TestServer.dialogView;
import static com.qualatec.daddygowhere.TestServer.nextStarted;
import static com.qualatec.daddygowhere.TestServer.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.migu.sdk.api.MiguSdk;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderMiguNotify;
import com.qualatec.daddygowhere.net.RequestPayOrderMiguOrderCheck;
import com.qualatec.daddygowhere.net.RequestPayOrderNotifyOk;
import com.qualatec.daddygowhere.net.RequestUserGetTradeNo;
import com.qualatec.daddygowhere.net.RequestVipUpdateReceiptInfo;
import com.qualatec.daddygowhere.net.ResponseNotifyOkVip;
import com.qualatec.daddygowhere.pay.migu.MiguPayActivity;
import com.qualatec.daddygowhere.pay.miguweb.ActivityMiguPayWeb;
import com.qualatec.daddygowhere.pay.tyi.ActivityPayActionTYi;
import com.qualatec.daddygowhere.pay.uni.ActivityPayActionUni;
import com.qualatec.daddygowhere.ui.ActivityCategoryDetail;
import com.qualatec.daddygowhere.ui.ActivityPersonCenter2;
import com.qualatec.daddygowhere.ui.ActivityVipCenter;
import com.qualatec.daddygowhere.ui.ActivityVipCharge;
import com.qualatec.daddygowhere.ui.ActivityVipChargeAddress;
import com.qualatec.daddygowhere.ui.ActivityVipChargeAddressFinish;
import com.qualatec.daddygowhere.ui.ActivityVipChargeFinish;
import com.qualatec.daddygowhere.ui.ActivityVipChargeGiftGet;
import com.qualatec.daddygowhere.ui.ActivityVipChargeMM;
import com.qualatec.daddygowhere.ui.ActivityWallet;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.vip.VipLevel;
import com.qualatec.daddygowhere.ui.vip.finish.ActivityVipchargeFinishV2;
import com.qualatec.daddygowhere.ui.vip.power.ActivityVipPowerBirthday;
import com.qualatec.daddygowhere.ui.vippower.VipPowerInfo;
import com.qualatec.daddygowhere.util.DataStorageUtil;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.Exclusive;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.qualatec.dadwheregoing.wxapi.WXEntryActivity;
import com.estore.ui.CTEStoreSDKActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unicom.dcLoader.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * Reprints a Store.DATE timestamp the way the screens print a day: four-digit year, two-digit
     * month and day, each followed by its unit character; day() uses it to build expected texts.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

    /**
     * Runs after every test because the user, the paid switches and the reminder dialog are static
     * and outlive the activities; a paid switch left true would turn the next test's cancel paths
     * into payments.
     */
    @After
    public void reset() {
        BaseApplication.user = null;
        PayTask.paid = false;
        WXAPIFactory.paid = false;
        MiguSdk.paid = false;
        Utils.paid = false;
        CTEStoreSDKActivity.paid = false;
        Purchase.paid = false;
        // The reminder dialog is static: one left open would be dismissed by the next test's screens.
        DialogRemind.dismiss();
    }

    /**
     * For a non-member, the VIP centre fills three lists and eight power entries from the server,
     * and each item opens its target. The chosen level decides where the open button leads, and
     * the lists are stored so that a later visit shows them at once.
     */
    @Test
    public void theVipCentreShowsTheServersListsAndOpensTheLevelPicked() {
        String id = TestServer.login("13955550001");
        ActivityPersonCenter2 person = Robolectric.buildActivity(ActivityPersonCenter2.class).setup().get();
        person.findViewById(R.id.iv_vipcenter).performClick();
        // The centre is reached as a user reaches it: the person centre's button starts it, and
        // the started intent builds it.
        ActivityVipCenter vip = Robolectric.buildActivity(ActivityVipCenter.class, nextStarted(person)).setup().get();
        assertEquals("用户ID:" + id, text(vip, R.id.tv_user));
        assertEquals("您还不是会员，开通VIP会员可全场畅读", text(vip, R.id.tv_info));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_dredge).getVisibility());
        // The lists come from server replies, so the test waits until all three are visible
        // instead of asserting straight after setup.
        TestServer.pump(() -> shown(vip, R.id.ll_privates_books) && shown(vip, R.id.ll_brands) && shown(vip, R.id.ll_comings));
        assertEquals(8, ((VipPowerInfo) vip.findViewById(R.id.v_vip_power_info)).getAdapter().getCount());
        vip.findViewById(R.id.v_private1).findViewById(R.id.iv_book_cover).performClick();
        assertEquals("1004", nextStarted(vip).getStringExtra("bookid"));
        vip.findViewById(R.id.iv_brand_02).performClick();
        Intent brand = nextStarted(vip);
        assertEquals(ActivityCategoryDetail.class.getName(), brand.getComponent().getClassName());
        assertEquals("204", brand.getStringExtra("classfiyId"));


        // FVIP is chosen by its radio button; both the level line and the vipLevel extra of the
        // next intent follow that choice.
        vip.findViewById(R.id.rb_fvip).performClick();
        assertEquals("真爱会员：享受6项会员特权", text(vip, R.id.tv_vip_level));
        vip.findViewById(R.id.iv_dredge).performClick();
        assertEquals(VipLevel.FVIP, nextStarted(vip).getSerializableExtra("vipLevel"));
        // With SVIP selected the same button opens the wallet rather than a charge screen, so the
        // level changes the target activity and not only an extra.
        vip.findViewById(R.id.rb_svip).performClick();
        vip.findViewById(R.id.iv_dredge).performClick();
        assertEquals(ActivityWallet.class.getName(), nextStarted(vip).getComponent().getClassName());

        // The third power icon opens the birthday power screen, which repeats the non-member line
        // and has its own open button leading to the charge screen.
        vip.findViewById(R.id.iv_power3).performClick();
        ActivityVipPowerBirthday birthday = Robolectric.buildActivity(ActivityVipPowerBirthday.class, nextStarted(vip)).setup().get();
        assertEquals(View.VISIBLE, birthday.findViewById(R.id.tv_birthdayinfo).getVisibility());
        assertEquals("您还不是会员，开通VIP会员可全场畅读", text(birthday, R.id.tv_info));
        birthday.findViewById(R.id.iv_dredge).performClick();
        assertEquals(ActivityVipCharge.class.getName(), nextStarted(birthday).getComponent().getClassName());

        // The lists are kept: the next visit shows them before any reply.
        List<Exclusive> kept = (List<Exclusive>) DataStorageUtil.read("vipcenter_exclusives", null, new TypeToken<ArrayList<Exclusive>>() {}.getType());
        // The stored copy keeps the server's items in order; the second entry's productId is
        // checked.
        assertEquals("1008", kept.get(1).productId);
        // Built with create() only and with no pump, so no reply has been handled yet; the lists
        // can only be visible because the copy stored under vipcenter_exclusives was read.
        ActivityVipCenter again = Robolectric.buildActivity(ActivityVipCenter.class).create().get();
        assertTrue(shown(again, R.id.ll_privates_books) && shown(again, R.id.ll_brands) && shown(again, R.id.ll_comings));
    }

    /**
     * A member bought on the migu channel cancels the membership from the VIP centre and then logs
     * out; each action goes through a dialog confirmed by its own button.
     */
    @Test
    public void aMiguMemberUnsubscribesAndLogsOutInTheVipCentre() {
        BaseApplication.UMENG_CHANNEL = "migu";
        String id = TestServer.login("13955550002");
        // buy makes the account a member on the server and in BaseApplication.user before the
        // centre is built, so the centre opens in its member state.
        buy("7580");
        ActivityVipCenter vip = Robolectric.buildActivity(ActivityVipCenter.class).setup().get();
        assertEquals("您是AVIP会员", text(vip, R.id.tv_info));
        vip.findViewById(R.id.iv_unsubscribe).performClick();
        // The unsubscribe dialog confirms with bt_ok, while the logout dialog below uses iv_ok.
        dialogView(R.id.bt_ok).performClick();
        TestServer.pump(() -> "您还不是会员，开通VIP会员可全场畅读".equals(text(vip, R.id.tv_info)));
        // The server store, and not only the screen, must show that the membership ended.
        assertFalse(TestServer.get().store.isVip(TestServer.get().store.users.get(id)));

        vip.findViewById(R.id.bt_logout).performClick();
        dialogView(R.id.iv_ok).performClick();
        // Logging out clears the static user, and the same centre switches to its logged-out text
        // and login button without being rebuilt.
        assertEquals(null, BaseApplication.user);
        assertEquals("您还未登录,请先登录", text(vip, R.id.tv_info));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_login).getVisibility());
    }

    /**
     * Each channel the AVIP charge screen offers is tried with its paid switch off: the default
     * one, the WXAPIFactory one and, on the mm build with a matching SIM, the phone-bill screen.
     * Each leaves an order with status 0 and the account not a member.
     */
    @Test
    public void eachPayChannelOfTheChargeScreenEndsUnpaid() {
        String id = TestServer.login("13955550003");
        ActivityController<ActivityVipCharge> controller = chargeScreen(VipLevel.AVIP);
        ActivityVipCharge charge = controller.get();
        assertEquals("开通会员，会员专享绘本免费读\n购买3个月会员赠送实体绘本一本", text(charge, R.id.tv_vip_description));
        ListView plans = (ListView) charge.findViewById(R.id.fflv_types);
        assertEquals(4, plans.getAdapter().getCount());
        // Of the four plans, the first has no description row and the second carries the gift
        // line; the charge screen lists seven power entries where the centre listed eight.
        assertEquals(View.GONE, plans.getChildAt(0).findViewById(R.id.tv_description).getVisibility());
        assertEquals("赠送实体绘本一本", ((TextView) plans.getChildAt(1).findViewById(R.id.tv_description)).getText().toString());
        assertEquals(7, ((VipPowerInfo) charge.findViewById(R.id.v_vip_power_info)).getAdapter().getCount());
        // No channel box is ticked, so confirm uses the screen's default channel, which reports a
        // cancel here.
        charge.findViewById(R.id.bt_confim).performClick();
        TestServer.pump(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));

        charge.findViewById(R.id.cb_wx).performClick();
        charge.findViewById(R.id.bt_confim).performClick();
        // The WXAPIFactory answer travels through WXEntryActivity and back into the charge screen
        // as a new intent; see wxAnswers.
        wxAnswers(controller);
        TestServer.pump(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // After a cancel the in-app user is still not a member, just like the server account.
        assertEquals(0, BaseApplication.user.getIsVip());

        // A China Mobile SIM on the mm build adds phone-bill payment (one month).
        BaseApplication.UMENG_CHANNEL = "mm";
        sim("460001234567890");
        // A fresh charge screen is built after the channel and SIM change, so that both apply to
        // it and ll_mm offers the phone-bill plan.
        ActivityVipCharge mmBuild = chargeScreen(VipLevel.AVIP).get();
        ((ViewGroup) mmBuild.findViewById(R.id.ll_mm)).getChildAt(0).performClick();
        ActivityVipChargeMM mm = Robolectric.buildActivity(ActivityVipChargeMM.class, nextStarted(mmBuild)).setup().get();
        // onConfim is invoked directly; it is passed a null view.
        mm.onConfim(null);
        TestServer.pump(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        // After the cancel the MM screen is not finishing.
        assertFalse(mm.isFinishing());

        // Only this account's orders count, and each must still have status 0.
        List<String> ordered = new ArrayList<String>();
        for (JsonObject order : TestServer.get().store.orders.values()) {
            if (!order.get("userId").getAsString().equals(id)) continue;
            assertEquals(0, order.get("status").getAsInt());
            ordered.add(order.get("pricingId").getAsString());
        }
        // Three attempts made three orders, one per channel tried, each with that channel's
        // pricing id. The list is compared in creation order, so it passes only if store.orders
        // iterates in the order the orders were made.
        assertEquals(List.of("pricing:ali-1", "pricing:wx-1", "212"), ordered);
        assertFalse(TestServer.get().store.isVip(TestServer.get().store.users.get(id)));
    }

    /**
     * Each SIM id set before a pick makes the chooser offer the channel named in that pick. A
     * cancel on any channel adds no coins, and a paid pick adds the pack's coins.
     */
    @Test
    public void theWalletsChooserOffersTheSimsChannelsAndEachEndsUnpaid() {
        String id = TestServer.login("13955550004");
        ActivityWallet wallet = Robolectric.buildActivity(ActivityWallet.class).setup().get();
        // Packs are picked only after the server's switches have loaded into
        // BaseApplication.switchs, tested through one key.
        TestServer.pump(() -> BaseApplication.switchs.containsKey("165"));

        sim("460011234567890");
        // With Utils.paid false, the ActivityPayActionUni screen finishes by itself and leaves a
        // cancel toast.
        ActivityPayActionUni uni = (ActivityPayActionUni) choose(wallet, R.id.iv_200, "联通话费支付");
        TestServer.pump(() -> uni.isFinishing());
        assertEquals("支付请求被取消", ShadowToast.getTextOfLatestToast());

        sim("460031234567890");
        ActivityPayActionTYi tyi = (ActivityPayActionTYi) choose(wallet, R.id.iv_200, "电信话费支付");
        Intent sdk = nextStarted(tyi);
        // The CTEStoreSDKActivity screen is built from the intent the pay screen started, and its
        // result code and data are passed back to the pay screen by hand.
        CTEStoreSDKActivity store = Robolectric.buildActivity(CTEStoreSDKActivity.class, sdk).setup().get();
        shadowOf(tyi).receiveResult(sdk, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals("用户主动取消", ShadowToast.getTextOfLatestToast());
        // Backing out of the pay screen returns no result data at all: also a cancel.
        ActivityPayActionTYi backedOut = (ActivityPayActionTYi) choose(wallet, R.id.iv_200, "电信话费支付");
        // Cleared because the previous step left the same text; without the reset the assertion
        // would pass even if this result raised no toast.
        ShadowToast.reset();
        // Backing out is simulated by RESULT_CANCELED with null data, which must still raise the
        // toast and close the pay screen.
        shadowOf(backedOut).receiveResult(nextStarted(backedOut), Activity.RESULT_CANCELED, null);
        assertEquals("用户主动取消", ShadowToast.getTextOfLatestToast());
        assertTrue(backedOut.isFinishing());

        // The sim helper passes null straight to the shadow, so no subscriber id is set.
        sim(null);
        choose(wallet, R.id.iv_1800, "咪咕支付");
        TestServer.pump(() -> "购买取消".equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled purchase leaves the server's coin balance at its starting 100.
        assertEquals(100, TestServer.get().store.users.get(id).get("coin").getAsInt());

        // Paid, the Unicom order (its number sent padded to 24 digits) is confirmed.
        Utils.paid = true;
        // Utils.paid is now true, so the ActivityPayActionUni path completes a payment.
        sim("460011234567890");
        choose(wallet, R.id.iv_200, "联通话费支付");
        // The success dialog appears only once the order is confirmed, so the test waits for its
        // coin view to exist.
        TestServer.pump(() -> dialogView(R.id.tv_coin) != null);
        assertEquals("200金币充值成功", ((TextView) dialogView(R.id.tv_coin)).getText().toString());
        // Worked sum: the 100 coins from before plus the 200 of the iv_200 pack give 300 on the
        // server.
        assertEquals(300, TestServer.get().store.users.get(id).get("coin").getAsInt());
    }

    /**
     * Paying for a plan that carries a gift opens ActivityVipChargeFinish and makes the account a
     * member on both sides. The address typed there is stored on the gift, and the VIP centre then
     * shows the member state.
     */
    @Test
    public void aPaidPlanWithAGiftMakesTheUserVipAndTheGiftGoesToTheAddressGiven() {
        String id = TestServer.login("13955550005");
        ActivityVipCharge charge = chargeScreen(VipLevel.AVIP).get();
        ((ListView) charge.findViewById(R.id.fflv_types)).getChildAt(1).findViewById(R.id.cb).performClick();
        // Ticking the second plan's cb selects it, and the price line follows the selection.
        assertEquals("30.0元", text(charge, R.id.tv_price));
        PayTask.paid = true;
        charge.findViewById(R.id.bt_confim).performClick();
        // With PayTask.paid true, confirm pays at once: the next started intent is already the
        // finish screen, with no pay result to feed back.
        Intent done = nextStarted(charge);
        assertEquals(ActivityVipChargeFinish.class.getName(), done.getComponent().getClassName());
        JsonObject account = TestServer.get().store.users.get(id);
        assertTrue(TestServer.get().store.isVip(account));
        assertEquals(1, BaseApplication.user.getIsVip());

        ActivityVipChargeFinish finish = Robolectric.buildActivity(ActivityVipChargeFinish.class, done).setup().get();
        // The gift name arrives from the server, so the test waits for it before comparing the
        // dates.
        TestServer.pump(() -> "实体绘本礼包".equals(text(finish, R.id.tv_gift_name)));
        assertEquals(day(account, "vipOpenDate"), text(finish, R.id.tv_vip_start_date));
        assertEquals(day(account, "vipCloseDate"), text(finish, R.id.tv_vip_end_date));
        giveAddress(finish, "王小明", "13955550005", "北京市朝阳区幸福路1号");
        // The info row joins receiver, phone and address, each followed by two spaces, including
        // the last.
        assertEquals("王小明  13955550005  北京市朝阳区幸福路1号  ", text(finish, R.id.tv_info));
        finish.findViewById(R.id.bt_confim).performClick();
        assertEquals(ActivityVipChargeAddressFinish.class.getName(), nextStarted(finish).getComponent().getClassName());
        // The stored gift already holds the receiver and address by the time the next screen is
        // started.
        assertEquals("王小明", address(id, "gb-book").get("receiver").getAsString());
        assertEquals("北京市朝阳区幸福路1号", address(id, "gb-book").get("address").getAsString());

        ActivityVipCenter vip = Robolectric.buildActivity(ActivityVipCenter.class).setup().get();
        // The member icon is checked through the resource id its drawable was created from.
        assertEquals(R.drawable.user_vip, shadowOf(((ImageView) vip.findViewById(R.id.iv_vip)).getDrawable()).getCreatedFromResId());
        assertEquals("您的会员将于" + day(account, "vipCloseDate") + "到期", text(vip, R.id.tv_info));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_renew).getVisibility());
    }

    /**
     * A one-month VIP plan paid through the WXAPIFactory channel opens ActivityVipchargeFinishV2,
     * which states the months bought, the service span and the birthday advice.
     */
    @Test
    public void aPaidPlanWithoutAGiftShowsTheServiceTimeAndAdvisesABirthday() {
        String id = TestServer.login("13955550006");
        ActivityController<ActivityVipCharge> controller = chargeScreen(VipLevel.VIP);
        controller.get().findViewById(R.id.cb_wx).performClick();
        WXAPIFactory.paid = true;
        controller.get().findViewById(R.id.bt_confim).performClick();
        // The pay answer must reach the charge screen before it starts the finish screen, so
        // wxAnswers runs before nextStarted.
        wxAnswers(controller);
        Intent done = nextStarted(controller.get());
        assertEquals(ActivityVipchargeFinishV2.class.getName(), done.getComponent().getClassName());
        JsonObject account = TestServer.get().store.users.get(id);
        assertEquals(1, account.get("vipLevel").getAsInt());
        // One month: vipCloseDate equals vipOpenDate plus one calendar month, with both parsed by
        // Store.DATE.
        assertEquals(LocalDateTime.parse(account.get("vipOpenDate").getAsString(), Store.DATE).plusMonths(1),
                LocalDateTime.parse(account.get("vipCloseDate").getAsString(), Store.DATE));

        ActivityVipchargeFinishV2 finish = Robolectric.buildActivity(ActivityVipchargeFinishV2.class, done).setup().get();
        assertEquals("开通会员", text(finish, R.id.tv_info_t));
        assertEquals("您已成功购买1个月会员服务！", text(finish, R.id.tv_vip_info));
        assertEquals("您的服务时间：" + day(account, "vipOpenDate") + "至" + day(account, "vipCloseDate"), text(finish, R.id.tv_vip_time));
        assertEquals(View.VISIBLE, finish.findViewById(R.id.tv_vip_userbirthday).getVisibility());
        finish.findViewById(R.id.bt_finish).performClick();
        assertTrue(finish.isFinishing());
    }

    @Test
    public void aVipWithoutABirthdayOnRecordIsAdvisedToAddOneOnTheFinishScreen() {
        String id = TestServer.login("13955550010");
        buy("pricing:wx-1");
        // The birthday is cleared after buy, so the user has no birthday on record when the finish
        // screen is built.
        BaseApplication.user.setBirthday(null);
        // With an empty intent the screen leaves the month count out of its line but still shows
        // the account's service span.
        ActivityVipchargeFinishV2 finish = Robolectric.buildActivity(ActivityVipchargeFinishV2.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, finish.findViewById(R.id.tv_vip_userbirthday).getVisibility());
        assertEquals("您已成功购买服务！", text(finish, R.id.tv_vip_info));
        JsonObject account = TestServer.get().store.users.get(id);
        assertEquals("您的服务时间：" + day(account, "vipOpenDate") + "至" + day(account, "vipCloseDate"), text(finish, R.id.tv_vip_time));
    }

    /**
     * Two purchases leave two unclaimed gifts, and the centre's gift dialog lists both. A gift
     * claimed with an address is stored once, the remaining gift opens straight from the icon, and
     * a second receipt for a claimed gift is refused.
     */
    @Test
    public void severalGiftsAreChosenInTheWelfareDialogAndEachIsClaimedOnce() {
        String id = TestServer.login("13955550007");
        buy("pricing:ali-3");
        buy("pricing:wx-12");
        ActivityVipCenter vip = Robolectric.buildActivity(ActivityVipCenter.class).setup().get();
        // The gift icon turns visible only after the server's gift list has arrived.
        TestServer.pump(() -> vip.findViewById(R.id.iv_gift).getVisibility() == View.VISIBLE);
        vip.findViewById(R.id.iv_gift).performClick();
        ListView gifts = (ListView) dialogView(R.id.lv_walfares);
        assertEquals(2, gifts.getAdapter().getCount());
        // getView with a null convertView builds a fresh row for item 0, and its claim button is
        // clicked on that row.
        gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.tv_get).performClick();
        ActivityVipChargeGiftGet book = Robolectric.buildActivity(ActivityVipChargeGiftGet.class, nextStarted(vip)).setup().get();
        assertEquals("实体绘本礼包", text(book, R.id.tv_gift_name));
        giveAddress(book, "李华", "13955550007", "上海市长宁路2号");
        book.findViewById(R.id.bt_confim).performClick();
        assertEquals(ActivityVipChargeAddressFinish.class.getName(), nextStarted(book).getComponent().getClassName());
        assertEquals("李华", address(id, "gb-book").get("receiver").getAsString());
        assertEquals("13955550007", address(id, "gb-book").get("phone").getAsString());

        // The one gift left opens at once; its single field is typed in place.
        ActivityVipCenter later = Robolectric.buildActivity(ActivityVipCenter.class).setup().get();
        TestServer.pump(() -> later.findViewById(R.id.iv_gift).getVisibility() == View.VISIBLE);
        later.findViewById(R.id.iv_gift).performClick();
        // With a single gift left, the icon starts ActivityVipChargeGiftGet directly, with no
        // dialog in between.
        ActivityVipChargeGiftGet card = Robolectric.buildActivity(ActivityVipChargeGiftGet.class, nextStarted(later)).setup().get();
        assertEquals("手机号：", text(card, R.id.tv_info_t));
        ((TextView) card.findViewById(R.id.tv_info)).setText("13955550077");
        card.findViewById(R.id.bt_confim).performClick();
        assertEquals(ActivityVipChargeAddressFinish.class.getName(), nextStarted(card).getComponent().getClassName());
        assertEquals("13955550077", address(id, "gb-card").get("phone").getAsString());

        RequestVipUpdateReceiptInfo again = new RequestVipUpdateReceiptInfo();
        // A second receipt for the gift just claimed, using the record id the claim screen
        // received in its gift extra.
        again.recordId = ((com.qualatec.daddygowhere.vo.GiftBag) card.getIntent().getSerializableExtra("gift")).id;
        again.address.put("phone", "13955550078");
        // The server refuses the repeat with -3 and keeps the first phone number.
        assertEquals(-3, TestServer.send(again).res_code);
        assertEquals("13955550077", address(id, "gb-card").get("phone").getAsString());
    }

    /**
     * Server order rules, checked without screens. An order stays unpaid until confirmed, a second
     * confirmation adds nothing, and renewals extend from the current end date. One pricing raises
     * the level, unknown pricings and a repeat of pricing 100 are refused, and only the ordering
     * account can confirm.
     */
    @Test
    public void ordersStayUnpaidUntilNotifiedAndVipTimeAddsUpFromThem() {
        String id = TestServer.login("13955550008");
        Store store = TestServer.get().store;
        String first = order("pricing:wx-1");
        assertFalse(store.isVip(store.users.get(id)));
        RequestPayOrderMiguOrderCheck check = new RequestPayOrderMiguOrderCheck();
        check.orderId = first;
        // Before confirmation the order check answers -2.
        assertEquals(-2, TestServer.send(check).res_code);

        ResponseNotifyOkVip opened = notifyPaid(first);
        assertEquals(1, opened.isFirstOpen);
        assertEquals(1, opened.user.getIsVip());
        assertEquals(1, opened.user.getVipLevel());
        String close = opened.user.getVipCloseDate();
        // Confirming the same order again leaves vipCloseDate unchanged, so a channel that
        // notifies twice adds no time.
        assertEquals(close, notifyPaid(first).user.getVipCloseDate());
        assertEquals(0, TestServer.send(check).res_code);

        ResponseNotifyOkVip renewed = notifyPaid(order("pricing:ali-3"));
        assertEquals(0, renewed.isFirstOpen);
        // Worked renewal: a three-month order confirmed while still a member moves the end date to
        // the old end plus three months, not to the current time plus three months.
        assertEquals(LocalDateTime.parse(close, Store.DATE).plusMonths(3).format(Store.DATE), renewed.user.getVipCloseDate());
        ResponseNotifyOkVip svip = notifyPaid(order("7598"));
        assertEquals(3, svip.user.getVipLevel());

        RequestUserGetTradeNo unknown = new RequestUserGetTradeNo();
        unknown.pricingId = "pricing:none";
        assertEquals(-1, TestServer.send(unknown).res_code);
        // Pricing 100 is accepted once; after that order is paid, another trade number for it
        // answers -1, as for an unknown pricing.
        notifyPaid(order("100"));
        RequestUserGetTradeNo novice = new RequestUserGetTradeNo();
        novice.pricingId = "100";
        assertEquals(-1, TestServer.send(novice).res_code);

        String mine = order("pricing:ali-1");
        // The next request is sent as a second account, so the confirmation does not come from the
        // order's owner.
        TestServer.login("13955550009");
        RequestPayOrderNotifyOk notify = new RequestPayOrderNotifyOk();
        notify.orderId = mine;
        assertEquals(-2, TestServer.send(notify).res_code);
        // The refused confirmation leaves the order at status 0.
        assertEquals(0, store.orders.get(mine).get("status").getAsInt());
    }

    /**
     * On the migu channel, with MiguSdk.paid true, each level is bought through MiguPayActivity,
     * and the account ends at exactly that level.
     */
    @Test
    public void onTheMiguChannelEachLevelBuysItsOwnMiguPoint() {
        BaseApplication.UMENG_CHANNEL = "migu";
        MiguSdk.paid = true;
        VipLevel[] levels = {VipLevel.FVIP, VipLevel.AVIP};
        for (VipLevel level : levels) {
            // The level number is appended to the phone number, so the FVIP and AVIP runs log in
            // different accounts.
            String id = TestServer.login("1395555002" + level.getLevel());
            ActivityVipCharge charge = chargeScreen(level).get();
            charge.findViewById(R.id.cb_migu).performClick();
            charge.findViewById(R.id.bt_confim).performClick();
            // MiguPayActivity is built from the charge screen's intent and no result is passed
            // back, yet the charge screen's next started activity is the finish screen.
            Robolectric.buildActivity(MiguPayActivity.class, nextStarted(charge)).setup();
            assertEquals(ActivityVipchargeFinishV2.class.getName(), nextStarted(charge).getComponent().getClassName());
            assertEquals(level.getLevel(), TestServer.get().store.users.get(id).get("vipLevel").getAsInt());
            assertEquals(level.getLevel(), BaseApplication.user.getVipLevel());
        }
    }

    /**
     * On the migu2 channel the charge screen opens ActivityMiguPayWeb with a billing page. Once
     * the server is notified, the page's success URL closes it with a paid result. A paid reply
     * whose result is not a JSON object still comes back paid, but with a sync warning.
     */
    @Test
    public void theMiguWebChannelBillsThroughMigusPageAndComesBackPaid() {
        BaseApplication.UMENG_CHANNEL = "migu2";
        String id = TestServer.login("13955550030");
        ActivityVipCharge charge = chargeScreen(VipLevel.VIP).get();
        assertEquals("VIP包月", ((com.qualatec.daddygowhere.vo.VIPAccount) ((ListView) charge.findViewById(R.id.fflv_types)).getAdapter().getItem(0)).pricingName);
        charge.findViewById(R.id.bt_confim).performClick();
        Intent page = nextStarted(charge);
        // The page URL carries the pricing's pay code, and the order id travels separately as
        // EXTRA_ORDERID.
        assertTrue(page.getStringExtra("url").contains("PayCode=300000008148"));
        String orderId = page.getStringExtra(ActivityMiguPayWeb.EXTRA_ORDERID);

        // Migu tells the app's server that the order is paid, then its page shows success.
        RequestPayOrderMiguNotify migu = new RequestPayOrderMiguNotify();
        migu.orderId = orderId;
        migu.status = "1";
        // A notify with status 1 marks the order paid on the server, which answers 0.
        assertEquals(0, TestServer.send(migu).res_code);
        ActivityMiguPayWeb web = Robolectric.buildActivity(ActivityMiguPayWeb.class, page).setup().get();
        WebView view = (WebView) web.findViewById(R.id.wv);
        // The WebView's client is handed a success page URL by hand, as a navigation would; the
        // screen then finishes, which the pump waits for.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://wap.dm.10086.cn/apay/orderSuccess.jsp?orderId=MG1&totalprice=0.1&status=1");
        TestServer.pump(() -> web.isFinishing());
        shadowOf(charge).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals(ActivityVipchargeFinishV2.class.getName(), nextStarted(charge).getComponent().getClassName());
        assertEquals(1, TestServer.get().store.users.get(id).get("vipLevel").getAsInt());

        // A paid page whose confirmation does not parse still comes back paid: the user is told the state is not synced.
        ActivityMiguPayWeb odd = Robolectric.buildActivity(ActivityMiguPayWeb.class, page).setup().get();
        BaseResponseMessage unreadable = new BaseResponseMessage();
        unreadable.res_code = 0;
        unreadable.result = new JsonPrimitive("paid");
        // setResult is reached through ReflectionHelpers with paid set and a reply whose result is
        // a JSON string instead of an object.
        ReflectionHelpers.callInstanceMethod(odd, "setResult", ClassParameter.from(boolean.class, true), ClassParameter.from(BaseResponseMessage.class, unreadable));
        assertEquals(Activity.RESULT_OK, shadowOf(odd).getResultCode());
        shadowOf(charge).receiveResult(page, shadowOf(odd).getResultCode(), shadowOf(odd).getResultIntent());
        assertEquals("VIP状态同步失败，请稍后联系客服进行查验。", ((TextView) dialogView(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aMiguCoinPackWhoseCheckFailsStoresNoCoins() {
        String id = TestServer.login("13955550040");
        ActivityWallet wallet = Robolectric.buildActivity(ActivityWallet.class).setup().get();
        List<Runnable> requests = new ArrayList<Runnable>();
        // Every AsyncTask is captured instead of being run, so the test decides when each request
        // reaches the server; run() executes the queued requests later.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            synchronized (requests) {
                requests.add(r);
            }
        });
        MiguSdk.paid = true;
        choose(wallet, R.id.iv_1800, "咪咕支付");
        int[] ran = {0};
        // ran is a one-element array because the lambda cannot assign a local; the wait ends once
        // at least one queued request has run.
        TestServer.pump(() -> (ran[0] += run(requests)) > 0);
        // The order is made; the account then signs in on another phone, so the server refuses the check.
        TestServer.get().store.users.get(id).addProperty("sstoken", "another-phone");
        // run() never returns a negative count, so this condition drains the queue on every pass
        // and then waits for the dialog.
        TestServer.pump(() -> run(requests) >= 0 && dialogView(R.id.tv_content) != null);
        assertEquals(wallet.getString(R.string.wallet_warn_text), ((TextView) dialogView(R.id.tv_content)).getText().toString());
        // No coin dialog appears, and the in-app balance stays at 100.
        assertEquals(null, dialogView(R.id.tv_coin));
        assertEquals(100, BaseApplication.user.getCoin());
    }

    /** Runs the background requests queued so far, one at a time; returns how many ran. */
    private static int run(List<Runnable> requests) {
        int ran = 0;
        // The list is re-read on every pass, so requests queued while an earlier one runs are run
        // in the same call.
        while (true) {
            Runnable next;
            // The list is locked while it is taken from because the executor adds to it from
            // whichever thread starts a task; the runnable runs outside the lock, so it can queue
            // more.
            synchronized (requests) {
                if (requests.isEmpty()) return ran;
                next = requests.remove(0);
            }
            next.run();
            ran++;
        }
    }

    /** Opens a coin pack of the wallet, picks a pay channel of the chooser, and returns the pay screen it starts (or null). */
    private static Activity choose(ActivityWallet wallet, int pack, String channel) {
        wallet.findViewById(pack).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // at ends as the last index whose item equals channel; if it stays -1 the assertion fails
        // with the channel as its message.
        int at = -1;
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++) {
            if (channel.equals(chooser.getListView().getAdapter().getItem(i))) at = i;
        }
        assertTrue(channel, at >= 0);
        // Drains every intent the wallet has started so far, so the intent read after the item
        // click is the pay screen's.
        while (shadowOf(wallet).getNextStartedActivity() != null) {
            // the pack's own page in the browser
        }
        shadowOf(chooser).clickOnItem(at);
        Intent started = nextStarted(wallet);
        // The pay screen's class is taken from the intent, and the screen is set up before being
        // returned.
        return Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        // A class name that does not resolve becomes an IllegalStateException, so callers need no
        // checked exception.
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat answers the pay request through WXEntryActivity, which hands the result back to the charge screen. */
    private static void wxAnswers(ActivityController<ActivityVipCharge> charge) {
        // The charge screen must have started WXEntryActivity; the entry's own next started intent
        // is then delivered to the charge screen through newIntent.
        Intent wx = nextStarted(charge.get());
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        charge.newIntent(shadowOf(entry).getNextStartedActivity());
    }

    /** The charge screen as the VIP centre opens it for a level, with its pricing points loaded. */
    private static ActivityController<ActivityVipCharge> chargeScreen(VipLevel level) {
        Intent open = new Intent().putExtra("chargeType", 0).putExtra("pay_from", 7).putExtra("vipLevel", level);
        ActivityController<ActivityVipCharge> c = Robolectric.buildActivity(ActivityVipCharge.class, open).setup();
        // The confirm button turns visible once the pricing points arrive, so the wait ends there;
        // the main looper is then idled so that work posted afterwards, such as the plan list, has
        // run.
        TestServer.pump(() -> c.get().findViewById(R.id.bt_confim).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Opens the address form from the screen's info row, types its fields in order, confirms it and hands the result back. */
    private static void giveAddress(Activity screen, String... values) {
        // The screen's tv_info must open ActivityVipChargeAddress, and the form needs at least
        // values.length rows, because value i goes into row i.
        screen.findViewById(R.id.tv_info).performClick();
        Intent ask = nextStarted(screen);
        ActivityVipChargeAddress form = Robolectric.buildActivity(ActivityVipChargeAddress.class, ask).setup().get();
        ListView rows = (ListView) form.findViewById(R.id.fflv_address);
        for (int i = 0; i < values.length; i++) {
            ((TextView) rows.getChildAt(i).findViewById(R.id.tv_value)).setText(values[i]);
        }
        form.findViewById(R.id.bt_confim).performClick();
        // The form's result code and data are handed back to the screen along with the intent that
        // started the form.
        shadowOf(screen).receiveResult(ask, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** The receipt fields sent for the account's gift bag of that kind. */
    private static JsonObject address(String userId, String giftBagId) {
        // The first gift matching both userId and gift_bag_id wins; if none matches, the test
        // fails with an AssertionError.
        for (JsonObject g : TestServer.get().store.gifts.values()) {
            if (g.get("userId").getAsString().equals(userId) && g.get("gift_bag_id").getAsString().equals(giftBagId)) {
                return g.getAsJsonObject("address");
            }
        }
        throw new AssertionError("no gift " + giftBagId);
    }

    private static String order(String pricingId) {
        RequestUserGetTradeNo order = new RequestUserGetTradeNo();
        order.pricingId = pricingId;
        // Asks for a trade number as the logged-in account; a nonzero res_code fails the test,
        // otherwise orderId is read from the result object.
        BaseResponseMessage reply = TestServer.send(order);
        assertEquals(0, reply.res_code);
        return reply.result.getAsJsonObject().get("orderId").getAsString();
    }

    /** The pay channel's confirmation, as a channel sends it once paid. */
    private static ResponseNotifyOkVip notifyPaid(String orderId) {
        RequestPayOrderNotifyOk notify = new RequestPayOrderNotifyOk();
        notify.orderId = orderId;
        // A nonzero res_code fails the test; the result JSON is then mapped onto
        // ResponseNotifyOkVip with Gson.
        BaseResponseMessage reply = TestServer.send(notify);
        assertEquals(0, reply.res_code);
        return new Gson().fromJson(reply.result, ResponseNotifyOkVip.class);
    }

    /** An order paid and confirmed; the app keeps the user that the confirmation returns. */
    private static void buy(String pricingId) {
        // The returned user is stored both in BaseApplication.user and through LoginStatusManager,
        // so screens built afterwards start as this member.
        BaseApplication.user = notifyPaid(order(pricingId)).user;
        LoginStatusManager.saveUser(BaseApplication.user);
    }

    private static void sim(String imsi) {
        // The subscriber id is set on the shadow TelephonyManager; null leaves no id.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
    }

    private static String day(JsonObject account, String field) {
        // Parses the field with Store.DATE and reprints it with DAY, matching how the screens
        // print a day.
        return LocalDateTime.parse(account.get(field).getAsString(), Store.DATE).format(DAY);
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
