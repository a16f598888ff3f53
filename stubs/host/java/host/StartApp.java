// Stand-in for the phone and the cocos2d-x main scene: launches ActivitySplash as a launcher would under
// Robolectric, lets the main looper run, does what the scene would do (AppActivity.goMain(0), then
// AppActivity.go(N) for each menu number in -Dmenus) and the user's steps given there (see act), follows
// the screens the app starts, and saves a PNG of each screen under target/screens. Run by stubs/start,
// not by the tests.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualatec.daddygowhere.ui.ActivityBrowserIn;
import com.qualatec.daddygowhere.ui.ActivitySplash;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a launcher and a user would. It keeps its own stack of screens, starts each
 * activity the app asks for and closes those that finish. It steps the main looper in settle and
 * saves screenshots. Lifecycle order, intent routing, permission answers and restarts differ from
 * a phone's where noted below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    /** One started screen: its controller and what it was started with. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<Screen>();
    private int shots;
    private int toasts;

    @Test
    public void run() {
        Phone.audio();
        Phone.trapExit();
        try {
            drive();
        } finally {
            Phone.releaseExit();
        }
    }

    private void drive() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        open(ActivitySplash.class, launcher, -1);
        settle(3000);
        if (!(top() instanceof AppActivity)) {
            throw new IllegalStateException("the splash did not reach AppActivity");
        }
        AppActivity.goMain(0);
        settle(4000);
        music();
        shot("main page");
        for (String step : System.getProperty("menus", "").split(",")) {
            if (step.trim().isEmpty()) continue;
            if (!step.trim().matches("-?\\d+")) {
                act(step.trim());
                if (stack.isEmpty()) break;
                continue;
            }
            String menu = step.trim();
            backTo(AppActivity.class);
            System.out.println("menu " + menu);
            AppActivity.go(Integer.parseInt(menu));
            settle(4000);
            shot("menu " + menu);
            if (stack.isEmpty()) break;
        }
        if (stack.isEmpty()) System.out.println("the app has ended");
    }

    /**
     * A user's step on the top screen (the README lists them).
     */
    private void act(String step) {
        String[] a = step.split(":", 3);
        System.out.println("step " + step);
        switch (a[0]) {
            case "click":
                (a.length > 2 ? nth(a[1], Integer.parseInt(a[2])) : find(a[1])).performClick();
                break;
            case "touch": {
                View v = a.length > 2 ? nth(a[1], Integer.parseInt(a[2])) : find(a[1]);
                int[] at = new int[2];
                v.getLocationInWindow(at);
                long now = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
                }
                break;
            }
            case "item": {
                if (!(find(a[1]) instanceof AdapterView)) {
                    ((ViewGroup) find(a[1])).getChildAt(Integer.parseInt(a[2])).performClick();
                    break;
                }
                AdapterView<?> list = (AdapterView<?>) find(a[1]);
                int position = Integer.parseInt(a[2]);
                View item = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(item, position, list.getAdapter().getItemId(position));
                break;
            }
            case "scroll": { // a list or grid to an item's position, any other view to a y offset
                View v = find(a[1]);
                if (v instanceof AdapterView) ((AdapterView<?>) v).setSelection(Integer.parseInt(a[2]));
                else v.scrollTo(0, Integer.parseInt(a[2]));
                break;
            }
            case "page":
                ((ViewPager) find(a[1])).setCurrentItem(Integer.parseInt(a[2]), false);
                break;
            case "text":
                ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : "");
                break;
            case "back":
                Dialog d = topDialog();
                if (d != null) d.onBackPressed();
                else top().onBackPressed();
                break;
            case "wait":
                break;
            case "drag": { // drag:X/Y:X/Y a finger pressed at a screen point, moved to another and lifted (the same point twice: a tap)
                String[] p = step.substring(5).split("[/:]");
                long down = android.os.SystemClock.uptimeMillis();
                Dialog over = topDialog(); // a dialog shown over the screen takes the touch, at its place in the PNGs
                View screen = top().getWindow().getDecorView(), window = over == null ? screen : over.getWindow().getDecorView();
                for (int i = 0; i <= 6; i++) {
                    float f = Math.min(i, 5) / 5f;
                    float x = Float.parseFloat(p[0]) * (1 - f) + Float.parseFloat(p[2]) * f;
                    float y = Float.parseFloat(p[1]) * (1 - f) + Float.parseFloat(p[3]) * f;
                    int action = i == 0 ? 0 : i == 6 ? 1 : 2; // MotionEvent's DOWN, UP, MOVE
                    android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                            x - (screen.getWidth() - window.getWidth()) / 2f, y - (screen.getHeight() - window.getHeight()) / 2f, 0);
                    if (over != null) over.dispatchTouchEvent(e);
                    else top().dispatchTouchEvent(e);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
                }
                break;
            }
            case "date": {
                String[] ymd = a[1].split("-");
                DatePickerDialog picker = (DatePickerDialog) topDialog();
                picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            }
            case "sms":
                try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://" + System.getProperty("app.server") + "/sms/outbox/" + a[2]).openStream())) {
                    ((TextView) find(a[1])).setText(in.next());
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("no SMS to " + a[2], e);
                }
                break;
            case "js": { // js:OBJECT.METHOD[:ARG] the shown page's script calls a bridge the app gave it
                String[] call = a[1].split("\\.", 2);
                bridge(page(), call[0], call[1], a.length > 2 ? a[2] : null);
                break;
            }
            case "href": { // href:URL a link tapped on the shown page
                WebView web = page();
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, step.substring(5))) web.loadUrl(step.substring(5));
                break;
            }
            case "restart": // the app's process ends and the launcher starts it again (the settings are read anew)
                while (!stack.isEmpty()) {
                    top().finish();
                    closeFinished();
                }
                // Application.onCreate runs again in the same JVM, so the app's static fields keep
                // their values, unlike on a phone, where a new process starts them afresh.
                RuntimeEnvironment.getApplication().onCreate();
                open(ActivitySplash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), -1);
                settle(3000);
                AppActivity.goMain(0);
                settle(4000);
                music();
                break;
            case "link": {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(step.substring(5)));
                open(ActivityBrowserIn.class, view, -1);
                break;
            }
            case "push": {
                UMessage msg = new UMessage();
                msg.builder_id = 1;
                msg.title = a[1];
                msg.text = a.length > 2 ? a[2] : "";
                int id = PushAgent.getInstance(top()).deliverMessage(msg);
                Notification n = shadowOf(top().getSystemService(NotificationManager.class)).getNotification(id);
                System.out.println("notification " + id + ": " + n);
                if (n != null && n.contentView != null) {
                    // the notification as the shade shows it, 400 px wide
                    View v = n.contentView.apply(top(), null);
                    v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                    Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    v.draw(new Canvas(b));
                    save(b, "Notification", "notification " + id);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle(a[0].equals("wait") ? Long.parseLong(a[1]) : 3000);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        shot(step);
    }

    /** The view with that id name: in the top dialog of the top screen first, then in a popup window it shows, then in the screen. */
    private View find(String idName) {
        Activity top = top();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        if (id == 0) id = top.getResources().getIdentifier(idName, "id", "android"); // a list of the system's dialogs
        Dialog d = topDialog();
        View v = d == null ? null : d.getWindow().getDecorView().findViewById(id);
        PopupWindow p = shadowOf(top.getApplication()).getLatestPopupWindow();
        if (v == null && p != null && p.isShowing()) v = p.getContentView().findViewById(id);
        if (v == null) v = top.getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + top.getClass().getSimpleName());
        return v;
    }

    /** The nth view (from 0) with that id name on the top screen, in layout order. */
    private View nth(String idName, int n) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        List<View> found = new ArrayList<View>();
        collect(top().getWindow().getDecorView(), id, found);
        if (n >= found.size()) throw new IllegalArgumentException("no view " + idName + ":" + n + " on " + top().getClass().getSimpleName());
        return found.get(n);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    private Dialog topDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && owner(d) == top()) found = d;
        }
        return found;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Builds and shows an activity on top of the stack, as the system would for a started intent. */
    private void open(Class<? extends Activity> type, Intent intent, int requestCode) {
        Activity below = top();
        intent.setClassName("com.qualatec.dadwheregoing", type.getName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.add(new Screen(c, requestCode));
        // As on a phone, a screen that finishes in onCreate is neither started nor resumed.
        if (!c.create().get().isFinishing()) c.start().postCreate(null).resume().visible().topActivityResumed(true);
        System.out.println("screen: " + type.getSimpleName());
        // Here the screen below is paused and stopped only after the new one has been created and
        // resumed. On a phone it is paused before the new screen is created.
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 2).controller.pause().stop();
        }
    }

    /** Runs the app for about ms, starting the screens it asks for and closing those it finishes. */
    @SuppressWarnings("unchecked")
    private void settle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
            Activity top = top();
            if (top == null) return;
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                Intent intent = next.intent;
                try {
                    String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
                    if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                        allow(top, intent);
                    } else if (name == null) {
                        // An intent without a component is only printed and no activity is
                        // resolved for it, where a phone would look up a matching app and start
                        // it.
                        System.out.println("external: " + intent);
                    } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(intent)) {
                        t = 0;
                    } else {
                        shot("before " + name);
                        open((Class<? extends Activity>) Class.forName(name), intent, next.requestCode);
                        t = 0;
                    }
                } catch (ClassNotFoundException e) {
                    System.out.println("no such screen: " + intent);
                }
            }
            closeFinished();
            loadPage();
        }
    }

    /** FLAG_ACTIVITY_CLEAR_TOP to a screen in the stack: as the system does, the screens over it close and it gets the intent. */
    private boolean clearTop(Intent intent) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).activity().getClass().getName().equals(intent.getComponent().getClassName())) continue;
            for (int j = stack.size() - 1; j > i; j--) stack.get(j).activity().finish();
            closeFinished();
            // The matching screen keeps its instance and gets the intent through onNewIntent. On a
            // phone, a standard-launch target started without FLAG_ACTIVITY_SINGLE_TOP is itself
            // finished and created anew with the intent.
            stack.get(i).controller.newIntent(intent);
            System.out.println("new intent: " + stack.get(i).activity().getClass().getSimpleName());
            return true;
        }
        return false;
    }

    /** The phone's speaker: whether the main page's music plays. */
    private void music() {
        try {
            java.lang.reflect.Field f = AppActivity.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            android.media.MediaPlayer player = top() instanceof AppActivity ? (android.media.MediaPlayer) f.get(top()) : null;
            System.out.println("music: " + (player != null && player.isPlaying() ? "playing" : "none"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The WebView of the top screen. */
    private WebView page() {
        List<View> views = new ArrayList<View>();
        views.add(top().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof WebView) return (WebView) views.get(i);
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) views.get(i);
                for (int c = 0; c < g.getChildCount(); c++) views.add(g.getChildAt(c));
            }
        }
        throw new IllegalArgumentException("no page on " + top().getClass().getSimpleName());
    }

    private WebView loading;
    private String loaded;

    /** The browser engine: a page the top screen's WebView opens is fetched (its title printed) and reported started and finished to the app. */
    private void loadPage() {
        if (top() == null || top().getWindow().getDecorView().getWidth() == 0) return;
        WebView web;
        try {
            web = page();
        } catch (IllegalArgumentException e) {
            return;
        }
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null || web == loading && url.equals(loaded)) return;
        loading = web;
        loaded = url;
        String title = "";
        try {
            java.net.URL u = new java.net.URL(url);
            java.io.InputStream in = new java.net.URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toURL().openStream();
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            int t = html.indexOf("<title>");
            title = t < 0 ? "" : html.substring(t + 7, html.indexOf("</title>")) + (html.contains("id=\"draw\"") ? ", a draw" : "");
            in.close();
        } catch (Exception e) {
            title = "not loaded: " + e;
        }
        System.out.println("page: " + url + " (" + title + ")");
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** Calls a bridge method as the page's script would: only those the app marked @JavascriptInterface. */
    private static void bridge(WebView web, String object, String method, String arg) {
        Object target = shadowOf(web).getJavascriptInterface(object);
        if (target == null) throw new IllegalArgumentException("the page has no bridge " + object);
        for (java.lang.reflect.Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                    && m.getParameterCount() == (arg == null ? 0 : 1)) {
                try {
                    m.setAccessible(true);
                    if (arg == null) m.invoke(target);
                    else m.invoke(target, arg);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("the page's script cannot call " + object + "." + method);
    }

    /** The user allows the permissions that the app asks for on the phone's dialog. */
    private static void allow(Activity top, Intent request) {
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(top.getApplication()).grantPermissions(asked);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]);
        // Every permission asked for is granted: the result array holds only zeros, which is
        // PERMISSION_GRANTED, so the app never gets the denial a phone's user could give.
        shadowOf(top).receiveResult(request, Activity.RESULT_OK, answer);
        System.out.println("allowed: " + String.join(", ", asked));
    }

    /** Destroys finished screens and resumes the one below, handing it a result it asked for. */
    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            System.out.println("closed: " + s.activity().getClass().getSimpleName());
            if (i > 0 && s.requestCode >= 0) {
                ShadowActivity child = shadowOf(s.activity());
                shadowOf(stack.get(i - 1).activity()).receiveResult(s.activity().getIntent(), child.getResultCode(), child.getResultIntent());
            }
            // The screen below is started and resumed before the finished one is paused, stopped
            // and destroyed. On a phone the finishing screen is paused before the one below
            // resumes.
            if (wasTop && i > 0) {
                stack.get(i - 1).controller.start().resume();
            }
            try {
                // A System.exit during these calls surfaces as Phone.AppExit. It clears the whole
                // stack, so the later steps in drive and settle see no screen and stop.
                s.controller.pause().stop().destroy();
            } catch (Phone.AppExit e) {
                System.out.println("the app has ended: " + e.getMessage());
                stack.clear();
                return;
            }
        }
    }

    /** Returns to the first screen of type, closing what is over it as the user would, dialogs first. */
    private void backTo(Class<?> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        while (!stack.isEmpty() && !type.isInstance(top())) {
            top().finish();
            closeFinished();
            settle(300);
        }
    }

    /** Saves the top screen, with the dialogs showing over it, as target/screens/NN-Name.png. */
    private void shot(String what) {
        Activity top = top();
        if (top == null) return;
        View decor = top.getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        // A frame draws at its own time: view animations (and the end state they keep) show as at this moment.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || d.getWindow() == null || owner(d) != top) continue;
            View v = d.getWindow().getDecorView();
            if (v.getWidth() == 0) {
                v.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
            canvas.save();
            canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        save(bitmap, top.getClass().getSimpleName(), what);
    }

    private void save(Bitmap bitmap, String screen, String what) {
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s.png", ++shots, screen);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("saved " + name + " (" + what + ")");
    }

    private static Activity owner(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
