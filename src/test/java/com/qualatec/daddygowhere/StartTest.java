/*
 * Robolectric tests of the app's launch path: the splash screen handing over to the Cocos main
 * scene, a stored VIP login refreshed against the backend replacement with a once-a-day reminder,
 * the main page's ad popup, lottery switch and music, the exit dialog, browser links, push
 * notifications and the reminder dialog. Tests that need server replies go through TestServer,
 * which starts the backend, points the app's addresses at it and drives the main looper with pump
 * until background replies land. The static helpers find views in shown dialogs, locate ad pages
 * by position and read the activity's private media player.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.net.RequestRegister;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.ui.ActivityBookDetail2;
import com.qualatec.daddygowhere.ui.ActivityBrowserIn;
import com.qualatec.daddygowhere.ui.ActivityMid;
import com.qualatec.daddygowhere.ui.ActivitySplash;
import com.qualatec.daddygowhere.ui.ActivityWeb;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.Ad;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Phone;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Clears static login, token, sign items, context and activity link before each test; later
     * tests wait on signItems turning non-null and ACTIVITY_LINK gaining its lottery suffix, which
     * only proves something if each starts cleared.
     */
    @Before
    public void noStoredState() {
        BaseApplication.user = null;
        BaseApplication.sstoken = "";
        AppActivity.signItems = null;
        AppActivity.context = null;
        BaseApplication.ACTIVITY_LINK = "";
    }

    @Test
    public void splashOpensMainScene() {
        // Starts the backend replacement and redirects the app's server addresses before the
        // splash is built.
        TestServer.get();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Runs 2.1 s of simulated time on the main looper, enough here for the splash's delayed
        // start of the main scene to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // Building the main scene from the very intent the splash sent checks that it comes up
        // with what was passed.
        Robolectric.buildActivity(AppActivity.class, next).setup();

        // back during the wait leaves the app: the main scene does not open after it
        ActivityController<ActivitySplash> left = Robolectric.buildActivity(ActivitySplash.class).setup();
        // Back is pressed during the wait and the splash is then torn down, before its delay has
        // elapsed.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Drains every intent the left splash started; only ones without a component may appear,
        // since any with a component would be a screen.
        while ((next = shadowOf(left.get()).getNextStartedActivity()) != null) {
            assertNull("a screen opened: " + next, next.getComponent());
        }
    }

    @Test
    public void storedVipLoginIsRefreshedAtLaunchAndRemindedOnceADay() {
        RequestRegister register = new RequestRegister();
        register.phone = "13911110401";
        register.pwd = "secret1";
        // The register reply's result holds the user and token a login returns, so it is parsed as
        // a ResponseLogin.
        ResponseLogin login = new Gson().fromJson(TestServer.send(register).result.toString(), ResponseLogin.class);
        Store store = TestServer.get().store;
        // Edits the stored account in the backend directly: VIP level 1, closing five days after
        // the store's clock, formatted with Store.DATE.
        JsonObject account = store.users.get(login.user.getId());
        account.addProperty("vipLevel", 1);
        account.addProperty("vipCloseDate", store.now().plusDays(5).format(Store.DATE));
        // Leaves the token, the saved user and the music-off switch as an earlier run would have
        // stored them.
        BaseApplication.sstoken = login.sstoken;
        LoginStatusManager.saveUser(login.user);
        BaseApplication.put("close_backmusic", true);

        RuntimeEnvironment.getApplication().onCreate(); // the next launch restores the login and the music switch
        assertEquals(login.user.getId(), BaseApplication.user.getId());
        assertTrue(BaseApplication.un_back_music);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Waits until the splash starts a screen; by then the launch refresh has replaced the user
        // with the server's copy, whose isVip reflects the edited account.
        TestServer.pump(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(1, BaseApplication.user.getIsVip());

        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.goMainPage();
        // Waits for exactly one reminder dialog and for the sign items, both filled from replies
        // to goMainPage.
        TestServer.pump(() -> inDialogs(R.id.tv_time).size() == 1 && AppActivity.signItems != null);
        TextView time = (TextView) inDialogs(R.id.tv_time).get(0);
        assertTrue(time.getText().toString().contains("5天后到期"));
        // With close_backmusic stored, the main page leaves its media player unset.
        assertNull(music(app));

        // the same day: refreshed again, no second reminder; the next day: reminded again
        Object refreshed = BaseApplication.user;
        AppActivity.goMainPage();
        // A new user object shows the second refresh ran; the reminder count still stays one,
        // because the stored last reminder is from today.
        TestServer.pump(() -> BaseApplication.user != refreshed);
        assertEquals(1, inDialogs(R.id.tv_time).size());
        // Moves the last reminder back one day (86,400,000 ms), so the next main page counts as a
        // new day and adds a second dialog.
        BaseApplication.put("last_vipremind", System.currentTimeMillis() - 86400000L);
        AppActivity.goMainPage();
        TestServer.pump(() -> inDialogs(R.id.tv_time).size() == 2);
    }

    @Test
    public void mainPagePagesThroughServerAdsAndSetsUpLotteryAndMusic() {
        TestServer.get();
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.goMainPage();
        // Waits for the ad popup's pager and for the activity link pointing at the lottery page,
        // both set from server replies.
        TestServer.pump(() -> inDialogs(R.id.vp_ads).size() == 1 && BaseApplication.ACTIVITY_LINK.endsWith("/web/lottery.htm"));
        ViewPager pager = (ViewPager) inDialogs(R.id.vp_ads).get(0);
        assertEquals(3, pager.getAdapter().getCount()); // the popup's ads that are on
        // Selecting page 1 without smooth scroll makes the pager lay out its neighbours, so pages
        // 0 and 1 exist as children.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView first = page(pager, 0), second = page(pager, 1);
        // Waits for the second page's image to load; the two bitmaps must differ, showing each
        // page shows its own ad's image.
        TestServer.pump(() -> second.getDrawable() instanceof BitmapDrawable);
        assertNotSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());

        // a tap opens what the ad names: a web page, a screen with its parameters, a web page through ActivityMid
        first.performClick();
        assertEquals(ActivityWeb.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        second.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBookDetail2.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("bookid"));
        pager.setCurrentItem(2, false); // the first page leaves the pager
        shadowOf(Looper.getMainLooper()).idle();
        page(pager, 2).performClick();
        assertEquals(ActivityMid.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The bridge keeps the scripts it was asked to evaluate, so the lottery switch call sent
        // to the Cocos side can be checked.
        assertTrue(Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().contains("plugin_Lottory_Switch();"));
        // With no music switch stored, the main page plays its background music.
        assertTrue(music(app).isPlaying());
    }

    @Test
    public void exitDialogOkEndsTheApp() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.go(1065);
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK in the latest dialog finishes the activity before it is destroyed.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(controller.get().isFinishing());
        // Between trapExit and releaseExit an exit by the app surfaces as Phone.AppExit carrying
        // its status; the destroy must raise it, or the AssertionError reports that the app did
        // not end.
        Phone.trapExit();
        try {
            controller.pause().stop().destroy();
            throw new AssertionError("the app did not end");
        } catch (Phone.AppExit e) {
            assertEquals(0, e.status);
        } finally {
            // Runs even when an assertion fails, so later tests are not left with the trap set.
            Phone.releaseExit();
        }
    }

    @Test
    public void browserLinkOpensTheNamedScreenWithItsParameters() {
        // The link names the target screen by class and carries its extras as query parameters.
        String link = "dadwheregoing://open?class=" + ActivityBookDetail2.class.getName() + "&bookid=1011";
        // the app not running: the link is kept, and the main scene opens the screen when it starts
        Robolectric.buildActivity(ActivityBrowserIn.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The main scene's start forwards the kept link as an intent with the bookid extra, then
        // finishes itself.
        Intent kept = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBookDetail2.class.getName(), kept.getComponent().getClassName());
        assertEquals("1011", kept.getStringExtra("bookid"));
        assertTrue(app.isFinishing());
        // the app running: the screen opens at once
        ActivityBrowserIn in = Robolectric.buildActivity(ActivityBrowserIn.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // This time ActivityBrowserIn starts the screen itself, adding pay_from 4, and finishes.
        Intent direct = shadowOf(in).getNextStartedActivity();
        assertEquals("1011", direct.getStringExtra("bookid"));
        assertEquals(4, direct.getIntExtra("pay_from", 0));
        assertTrue(in.isFinishing());
    }

    @Test
    public void pushWithBuilderOneShowsTheAppsNotificationLayout() {
        UMessage msg = new UMessage();
        msg.builder_id = 1;
        msg.title = "新书上架";
        msg.text = "森林露营";
        // The returned id is the one the notification was posted under, used to look it up in the
        // shadow NotificationManager.
        int id = PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverMessage(msg);
        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals(R.layout.notification_view, n.contentView.getLayoutId());
        // Applying the RemoteViews inflates a real view, so the title text set from the message
        // can be read.
        View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("新书上架", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
    }

    @Test
    public void remindDialogIsClosedByDismiss() {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        DialogRemind.Show(app, "缺少权限", null);
        Dialog shown = ShadowDialog.getLatestDialog();
        // dismiss is static and takes no dialog, so the shown dialog is kept from ShadowDialog to
        // check that it closed.
        DialogRemind.dismiss();
        assertFalse(shown.isShowing());
    }

    /** The views with that id in the dialogs shown so far (R.id.tv_time: the VIP reminders). */
    private static List<View> inDialogs(int id) {
        List<View> found = new ArrayList<View>();
        // getShownDialogs also holds dismissed dialogs, so counts only grow; the tests rely on
        // that to tell whether a second reminder appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(id) != null) found.add(d.findViewById(id));
        }
        return found;
    }

    /** The pager's page that shows the ad at that position. */
    private static ImageView page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // Matches by horizontal offset, since ViewPager lays page n at n times its width (page
            // 2 of a pager W wide starts at 2W), and by an Ad tag; child index can change as pages
            // are removed.
            if (v.getTag() instanceof Ad && v.getLeft() == position * pager.getWidth()) return (ImageView) v;
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Reads AppActivity's private mMediaPlayer by reflection; null means the field is unset.
     * Reflection failures become IllegalStateException so callers need no checked exception.
     */
    private static MediaPlayer music(AppActivity app) {
        try {
            Field f = AppActivity.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
