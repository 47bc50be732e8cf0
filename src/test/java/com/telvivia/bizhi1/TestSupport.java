package com.telvivia.bizhi1;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the tests share: the host's network and storage, and running the main looper. */
public final class TestSupport {
    private static StubServer server;
    /** The screens this test opened. */
    private static final java.util.List<Activity> screens = new java.util.ArrayList<>();

    private TestSupport() {
    }

    /**
     * Sets up what the device gives the app: the network (the stand-in server as the HTTP proxy)
     * and free storage. Call it before each test.
     */
    public static synchronized StubServer host() throws Exception {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((android.app.Application.ActivityLifecycleCallbacks)
                java.lang.reflect.Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class<?>[]{android.app.Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("onActivityCreated")) screens.add((Activity) args[0]);
                            return null;
                        }));
        newProcess();
        return serverUp();
    }

    /** Points the network at the stand-in server (again, after a test took it away). */
    public static synchronized StubServer serverUp() throws Exception {
        if (server == null) {
            server = StubServer.startAsProxy();
        } else {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        server.setDown(false);
        return server;
    }

    /** Takes the hosts away: the proxy answers every request 502 (Bad Gateway). */
    public static void serverDown() {
        server.setDown(true);
    }

    /**
     * Waits until that many requests for a path holding that part have been refused since the
     * hosts went away: those requests have failed, so bringing the hosts back does not answer them.
     */
    public static void awaitRefused(String path, int times) throws Exception {
        idleUntil(() -> server.refused(path) >= times);
    }

    /**
     * Ends this test's work within it, as the process would end: the screens close (and with them
     * their timers), the download queue's timer stops, and the requests under way are answered
     * and what they posted runs. So nothing reaches into the next test.
     */
    public static void settle() throws Exception {
        for (Activity activity : screens) {
            if (!activity.isFinishing()) activity.finish();
        }
        screens.clear();
        stopDownloadTimer();
        long end = System.currentTimeMillis() + 10_000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            if (server != null && server.busy()) quietSince = System.currentTimeMillis();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void stopDownloadTimer() throws Exception {
        java.lang.reflect.Field queue = XiaoDownloadRequest.class.getDeclaredField("downloadRequest");
        java.lang.reflect.Field timer = XiaoDownloadRequest.class.getDeclaredField("loadChapterDicTimer");
        queue.setAccessible(true);
        timer.setAccessible(true);
        if (queue.get(null) != null && timer.get(queue.get(null)) != null) ((java.util.Timer) timer.get(queue.get(null))).cancel();
    }

    /** Clears the process-wide singletons and state, as a new app process starts without them. */
    static void newProcess() throws Exception {
        PublicActivity.activityCount = 0;
        // the old process's download timer ends with it
        stopDownloadTimer();
        Object[][] singletons = {
                {com.example.guard.ABC.class, "abc"}, {PublicAd.class, "aPublicAd"},
                {DownloadRequest.class, "downloadRequest"}, {XiaoDownloadRequest.class, "downloadRequest"},
                {com.telvivia.bizhi1.utils.XiaoConfig.class, "xiaoConfig"},
                {com.telvivia.bizhi1.utils.XiaoPageFactory.class, "xiaoPageFactory"},
                {com.telvivia.bizhi1.utils.XiaoSpeakVoiceUtil.class, "mXiaoSpeakVoiceUtil"},
                {com.telvivia.bizhi1.chat.chatdb.ChatDbManager.class, "openHelper"},
                {com.baidu.tts.client.SpeechSynthesizer.class, "instance"}};
        for (Object[] s : singletons) {
            java.lang.reflect.Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // so does ButterKnife's pending re-enabling of clicks
        java.lang.reflect.Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // FileDownloader's callbacks still waiting for the old main looper go with it
        Object station = com.liulishuo.filedownloader.FileDownloadMessageStation.getImpl();
        for (String waiting : new String[]{"disposingList", "waitingQueue"}) {
            java.lang.reflect.Field f = station.getClass().getDeclaredField(waiting);
            f.setAccessible(true);
            ((java.util.Collection<?>) f.get(station)).clear();
        }
        com.telvivia.bizhi1.ui.act.MyHelper.typefaceList.clear();
        com.telvivia.bizhi1.ui.act.MyHelper.typefaceNameList.clear();
        com.telvivia.bizhi1.ui.act.MyHelper.typefaceNameZhList.clear();
        java.lang.reflect.Field opening = com.telvivia.bizhi1.utils.XiaoPageFactory.class.getDeclaredField("mStatus");
        opening.setAccessible(true);
        opening.set(null, com.telvivia.bizhi1.utils.XiaoPageFactory.Status.OPENING);
        com.telvivia.bizhi1.utils.XiaoPageFactory.setReadStatus(com.telvivia.bizhi1.utils.XiaoPageFactory.AutoReadStatus.MANUAL);
        com.telvivia.bizhi1.utils.XiaoPageFactory.setSpeakStatus(com.telvivia.bizhi1.utils.XiaoPageFactory.SpeakStatus.NONE);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the app asked for last, which must be of that type. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        return start(type, intent);
    }

    private static void touch(View v, int action, long down, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A finger down and up at the view's centre; the click it makes runs too. A frame runs first,
     * so a list that has just changed is laid out before the finger comes, as on a device.
     */
    public static void tap(View v) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17));
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, down, v.getWidth() / 2f, v.getHeight() / 2f);
        shadowOf(getMainLooper()).idle();
    }

    /** A finger dragged across the view, in ten steps of a frame each. */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, down, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        touch(v, MotionEvent.ACTION_UP, down, x1, y1);
    }

    /** Swipes the list until it shows its end (or its start), as a user scrolls it. */
    public static void scroll(View list, boolean toEnd) throws Exception {
        float from = list.getHeight() * (toEnd ? 0.9f : 0.1f);
        float to = list.getHeight() * (toEnd ? 0.1f : 0.9f);
        for (int i = 0; i < 20 && list.canScrollVertically(toEnd ? 1 : -1); i++) {
            drag(list, list.getWidth() / 2f, from, list.getWidth() / 2f, to);
            idleFor(300);
        }
    }

    /** Pulls the (refresh) view down from its top part, or up from its bottom part. */
    public static void pull(View v, boolean down) {
        float h = v.getHeight();
        if (down) drag(v, v.getWidth() / 2f, h * 0.2f, v.getWidth() / 2f, h * 0.95f);
        else drag(v, v.getWidth() / 2f, h * 0.8f, v.getWidth() / 2f, h * 0.05f);
    }

    /** The first view under root of that type (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a TextView under root shows that text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the row of the list that shows that title, as a user does. */
    public static void clickRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (showsText(row, title)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Runs, as the system would, the services the app has started (FileDownloader's). */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper, its clock 20 ms a step, until the condition holds (10 s at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, letting background work finish, for about ms milliseconds. */
    public static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
