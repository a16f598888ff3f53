/*
 * Robolectric tests that drive the book shop screens against the test server: the home's three
 * tabs, the all-categories list, category and special pages, and the download button of a book's
 * detail for free, coin, VIP and full-shelf cases. Each test builds a screen, waits with
 * TestServer.pump until a view shows the loaded data, then clicks and checks which screen was
 * started next, with which extras. Some results are read back from the server with direct
 * requests. Static state shared across tests (BaseApplication.ageSorts2, BaseApplication.user,
 * Constant.Base_Url, BOOKSCOUNTLIMiT and the download table) is set by the tests that need it;
 * forgetDownloads clears the download rows after each test.
 */
package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.net.RequestBookDetail;
import com.qualatec.daddygowhere.net.RequestGetAgeGroup;
import com.qualatec.daddygowhere.net.RequestGetReadingRecord;

import com.qualatec.daddygowhere.net.ResponseBookDetail;
import com.qualatec.daddygowhere.net.ResponseGetAgeGroup;
import com.qualatec.daddygowhere.net.ResponseGetRecordList;

import com.qualatec.daddygowhere.ui.ActivityAllCategory;
import com.qualatec.daddygowhere.ui.ActivityAppList;
import com.qualatec.daddygowhere.ui.ActivityBookDetail2;
import com.qualatec.daddygowhere.ui.ActivityBookHost;
import com.qualatec.daddygowhere.ui.ActivityBookShop2;
import com.qualatec.daddygowhere.ui.ActivityCategoryDetail;
import com.qualatec.daddygowhere.ui.ActivityLoginNew;
import com.qualatec.daddygowhere.ui.ActivitySpecialDetail;
import com.qualatec.daddygowhere.ui.ActivityVipCharge;
import com.qualatec.daddygowhere.ui.ActivityWallet;
import com.qualatec.daddygowhere.ui.view.HostSpecial;
import com.qualatec.daddygowhere.util.BookHostCacheUtil;

