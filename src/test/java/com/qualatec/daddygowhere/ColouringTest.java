/*
 * Robolectric tests that drive the colouring screens on a landscape 800x480 configuration. They
 * cover the paged picture list, where locked pictures are bought with coins; the painting screen
 * and its two brushes; the finish screen's save, share and go-on actions; and the saved-works grid
 * with its page-curling viewer. Logins and purchases go to TestServer, and TestServer.pump runs
 * the app until asynchronous work shows in the views. The static helpers find the page the pager
 * shows, read lock icons from an adapter, write PNG inputs, send drags, and trace which file a
 * viewer bitmap was decoded from. BaseApplication.user and the canvas save folder are state shared
 * with the app.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.qualatec.daddygowhere.TestServer.dialogView;
import static com.qualatec.daddygowhere.TestServer.nextStarted;
import static com.qualatec.daddygowhere.TestServer.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualatec.daddygowhere.ui.ActivityCanvas;
import com.qualatec.daddygowhere.ui.ActivityCanvasFinish;
import com.qualatec.daddygowhere.ui.ActivityCanvasList;
import com.qualatec.daddygowhere.ui.ActivityCanvasResult;
import com.qualatec.daddygowhere.ui.ActivityLoginNew;
import com.qualatec.daddygowhere.ui.ActivityMyCanvas;
import com.qualatec.daddygowhere.ui.ActivityWallet;
import com.qualatec.daddygowhere.ui.view.CanvasImage;
import com.qualatec.daddygowhere.util.ColorCollect;
import com.qualatec.daddygowhere.util.FileUtil;

import com.qualatec.daddygowhere.view.curl.CurlPage;
import com.qualatec.daddygowhere.view.curl.CurlView;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ColouringTest {

    /**
     * The first page holds 6 pictures, with 2 free and 5 locked, and the second page holds 3.
     * Buying picture 5, which has id "6", must take 8 coins from the 100 the assertion expects the
     * login to give.
     */
    @Test
    public void listPagesAndBuysLockedPictureWithCoins() {
        TestServer.login("13966660001");
        ActivityCanvasList list = Robolectric.buildActivity(ActivityCanvasList.class).setup().get();
        ViewPager pager = list.findViewById(R.id.vp_);
        // Pumps until the first grid has loaded far enough to show item 3's lock, which means the
        // server's list has arrived.
        TestServer.pump(() -> locked(page(pager), 3));
        assertEquals(6, page(pager).getAdapter().getCount());
        assertTrue(!locked(page(pager), 2) && locked(page(pager), 5));

        // smoothScroll is false, so the pager jumps straight to the page and page() can find it by
        // scrollX on the next poll.
        pager.setCurrentItem(1, false);
        TestServer.pump(() -> page(pager) != null && locked(page(pager), 2));
        assertEquals(3, page(pager).getAdapter().getCount());
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_current_page)).getText().toString());

        pager.setCurrentItem(0, false);
        TestServer.pump(() -> page(pager) != null && locked(page(pager), 5));
        GridView grid = page(pager);
        // Child 5 is taken to be position 5, which holds while the grid shows its items from the
        // top.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        TestServer.pump(() -> dialogView(R.id.iv_confim) != null);
        dialogView(R.id.iv_confim).performClick();
        Intent canvas = nextStarted(list);
        assertEquals(ActivityCanvas.class.getName(), canvas.getComponent().getClassName());
        assertEquals("6", canvas.getStringExtra("id"));
        // The "b" and "c" extras are file paths that the list writes before it starts the canvas,
        // so both files must be non-empty.
        assertTrue(new File(canvas.getStringExtra("b")).length() > 0 && new File(canvas.getStringExtra("c")).length() > 0);
        assertEquals(100 - 8, BaseApplication.user.getCoin());
        // The same grid's adapter must show the picture unlocked without a reload.
        assertTrue(!locked(grid, 5));
    }

    @Test
    public void lockedPictureNeedsLoginAndEnoughCoins() {
        TestServer.get();
        // TestServer.get() makes sure the server exists, and clearing the user leaves nobody
        // logged in, so a locked picture must send the user to the login screen.
        BaseApplication.user = null;
        ActivityCanvasList list = Robolectric.buildActivity(ActivityCanvasList.class).setup().get();
        ViewPager pager = list.findViewById(R.id.vp_);
        TestServer.pump(() -> locked(page(pager), 3));
        GridView grid = page(pager);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(ActivityLoginNew.class.getName(), nextStarted(list).getComponent().getClassName());

        // A user with 3 coins is shown the shortfall, sent to the wallet, and nothing is bought.
        String id = TestServer.login("13966660002");
        // Changes the user record in the server's store after login, so the balance the purchase
        // sees is 3 coins.
        TestServer.get().store.users.get(id).addProperty("coin", 3);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        TestServer.pump(() -> dialogView(R.id.tv_warn) != null);
        assertEquals(View.VISIBLE, dialogView(R.id.tv_warn).getVisibility());
        dialogView(R.id.iv_confim).performClick();
        assertEquals(ActivityWallet.class.getName(), nextStarted(list).getComponent().getClassName());
        // The server-side balance is still 3, which shows that going to the wallet bought nothing.
        assertEquals(3, TestServer.get().store.users.get(id).get("coin").getAsInt());
        assertTrue(locked(grid, 3));
    }

    /**
     * Paints on a yellow picture with a transparent layer (400x300 each, from png()), saves and
     * shares the result, then reopens it to go on colouring.
     */
    @Test
    public void paintsWithTwoBrushesSavesSharesAndGoesOnColouring() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityCanvas.class)
                .putExtra("c", png("c.png", Color.YELLOW)).putExtra("b", png("b.png", Color.TRANSPARENT));
        ActivityCanvas screen = Robolectric.buildActivity(ActivityCanvas.class, start).setup().get();
        CanvasImage canvas = laidOut(screen);
        ((SeekBar) screen.findViewById(R.id.sb_color)).setProgress(100);
        assertEquals(ColorCollect.getColor(100), (int) ReflectionHelpers.getField(canvas, "color"));
        // A 100-pixel horizontal stroke with the first brush; brush 2 is then chosen from the menu
        // for a second stroke lower down.
        drag(canvas, 40, 40, 140, 40);
        screen.findViewById(R.id.iv_menu).performClick();
        screen.findViewById(R.id.iv_brush2).performClick();
        drag(canvas, 40, 150, 140, 150);
        // The water brush stamps its picture; the rainbow brush's strokes start at its first colour.
        assertTrue(shadowOf(canvas.getDrawBitmap()).getDescription().contains("drawable/paint"));
        // getDrawnPathPaint(0) is the paint of the first path drawn on the private sketch canvas.
        assertEquals(Color.MAGENTA, shadowOf((Canvas) ReflectionHelpers.getField(canvas, "canvas_sketch")).getDrawnPathPaint(0).getColor());

        screen.findViewById(R.id.iv_next).performClick();
        Intent next = nextStarted(screen);
        ActivityCanvasFinish finish = Robolectric.buildActivity(ActivityCanvasFinish.class, next).setup().get();
        finish.findViewById(R.id.iv_save).performClick();
        // Saving must leave exactly one file with the .canvas extension in the save folder.
        File[] saved = FileUtil.getCanvasSaveDir(finish).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".canvas"));
        finish.findViewById(R.id.iv_share).performClick();
        // WXAPIFactory.sent lists the requests sent through the share API, and the last one must
        // be a send-message request.
        assertTrue(WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1) instanceof SendMessageToWX.Req);

        // Going on colouring goes on with the saved drawing, and paints nothing over it.
        finish.findViewById(R.id.iv_back).performClick();
        // The finish screen's back button starts a new canvas screen; its "tmpCanvas" extra names
        // the saved drawing.
        Intent again = nextStarted(finish);
        ActivityCanvas more = Robolectric.buildActivity(ActivityCanvas.class, again).setup().get();
        Bitmap restored = laidOut(more).getDrawBitmap();
        // The restored bitmap is made from another bitmap, which was decoded from the tmpCanvas
        // path, so two shadows are needed to reach the path.
        assertEquals(again.getStringExtra("tmpCanvas"), shadowOf(shadowOf(restored).getCreatedFromBitmap()).getCreatedFromPath());
        // The shadow description records drawing calls; the absence of a "draw color" entry means
        // no fill was painted over the restored drawing.
        assertFalse(shadowOf(restored).getDescription().contains("draw color"));
    }

    @Test
    public void myWorksOpenInTheViewerThatTurnsBackAndDelete() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        File dir = FileUtil.getCanvasSaveDir(app);
        // One day in milliseconds: 86,400,000.
        long day = 24L * 3600 * 1000;
        Bitmap b = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            // The file names are millisecond timestamps one day apart: 1500033600000,
            // 1500120000000 and 1500206400000. The viewer's date label is checked against them.
            try (FileOutputStream out = new FileOutputStream(new File(dir, (1500033600000L + i * day) + ".canvas"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ActivityMyCanvas works = Robolectric.buildActivity(ActivityMyCanvas.class).setup().get();
        // Runs the work the grid's loading posted to the main looper, so the adapter holds all
        // three files.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) ((ViewPager) works.findViewById(R.id.vp_)).findViewWithTag("grid");
        assertEquals(3, grid.getAdapter().getCount());
        // Child 2 is the third work, so the viewer opens on page "3".
        grid.getChildAt(2).performClick();
        Intent open = nextStarted(works);
        ActivityCanvasResult viewer = Robolectric.buildActivity(ActivityCanvasResult.class, open).setup().get();
        TextView date = viewer.findViewById(R.id.tv_time);
        CurlView curl = viewer.findViewById(R.id.curl);
        // Waits until the curl view accepts touches and has been laid out, because the drag uses
        // its width.
        TestServer.pump(() -> curl.canTouch && curl.getWidth() > 0);
        assertEquals("3", text(viewer, R.id.tv_current_page));
        assertEquals("2017-07-14", date.getText().toString());
        // Half way back, the page coming over is the previous work.
        int w = curl.getWidth();
        long down = SystemClock.uptimeMillis();
        // The drag runs from x 50 to three quarters of the width, moving rightwards, which turns
        // back towards the previous page.
        curl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 100, 0));
        curl.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, w * 3 / 4, 100, 0));
        // Drawing the view once makes it build the page textures that pageFile reads.
        curl.draw(new Canvas(Bitmap.createBitmap(w, curl.getHeight(), Bitmap.Config.ARGB_8888)));
        // Index 1 of the pages array is the page coming over, and it should be the middle file:
        // 1500033600000 + 86400000 = 1500120000000.
        assertEquals(new File(dir, "1500120000000.canvas").getAbsolutePath(), pageFile(curl, 1));
        // Lifting near the right edge completes the turn, so the page counter becomes "2".
        curl.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, w - 5, 100, 0));
        TestServer.pump(() -> "2".equals(text(viewer, R.id.tv_current_page)));
        assertEquals("2017-07-15", date.getText().toString());

        // Edit mode makes item clicks toggle the check box instead of opening the viewer.
        works.findViewById(R.id.iv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.cb_check).getVisibility());
        works.findViewById(R.id.iv_delete).performClick();
        // Deletion finishes asynchronously, so the test waits for the folder to hold 2 files, then
        // idles the looper so the grid rebuilds.
        TestServer.pump(() -> dir.listFiles().length == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // If this fails, the message lists the files left in the folder.
        assertEquals(Arrays.asList(dir.list()).toString(), 2,
                ((GridView) ((ViewPager) works.findViewById(R.id.vp_)).findViewWithTag("grid")).getAdapter().getCount());
    }

    /** The page the pager shows. */
    private static GridView page(ViewPager pager) {
        // A child is the shown page when its left edge, less the pager's left padding, equals
        // scrollX. For example, with 800-pixel pages and no padding, page 1 sits at left 800 when
        // scrollX is 800. Before layout no child matches and null is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (c.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) return (GridView) c;
        }
        return null;
    }

    private static boolean locked(GridView grid, int position) {
        // Passing a null convertView makes the adapter inflate a fresh item, so the lock reflects
        // the adapter's data even for positions not on screen.
        View item = grid.getAdapter().getView(position, null, grid);
        return item.findViewById(R.id.iv_lock).getVisibility() == View.VISIBLE;
    }

    private static CanvasImage laidOut(ActivityCanvas screen) {
        CanvasImage canvas = screen.findViewById(R.id.iv_canvas);
        // Waits for the view to be laid out, so the drag coordinates fall inside it.
        TestServer.pump(() -> canvas.getWidth() > 0);
        return canvas;
    }

    private static String png(String name, int colour) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Fills a 400x300 bitmap with one colour and writes it as a PNG in the cache folder; PNG
        // is lossless, so the quality argument of 100 has no effect.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** The file that the viewer's picture of the page at index was decoded from. */
    private static String pageFile(CurlView curl, int index) {
        SparseArray<CurlPage> pages = ReflectionHelpers.getField(curl, "pages");
        // Calls the page's private getTexture with false through reflection.
        Bitmap b = ReflectionHelpers.callInstanceMethod(pages.get(index), "getTexture", ClassParameter.from(boolean.class, false));
        while (shadowOf(b).getCreatedFromPath() == null) b = shadowOf(b).getCreatedFromBitmap();
        return shadowOf(b).getCreatedFromPath();
    }

    /** A finger pressed at one point of the view, moved to another and lifted. */
    private static void drag(View v, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        // Sends seven events 20 ms apart: a down at the start, five moves at 20% to 100% of the
        // way, and an up at the end. min(i, 5) holds the up at the end point. For 40 to 140, the
        // moves fall at x 60, 80, 100, 120 and 140.
        for (int i = 0; i <= 6; i++) {
            float f = Math.min(i, 5) / 5f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
    }
}
