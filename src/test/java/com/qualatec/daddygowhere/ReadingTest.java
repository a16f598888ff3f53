/*
 * Robolectric tests of book downloads, the shelf, the reader and sleep playback, run against the
 * test backend. Download rows live in a static database, so every id the tests create goes into
 * made, and forgetDownloads removes its rows and files afterwards. A ShadowMediaPlayer create
 * listener collects every player; listen() polls them while the app runs and records the order of
 * the page audios in heard. The row() helper builds rows with part of an archive already on disk,
 * together with the stored metadata, to test resumed and restarted downloads. book() and pack()
 * fetch a book's details and archive bytes straight from the backend.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.download.DownloadManager;
import com.qualatec.daddygowhere.net.RequestBookDetail;
import com.qualatec.daddygowhere.net.ResponseBookDetail;
import com.qualatec.daddygowhere.ui.ActivityBookDetail2;
import com.qualatec.daddygowhere.ui.ActivityCanvas;
import com.qualatec.daddygowhere.ui.ActivityRead;
import com.qualatec.daddygowhere.ui.ActivityReadFinish2;
import com.qualatec.daddygowhere.ui.ActivityReadLoad;
import com.qualatec.daddygowhere.ui.ActivityShelf2;
import com.qualatec.daddygowhere.ui.ActivitySleep;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.vo.Book;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ReadingTest {
    private final List<String> made = new ArrayList<String>();
    /**
     * The shadow of each media player made during the test, in the order they were created.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    /** "id:page" of each page audio that played, in order. */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void notePlayers() {
        TestServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each new player is recorded, so listen() can see which audio is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BaseApplication.put("hasreaded", true);
    }

    /** The download table outlives a test (its helper is static): the rows, archives and folders made here go. */
    @After
    public void forgetDownloads() {
        for (String id : made) {
            DownloadItem item = DBDownloadUtil.queryItemForId(id);
            if (item == null) continue;
            // The manager removes the archive and folder using the row, so the row is deleted only
            // afterwards.
            DownloadManager.getInstance().deleteDownloadItem(item);
            DBDownloadUtil.deleteItem(item);
        }
        BaseApplication.user = null;
        BaseApplication.un_mobile_down = false;
        // Removes the listener, so players made later are not added to this test's list.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** Runs the app until the condition holds, noting each page audio that plays meanwhile. */
    private void listen(BooleanSupplier until) {
        TestServer.pump(() -> {
            for (ShadowMediaPlayer p : players) {
                // A page is added only when it differs from the last one recorded, so audio that
                // stays playing across many polls counts once. For example, polls that see a, a, b
                // record [a, b].
                String page = p.isReallyPlaying() ? pageOf(p.getDataSource()) : null;
                if (page != null && (heard.isEmpty() || !heard.get(heard.size() - 1).equals(page))) heard.add(page);
            }
            return until.getAsBoolean();
        });
    }

    private String pageOf(DataSource source) {
        for (String id : made) {
            // Each made book is checked for page audios 0 to 3 by comparing DataSources built from
            // the media file paths; an unknown source gives "?".
            for (int page = 0; page < 4; page++) {
                if (DataSource.toDataSource(FileUtil.getMediaFile(DBDownloadUtil.queryItemForId(id), page)).equals(source)) return id + ":" + page;
            }
        }
        return "?";
    }

    private static void vip() {
        // A user parsed from JSON with isVip set to 1.
        BaseApplication.user = new Gson().fromJson("{\"id\":\"1\",\"isVip\":1}", User.class);
    }

    private static int state(String id) {
        return DBDownloadUtil.queryItemForId(id).getState();
    }

    private static String started(android.app.Activity from) {
        // Peeking leaves the started intent in place, so it can be checked again on the next poll.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Downloads a free book from its detail screen, as a user taps its button, and waits until it is unpacked. */
    private ActivityBookDetail2 download(String id) {
        made.add(id);
        ActivityBookDetail2 detail = Robolectric.buildActivity(ActivityBookDetail2.class, new Intent().putExtra("bookid", id)).setup().get();
        // The download button appears once the book's details have loaded.
        TestServer.pump(() -> detail.findViewById(R.id.iv_download).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.iv_download).performClick();
        TestServer.pump(() -> state(id) == DownloadItem.STATE_FINISH);
        return detail;
    }

    /** Opens a downloaded book as the shelf does: ActivityReadLoad, then the ActivityRead it starts. */
    private static ActivityRead read(String id) {
        ActivityReadLoad load = Robolectric.buildActivity(ActivityReadLoad.class, new Intent().putExtra("id", id)).setup().get();
        // The load screen finishes after starting the reader, and its started intent is used to
        // build ActivityRead.
        TestServer.pump(load::isFinishing);
        return Robolectric.buildActivity(ActivityRead.class, shadowOf(load).getNextStartedActivity()).setup().get();
    }

    private static BookItem book(String id) {
        RequestBookDetail request = new RequestBookDetail();
        request.id = id;
        // Parses the backend's response to a book-detail request into the BookItem.
        return new Gson().fromJson(TestServer.send(request).result.toString(), ResponseBookDetail.class).book;
    }

    private static byte[] pack(BookItem book) throws IOException {
        // Reads the book's whole archive from the backend at host, bucket and the pack path.
        try (InputStream in = new URL("http://" + Constant.BCS_HOST + "/" + Constant.BCS_BUCKET + book.fullPackPath).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A download row as the detail screen makes it, with part of the archive already on disk under the given Content-MD5 (null: not asked yet). */
    private DownloadItem row(String id, byte[] onDisk, String md5, long total, int state) throws IOException {
        // Records the id first, so the row is cleaned up even if a later step throws.
        made.add(id);
        BookItem book = book(id);
        DownloadItem item = new DownloadItem();
        item.setId(id);
        item.setName(book.name);
        item.setContent(new Gson().toJson(book));
        item.setTotalPage(4);
        item.setDownloadFrom(DownloadItem.FROM_FREE);
        item.setPath(FileUtil.getBookFileV2(id).getAbsolutePath());
        // Writes onDisk at the archive path, and the download size below is set to its length, so
        // a download resumes from there.
        try (FileOutputStream out = new FileOutputStream(item.getPath())) {
            out.write(onDisk);
        }
        // With md5 null the row has no stored metadata, so the download has to ask for it first.
        if (md5 != null) {
            ObjectMetadata meta = new ObjectMetadata();
            meta.setContentLength(total);
            meta.setContentMD5(md5);
            item.setObjectMetadata(new Gson().toJson(meta));
        }
        item.setTotalSize(total);
        item.setDownloadSize(onDisk.length);
        item.setState(state);
        DBDownloadUtil.createItem(item);
        return item;
    }

    @Test
    public void freeBookDownloadsUnpacksAndOpensTheReader() {
        ActivityBookDetail2 detail = download("1005");
        DownloadItem item = DBDownloadUtil.queryItemForId("1005");
        assertTrue(new File(FileUtil.getPageImageFile(item, 3)).isFile());
        assertTrue(new File(FileUtil.getMediaFile(item, 3)).isFile());
        TestServer.pump(() -> {
            detail.findViewById(R.id.iv_download).performClick();
            return ActivityReadLoad.class.getName().equals(started(detail));
        });
    }

    @Test
    public void aNewPackRestartsTheDownloadAndAWholeOneIsUnpacked() throws IOException {
        byte[] fresh = pack(book("1001"));
        // Half a pack of zero bytes, stored under an MD5 that does not match the server's pack,
        // must be downloaded again from the start: the total size ends up as the fresh pack's
        // length.
        DownloadManager.getInstance().reDownloadItem(row("1001", new byte[fresh.length / 2], "an older pack", fresh.length, DownloadItem.STATE_PAUSE));
        TestServer.pump(() -> state("1001") == DownloadItem.STATE_FINISH);
        assertEquals(fresh.length, DBDownloadUtil.queryItemForId("1001").getTotalSize());

        byte[] whole = pack(book("1013"));
        // A whole archive whose stored MD5 matches needs no more bytes and is only unpacked, which
        // leaves config.json in the book's folder.
        DownloadManager.getInstance().reDownloadItem(row("1013", whole, BackendServer.md5(whole), whole.length, DownloadItem.STATE_DOWNLOADING));
        TestServer.pump(() -> state("1013") == DownloadItem.STATE_FINISH);
        assertTrue(new File(FileUtil.getBookDirV2("1013"), "config.json").isFile());
    }

    @Test
    public void mobileDataWaitsWhileItsDownloadsAreSwitchedOff() throws IOException {
        BaseApplication.un_mobile_down = true;
        DownloadManager.getInstance().reDownloadItem(row("1018", new byte[0], null, 0, DownloadItem.STATE_READDY));
        // Waits 2.5 seconds of wall-clock time while downloads are held back from mobile data;
        // nothing may be written in that time.
        long until = System.currentTimeMillis() + 2500;
        TestServer.pump(() -> System.currentTimeMillis() > until);
        assertEquals(0, DBDownloadUtil.queryItemForId("1018").getDownloadSize());
        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Switching the active network to Wi-Fi lets the waiting download run to the finish.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TestServer.pump(() -> state("1018") == DownloadItem.STATE_FINISH);
    }

    @Test
    public void shelfListsNewestFirstResumesOpensAndDeletes() throws IOException {
        download("1016");
        download("1009");
        byte[] whole = pack(book("1019"));
        // Half of 1019's archive with the correct MD5, paused; it is the newest row, so it appears
        // first on the shelf.
        row("1019", Arrays.copyOf(whole, whole.length / 2), BackendServer.md5(whole), whole.length, DownloadItem.STATE_PAUSE);
        ActivityShelf2 shelf = Robolectric.buildActivity(ActivityShelf2.class).setup().get();
        TestServer.pump(() -> shelf.findViewById(R.id.vp_) != null && grid(shelf).getChildCount() == 3);
        assertEquals("已存3本/" + BaseApplication.BOOKSCOUNTLIMiT + "本", ((TextView) shelf.findViewById(R.id.tv_books_count)).getText().toString());
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.tv_vip).getVisibility());
        // The percent is worked out in integers: for example, an archive of 1001 bytes gives 500 *
        // 100 / 1001 = 49, shown as "49%".
        assertEquals((whole.length / 2) * 100 / whole.length + "%", ((TextView) grid(shelf).getChildAt(0).findViewById(R.id.tv_percent)).getText().toString());

        // Tapping the paused book's download icon resumes it.
        grid(shelf).getChildAt(0).findViewById(R.id.iv_book_down).performClick();
        TestServer.pump(() -> state("1019") == DownloadItem.STATE_FINISH);

        shelf.findViewById(R.id.iv_edit).performClick();
        // Child 2 is the oldest book, 1016; deleting it removes its row, archive and folder.
        grid(shelf).getChildAt(2).findViewById(R.id.cb_check).performClick();
        shelf.findViewById(R.id.iv_delete).performClick();
        assertNull(DBDownloadUtil.queryItemForId("1016"));
        assertFalse(FileUtil.getBookFileV2("1016").exists());
        assertFalse(FileUtil.getBookDirV2("1016").exists());
        TestServer.pump(() -> grid(shelf).getChildCount() == 2);
        // With 1016 gone, child 1 is 1009, and its cover opens the reader for that id.
        grid(shelf).getChildAt(1).findViewById(R.id.iv_cover).performClick();
        assertEquals("1009", shadowOf(shelf).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void anOpenShelfShowsABookAddedToTheDownloads() throws IOException {
        download("1016");
        ActivityShelf2 shelf = Robolectric.buildActivity(ActivityShelf2.class).setup().get();
        TestServer.pump(() -> shelf.findViewById(R.id.vp_) != null && grid(shelf).getChildCount() == 1);
        // A row added while the shelf is open must appear without reopening the shelf.
        row("1009", new byte[0], null, 0, DownloadItem.STATE_PAUSE);
        TestServer.pump(() -> grid(shelf).getChildCount() == 2);
    }

    @Test
    public void anEmptyShelfShowsThePagerOnceABookIsAdded() throws IOException {
        ActivityShelf2 shelf = Robolectric.buildActivity(ActivityShelf2.class).setup().get();
        TestServer.pump(() -> shelf.findViewById(R.id.vp_) != null);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.iv_warn).getVisibility());
        row("1009", new byte[0], null, 0, DownloadItem.STATE_PAUSE);
        TestServer.pump(() -> shelf.findViewById(R.id.iv_warn).getVisibility() == View.GONE
                && shelf.findViewById(R.id.vp_).getVisibility() == View.VISIBLE && grid(shelf).getChildCount() == 1);
    }

    private static ViewGroup grid(ActivityShelf2 shelf) {
        // The pager's first child is the first page of the shelf grid.
        return (ViewGroup) ((ViewPager) shelf.findViewById(R.id.vp_)).getChildAt(0);
    }

    @Test
    public void readerFlipsEveryPageWithItsAudioToTheFinish() {
        download("1006");
        vip();
        ActivityRead read = read("1006");
        // A VIP reader plays each page's audio and turns the pages by itself until it starts the
        // finish screen.
        listen(() -> ActivityReadFinish2.class.getName().equals(started(read)));
        assertEquals(Arrays.asList("1006:0", "1006:1", "1006:2", "1006:3"), heard);
    }

    @Test
    public void aNonVipHearsThePagesUpToTheReadLimit() {
        download("1010");
        ActivityRead read = read("1010");
        View tip = read.findViewById(R.id.fl_vipopen_tip);
        listen(() -> tip.getVisibility() == View.VISIBLE);
        long now = SystemClock.uptimeMillis();
        // Sends only an ACTION_UP to the tip, timed now, to dismiss it.
        tip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        listen(() -> ActivityReadFinish2.class.getName().equals(started(read)));
        // A non-VIP user hears pages 0 and 1 before the tip appears.
        assertEquals(Arrays.asList("1010:0", "1010:1"), heard);
    }

    @Test
    public void menuThumbnailsTurnThePageAndTheColouringPageOpensTheCanvas() {
        download("1013");
        ActivityRead read = read("1013");
        read.findViewById(R.id.iv_pages).performClick();
        ViewGroup thumbnails = read.findViewById(R.id.hsv_pages);
        TestServer.pump(() -> thumbnails.getChildCount() == 4);
        thumbnails.getChildAt(2).performClick();
        // Tapping the third thumbnail sets the stored read page to 3.
        TestServer.pump(() -> DBDownloadUtil.queryItemForId("1013").getReadPage() == 3);

        read.findViewById(R.id.iv_canvas).performClick();
        ((ViewGroup) read.findViewById(R.id.ll_canvas_pages)).getChildAt(0).performClick();
        Intent canvas = shadowOf(read).getNextStartedActivity();
        assertEquals(ActivityCanvas.class.getName(), canvas.getComponent().getClassName());
        assertTrue(new File(canvas.getStringExtra("c")).isFile());
        assertTrue(new File(canvas.getStringExtra("b")).isFile());
    }

    @Test
    public void soundSwitchedOffWhilePlayingStillTurnsThePages() {
        download("1021");
        vip();
        ActivityRead read = read("1021");
        View sound = read.findViewById(R.id.iv_audio);
        listen(() -> heard.size() == 1);
        // Sound is switched off once the first page's audio has started; the pages must still turn
        // to the finish with nothing more heard.
        sound.performClick();
        listen(() -> ActivityReadFinish2.class.getName().equals(started(read)));
        assertEquals(Arrays.asList("1021:0"), heard);
    }

    @Test
    public void sleepPlaysTheChosenBooksOneAfterAnother() {
        download("1023");
        download("1024");
        vip();
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class, new Intent().putExtra("id", "1024")).setup().get();
        ListView books = sleep.findViewById(R.id.lv_books);
        TestServer.pump(() -> books.getChildCount() == 2);
        // Both books in the list are tapped by name, and start then plays them in the order heard:
        // all four pages of 1024, then 1023's first page.
        books.getChildAt(0).findViewById(R.id.tv_name).performClick();
        books.getChildAt(1).findViewById(R.id.tv_name).performClick();
        sleep.findViewById(R.id.iv_start).performClick();
        listen(() -> heard.size() == 5);
        assertEquals(Arrays.asList("1024:0", "1024:1", "1024:2", "1024:3", "1023:0"), heard);
        Book played = new Gson().fromJson(FileUtil.getBookConfig(DBDownloadUtil.queryItemForId("1024")), Book.class);
        // After 1024 has played to its end, its saved config records startIndex 4, one past its
        // last page.
        assertEquals(4, played.startIndex);
    }

    @Test
    public void sleepShowsTheTimerItSaved() {
        // A saved timer value of 10 must be shown in minutes on the sleep screen.
        BaseApplication.put("sleep_timing", 10);
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        assertEquals("10分钟", TestServer.text(sleep, R.id.tv_time));
    }
}