import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.daddygowhere.vo.Recommend;
import com.qualatec.daddygowhere.vo.Special;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BookShopTest {

    /**
     * Robolectric's getNextStartedActivity takes the intent off the started queue, so two calls in
     * a row read two different starts; with nothing started it returns null and this throws.
     */
    private static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * performItemClick needs the child view, and children are indexed from the first visible row:
     * position 4 with first visible 0 is child 4. The position is also passed as the id.
     */
    private static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Waits by pumping until the wall clock passes the deadline, so the app's pending work keeps
     * running during the wait.
     */
    private static void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestServer.pump(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void shopHomeShowsTheServersListsInItsThreeTabs() {
        // Only called for its effect, before any screen is built.
        TestServer.get();
        // Starts the host with no age groups held in the application.
        BaseApplication.ageSorts2 = new ArrayList<>();
        ActivityBookHost host = Robolectric.buildActivity(ActivityBookHost.class).setup().get();
        int[] slots = {R.id.iv_001, R.id.iv_002, R.id.iv_003, R.id.iv_004, R.id.iv_005, R.id.iv_006, R.id.iv_007};
        // Only the seventh slot is waited on; the loop then expects all seven to carry their
        // Recommend.
        TestServer.pump(() -> host.findViewById(R.id.iv_007).getTag() != null);
        for (int i = 0; i < slots.length; i++) {
            // Slot i holds the recommend with rposId i + 1, e.g. iv_001 holds 1 and iv_007 holds
            // 7.
            assertEquals(i + 1, ((Recommend) host.findViewById(slots[i]).getTag()).rposId);
        }
        // The first four slots each open a different screen, in this order.
        Class<?>[] opens = {ActivityBookDetail2.class, ActivityCategoryDetail.class, ActivitySpecialDetail.class, ActivityAppList.class};
        for (int i = 0; i < opens.length; i++) {
            host.findViewById(slots[i]).performClick();
            assertEquals(opens[i].getName(), startedClass(host));
        }

        host.findViewById(R.id.iv_category).performClick();
        GridView categories = host.findViewById(R.id.gv_categorys);
        TestServer.pump(() -> categories.getVisibility() == View.VISIBLE && categories.getAdapter().getCount() == 7);
        SatelliteMenu ages = host.findViewById(R.id.sm_menu);
        // The menu's main button is its last child; opening it makes the age entries clickable,
        // and entry 1 picks the second age group.
        View mainButton = ages.getChildAt(ages.getChildCount() - 1);
        mainButton.performClick();
        ages.getChildAt(1).performClick();
        // Waits again because choosing an age group reloads the grid.
        TestServer.pump(() -> categories.getVisibility() == View.VISIBLE && categories.getAdapter().getCount() == 7);
        // Item 4 of age group 2 must open category 206 with that age group.
        pick(categories, 4);
        Intent category = shadowOf(host).getNextStartedActivity();
        assertEquals("206", category.getStringExtra("classfiyId"));
        assertEquals("2", category.getStringExtra("ageGroupId"));
        // The first age group's page is cached: it shows at once.
        mainButton.performClick();
        ages.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(7, categories.getAdapter().getCount());

        host.findViewById(R.id.iv_special).performClick();
        ViewGroup pager = host.findViewById(R.id.vp_);
        // The pager may hold more than the special page, so its children are searched for the
        // HostSpecial.
        TestServer.pump(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof HostSpecial) return ((HostSpecial) pager.getChildAt(i)).getAdapter().getCount() == 2;
            }
            return false;
        });
        // After all three tabs the cache holds 2 age groups, 7 recommends, 7 categories for age
        // group "2" and 2 specials.
        assertEquals(2, BookHostCacheUtil.getAgeGroupsFromCache().size());
        assertEquals(7, BookHostCacheUtil.getRecommendFromCache().size());
        assertEquals(7, BookHostCacheUtil.getClassifysFromCache("2").list.size());
        assertEquals(2, BookHostCacheUtil.getSpecialsFromCache().list.size());
    }

    @Test
    public void failedAgeGroupsAreAskedForOnce() throws Exception {
        // The call that must not be retried loads the age groups for the shop home.
        assertEquals(1, askedWhileBusy("/storeClassify/getAgeGroup", () -> {
            BaseApplication.ageSorts2 = new ArrayList<>();
            Robolectric.buildActivity(ActivityBookHost.class).setup();
        }));
    }

    @Test
    public void failedSpecialPageIsAskedForOnce() throws Exception {
        // The same check for a special's detail page.
        assertEquals(1, askedWhileBusy("/special/inDetail", () -> {
            Special special = new Special();
            special.id = 1;
            special.cType = 2;
            Robolectric.buildActivity(ActivitySpecialDetail.class, new Intent().putExtra("special", special).putExtra("remark", "127.0.0.1/none.png")).setup();
        }));
    }

    /** Opens a screen against a server that fails every call to path; the calls made in 1.5 s. */
    private static int askedWhileBusy(String path, Runnable open) throws Exception {
        // The rest of the app still uses the usual test server; only the base URL is pointed
        // elsewhere below.
        TestServer.get();
        // Port 0 lets the system pick a free port, read back with port().
        BackendServer busy = BackendServer.start(0);
        AtomicInteger asked = new AtomicInteger();
        // Every call to the path is counted and answered with an error of code -1.
        busy.route(path, call -> {
            asked.incrementAndGet();
            throw new BackendServer.ApiError(-1, "busy");
        });
        String url = Constant.Base_Url;
        // The app's requests now go to the failing server; the finally block restores the URL and
        // stops that server even when the screen throws.
        Constant.Base_Url = "http://127.0.0.1:" + busy.port();
        try {
            open.run();
            // Waits for the first call, then 1.5 s more so any retry would also be counted.
            TestServer.pump(() -> asked.get() > 0);
            waitMs(1500);
            return asked.get();
        } finally {
            Constant.Base_Url = url;
            busy.stop();
        }
    }

    @Test
    public void allCategoriesLoadOpenACategoryAndReturnTheAgeGroup() {
        // The age groups are fetched straight from the server and given to the application, as the
        // screen expects them to be loaded already.
        ResponseGetAgeGroup ages = new Gson().fromJson(TestServer.send(new RequestGetAgeGroup()).result.toString(), ResponseGetAgeGroup.class);
        BaseApplication.ageSorts2 = ages.list;
        ActivityAllCategory all = Robolectric.buildActivity(ActivityAllCategory.class, new Intent().putExtra("id", "1")).setup().get();
        ListView groups = all.findViewById(R.id.lv_list);
        // Three rows must be shown before one can be picked.
        TestServer.pump(() -> groups.getVisibility() == View.VISIBLE && groups.getChildCount() == 3);
        // Item 0 of the grid in row 1 opens category 203 with age group "1".
        pick((AdapterView<?>) groups.getChildAt(1).findViewById(R.id.gv_categorys), 0);
        Intent category = shadowOf(all).getNextStartedActivity();
        assertEquals(ActivityCategoryDetail.class.getName(), category.getComponent().getClassName());
        assertEquals("203", category.getStringExtra("classfiyId"));
        assertEquals("1", category.getStringExtra("ageGroupId"));

        SatelliteMenu menu = all.findViewById(R.id.sm_menu);
        // Opens the menu with its last child, then picks entry 1 and waits for the list to reload.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(1).performClick();
        TestServer.pump(() -> groups.getVisibility() == View.VISIBLE && groups.getChildCount() == 3);
        all.onBackPressed();
        // Going back returns the chosen menu index, 1, to the caller.
        assertEquals(1, shadowOf(all).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void categoryPagesAndSortsByHotOrNew() {
        TestServer.get();
        // Flag "1" with code "list" shows a list of 24 books.
        Intent hot = new Intent().putExtra("classfiyId", "201").putExtra("classfiyCode", "list").putExtra("ageGroupId", "0")
                .putExtra("flag", "1").putExtra("name", "热门");
        GridView books = Robolectric.buildActivity(ActivityCategoryDetail.class, hot).setup().get().findViewById(R.id.gv_books);
        TestServer.pump(() -> books.getAdapter().getCount() == 24);

        // Theme 203 for age group 2 holds four books.
        Intent animals = new Intent().putExtra("classfiyId", "203").putExtra("classfiyCode", "theme").putExtra("ageGroupId", "2")
                .putExtra("flag", "0").putExtra("name", "动物");
        ActivityCategoryDetail detail = Robolectric.buildActivity(ActivityCategoryDetail.class, animals).setup().get();
        GridView sorted = detail.findViewById(R.id.gv_books);
        TestServer.pump(() -> sorted.getAdapter().getCount() == 4);
        pick(sorted, 0);
        // In the first order the first book is 1002.
        assertEquals("1002", ((BookItem) shadowOf(detail).getNextStartedActivity().getSerializableExtra("book")).id);
        // The sort toggle reloads the same four books, now with 1010 first.
        detail.findViewById(R.id.rl_sort).performClick();
        TestServer.pump(() -> sorted.getAdapter().getCount() == 4);
        pick(sorted, 0);
        assertEquals("1010", ((BookItem) shadowOf(detail).getNextStartedActivity().getSerializableExtra("book")).id);
    }

    @Test
    public void specialAndShopMenuListsPage() {
        TestServer.get();
        Special special = new Special();
        special.id = 1;
        special.cType = 2;
        // The remark is an image path on localhost, so no outside host is reached.
        Intent open = new Intent().putExtra("special", special).putExtra("remark", "127.0.0.1/none.png");
        GridView specialBooks = Robolectric.buildActivity(ActivitySpecialDetail.class, open).setup().get().findViewById(R.id.gv_list);
        TestServer.pump(() -> specialBooks.getAdapter().getCount() == 12);

        ActivityBookShop2 shop = Robolectric.buildActivity(ActivityBookShop2.class).setup().get();
        // The shop pager shows 3 pages; the menu's iv_gowhere entry switches it to a single page.
        TestServer.pump(() -> pages(shop) == 3);
        shop.findViewById(R.id.iv_menu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.iv_gowhere).performClick();
        TestServer.pump(() -> pages(shop) == 1);
    }

    private static int pages(ActivityBookShop2 shop) {
        ViewPager pager = shop.findViewById(R.id.vp_);
        // Returns -1 while the pager or its adapter is not there yet, so pump conditions can call
        // it before the screen has loaded.
        return pager == null || pager.getAdapter() == null ? -1 : pager.getAdapter().getCount();
    }

    /** Opens a book's detail by id, as the series and recommend links do, and waits for its button. */
    private static ActivityBookDetail2 detail(String bookId) {
        Intent open = new Intent().putExtra("bookid", bookId);
        ActivityBookDetail2 detail = Robolectric.buildActivity(ActivityBookDetail2.class, open).setup().get();
        // The download button shows only once the book has loaded.
        TestServer.pump(() -> detail.findViewById(R.id.iv_download).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Reads a book's detail straight from the server, bypassing the screens, to check counts the
     * UI changed.
     */
    private static ResponseBookDetail book(String id) {
        RequestBookDetail request = new RequestBookDetail();
        request.id = id;
        return new Gson().fromJson(TestServer.send(request).result.toString(), ResponseBookDetail.class);
    }

    /** The download table outlives a test (its helper is static): the rows made here go. */
    @After
    public void forgetDownloads() {
        // Only 1012 and 1007 get rows here; the other download tests expect none.
        for (String id : new String[]{"1012", "1007"}) {
            DownloadItem item = DBDownloadUtil.queryItemForId(id);
            if (item != null) DBDownloadUtil.deleteItem(item);
        }
    }

    @Test
    public void freeBookDetailStartsItsDownload() {
        // A logged-in user; the phone number keeps this user apart from those of the other tests.
        TestServer.login("13933330001");
        // Storage permissions are granted so the download can start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = Integer.parseInt(book("1012").book.downloadsTotal);
        detail("1012").findViewById(R.id.iv_download).performClick();
        // The download row exists as soon as the click returns.
        assertNotNull(DBDownloadUtil.queryItemForId("1012"));
        // The server's download count is a string and must rise by one.
        TestServer.pump(() -> Integer.parseInt(book("1012").book.downloadsTotal) == before + 1);
        ResponseGetRecordList records = new Gson().fromJson(TestServer.send(new RequestGetReadingRecord()).result.toString(), ResponseGetRecordList.class);
        // The download also adds one reading record.
        assertEquals(1, records.list.size());
    }

    @Test
    public void coinBookAsksForLoginThenBuysWithCoins() {
        TestServer.get();
        // With no user, the first click asks for a login instead of buying.
        BaseApplication.user = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityBookDetail2 detail = detail("1007");
        detail.findViewById(R.id.iv_download).performClick();
        Intent loginScreen = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityLoginNew.class.getName(), loginScreen.getComponent().getClassName());

        TestServer.login("13933330002");
        // Delivers the login screen's result as if the user had logged in, which brings up the
        // confirm dialog.
        shadowOf(detail).receiveResult(loginScreen, Activity.RESULT_OK, null);
        TestServer.pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_confim) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_confim).performClick();
        TestServer.pump(() -> DBDownloadUtil.queryItemForId("1007") != null);
        // The buy is done once the download row appears; the balance is then 94 and the server
        // counts one buy.
        assertEquals(94, BaseApplication.user.getCoin());
        assertEquals("1", book("1007").buys);
    }

    @Test
    public void tooFewCoinsLeadToTheWallet() {
        String id = TestServer.login("13933330003");
        // The server balance is set to 3 coins, too few for book 1003.
        TestServer.get().store.users.get(id).addProperty("coin", 3);
        ActivityBookDetail2 detail = detail("1003");
        detail.findViewById(R.id.iv_download).performClick();
        TestServer.pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_confim) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_confim).performClick();
        // Confirming sends the user to the wallet, and the book is neither bought nor downloaded.
        assertEquals(ActivityWallet.class.getName(), startedClass(detail));
        assertEquals("0", book("1003").buys);
        assertNull(DBDownloadUtil.queryItemForId("1003"));
    }

    @Test
    public void vipBookSendsANonVipToTheVipScreen() {
        TestServer.login("13933330004");
        // Book 1022 needs VIP; this user has none, so the VIP screen opens.
        ActivityBookDetail2 detail = detail("1022");
        detail.findViewById(R.id.iv_download).performClick();
        assertEquals(ActivityVipCharge.class.getName(), startedClass(detail));
    }

    @Test
    public void fullShelfStopsANonVipsDownload() {
        TestServer.login("13933330005");
        int limit = BaseApplication.BOOKSCOUNTLIMiT;
        // A limit of 0 makes any shelf count as full; the field is static, so it is restored in
        // finally.
        BaseApplication.BOOKSCOUNTLIMiT = 0;
        try {
            detail("1018").findViewById(R.id.iv_download).performClick();
            Dialog shown = ShadowDialog.getLatestDialog();
            // The dialog offering to clean the shelf is shown, and no download row is made.
            assertTrue(shown.isShowing() && shown.findViewById(R.id.iv_clean) != null);
            assertNull(DBDownloadUtil.queryItemForId("1018"));
        } finally {
            BaseApplication.BOOKSCOUNTLIMiT = limit;
        }
    }
}
