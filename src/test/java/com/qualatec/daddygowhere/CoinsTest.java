/*
 * Robolectric tests of coins: the daily sign-in and its run of days, sign-in before login, the
 * shop's reminder, the wallet's refresh and a cancelled coin pack, exchange keys, and paying coins
 * with PayOrder. A test logs a user in with TestServer.login, which returns the user's id. It may
 * set that user's coin field in the server store directly, and checks the screen text,
 * BaseApplication.user and the store against each other. Moving the store's clock stands for later
 * days. logOut clears the static user after each test.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualatec.daddygowhere.pay.PayOrder;
import com.qualatec.daddygowhere.ui.ActivityBookHost;
import com.qualatec.daddygowhere.ui.ActivityExchange;
import com.qualatec.daddygowhere.ui.ActivityLoginNew;
import com.qualatec.daddygowhere.ui.ActivityPersonCenter2;
import com.qualatec.daddygowhere.ui.ActivitySignInPre;
import com.qualatec.daddygowhere.ui.ActivitySignin2;
import com.qualatec.daddygowhere.ui.ActivityWallet;
import com.qualatec.daddygowhere.ui.singin.ActivitySigninDialog;

import com.qualatec.daddygowhere.vo.AnswerPage;
import com.qualatec.daddygowhere.vo.ProductType;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    @After
    public void logOut() {
        // The user is static and would reach the next test otherwise.
        BaseApplication.user = null;
    }

    @Test
    public void signsInFromThePersonCentreOnceADay() {
        String id = TestServer.login("13944440001");
        ActivitySigninDialog screen = signInScreen();
        View dayOne = screen.findViewById(R.id.il_one);
        // A user just logged in holds 100 coins, and day one is not yet ticked.
        assertEquals("100", text(screen, R.id.tv_count));
        assertEquals(View.INVISIBLE, dayOne.findViewById(R.id.iv_yes).getVisibility());
        screen.findViewById(R.id.iv_signin).performClick();
        // Signing in adds 5 coins (100 to 105), ticks day one and disables the button.
        TestServer.pump(() -> "105".equals(text(screen, R.id.tv_count)));
        assertEquals(View.VISIBLE, dayOne.findViewById(R.id.iv_yes).getVisibility());
        assertFalse(screen.findViewById(R.id.iv_signin).isEnabled());
        assertEquals(105, coins(id));

        // A second try the same day is refused and adds nothing.
        screen.findViewById(R.id.iv_signin).performClick();
        // The refusal is known only by its toast; both the server and the local user stay at 105.
        TestServer.pump(() -> "您今日已签过到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(105, coins(id));
        assertEquals(105, BaseApplication.user.getCoin());
        screen.findViewById(R.id.tv_close).performClick();
        // The close control finishes the dialog screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRunOfDaysGoesOnDayByDayAndStartsAgainAfterAMissedDay() {
        String id = TestServer.login("13944440002");
        Store store = TestServer.get().store;
        // The store's clock is saved so the finally block can restore it for other tests.
        Clock real = store.clock;
        try {
            signInScreen().findViewById(R.id.iv_signin).performClick();
            TestServer.pump(() -> coins(id) == 105);
            // One day later the run is 1 day with 6 left; signing in adds 5 more (110) and ticks
            // day two.
            store.clock = Clock.offset(real, Duration.ofDays(1));
            ActivitySigninDialog second = signInScreen();
            assertTrue(text(second, R.id.tv_signined).startsWith("已连续签到1天，还剩6天"));
            second.findViewById(R.id.iv_signin).performClick();
            TestServer.pump(() -> "110".equals(text(second, R.id.tv_count)));
            assertEquals(View.VISIBLE, second.findViewById(R.id.il_two).findViewById(R.id.iv_yes).getVisibility());
            assertEquals(110, coins(id));

            // Three days after the first sign-in, one day has been missed: the run shows 0, day
            // one is unticked again, and signing in still adds 5 (115).
            store.clock = Clock.offset(real, Duration.ofDays(3));
            ActivitySigninDialog later = signInScreen();
            assertTrue(text(later, R.id.tv_signined).startsWith("已连续签到0天"));
            assertEquals(View.INVISIBLE, later.findViewById(R.id.il_one).findViewById(R.id.iv_yes).getVisibility());
            later.findViewById(R.id.iv_signin).performClick();
            TestServer.pump(() -> "115".equals(text(later, R.id.tv_count)));
            assertEquals(115, coins(id));
        } finally {
            store.clock = real;
        }
    }

    @Test
    public void withoutAUserSignInAsksForLogInFirst() {
        TestServer.get();
        BaseApplication.user = null;
        // Without a user this screen finishes itself and starts ActivitySignin2, which in turn
        // starts the login screen.
        ActivitySignInPre pre = Robolectric.buildActivity(ActivitySignInPre.class).setup().get();
        assertTrue(pre.isFinishing());
        Intent open = nextStarted(pre);
        assertEquals(ActivitySignin2.class.getName(), open.getComponent().getClassName());
        ActivitySignin2 screen = Robolectric.buildActivity(ActivitySignin2.class, open).setup().get();
        Intent loginScreen = nextStarted(screen);
        assertEquals(ActivityLoginNew.class.getName(), loginScreen.getComponent().getClassName());

        String id = TestServer.login("13944440003");
        // Delivers the login result as if the user had logged in.
        shadowOf(screen).receiveResult(loginScreen, Activity.RESULT_OK, null);
        // tv_count may not exist before the layout is set, so it is checked for null first.
        TestServer.pump(() -> screen.findViewById(R.id.tv_count) != null && "100".equals(text(screen, R.id.tv_count)));
        screen.findViewById(R.id.iv_signin).performClick();
        TestServer.pump(() -> BaseApplication.user.getCoin() == 105);
        assertEquals(105, coins(id));
    }

    @Test
    public void theShopRemindsOfSignInOnceADay() {
        TestServer.login("13944440004");
        ActivityBookHost first = Robolectric.buildActivity(ActivityBookHost.class).setup().get();
        // The first shop start of the day opens the sign-in dialog.
        assertEquals(ActivitySigninDialog.class.getName(), nextStarted(first).getComponent().getClassName());
        ActivityBookHost again = Robolectric.buildActivity(ActivityBookHost.class).setup().get();
        // Pumps for 1.5 s; a second shop start that day must start nothing.
        long end = System.currentTimeMillis() + 1500;
        TestServer.pump(() -> System.currentTimeMillis() > end);
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void walletRefreshesTheBalanceAndACoinPackEndsUnpaid() {
        String id = TestServer.login("13944440005");
        // Cleared so that key "165" appearing again shows the wallet has loaded them.
        BaseApplication.switchs.clear();
        ActivityWallet wallet = Robolectric.buildActivity(ActivityWallet.class).setup().get();
        TestServer.pump(() -> BaseApplication.switchs.containsKey("165"));
        assertEquals("100", text(wallet, R.id.tv_count));
        // The server balance is changed behind the screen; the refresh button must show 130.
        TestServer.get().store.users.get(id).addProperty("coin", 130);
        wallet.findViewById(R.id.iv_refresh).performClick();
        TestServer.pump(() -> "130".equals(text(wallet, R.id.tv_count)));

        wallet.findViewById(R.id.iv_200).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付宝支付", chooser.getListView().getAdapter().getItem(0));
        // Picks the chooser's first entry; the payment ends cancelled, and neither the shown nor
        // the stored balance changes.
        shadowOf(chooser).clickOnItem(0);
        TestServer.pump(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("130", text(wallet, R.id.tv_count));
        assertEquals(130, coins(id));
    }

    @Test
    public void aKeyGivesItsCoinsOnce() {
        // A user who has spent all coins: the empty balance is hidden until the key fills it.
        String id = TestServer.login("13944440006");
        // Both the server and the local user are set to 0, so the screen starts with the count
        // hidden.
        TestServer.get().store.users.get(id).addProperty("coin", 0);
        BaseApplication.user.setCoin(0);
        ActivityExchange screen = Robolectric.buildActivity(ActivityExchange.class).setup().get();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_count).getVisibility());
        exchange(screen, "GIFT200A");
        // The key adds 200 coins and the count shows again.
        TestServer.pump(() -> "200".equals(text(screen, R.id.tv_count)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_count).getVisibility());
        assertEquals(200, coins(id));

        // The same key a second time is refused as used, and an unknown key as invalid; the
        // balance stays 200.
        exchange(screen, "GIFT200A");
        TestServer.pump(() -> "兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));
        exchange(screen, "NOSUCHKEY");
        TestServer.pump(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, coins(id));
        assertEquals(200, BaseApplication.user.getCoin());
    }

    @Test
    public void anOwnedProductIsNotChargedTwice() {
        String id = TestServer.login("13944440007");
        // A plain activity is enough to host PayOrder's dialogs.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> bought = new ArrayList<Object>();
        pay(screen, bought);
        TestServer.pump(() -> dialogView(R.id.iv_confim) != null);
        // The confirm dialog names the price of 15 coins.
        assertEquals("本次需要支付：15金币", ((TextView) dialogView(R.id.tv_gold)).getText().toString());
        dialogView(R.id.iv_confim).performClick();
        // On success the listener receives the bought AnswerPage, with id 5.
        TestServer.pump(() -> bought.size() == 1);
        assertEquals("5", ((AnswerPage) bought.get(0)).id);
        // 100 − 15 = 85, on the server and in the local user.
        assertEquals(85, coins(id));
        assertEquals(85, BaseApplication.user.getCoin());

        // The second order is not confirmed here, yet it succeeds without charging again: the
        // balance stays 85.
        pay(screen, bought);
        TestServer.pump(() -> bought.size() == 2);
        assertEquals(85, coins(id));
        assertEquals(85, BaseApplication.user.getCoin());
    }

    @Test
    public void tooFewCoinsLeadToTheWalletAndAreNeverCharged() {
        String id = TestServer.login("13944440008");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> results = new ArrayList<Object>();
        // 12 coins is below the price of 15, so the dialog shows its warning and confirming opens
        // the wallet.
        TestServer.get().store.users.get(id).addProperty("coin", 12);
        pay(screen, results);
        TestServer.pump(() -> dialogView(R.id.tv_warn) != null);
        assertEquals(View.VISIBLE, dialogView(R.id.tv_warn).getVisibility());
        dialogView(R.id.iv_confim).performClick();
        assertEquals(ActivityWallet.class.getName(), nextStarted(screen).getComponent().getClassName());

        // Coins spent elsewhere between the order and the payment: the server refuses the shortfall.
        TestServer.get().store.users.get(id).addProperty("coin", 20);
        // With 20 coins the warning is gone; the balance is then cut to 10 before confirming.
        pay(screen, results);
        TestServer.pump(() -> dialogView(R.id.tv_warn) != null && dialogView(R.id.tv_warn).getVisibility() == View.GONE);
        TestServer.get().store.users.get(id).addProperty("coin", 10);
        dialogView(R.id.iv_confim).performClick();
        // The server refuses, the error text reaches onError, the balance stays 10 and the product
        // is not recorded as bought.
        TestServer.pump(() -> results.contains("金额不足"));
        assertEquals(10, coins(id));
        assertFalse(TestServer.get().store.bought(id, ProductType.P_ANSWER, "5"));
    }

    /** Opens the sign-in dialog from the person centre, as its sign-in button does. */
    private static ActivitySigninDialog signInScreen() {
        // Builds the person centre, clicks its sign-in button and builds the screen it started
        // from that intent.
        ActivityPersonCenter2 centre = Robolectric.buildActivity(ActivityPersonCenter2.class).setup().get();
        centre.findViewById(R.id.iv_signin).performClick();
        Intent open = nextStarted(centre);
        assertEquals(ActivitySigninDialog.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySigninDialog.class, open).setup().get();
    }

    /**
     * Types the key and presses confirm.
     */
    private static void exchange(ActivityExchange screen, String key) {
        ((EditText) screen.findViewById(R.id.et_code)).setText(key);
        screen.findViewById(R.id.iv_confim).performClick();
    }

    /** Buys quiz pack 5 (15 coins) with PayOrder; each success adds the product, each error its text. */
    private static void pay(Activity screen, final List<Object> results) {
        // Orders product "5" of the answer type and expects the result as an AnswerPage.
        PayOrder order = new PayOrder(screen, "5", ProductType.P_ANSWER, AnswerPage.class);
        order.setListener(new PayOrder.OnPayListener() {
            @Override
            public void onSuccess(Object product, int remainCoins) {
                results.add(product);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String desc) {
                results.add(desc);
            }
        });
        // requestTrade returns true when the order has started.
        assertTrue(order.requestTrade());
    }

    private static int coins(String id) {
        // Reads the balance from the user's stored JSON on the server.
        return TestServer.get().store.users.get(id).get("coin").getAsInt();
    }
}
