/*
 * Robolectric tests of the quiz packs: buying a locked pack with coins, downloading and unpacking
 * packs, playing a pack's cards to the finish, paging through a pack's card list, pausing a
 * download held back from mobile data, asking empty storage again, and finishing an unpack cut
 * short by a restart. The quiz database, AnswerDownloadTask's static item list and
 * BaseApplication's statics live beyond a single test, so setUp resets all of them. The helpers
 * swipe the packs screen to a position, wait until a pack reaches the finished state -2 with its
 * config.json on disk, open the activity that another one started, find cards, tap option regions,
 * and advance the main looper's clock.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualatec.daddygowhere.db.DBAnswerUtil;
import com.qualatec.daddygowhere.download.AnswerDownloadTask;

import com.qualatec.daddygowhere.ui.ActivityAnswer;
import com.qualatec.daddygowhere.ui.ActivityAnswerDo;
import com.qualatec.daddygowhere.ui.ActivityAnswerFinish;
import com.qualatec.daddygowhere.ui.ActivityAnswerList;
import com.qualatec.daddygowhere.util.FileDeleteUtil;

import com.qualatec.daddygowhere.vo.AnswerCards;
import com.qualatec.daddygowhere.vo.AnswerCardsDItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Before
    public void setUp() {
        TestServer.get();
        // The user allowed storage when the app asked; the database outlives a test, so its downloads go.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (AnswerCardsDItem item : DBAnswerUtil.getAllItems()) DBAnswerUtil.deleteItem(item);
        // Empties the static download list, so a task queued by an earlier test does not run on
        // into this one.
        AnswerDownloadTask.items.clear();
        // Lets downloads run on mobile data and logs the user out; the tests that need otherwise
        // change these values themselves.
        BaseApplication.un_mobile_down = false;
        BaseApplication.user = null;
    }

    @Test
    public void lockedPackIsBoughtWithCoinsAndDownloads() {
        TestServer.login("13911117001");
        ActivityAnswer answer = Robolectric.buildActivity(ActivityAnswer.class).setup().get();
        TextView buy = answer.findViewById(R.id.bt_confim);
        assertEquals("20金币", buy.getText().toString());
        buy.performClick();
        // The dialog must be showing and inflated with its confirm button before that button can
        // be clicked.
        TestServer.pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_confim) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_confim).performClick();
        AnswerCardsDItem item = finished("6");
        assertEquals(80, BaseApplication.user.getCoin());
        assertEquals("80", ((TextView) answer.findViewById(R.id.tv_gold_count)).getText().toString());
        // The bought pack's config holds 12 cards.
        assertEquals(12, item.getAnswerCards().pageDetail.length);
    }

    @Test
    public void freePackPlaysToTheFinishAndAWrongTapLeavesTheCardOpen() {
        ActivityAnswer answer = packsAt(1);
        // The first click on the free pack downloads it; once it has finished, the same button
        // opens the card list.
        answer.findViewById(R.id.bt_confim).performClick();
        finished("1");
        answer.findViewById(R.id.bt_confim).performClick();
        ActivityAnswerList list = open(answer, ActivityAnswerList.class);
        card(list, 0, 0).performClick();
        ActivityAnswerDo play = open(list, ActivityAnswerDo.class);

        // Option 1 is a wrong tap on card 1. Even after 2 seconds, card 1 is still not done and
        // the question label still shows its number.
        tap(play, 1);
        idle(2000);
        assertFalse(DBAnswerUtil.queryItemForId("1").getAnswerCards().pageDetail[0].hasdone);
        assertTrue(((TextView) play.findViewById(R.id.tv_question)).getText().toString().startsWith("第1题"));
        // For each card i + 1, the loop taps option i % 3 and then waits for the label of card i +
        // 2. After the twelfth card it waits for the play screen to finish instead.
        for (int i = 0; i < 12; i++) {
            final String question = "第" + (i + 2) + "题";
            tap(play, i % 3);
            TestServer.pump(() -> play.isFinishing() || ((TextView) play.findViewById(R.id.tv_question)).getText().toString().startsWith(question));
        }
        for (AnswerCards.AnswerCard card : DBAnswerUtil.queryItemForId("1").getAnswerCards().pageDetail) assertTrue(card.hasdone);
        ActivityAnswerFinish finish = open(play, ActivityAnswerFinish.class);
        finish.findViewById(R.id.iv_again).performClick();
        assertTrue(finish.isFinishing());
        // "Play again" restarts at card_index 0; the default of -1 would show that the extra was
        // missing.
        assertEquals(0, open(finish, ActivityAnswerDo.class).getIntent().getIntExtra("card_index", -1));
    }

    @Test
    public void secondPageOpensItsOwnCardsInOrder() {
        ActivityAnswer answer = packsAt(1);
        answer.findViewById(R.id.bt_confim).performClick();
        AnswerCardsDItem item = finished("1");
        AnswerCards cards = item.getAnswerCards();
        // Marks the first 10 cards done and saves them, so card index 10 is the first one not
        // done.
        for (int i = 0; i < 10; i++) cards.pageDetail[i].hasdone = true;
        item.save(cards);
        answer.findViewById(R.id.bt_confim).performClick();
        ActivityAnswerList list = open(answer, ActivityAnswerList.class);
        card(list, 1, 1).performClick();
        // Slot 1 of that page opens nothing while its slot 0 card has not been done.
        assertNull(shadowOf(list).getNextStartedActivity());
        card(list, 1, 0).performClick();
        // Slot 0 opens card index 10.
        assertEquals(10, open(list, ActivityAnswerDo.class).getIntent().getIntExtra("card_index", -1));
    }

    @Test
    public void tapNearTheTopOfTheDownloadedCardOpensItsList() {
        ActivityAnswer answer = packsAt(1);
        answer.findViewById(R.id.bt_confim).performClick();
        finished("1");
        View pages = answer.findViewById(R.id.ll_pages);
        View card = answer.findViewById(R.id.iv_1);
        int[] at = new int[2];
        int[] cardAt = new int[2];
        pages.getLocationOnScreen(at);
        card.getLocationOnScreen(cardAt);
        // The touch is in ll_pages' own coordinates, a few pixels inside the card's top edge.
        float x = cardAt[0] - at[0] + card.getWidth() / 2f;
        float y = cardAt[1] - at[1] + 5;
        // A down and an up at the same point 50 ms apart make a tap that is handled by ll_pages
        // itself.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // peekNextStartedActivity leaves the intent in place for open() to consume.
        assertNotNull("the tap opened nothing", shadowOf(answer).peekNextStartedActivity());
        assertEquals("1", open(answer, ActivityAnswerList.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void listOfAPackNotInTheDatabaseClosesWithAMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAnswerList.class).putExtra("id", "1");
        // setUp cleared the database, so pack 1 has no row and the list must close with a toast.
        ActivityAnswerList list = Robolectric.buildActivity(ActivityAnswerList.class, intent).setup().get();
        assertTrue(list.isFinishing());
        assertEquals("文件打开失败,请重新下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedDownloadStopsAndGoesOnWhenStarted() {
        // The user keeps downloads off mobile data, and the phone is on mobile data: the download waits.
        BaseApplication.un_mobile_down = true;
        ActivityAnswer answer = packsAt(2);
        answer.findViewById(R.id.bt_confim).performClick();
        // Waits until the pack's row exists with a known total size; with mobile data off, the
        // progress stays at 0%.
        TestServer.pump(() -> DBAnswerUtil.queryItemForId("2") != null && DBAnswerUtil.queryItemForId("2").getTotalSize() > 0);
        idle(100);
        assertEquals("正在下载0%", ((TextView) answer.findViewById(R.id.tv_percent)).getText().toString());
        View pause = answer.findViewById(R.id.iv_pause);
        pause.performClick();
        // The pause button leaves the row in state 2, and the label shows the paused text.
        TestServer.pump(() -> DBAnswerUtil.queryItemForId("2").getState() == 2);
        assertTrue(((TextView) answer.findViewById(R.id.tv_percent)).getText().toString().startsWith("暂停中"));
        // Allowing mobile data again must not resume a paused download: after 500 ms the state is
        // still 2.
        BaseApplication.un_mobile_down = false;
        idle(500);
        assertEquals(2, DBAnswerUtil.queryItemForId("2").getState());
        // A second click on the same button resumes the download, and finished() waits for it to
        // complete.
        pause.performClick();
        finished("2");
    }

    @Test
    public void packMissingFromStorageIsAskedForAgainOnlyAfterAWait() throws Exception {
        ActivityAnswer answer = packsAt(1);
        // TestServer.askedOfEmptyStorage runs the click and returns a count; the test expects 1.
        assertEquals(1, TestServer.askedOfEmptyStorage(() -> answer.findViewById(R.id.bt_confim).performClick()));
        // back in storage: the next attempt downloads it
        finished("1");
    }

    @Test
    public void unpackingAfterARestartUsesThePacksPassword() {
        ActivityAnswer answer = packsAt(1);
        answer.findViewById(R.id.bt_confim).performClick();
        AnswerCardsDItem item = finished("1");
        // The app ended while unpacking: the archive is whole, its folder is not there.
        item.setState(-3);
        DBAnswerUtil.update(item);
        FileDeleteUtil.delete(item.getSavePath() + File.separator + "1");
        // A fresh packs screen must pick up the interrupted pack and unpack it again, which brings
        // the 12 cards back.
        Robolectric.buildActivity(ActivityAnswer.class).setup();
        finished("1");
        assertEquals(12, DBAnswerUtil.queryItemForId("1").getAnswerCards().pageDetail.length);
    }

    /** The quiz packs screen, swiped on to the card at position (0 is pack 6, then packs 1 to 5). */
    private static ActivityAnswer packsAt(int position) {
        // The 500 ms idle lets the screen load its packs before the swipes.
        ActivityAnswer answer = Robolectric.buildActivity(ActivityAnswer.class).setup().get();
        idle(500);
        View pages = answer.findViewById(R.id.ll_pages);
        for (int i = 0; i < position; i++) {
            // Each swipe goes from x 600 to 300 in 100 ms, a right-to-left fling that advances one
            // card; the 1200 ms idle lets it settle. Position 0 makes no swipe.
            pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0));
            pages.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 100, 0));
            idle(1200);
        }
        return answer;
    }

    /** Waits until the pack has downloaded and unpacked. */
    private static AnswerCardsDItem finished(String id) {
        // Polls the database until the row reaches -2, then idles 100 ms so the UI can react
        // before the unpacked config.json is checked under savePath/id.
        TestServer.pump(() -> DBAnswerUtil.queryItemForId(id) != null && DBAnswerUtil.queryItemForId(id).getState() == -2);
        idle(100);
        AnswerCardsDItem item = DBAnswerUtil.queryItemForId(id);
        assertTrue(new File(item.getSavePath() + File.separator + id + File.separator + "config.json").isFile());
        return item;
    }

    /** Opens the screen that from asked for, as the phone would. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so every open() call uses up one started
        // activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The card at slot (0 or 1) of the list's page; the pager holds its pages in the order it made them. */
    private static View card(ActivityAnswerList list, int page, int slot) {
        ViewGroup pager = list.findViewById(R.id.vp_);
        return pager.getChildAt(page).findViewById(slot == 0 ? R.id.iv_answer_0 : R.id.iv_answer_1);
    }

    /** Taps the answer region with that option index on the shown card. */
    private static void tap(ActivityAnswerDo play, int option) {
        ViewGroup answers = play.findViewById(R.id.fl_answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View v = answers.getChildAt(i);
            // Option regions carry their AnswerCards.Option as the view tag. Only a down event at
            // (1, 1), inside the region, is sent, and these tests rely on the down alone to pick
            // the option.
            if (v.getTag() instanceof AnswerCards.Option && ((AnswerCards.Option) v.getTag()).index == option) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
