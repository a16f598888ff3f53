/*
 * Robolectric tests drive the settings screen, the about and app-list screens, the ad web pages
 * and the lottery page through real clicks, then check what each one starts, stores or shows. Most
 * tests first call TestServer.get, either directly or through mainPage, and several pump
 * TestServer until a screen holds what the server sent. The switches live in static
 * BaseApplication flags: restart clears them, and the application's onCreate must read them back.
 * Web pages are checked in four steps: fetch the served HTML, report the page as loaded, follow
 * its links through the WebViewClient, then call its script bridges by reflection.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.net.RequestGetAds;
import com.qualatec.daddygowhere.ui.ActivityAboat;
import com.qualatec.daddygowhere.ui.ActivityAboat2;
import com.qualatec.daddygowhere.ui.ActivityActivity;
import com.qualatec.daddygowhere.ui.ActivityAppList;
import com.qualatec.daddygowhere.ui.ActivityBookDetail2;
import com.qualatec.daddygowhere.ui.ActivityBookHost;
import com.qualatec.daddygowhere.ui.ActivityMid;
import com.qualatec.daddygowhere.ui.ActivitySetting;
import com.qualatec.daddygowhere.ui.ActivityShelf2;
import com.qualatec.daddygowhere.ui.ActivityWeb;
import com.qualatec.daddygowhere.ui.view.AdView;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.vo.Ad;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import main.java.net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every test runs on an 800 by 480 dp landscape mdpi screen, as these qualifiers give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest {

    @Test
    public void switchesSurviveARestartAndMusicOffKeepsTheMainPageQuiet() throws Exception {
        TestServer.get();
        // Background music plays on the main page before any switch is touched, so the final null
        // check shows that the switch, not a default, kept the page quiet.
        assertTrue(music(mainPage()).isPlaying());
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // Each toggle is clicked exactly once; after the restart the test expects un_mobile_down,
        // un_mobile_warn and un_back_music all to be true.
        for (int id : new int[]{R.id.iv_wifi_togglet, R.id.iv_warn_togglet, R.id.iv_song_togglet}) {
            settings.findViewById(id).performClick();
        }
        // restart clears the three flags first, so they can only be true again if onCreate reads
        // them back.
        restart();
        assertTrue(BaseApplication.un_mobile_down && BaseApplication.un_mobile_warn && BaseApplication.un_back_music);
        ImageView song = Robolectric.buildActivity(ActivitySetting.class).setup().get().findViewById(R.id.iv_song_togglet);
        // A fresh settings screen draws the music toggle from the restored state; icon_close is
        // the resource its drawable was created from.
        assertEquals(R.drawable.icon_close, shadowOf(song.getDrawable()).getCreatedFromResId());
        // With the music switch kept on, opening the main page again leaves mMediaPlayer unset.
        assertNull(music(mainPage()));
    }

    @Test
    public void mobileDataSwitchesBringTheShelfsWarningOrKeepItQuiet() {
        TestServer.get();
        // The active network is reported as a connected mobile link, which is the condition the
        // shelf's warning is checked under.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A download row whose content is a book's JSON gives the shelf an entry; the finally
        // block deletes it so it does not carry into later tests.
        DownloadItem item = new DownloadItem();
        item.setId("1013");
        BookItem book = new BookItem();
        book.id = "1013";
        book.name = "龟兔赛跑";
        item.setContent(new Gson().toJson(book));
        DBDownloadUtil.createItem(item);
        try {
            ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
            // Each check opens a new shelf: it stays quiet at first, the wifi toggle brings the
            // warning, and the warn toggle then silences it again.
            assertFalse(shelfWarns());
            settings.findViewById(R.id.iv_wifi_togglet).performClick();
            assertTrue(shelfWarns());
            settings.findViewById(R.id.iv_warn_togglet).performClick();
            assertFalse(shelfWarns());
        } finally {
            DBDownloadUtil.deleteItem(item);
        }
    }

    @Test
    public void chosenFolderReceivesTheNextDownload() {
        TestServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        TextView shown = settings.findViewById(R.id.tv_dir);
        // a card: its folder for the app
        settings.findViewById(R.id.ll_modify_down).performClick();
        // Position 0 is the dialog's first entry; the same dialog is opened again below and its
        // last entry chosen.
        ListView cards = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        cards.performItemClick(null, 0, 0);
        assertTrue(shown.getText().toString().endsWith(File.separator + "dadwheregoing"));
        assertEquals(shown.getText().toString(), FileUtil.getApplicationDir());
        // by hand: the folder picked in the chooser
        settings.findViewById(R.id.ll_modify_down).performClick();
        cards = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The last entry, whatever the list's count, starts DirectoryChooserActivity for a result.
        cards.performItemClick(null, cards.getCount() - 1, 0);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryChooserActivity.class.getName(), pick.getComponent().getClassName());
        // The chooser's reply is simulated: a folder is made under its root_dir extra and sent
        // back in selected_dir with request code 1.
        File chosen = new File(pick.getStringExtra("root_dir"), "MyDadwheregoing");
        chosen.mkdirs();
        shadowOf(settings).receiveResult(pick, 1, new Intent().putExtra("selected_dir", chosen.getAbsolutePath()));
        assertEquals(chosen.getAbsolutePath(), shown.getText().toString());

        // Downloading book 1013 from its detail screen must create a books folder inside the
        // chosen folder; the download row is deleted afterwards whether or not this passes.
        Intent open = new Intent().putExtra("bookid", "1013");
        ActivityBookDetail2 detail = Robolectric.buildActivity(ActivityBookDetail2.class, open).setup().get();
        // The test pumps until the download icon is visible before clicking it.
        TestServer.pump(() -> detail.findViewById(R.id.iv_download).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.iv_download).performClick();
        try {
            TestServer.pump(() -> new File(chosen, "books").isDirectory());
        } finally {
            DBDownloadUtil.deleteItem(DBDownloadUtil.queryItemForId("1013"));
        }
    }

    @Test
    public void aboutAndTheSettingsRowsOpenTheirScreens() {
        AppActivity main = mainPage();
        // The main looper is idled after go, so any work it posted runs before the started screen
        // is read.
        AppActivity.go(9);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityAboat2 about = open(main, ActivityAboat2.class);
        // byText searches the whole window for the contact row; tapping it must start an
        // ACTION_DIAL intent.
        byText(about.getWindow().getDecorView(), "联系客服").performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.tv_aboat).performClick();
        open(settings, ActivityAboat.class);
        settings.findViewById(R.id.tv_haoping).performClick();
        // The rating row opens the app's store page through a market URI for its package.
        assertEquals("market://details?id=com.qualatec.dadwheregoing", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.tv_share).performClick();
        Intent sheet = shadowOf(settings).getNextStartedActivity();
        // Sharing wraps a text intent in a chooser, and the inner intent's EXTRA_TEXT must equal
        // the share_content string.
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        assertEquals(settings.getString(R.string.share_content),
                sheet.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adPageOpensInTheWebScreenWhoseActionsOpenTheirScreens() throws Exception {
        // A bare Activity is enough to host the ad; AdView.onAd with the server's ad 2 must start
        // ActivityWeb.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AdView.onAd(main, ad("2"));
        ActivityWeb web = open(main, ActivityWeb.class);
        WebView page = web.findViewById(R.id.wv);
        // root is the first address the WebView loaded; fetching it gives the HTML that the page's
        // link and action are read from.
        String root = shadowOf(page).getLastLoadedUrl();
        String html = fetch(root);
        assertTrue(html.contains("<title>暑期读书季</title>"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
        load(page);
        // After load reports the page started and finished, back stays disabled because there is
        // no earlier page.
        assertFalse(web.findViewById(R.id.bt_back).isEnabled());

        // the page's in-app action link, then its button for the actionIntercept bridge
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the client sees it; the
        // client must claim the URL and start the book detail for 1011.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&")));
        assertEquals("1011", started(web, ActivityBookDetail2.class).getStringExtra("bookid"));
        // The page's first script action, passed to actionIntercept.doaction, starts the detail
        // for 1001.
        bridge(page, "actionIntercept", "doaction", action(html));
        assertEquals("1001", started(web, ActivityBookDetail2.class).getStringExtra("bookid"));
        // a page of another host opens no screen through either
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://other.example/ad1.htm", null);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));
        bridge(page, "actionIntercept", "doaction", action(html));
        assertNull(shadowOf(web).getNextStartedActivity());

        // a plain link opens in the page; home goes back to the first page
        String other = root.replace("ad1.htm", "ad3.htm");
        // The client loads an ordinary link into the WebView itself, so that link becomes the last
        // loaded URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other);
        assertEquals(other, shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.bt_home).performClick();
        assertEquals(root, shadowOf(page).getLastLoadedUrl());
        // The looper is idled after closeActivity, so any work it posted runs before isFinishing
        // is checked.
        bridge(page, "javaMethod", "closeActivity", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void anAdOfTheMiddleKindOpensItsPageAndRestoresTheOrientation() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's orientation is set to sensor landscape first; the middle screen must still
        // report that value after its web page returns.
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        AdView.onAd(main, ad("4"));
        ActivityMid mid = open(main, ActivityMid.class);
        // ActivityMid starts ActivityWeb for a result, passing the ad's address in the url extra;
        // that page is fetched to check that it is the right one.
        Intent web = shadowOf(mid).getNextStartedActivityForResult().intent;
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertTrue(fetch(web.getStringExtra("url")).contains("<title>亲子活动</title>"));
        // A cancelled result from the web screen makes ActivityMid finish.
        shadowOf(mid).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertTrue(mid.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, mid.getRequestedOrientation());
    }

    @Test
    public void lotteryPageOffersOneDrawADayAndItsBridgesWork() throws Exception {
        AppActivity main = mainPage();
        // The test pumps TestServer until BaseApplication.ACTIVITY_LINK is non-empty, and only
        // then asks for the lottery page.
        TestServer.pump(() -> !BaseApplication.ACTIVITY_LINK.isEmpty());
        AppActivity.go(0);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityActivity lottery = open(main, ActivityActivity.class);
        WebView page = lottery.findViewById(R.id.wv);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The first visit asks for /web/lottery.htm with the app's channel and a timestamp of 0,
        // because no draw time has been saved yet.
        assertEquals("/web/lottery.htm", url.getPath());
        assertEquals(BaseApplication.UMENG_CHANNEL, url.getQueryParameter("channel"));
        assertEquals("0", url.getQueryParameter("timestamp"));
        String html = fetch(url.toString());
        // The served page calls android.saveTime with the draw's time in quotes; the digits are
        // captured to pass to the bridge and to compare with the next visit.
        Matcher draw = Pattern.compile("android\\.saveTime\\('(\\d+)'\\)").matcher(html);
        assertTrue(draw.find());
        load(page);
        // saveTime stores the time, actionIntercept opens ActivityBookHost, and closeActivity
        // finishes the lottery screen once the looper is idled.
        bridge(page, "android", "saveTime", draw.group(1));
        bridge(page, "actionIntercept", "doaction", action(html));
        started(lottery, ActivityBookHost.class);
        bridge(page, "javaMethod", "closeActivity", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lottery.isFinishing());

        // the next visit carries the draw's time: today's draw is used
        AppActivity.go(0);
        shadowOf(Looper.getMainLooper()).idle();
        page = open(main, ActivityActivity.class).findViewById(R.id.wv);
        url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The saved digits come back as the timestamp parameter, and the page served for them
        // shows the done element and no longer calls saveTime.
        assertEquals(draw.group(1), url.getQueryParameter("timestamp"));
        html = fetch(url.toString());
        assertTrue(html.contains("id=\"done\"") && !html.contains("saveTime"));
    }

    @Test
    public void appListShowsTheServersAppsAndDownloadsThoseNotInstalled() {
        TestServer.get();
        // A package named com.qualatec.babypaint is installed in the shadow package manager, so
        // the list has an installed app to show.
        PackageInfo paint = new PackageInfo();
        paint.packageName = "com.qualatec.babypaint";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(paint);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.tv_applist).performClick();
        ActivityAppList apps = open(settings, ActivityAppList.class);
        // The test pumps until the list view exists and has an adapter.
        TestServer.pump(() -> apps.findViewById(R.id.lv_apps) != null && ((ListView) apps.findViewById(R.id.lv_apps)).getAdapter() != null);
        ListView list = apps.findViewById(R.id.lv_apps);
        // The server's list holds three apps; rows are built straight from the adapter, not from
        // the ListView's laid-out children.
        assertEquals(3, list.getAdapter().getCount());
        View story = list.getAdapter().getView(0, null, list), installed = list.getAdapter().getView(1, null, list);
        assertEquals("宝贝故事", ((TextView) story.findViewById(R.id.tv_title)).getText().toString());
        // The second row, taken as the installed app, has no click listener on its download icon.
        assertFalse(installed.findViewById(R.id.iv_download).hasOnClickListeners());

        // Tapping the first row's icon must enqueue exactly one DownloadManager request for that
        // app's APK.
        story.findViewById(R.id.iv_download).performClick();
        DownloadManager downloads = apps.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Uri apk = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        assertTrue(apk.toString().endsWith("/files/apk/1.apk"));
        assertEquals("宝贝故事_210.apk", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
    }

    /** The app's process starts again: the settings are read anew when the application is created. */
    private static void restart() {
        // The three flags are cleared before onCreate, so any true value afterwards was read back
        // rather than left over.
        BaseApplication.un_mobile_down = false;
        BaseApplication.un_mobile_warn = false;
        BaseApplication.un_back_music = false;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The main scene's page, as AppActivity.goMain leads to it. */
    private static AppActivity mainPage() {
        TestServer.get();
        AppActivity main = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.goMainPage();
        return main;
    }

    /**
     * Reads AppActivity's private mMediaPlayer field by reflection; null means the field was never
     * set.
     */
    private static MediaPlayer music(AppActivity main) throws ReflectiveOperationException {
        Field f = AppActivity.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(main);
    }

    /** Opens the shelf; whether it shows the mobile-data warning. */
    private static boolean shelfWarns() {
        // Dialogs from earlier shelves are forgotten first, so only a dialog the new shelf shows
        // can count.
        ShadowDialog.reset();
        Robolectric.buildActivity(ActivityShelf2.class).setup();
        // The main looper runs 100 ms ahead, so a dialog posted with a short delay can appear
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog, a hidden one, or one without tv_content all count as no warning.
        return d != null && d.isShowing() && d.findViewById(R.id.tv_content) != null
                && ((TextView) d.findViewById(R.id.tv_content)).getText().toString().contains("移动网络");
    }

    /** The server's ad at that position, as the app's ad parsers read it. */
    private static Ad ad(String position) {
        // The position goes in ids and the first entry of the result array is parsed with Gson; an
        // empty array would make get(0) throw.
        RequestGetAds request = new RequestGetAds();
        request.ids = position;
        return new Gson().fromJson(TestServer.send(request).result.getAsJsonArray().get(0), Ad.class);
    }

    /** The screen that from started last, of that type, built as the system would. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Building the screen from the started intent passes that intent's extras to it.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The next screen from started, past the phone's permission requests. */
    private static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View byText(View v, String text) {
        // Depth-first search: a TextView whose text equals the string is returned; otherwise the
        // children are searched in order and the first match wins, and null comes back when
        // nothing matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The page as the WebView fetches it. */
    private static String fetch(String url) throws Exception {
        URL u = new URL(url);
        // The address is rebuilt with the multi-argument URI constructor, which quotes characters
        // illegal in a URI and drops the fragment; the body is read whole as UTF-8.
        try (InputStream in = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The browser engine reports the page it opened started and finished. */
    private static void load(WebView page) {
        // The callbacks fire in the engine's order, started before finished, both for the last
        // loaded URL.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /** The first action of a served page's script, as its button hands it to the actionIntercept bridge. */
    private static String action(String html) {
        // The pattern takes the first object in the script's actions array, matching lazily up to
        // the end of its actionParams array; the test fails if no such script is served.
        Matcher m = Pattern.compile("var actions=\\[(\\{.*?\"actionParams\":\\[.*?\\]\\})").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    /** Calls a bridge as the page's script can: only methods marked @JavascriptInterface. */
    private static void bridge(WebView page, String object, String method, String arg) throws Exception {
        Object target = shadowOf(page).getJavascriptInterface(object);
        // getMethods lists only public methods, inherited ones included, and the first match on
        // name and argument count is called.
        for (Method m : target.getClass().getMethods()) {
            // A null arg selects the form with no arguments; any other value selects the
            // one-argument form.
            if (m.getName().equals(method) && m.getParameterCount() == (arg == null ? 0 : 1)) {
                assertTrue(object + "." + method + " is not open to the page", m.isAnnotationPresent(JavascriptInterface.class));
                m.setAccessible(true);
                if (arg == null) m.invoke(target);
                else m.invoke(target, arg);
                return;
            }
        }
        // Reached only when no public method with that name and argument count exists.
        throw new AssertionError("the page has no " + object + "." + method);
    }
}
