package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestLogin;
import com.qualatec.daddygowhere.net.RequestRegister;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.ui.ActivityBandPhone;
import com.qualatec.daddygowhere.ui.ActivityExchange;
import com.qualatec.daddygowhere.ui.ActivityInputEmail;
import com.qualatec.daddygowhere.ui.ActivityLogin2;
import com.qualatec.daddygowhere.ui.ActivityLoginNew;
import com.qualatec.daddygowhere.ui.ActivityMessageDetail;
import com.qualatec.daddygowhere.ui.ActivityMessages;
import com.qualatec.daddygowhere.ui.ActivityPersonCenter2;
import com.qualatec.daddygowhere.ui.ActivityRegisterFinish;
import com.qualatec.daddygowhere.ui.ActivityRegisterNew;
import com.qualatec.daddygowhere.ui.ActivityUnBandPhone;
import com.qualatec.daddygowhere.ui.ActivityUserInfo;
import com.qualatec.daddygowhere.ui.ActivityUserModify;
import com.qualatec.daddygowhere.ui.ActivityVipCenter;
import com.qualatec.daddygowhere.ui.ActivityWallet;
import com.qualatec.daddygowhere.ui.ActivityWXLogin;
import com.qualatec.daddygowhere.ui.dialog.DialogLoginOut;
import com.qualatec.daddygowhere.ui.dialog.DialogSexChoose;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.MD5Class;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.qualatec.dadwheregoing.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/**
 * Drives the account screens under Robolectric against TestServer. Each test registers or logs in,
 * clicks through real activities, and checks both what the screens show and what the server's user
 * store holds. BaseApplication.user and sstoken are the shared state: loggedOut clears them before
 * every test, signUp fills them as a login would, and restart clears the user and reruns the app's
 * private initUser to prove that what was saved survives. Steps whose requests leave the main
 * thread are awaited with TestServer.pump and a condition saying when the step is done. Toasts and
 * dialogs are read back through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * BaseApplication holds the user and token in static fields, so each test starts logged out by
     * clearing them. TestServer.get() is called first so the server is there before any screen
     * sends a request.
     */
    @Before
    public void loggedOut() {
        // As on a phone with targetSdk 34: a receiver must say whether other apps may reach it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        TestServer.get();
        BaseApplication.user = null;
        BaseApplication.sstoken = "";
    }

    /**
     * The export-flag property is set for the whole process, so it is cleared to keep it out of
     * tests outside this class.
     */
    @After
    public void tearDown() {
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /**
     * Uses the raw requests with no screen: register, a wrong-password login, a correct login,
     * then a restart that must restore the same user and token.
     */
    @Test
    public void registeredUserLogsInAndIsRestoredAfterRestart() throws Exception {
        RequestRegister register = new RequestRegister();
        register.phone = "13911110001";
        register.pwd = "secret1";
        assertEquals(0, TestServer.send(register).res_code);

        RequestLogin wrong = new RequestLogin();
        wrong.uname = register.phone;
        // Login sends the MD5 digest of the password, so the wrong password here is the digest of
        // a different string.
        wrong.pwd = MD5Class.MD5Encode("secret2");
        // -3 is what this server answers for a wrong password on a known name.
        assertEquals(-3, TestServer.send(wrong).res_code);

        RequestLogin login = new RequestLogin();
        login.uname = register.phone;
        login.pwd = MD5Class.MD5Encode("secret1");
        BaseResponseMessage reply = TestServer.send(login);
        assertEquals(0, reply.res_code);
        ResponseLogin result = new Gson().fromJson(reply.result.toString(), ResponseLogin.class);
        assertEquals(register.phone, result.user.getPhone());

        // The token is set before saveUser and then both globals are cleared, so the checks after
        // restart can pass only if the saved login holds both the user and the token.
        BaseApplication.sstoken = result.sstoken;
        LoginStatusManager.saveUser(result.user);
        BaseApplication.user = null;
        BaseApplication.sstoken = "";
        restart();
        assertEquals(result.user.getId(), BaseApplication.user.getId());
        assertEquals(result.sstoken, BaseApplication.sstoken);
    }

    @Test
    public void personCentreShowsTheUserAndOpensItsScreens() {
        signUp("13922220001", null);
        // setup runs create through resume, so the user's fields are already bound when they are
        // read.
        ActivityPersonCenter2 centre = Robolectric.buildActivity(ActivityPersonCenter2.class).setup().get();
        TextView id = centre.findViewById(R.id.tv_userid);
        assertEquals("用户ID：" + BaseApplication.user.getId(), id.getText().toString());
        assertTrue(id.getCompoundDrawables()[0] != null);
        Class<?>[] next = {ActivityVipCenter.class, ActivityWallet.class, ActivityMessages.class, ActivityUserInfo.class, ActivityExchange.class};
        int[] buttons = {R.id.iv_vipcenter, R.id.iv_wallet, R.id.iv_notification, R.id.iv_userinfo, R.id.iv_exchange};
        // buttons[i] must start next[i]. getNextStartedActivity removes the intent it returns, so
        // each check sees only the screen started by its own click.
        for (int i = 0; i < buttons.length; i++) {
            centre.findViewById(buttons[i]).performClick();
            assertEquals(next[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Registers a number through the screens. A code request starts a 60 second lockout, a wrong
     * code is refused, and the right code logs in. A second code request for the same number is
     * then refused as already registered.
     */
    @Test
    public void phoneRegistersWithItsSmsCodeOnlyOnce() throws Exception {
        ActivityLoginNew login = Robolectric.buildActivity(ActivityLoginNew.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText("13922220002");
        login.findViewById(R.id.bt_register).performClick();
        ActivityRegisterNew register = Robolectric.buildActivity(ActivityRegisterNew.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TextView getCode = register.findViewById(R.id.bt_get_identify);
        getCode.performClick();
        TestServer.pump(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isEnabled());
        assertEquals("60秒后再次获取", getCode.getText().toString());

        ((TextView) register.findViewById(R.id.et_password1)).setText("secret1");
        ((TextView) register.findViewById(R.id.et_identify_code)).setText(sms("13922220002").equals("000000") ? "000001" : "000000");
        // The code typed above is made to differ from the one sent: if the outbox holds 000000 the
        // test types 000001, otherwise it types 000000.
        register.findViewById(R.id.bt_completed_register).performClick();
        // This is checked right after the click with no pump, so the refusal must appear before
        // any server reply is awaited.
        assertEquals("验证码错误,请重试", ShadowToast.getTextOfLatestToast());
        assertNull(BaseApplication.user);

        ((TextView) register.findViewById(R.id.et_identify_code)).setText(sms("13922220002"));
        register.findViewById(R.id.bt_completed_register).performClick();
        TestServer.pump(() -> BaseApplication.user != null);
        assertEquals("13922220002", BaseApplication.user.getPhone());
        // Sixty one-second idles step the main looper through the whole 60 second lockout, after
        // which the button must be enabled again.
        for (int second = 0; second < 60; second++) {
            shadowOf(register.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(getCode.isEnabled());

        // A fresh register screen is opened with the number as its phone extra; asking for a code
        // must now fail, because the first pass registered that number.
        ActivityRegisterNew again = Robolectric.buildActivity(ActivityRegisterNew.class, new Intent().putExtra("phone", "13922220002")).setup().get();
        again.findViewById(R.id.bt_get_identify).performClick();
        TestServer.pump(() -> "该号码已注册，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Pressing confirm on the exchange screen while logged out starts the screen that is built
     * next as ActivityLogin2, and its register button leads into the email and password steps.
     */
    @Test
    public void emailRegistersOnceAndLogsInWithItsPassword() {
        ActivityExchange exchange = Robolectric.buildActivity(ActivityExchange.class).setup().get();
        ((TextView) exchange.findViewById(R.id.et_code)).setText("X");
        exchange.findViewById(R.id.iv_confim).performClick();
        ActivityLogin2 login = Robolectric.buildActivity(ActivityLogin2.class, shadowOf(exchange).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.et_email_phone)).setText("mama@example.cn");
        login.findViewById(R.id.bt_register).performClick();
        ActivityInputEmail email = Robolectric.buildActivity(ActivityInputEmail.class, shadowOf(login).getNextStartedActivity()).setup().get();
        email.findViewById(R.id.bt_next).performClick();
        // The test pumps until the email step has started a next screen; peekNextStartedActivity
        // leaves that intent in place for getNextStartedActivity on the following line.
        TestServer.pump(() -> shadowOf(email).peekNextStartedActivity() != null);
        // The phone is turned on the last step: the screen is made again from its saved state.
        ActivityRegisterFinish finish = Robolectric.buildActivity(ActivityRegisterFinish.class, shadowOf(email).getNextStartedActivity()).setup().recreate().get();
        ((TextView) finish.findViewById(R.id.et_password)).setText("secret3");
        finish.findViewById(R.id.bt_confim).performClick();
        TestServer.pump(() -> BaseApplication.user != null);
        assertEquals("mama@example.cn", BaseApplication.user.getEmail());

        // The first email screen is still alive, so its next button is pressed again now that the
        // email is taken.
        email.findViewById(R.id.bt_next).performClick();
        TestServer.pump(() -> email.findViewById(R.id.tv_email_verify).getVisibility() == View.VISIBLE);
        assertEquals("该邮箱已被注册，请重新输入", ((TextView) email.findViewById(R.id.tv_email_verify)).getText().toString());

        // The id is kept so the later password login can be shown to land on the same account.
        String id = BaseApplication.user.getId();
        BaseApplication.user = null;
        ActivityLogin2 again = Robolectric.buildActivity(ActivityLogin2.class).setup().get();
        ((TextView) again.findViewById(R.id.et_email_phone)).setText("mama@example.cn");
        TextView verify = again.findViewById(R.id.tv_password_verify);
        ((TextView) again.findViewById(R.id.et_password)).setText("secret4");
        // secret4 is not the registered password, so the login must show the password message
        // instead of logging in.
        again.findViewById(R.id.bt_login).performClick();
        TestServer.pump(() -> verify.getVisibility() == View.VISIBLE);
        assertEquals("密码错误，请重新输入", verify.getText().toString());
        ((TextView) again.findViewById(R.id.et_password)).setText("secret3");
        again.findViewById(R.id.bt_login).performClick();
        TestServer.pump(() -> BaseApplication.user != null);
        assertEquals(id, BaseApplication.user.getId());
    }

    /**
     * The login screen must tell an unknown number from a wrong password, and logging out through
     * the VIP centre must also remove the saved login.
     */
    @Test
    public void phoneLoginTellsUnknownNameFromWrongPasswordAndLogoutForgetsIt() throws Exception {
        signUp("13922220003", null);
        BaseApplication.user = null;
        ActivityLoginNew login = Robolectric.buildActivity(ActivityLoginNew.class).setup().get();
        TextView verify = login.findViewById(R.id.tv_password_verify);
        ((TextView) login.findViewById(R.id.et_password)).setText("secret9");
        ((TextView) login.findViewById(R.id.et_phone)).setText("13922229999");
        // 13922229999 was never registered, so the first attempt must report an unknown name.
        login.findViewById(R.id.bt_login).performClick();
        TestServer.pump(() -> verify.getVisibility() == View.VISIBLE);
        assertEquals("用户名不存在，请重试", verify.getText().toString());
        ((TextView) login.findViewById(R.id.et_phone)).setText("13922220003");
        login.findViewById(R.id.bt_login).performClick();
        TestServer.pump(() -> verify.getVisibility() == View.VISIBLE);
        assertEquals("密码错误，请重试", verify.getText().toString());
        ((TextView) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        TestServer.pump(() -> BaseApplication.user != null);
        assertTrue(login.isFinishing());

        ActivityVipCenter vip = Robolectric.buildActivity(ActivityVipCenter.class).setup().get();
        vip.findViewById(R.id.bt_logout).performClick();
        // The logout button only opens the dialog; the user is cleared once the dialog's iv_ok is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        assertNull(BaseApplication.user);
        // restart reads storage again, so a null user afterwards shows that logout cleared the
        // saved login and not only the static field.
        restart();
        assertNull(BaseApplication.user);
    }

    /**
     * Logging in through QQ twice must give the same account, and a WeChat login must give a
     * different one.
     */
    @Test
    public void qqAndWeChatLoginsMakeTheirAccountsOnceEach() {
        ActivityController<ActivityLoginNew> first = Robolectric.buildActivity(ActivityLoginNew.class).setup();
        ActivityLoginNew login = first.get();
        login.findViewById(R.id.iv_qqlogin).performClick();
        TestServer.pump(() -> BaseApplication.user != null);
        String qq = BaseApplication.user.getId();
        // Clearing the user makes the pump below wait for the second login instead of passing at
        // once on the first.
        BaseApplication.user = null;
        login.findViewById(R.id.iv_qqlogin).performClick();
        TestServer.pump(() -> BaseApplication.user != null);
        assertEquals(qq, BaseApplication.user.getId());

        BaseApplication.user = null;
        // Destroying the first screen leaves the WeChat screen as the only ActivityLoginNew alive
        // when the code is broadcast.
        first.pause().stop().destroy();
        ActivityLoginNew wx = Robolectric.buildActivity(ActivityLoginNew.class).setup().get();
        wx.findViewById(R.id.iv_weixin).performClick();
        Intent answer = shadowOf(wx).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXEntryActivity with the intent that the click started runs its onCreate, which
        // hands that intent to the WeChat SDK.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        TestServer.pump(() -> BaseApplication.user != null);
        assertNotEquals(qq, BaseApplication.user.getId());
    }

    /**
     * Both login screens are alive when the code is refused: the failure toast must appear, the
     * dialogs must close, and no user may be logged in.
     */
    @Test
    public void aWeChatCodeThatTheTokenServiceRefusesIsReportedOnBothLoginScreens() {
        Robolectric.buildActivity(ActivityLoginNew.class).setup();
        ActivityWXLogin wx = Robolectric.buildActivity(ActivityWXLogin.class).setup().get();
        // WXEntryActivity hands on a code that WeChat has already taken back.
        wx.sendBroadcast(new Intent("ui.ActivityLoginNew").putExtra("code", "used"));
        wx.sendBroadcast(new Intent("ui.ActivityWXLogin").putExtra("code", "used"));
        // Exactly two dialogs must have been shown, and none of them may still be showing.
        TestServer.pump(() -> ShadowToast.showedToast("微信授权失败！")
                && ShadowDialog.getShownDialogs().size() == 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull(BaseApplication.user);
    }

    /**
     * Each profile field edited on the info screen must reach the server's account record and come
     * back after a restart.
     */
    @Test
    public void profileChangesReachTheServerAndSurviveARestart() throws Exception {
        // account is the server's own record, so later reads from it see what each update wrote.
        JsonObject account = signUp("13922220004", true);
        ActivityUserInfo info = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
        info.findViewById(R.id.ll_sex).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.ll_girl).performClick();
        // The screen takes each next change only once the last reply is shown.
        TestServer.pump(() -> "女宝宝".equals(((TextView) info.findViewById(R.id.tv_sex)).getText().toString()));
        // The girl choice is stored as sex "0". nickname is still absent, which shows the sex
        // change did not write a name.
        assertEquals("0", account.get("sex").getAsString());
        assertFalse(account.has("nickname"));

        info.findViewById(R.id.ll_name).performClick();
        TestServer.pump(() -> ShadowDialog.getLatestDialog() != sex);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("小明");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        TestServer.pump(() -> "小明".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("小明", account.get("nickname").getAsString());

        info.findViewById(R.id.ll_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so (2012, 4, 6) is 6 May and must show as 2012-5-6,
        // with no zero padding.
        picker.updateDate(2012, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.pump(() -> "2012-5-6".equals(((TextView) info.findViewById(R.id.tv_birthday)).getText().toString()));
        assertEquals("2012-5-6", account.get("birthday").getAsString());

        // After restart the stored user must carry the new name and sex, and still have the novice
        // pack used that signUp set.
        restart();
        assertEquals("小明", BaseApplication.user.getNickname());
        assertEquals("0", BaseApplication.user.getSex());
        assertTrue(BaseApplication.user.isNovicePackUsed());
    }

    /**
     * Saving on the modify screen must write the chosen birthday and keep novicePackUsed true
     * instead of resetting it.
     */
    @Test
    public void modifyScreenKeepsTheNovicePackStateOnSave() throws Exception {
        signUp("13922220005", true);
        ActivityUserModify modify = Robolectric.buildActivity(ActivityUserModify.class).setup().get();
        modify.findViewById(R.id.tv_checkdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the picked date must come back as 2013-1-2.
        picker.updateDate(2013, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the picker's confirm posted, so the date is in place before save is
        // pressed.
        shadowOf(modify.getMainLooper()).idle();
        modify.findViewById(R.id.iv_confim).performClick();
        TestServer.pump(modify::isFinishing);
        restart();
        assertEquals("2013-1-2", BaseApplication.user.getBirthday());
        assertTrue(BaseApplication.user.isNovicePackUsed());
    }

    /**
     * Binding a phone to an email account must refuse a number that another account holds and
     * accept a free one with its SMS code. Changing the number afterwards needs the new number's
     * code.
     */
    @Test
    public void phoneBindsThenChangesEachWithItsSmsCode() throws Exception {
        // The first signUp only takes 13922220008. The second, with no phone, makes an email
        // account and leaves it as the logged-in user.
        signUp("13922220008", null);
        signUp(null, null);
        ActivityBandPhone bind = Robolectric.buildActivity(ActivityBandPhone.class).setup().get();
        ((TextView) bind.findViewById(R.id.et_phone)).setText("13922220008");
        bind.findViewById(R.id.bt_getcode).performClick();
        TestServer.pump(() -> "该手机号已绑定其他账号，请直接登录或更换手机号".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) bind.findViewById(R.id.et_phone)).setText("13922220006");
        bind.findViewById(R.id.bt_getcode).performClick();
        TestServer.pump(() -> !bind.findViewById(R.id.bt_getcode).isEnabled());
        ((TextView) bind.findViewById(R.id.et_code)).setText("x");
        // "x" cannot match a sent code, and the refusal is read without pumping.
        bind.findViewById(R.id.bt_band).performClick();
        assertEquals("验证码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        ((TextView) bind.findViewById(R.id.et_code)).setText(sms("13922220006"));
        bind.findViewById(R.id.bt_band).performClick();
        TestServer.pump(bind::isFinishing);
        assertEquals("13922220006", refreshedUser().get("phone").getAsString());

        ActivityUnBandPhone change = Robolectric.buildActivity(ActivityUnBandPhone.class).setup().get();
        // The change screen already shows the bound number, so binding updated the local user as
        // well as the server.
        assertEquals("13922220006", ((TextView) change.findViewById(R.id.tv_phone)).getText().toString());
        ((TextView) change.findViewById(R.id.et_phone)).setText("13922220007");
        change.findViewById(R.id.bt_getcode).performClick();
        TestServer.pump(() -> !change.findViewById(R.id.bt_getcode).isEnabled());
        ((TextView) change.findViewById(R.id.et_code)).setText(sms("13922220007"));
        change.findViewById(R.id.bt_band).performClick();
        TestServer.pump(change::isFinishing);
        assertEquals("13922220007", refreshedUser().get("phone").getAsString());
        assertEquals("13922220007", BaseApplication.user.getPhone());
    }

    /**
     * Messages arrive a page at a time as the list nears its end: 5 after the first load, 8 after
     * one scroll, and no more however often it scrolls after that.
     */
    @Test
    public void messagesLoadPageByPageUpToTheTotalAndOpenANotice() throws Exception {
        // Not laid out: the titles' AutoSingleTextView needs real font metrics. The scroll view's reports come by hand.
        ActivityMessages messages = Robolectric.buildActivity(ActivityMessages.class).create().start().postCreate(null).resume().get();
        ViewGroup left = messages.findViewById(R.id.ll_left);
        ViewGroup right = messages.findViewById(R.id.ll_right);
        TestServer.pump(() -> left.getChildCount() + right.getChildCount() == 5);
        // onScroll is called by hand with the positions given; this first call must load more
        // items, raising the count to 8.
        messages.onScroll(0, 480);
        TestServer.pump(() -> left.getChildCount() + right.getChildCount() == 8);
        // Each round scrolls near the end again. It then idles the looper 20 × 50 ms = 1 s while
        // sleeping 20 × 25 ms = 0.5 s of real time, so any request a scroll sent has time to
        // answer before the count is checked.
        for (int i = 0; i < 3; i++) {
            messages.onScroll(2000, 2480);
            for (int t = 0; t < 20; t++) {
                shadowOf(messages.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(25);
            }
        }
        assertEquals(8, left.getChildCount() + right.getChildCount());
        // currentPage is private, so it is read by reflection; it must stay at 3 after the extra
        // scrolls.
        Field page = ActivityMessages.class.getDeclaredField("currentPage");
        page.setAccessible(true);
        assertEquals(3, page.getInt(messages));

        // A message in the right column opens the detail screen. The URL its WebView loaded is
        // then fetched, to check that it serves the notice.
        right.getChildAt(3).performClick();
        ActivityMessageDetail detail = Robolectric.buildActivity(ActivityMessageDetail.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl();
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("答题卡上新"));
        }
    }

    /**
     * Showing either dialog a second time must hide the first one, and the static dismiss must
     * close the dialog now showing.
     */
    @Test
    public void logoutAndSexDialogsStaySingleAndDismiss() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DialogLoginOut.Show(screen, null);
        Dialog first = ShadowDialog.getLatestDialog();
        DialogLoginOut.Show(screen, null);
        assertFalse(first.isShowing());
        DialogLoginOut.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        DialogSexChoose.Show(screen, "1", null);
        first = ShadowDialog.getLatestDialog();
        DialogSexChoose.Show(screen, "1", null);
        assertFalse(first.isShowing());
        DialogSexChoose.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Registers an account (by phone, or by an email made up when phone is null) and logs it in as the app does; novice sets its novice-pack state on the server first. */
    private static JsonObject signUp(String phone, Boolean novice) {
        RequestRegister register = new RequestRegister();
        register.phone = phone == null ? "" : phone;
        // System.nanoTime makes each made-up address different, so repeated calls do not reuse an
        // email.
        register.email = phone == null ? "u" + System.nanoTime() + "@example.cn" : "";
        register.pwd = "secret1";
        // Registration itself answers with a user and a token, so no separate login request is
        // sent.
        ResponseLogin login = new Gson().fromJson(TestServer.send(register).result, ResponseLogin.class);
        JsonObject account = TestServer.get().store.users.get(login.user.getId());
        // novice is set on both the server record and the local user, so the two start out in
        // agreement.
        if (novice != null) {
            account.addProperty("novicePackUsed", novice);
            login.user.setNovicePackUsed(novice);
        }
        BaseApplication.sstoken = login.sstoken;
        BaseApplication.user = login.user;
        // The user is saved as a real login would save it, so restart can read it back.
        LoginStatusManager.saveUser(login.user);
        return account;
    }

    /** The logged-in account as the server now holds it. */
    private static JsonObject refreshedUser() {
        return TestServer.get().store.users.get(BaseApplication.user.getId());
    }

    /** The last SMS code the server sent to the number. */
    private static String sms(String phone) throws Exception {
        // The outbox page holds the code as its first whitespace-separated token.
        try (Scanner in = new Scanner(new URL("http://" + Constant.SERVER + "/sms/outbox/" + phone).openStream())) {
            return in.next();
        }
    }

    /** Reads the stored login back the way BaseApplication.onCreate does at a restart. */
    private static void restart() throws Exception {
        // initUser is private, so it is called by reflection on the Robolectric application after
        // the static user is cleared.
        BaseApplication.user = null;
        Method initUser = BaseApplication.class.getDeclaredMethod("initUser");
        initUser.setAccessible(true);
        initUser.invoke(RuntimeEnvironment.getApplication());
    }
}
