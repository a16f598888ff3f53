/*
 * Robolectric tests press the share controls of the reader menu, the reading and quiz end screens,
 * the colouring viewer, and the Weibo share screens and dialogs, then check what reaches each
 * sharing SDK. Sent requests are read back from lists that the SDK classes keep, such as
 * WXAPIFactory.sent, WeiboShareSDK.sent, WeiboAPI.sentText and Tencent.shared, and last takes the
 * newest entry. Images are compared by decoding the sent bytes; the test pictures are solid-colour
 * PNGs written by png, so a single pixel shows which one was sent.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.ui.ActivityAnswerFinish;
import com.qualatec.daddygowhere.ui.ActivityCanvasResult;
import com.qualatec.daddygowhere.ui.ActivityReadFinish2;
import com.qualatec.daddygowhere.ui.ActivitySQ;
import com.qualatec.daddygowhere.ui.ActivityShare2TencentWB;
import com.qualatec.daddygowhere.ui.ActivitySinaWBShare;
import com.qualatec.daddygowhere.ui.ActivityTencentWBShare;
import com.qualatec.daddygowhere.ui.dialog.DialogShare;
import com.qualatec.daddygowhere.ui.dialog.DialogShare2QQWB;
import com.qualatec.daddygowhere.ui.view.ReadShareMenu;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.WeiboAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShareTest {

    @Test
    public void readersShareMenuHandsEachServiceTheBook() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // The menu is taken from the reader's layout, inflated without a parent, and setBim is
        // called before init.
        ReadShareMenu menu = LayoutInflater.from(reader).inflate(R.layout.activity_read, null).findViewById(R.id.il_share);
        menu.setBim(book());
        menu.init();
        menu.findViewById(R.id.iv_share_friends).performClick();
        // The friends button must send to the WeChat timeline and the chat button to a session,
        // both titled with the book's name.
        SendMessageToWX.Req moments = last(WXAPIFactory.sent);
        menu.findViewById(R.id.iv_share_wx).performClick();
        SendMessageToWX.Req chat = last(WXAPIFactory.sent);
        assertEquals(Arrays.asList("小红帽", SendMessageToWX.Req.WXSceneTimeline, "小红帽", SendMessageToWX.Req.WXSceneSession),
                Arrays.asList(moments.message.title, moments.scene, chat.message.title, chat.scene));
        assertTrue(chat.message.thumbData.length > 0);

        menu.findViewById(R.id.iv_share_sina).performClick();
        SendMultiMessageToWeiboRequest weibo = last(WeiboShareSDK.sent);
        // The Weibo text wraps the book name in 《》 title marks, while the web-page object carries
        // the plain name and the image bytes must not be empty.
        assertTrue(weibo.multiMessage.textObject.text.contains("《小红帽》"));
        assertEquals("小红帽", ((WebpageObject) weibo.multiMessage.mediaObject).title);
        assertTrue(weibo.multiMessage.imageObject.imageData.length > 0);

        // Tencent Weibo asks to sign in first, then posts on the next tap
        int posts = WeiboAPI.sentText.size();
        menu.findViewById(R.id.iv_share_tencent).performClick();
        assertEquals(posts, WeiboAPI.sentText.size());
        menu.findViewById(R.id.iv_share_tencent).performClick();
        assertTrue(last(WeiboAPI.sentText).toString().contains("《小红帽》"));
        // sentPic is indexed alongside sentText, so the picture for the latest post must be
        // present.
        assertTrue(WeiboAPI.sentPic.get(WeiboAPI.sentText.size() - 1) != null);

        // The QQ zone share is read from the newest entry in Tencent.shared.
        menu.findViewById(R.id.iv_share_qzone).performClick();
        assertEquals("《小红帽》", Tencent.shared.get(Tencent.shared.size() - 1).getString("title"));
    }

    @Test
    public void readingAndQuizEndsShareToWeChat() {
        TestServer.get();
        DownloadItem item = new DownloadItem();
        item.setId("1012");
        // A download row for book 1012 exists while the end screen is built; it is removed in
        // finally whether or not the checks pass.
        DBDownloadUtil.createItem(item);
        try {
            Intent finished = new Intent().putExtra("book", book()).putExtra("title", "小红帽");
            ActivityReadFinish2 end = Robolectric.buildActivity(ActivityReadFinish2.class, finished).setup().get();
            end.findViewById(R.id.iv_share).performClick();
            SendMessageToWX.Req req = last(WXAPIFactory.sent);
            assertTrue(req.message.title.contains("《小红帽》"));
            assertTrue(req.message.thumbData.length > 0);
        } finally {
            DBDownloadUtil.deleteItem(item);
        }

        // Quiz pack 3 shares its own card: the sent image is decoded and its size compared with
        // the answer_share_3 drawable, decoded the same way.
        ActivityAnswerFinish quiz = Robolectric.buildActivity(ActivityAnswerFinish.class, new Intent().putExtra("id", "3")).setup().get();
        quiz.findViewById(R.id.iv_share).performClick();
        Bitmap sent = image(((WXImageObject) ((SendMessageToWX.Req) last(WXAPIFactory.sent)).message.mediaObject).imageData);
        Bitmap card = BitmapFactory.decodeResource(quiz.getResources(), R.drawable.answer_share_3);
        assertEquals(card.getWidth() + "x" + card.getHeight(), sent.getWidth() + "x" + sent.getHeight());

        // a pack after the six with share images of their own shares the first
        int shared = WXAPIFactory.sent.size();
        quiz = Robolectric.buildActivity(ActivityAnswerFinish.class, new Intent().putExtra("id", "7")).setup().get();
        quiz.findViewById(R.id.iv_share).performClick();
        assertEquals(shared + 1, WXAPIFactory.sent.size());
    }

    @Test
    public void colouringViewerSharesTheWorkShown() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        // Two works are saved as solid PNGs in the canvas folder, red first and blue second.
        ArrayList<File> works = new ArrayList<File>();
        works.add(png(new File(FileUtil.getCanvasSaveDir(app), "1500033600000.canvas"), Color.RED));
        works.add(png(new File(FileUtil.getCanvasSaveDir(app), "1500120000000.canvas"), Color.BLUE));
        // Index 1 selects the blue work, so the pixel at 10,10 of the shared image must be blue.
        Intent open = new Intent().putExtra("index", 1).putExtra("files", works);
        ActivityCanvasResult viewer = Robolectric.buildActivity(ActivityCanvasResult.class, open).setup().get();
        viewer.findViewById(R.id.iv_share).performClick();
        SendMessageToWX.Req req = last(WXAPIFactory.sent);
        assertEquals(Color.BLUE, image(((WXImageObject) req.message.mediaObject).imageData).getPixel(10, 10));
    }

    @Test
    public void weiboScreensPostThePictureWithTheirText() throws Exception {
        // A green picture in the cache dir is passed in the file extra; the name extra is
        // percent-encoded UTF-8, and the Sina screen must show it decoded.
        String pic = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png"), Color.GREEN).getAbsolutePath();
        Intent share = new Intent().putExtra("name", "%E5%B0%8F%E7%BA%A2%E5%B8%BD").putExtra("file", pic);
        String text = RuntimeEnvironment.getApplication().getString(R.string.share_content);

        ActivitySinaWBShare sina = Robolectric.buildActivity(ActivitySinaWBShare.class, share).setup().get();
        assertEquals("小红帽", ((TextView) sina.findViewById(R.id.tv_name)).getText().toString());
        sina.findViewById(R.id.bt_ok).performClick();
        SendMultiMessageToWeiboRequest post = last(WeiboShareSDK.sent);
        // The Sina screen and ActivityShare2TencentWB each post the share_content string with the
        // green picture and finish after OK.
        assertEquals(text, post.multiMessage.textObject.text);
        assertEquals(Color.GREEN, image(post.multiMessage.imageObject.imageData).getPixel(5, 5));
        assertTrue(sina.isFinishing());

        ActivityShare2TencentWB tencent = Robolectric.buildActivity(ActivityShare2TencentWB.class, share).setup().get();
        tencent.findViewById(R.id.bt_ok).performClick();
        assertEquals(text, last(WeiboAPI.sentText));
        assertEquals(Color.GREEN, ((Bitmap) last(WeiboAPI.sentPic)).getPixel(5, 5));
        assertTrue(tencent.isFinishing());

        ActivityTencentWBShare qq = Robolectric.buildActivity(ActivityTencentWBShare.class, share).setup().get();
        qq.findViewById(R.id.bt_ok).performClick();
        // ActivityTencentWBShare posts the fixed text asserted here, not share_content.
        assertEquals("漫眼拍拍，头像秀秀", last(WeiboAPI.sentText));

        // a second share dialog closes the first
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Show is called twice on the same screen, and the first dialog must no longer be showing.
        DialogShare2QQWB.Show(screen, Tencent.createInstance("YOUR_QQ_APP_ID", screen), pic, "小红帽");
        Dialog first = ShadowDialog.getLatestDialog();
        DialogShare2QQWB.Show(screen, Tencent.createInstance("YOUR_QQ_APP_ID", screen), pic, "小红帽");
        assertFalse(first.isShowing());
        // OK in the remaining dialog posts its text and the green picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals("...", last(WeiboAPI.sentText));
        assertEquals(Color.GREEN, ((Bitmap) last(WeiboAPI.sentPic)).getPixel(5, 5));
    }

    @Test
    public void sinaSignInAndTheSystemShareSheet() {
        // ActivitySQ finishes as soon as it is set up, returning RESULT_OK with a non-empty
        // access_token extra.
        ActivitySQ sina = Robolectric.buildActivity(ActivitySQ.class).setup().get();
        assertTrue(sina.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sina).getResultCode());
        assertFalse(shadowOf(sina).getResultIntent().getStringExtra("access_token").isEmpty());

        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] dismissed = {false};
        // The callback sets a flag so the test can see that DialogShare ran it after OK.
        DialogShare.Show(reader, () -> dismissed[0] = true);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        Intent sheet = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        assertEquals(reader.getString(R.string.share_content),
                sheet.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Besides the flag, a positive last_share value must have been stored through
        // BaseApplication.
        assertTrue(dismissed[0] && BaseApplication.getLong("last_share", 0) > 0);
    }

    /**
     * The book shared throughout: id 1012 matches the download row, and its name is the one
     * checked in titles and texts.
     */
    private static BookItem book() {
        BookItem book = new BookItem();
        book.id = "1012";
        book.name = "小红帽";
        book.publisher = "童谣绘本馆";
        return book;
    }

    @SuppressWarnings("unchecked")
    private static <T> T last(List<?> sent) {
        return (T) sent.get(sent.size() - 1);
    }

    /**
     * Decodes sent image bytes back into a Bitmap for the size and pixel checks.
     */
    private static Bitmap image(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes an 80 by 50 bitmap filled with one colour as a PNG and returns the same file; PNG is
     * lossless, so the quality argument is ignored and pixels read back exactly.
     */
    private static File png(File f, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
