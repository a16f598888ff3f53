/*
 * Robolectric tests of the sticker pack list and the sticker game in an 800×480 landscape layout:
 * downloading, unpacking and opening a free pack, a corrupt config, a pack missing from storage,
 * the list's fallbacks when the server is unreachable, buying a locked pack with coins, dragging
 * stickers to finish pages, and two screens that close on their own. Before each test the database
 * singletons are reset by reflection and the backend replacement is started; each activity opened
 * goes into opened so tearDown can destroy it. Helpers read download states from TietuDao,
 * dispatch touch events to the activity and reach private fields by reflection.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.DatabaseHelper;
import com.qualatec.daddygowhere.db.TietuDao;
import com.qualatec.daddygowhere.db.TietuDownloadItem;

import com.qualatec.daddygowhere.ui.ActivityTietu;
import com.qualatec.daddygowhere.ui.ActivityTietuAnimation;
import com.qualatec.daddygowhere.ui.ActivityTietuDo;
import com.qualatec.daddygowhere.ui.ActivityTietuFinish;
import com.qualatec.daddygowhere.ui.view.TietuGallery;
import com.qualatec.daddygowhere.util.FileUtil;

import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Menu 5: the sticker packs (ActivityTietu) and the sticker game (ActivityTietuDo), on the backend replacement's packs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TietuTest {
    /**
     * Controllers of each activity opened through open(); tearDown destroys them in opening order
     * so no activity outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    /**
     * Set by openList; the pump conditions, tapIcon and play() read the list and its gallery.
     */
    private ActivityTietu list;
    private TietuGallery gallery;

    @Before
    public void setUp() throws Exception {
        // As on a phone with targetSdk 34: a receiver must say whether other apps may reach it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // A new phone for each test: the database singletons start again (Robolectric keeps statics between tests).
        setStatic(DatabaseHelper.class, "instance");
        setStatic(TietuDao.class, "util");
        // The backend must be running before any activity asks for the packs.
        TestServer.get();
        // Grants both storage permissions, so code that writes pack files finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Destroys every opened activity; BaseApplication's login statics are cleared too, since
        // TestServer.login sets them and statics survive into the next test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        System.clearProperty("robolectric.validateReceiverExportFlags");
        BaseApplication.user = null;
        BaseApplication.sstoken = "";
    }

    @Test
    public void freePackDownloadsUnpacksAndOpens() {
        openList();
        tapIcon(0);
        // The list shows the pack open (no icon) once its record says unpacked.
        TestServer.pump(() -> gallery.getChildAt(0).findViewById(R.id.gallery_lock).getVisibility() == View.GONE);
        // A page file inside directory 1 shows the downloaded archive was unpacked under the
        // pack's id.
        assertTrue(new File(FileUtil.getTietusDir(), "1/page_paster_1.dut").exists());

        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        TestServer.pump(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent play = shadowOf(list).peekNextStartedActivity();
        // The list opens the game with pageTotal as the string "2" and packName "1", the id of the
        // pack tapped.
        assertEquals(ActivityTietuDo.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("pageTotal"));
        assertEquals("1", play.getStringExtra("packName"));
    }

    @Test
    public void packWithACutShortConfigIsReportedAndDropped() throws Exception {
        openList();
        tapIcon(0);
        TestServer.pump(() -> gallery.getChildAt(0).findViewById(R.id.gallery_lock).getVisibility() == View.GONE);
        // 3 is the state the record holds once unpacked, reached here as the lock icon hid.
        assertEquals(3, state("1"));
        // config.json cut short, as a partly written file leaves it.
        Files.write(new File(FileUtil.getTietusDir(), "1/config.json").toPath(), "{\"pageTotal\":\"2\",\"pageDetail\":[".getBytes("UTF-8"));
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        // Opening the pack parses config.json; the cut-short file gives the parse-failure toast.
        TestServer.pump(() -> "文件解析失败，请重新下载！".equals(ShadowToast.getTextOfLatestToast()));
        // state returns -1 when no record has the id, so this checks the pack's record was
        // removed.
        assertEquals(-1, state("1"));
    }

    @Test
    public void packMissingFromStorageIsAskedForAgainOnlyAfterAWait() throws Exception {
        openList();
        // askedOfEmptyStorage points BCS_HOST at a storage server answering not-found and counts
        // calls until 1.5 s after the first; a count of one means the failed download was not
        // retried at once.
        assertEquals(1, TestServer.askedOfEmptyStorage(() -> tapIcon(0)));
        // State 4 marks the pack as missing; once the real host is back, the list tries again
        // after its wait and reaches state 3.
        assertEquals(4, state("1"));
        // back in storage: the next attempt downloads it
        TestServer.pump(() -> state("1") == 3);
    }

    @Test
    public void listFallsBackToTheCacheThenTheAssets() {
        String server = Constant.Base_Url;
        Constant.Base_Url = "http://127.0.0.1:1"; // nothing answers there
        try {
            // Writes a cached list of one pack under the name the list reads its cache from; with
            // the server unreachable the list must show that one pack.
            FileUtil.saveObject("tietu" + Constant.getSUFFIX(""), "{\"list\":[{\"id\":\"2\",\"name\":\"cached\"}]}");
            openList(1);
            // With the cache deleted too, only the bundled list is left, which holds four packs.
            assertTrue(new File(FileUtil.getApplicationDir("cache"), "tietu" + Constant.getSUFFIX("")).delete());
            openList(4);
        } finally {
            Constant.Base_Url = server;
        }
    }

    @Test
    public void lockedPackIsBoughtWithCoins() {
        // A new account from login has 100 coins.
        TestServer.login("13911118001");
        openList();
        tapIcon(2);
        // Tapping locked pack 2 asks for coins through DialogWallet; the test waits for its
        // confirm button and presses it.
        TestServer.pump(() -> walletConfirm() != null);
        walletConfirm().performClick();
        TestServer.pump(() -> state("3") == 3);
        // The purchase took 10 coins: 100 − 10 = 90, and pack 3 downloaded to state 3 with its
        // config written.
        assertEquals(90, BaseApplication.user.getCoin());
        assertTrue(new File(FileUtil.getTietusDir(), "3/config.json").exists());
    }

    @Test
    public void stickersDraggedToTheirPlacesFinishThePage() throws Exception {
        ActivityTietuDo game = play();
        // Once unpacked, the archive named by the pack id and Constant's suffix is deleted.
        assertFalse("the downloaded archive is removed", new File(FileUtil.getTietusDir(), "1." + Constant.getSUFFIX("")).exists());
        LinearLayout bar = game.findViewById(R.id.hs_ly);
        View first = bar.getChildAt(0);
        // A drop at (300, 300), away from the sticker's place, leaves it visible in the bar.
        drag(game, first, 300, 300);
        assertEquals("a drop elsewhere returns the sticker to the bar", View.VISIBLE, first.getVisibility());

        // A drop at (160, 95), on the first sticker's place in this layout, hides it from the bar.
        drag(game, first, 160, 95);
        assertEquals(View.INVISIBLE, first.getVisibility());
        // The game's private SoundPool is read by reflection; its shadow records played paths, so
        // the media file FileUtil names for pack 1 with indices 0 and 0 can be checked.
        SoundPool pages = (SoundPool) field(game, "sp");
        String sound = FileUtil.getTietuEleMediaFile("1", "0", "0");
        TestServer.pump(() -> shadowOf(pages).wasPathPlayed(sound));
        // Clearing the record makes the next wait see only the playback caused by the tap.
        shadowOf(pages).clearPlayed();
        // The placed sticker stays there and answers a touch with its sound.
        tap(game, 200, 120);
        TestServer.pump(() -> shadowOf(pages).wasPathPlayed(sound));

        // Placing the second sticker at (495, 95) completes the page: the animation frame shows,
        // then hides, and the next button shows tagged "next".
        drag(game, bar.getChildAt(1), 495, 95);
        View done = game.findViewById(R.id.fl_paster_animation);
        TestServer.pump(() -> done.getVisibility() == View.VISIBLE);
        View next = game.findViewById(R.id.ib_next);
        TestServer.pump(() -> next.getVisibility() == View.VISIBLE && done.getVisibility() != View.VISIBLE);
        assertEquals("next", next.getTag());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next loads the following page: the bar refills with two visible stickers and mProgress
        // moves from 0 to 1.
        TestServer.pump(() -> bar.getChildCount() == 2 && bar.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(1, field(game, "mProgress"));

        game.findViewById(R.id.iv_more).performClick();
        // The more button opens a popup of pages; picking item 0 returns mProgress to the first
        // page.
        ListView pagesMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list);
        pagesMenu.performItemClick(null, 0, 0);
        assertEquals(0, field(game, "mProgress"));
    }

    @Test
    public void lastStickerWithoutItsAudioStillOffersNext() {
        ActivityTietuDo game = play();
        // Deletes the second sticker's media file before it is placed; the page must still show
        // next without that sound.
        assertTrue(new File(FileUtil.getTietuEleMediaFile("1", "0", "1")).delete());
        LinearLayout bar = game.findViewById(R.id.hs_ly);
        drag(game, bar.getChildAt(0), 160, 95);
        drag(game, bar.getChildAt(1), 495, 95);
        View next = game.findViewById(R.id.ib_next);
        TestServer.pump(() -> next.getVisibility() == View.VISIBLE);
    }

    @Test
    public void finishAndAnimationScreensCloseThemselves() {
        Activity finish = open(Robolectric.buildActivity(ActivityTietuFinish.class));
        Activity animation = open(Robolectric.buildActivity(ActivityTietuAnimation.class));
        // Both screens must finish by themselves while pump advances the looper and its clock.
        TestServer.pump(() -> finish.isFinishing() && animation.isFinishing());
    }

    /** Menu 5's list, once the packs from /chartlet/getlist are in. */
    private void openList() {
        openList(4);
    }

    private void openList(int packs) {
        list = open(Robolectric.buildActivity(ActivityTietu.class));
        gallery = list.findViewById(R.id.mvgallery);
        // Waits for the adapter to hold the expected count and for the gallery to lay out a cell,
        // since the tests read child 0.
        TestServer.pump(() -> gallery.getAdapter().getCount() == packs && gallery.getChildCount() > 0);
    }

    /** A tap on the icon over a pack's cover, in the cell the gallery's adapter makes. */
    private void tapIcon(int position) {
        // Builds a new cell from the adapter rather than using a laid-out child, so any position
        // can be tapped; the lock icon's click starts the download or the purchase.
        gallery.getAdapter().getView(position, null, gallery).findViewById(R.id.gallery_lock).performClick();
    }

    /** Downloads free pack 1 from the list and opens its first page as the list does. */
    private ActivityTietuDo play() {
        // Runs the free-pack test as setup; it only peeks at the started intent, which is then
        // taken from the list's queue to open the game.
        freePackDownloadsUnpacksAndOpens();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityTietuDo game = open(Robolectric.buildActivity(ActivityTietuDo.class, intent));
        LinearLayout bar = game.findViewById(R.id.hs_ly);
        // Waits until the bar holds both stickers of the first page and the second is visible.
        TestServer.pump(() -> bar.getChildCount() == 2 && bar.getChildAt(1).getVisibility() == View.VISIBLE);
        return game;
    }

    private <T extends Activity> T open(ActivityController<T> c) {
        opened.add(c);
        return c.setup().get();
    }

    /** The confirm button of DialogWallet when it shows. */
    private static View walletConfirm() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are searched, so a wallet dialog already closed is not
            // returned.
            View v = d.isShowing() ? d.findViewById(R.id.iv_confim) : null;
            if (v != null) return v;
        }
        return null;
    }

    private static int state(String id) {
        // Scans every record; -1 stands for no record with that id.
        for (TietuDownloadItem item : TietuDao.getAllTietus()) {
            if (item.getId().equals(id)) return item.getDownloadState();
        }
        return -1;
    }

    /** A finger from the middle of view to (x, y) on the screen, and up. */
    private static void drag(Activity a, View view, float x, float y) {
        // Starts at the view's centre in screen coordinates, then makes one move straight to the
        // target and lifts; touch idles the looper after each event so handlers run before the
        // next.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        touch(a, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(a, MotionEvent.ACTION_MOVE, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
    }

    private static void tap(Activity a, float x, float y) {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(Activity a, int action, float x, float y) {
        // Each event gets the current uptime as both down and event time.
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Nulls a static field by reflection so its singleton starts again on next use.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
