package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import campus.CampusServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user does, against the campus stand-in started for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    CampusServer server;

    @Before
    public void startServer() throws IOException {
        server = CampusServer.start(18080, data());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stops the stand-in and starts it again on the data of {@code dir}. */
    void restartServer(File dir) throws IOException {
        server.stop();
        server = CampusServer.start(18080, dir);
    }

    /** The stand-in's data folder; a test class may give its own. */
    File data() throws IOException {
        return new File("stubs/data");
    }

    /** A copy of stubs/data in which {@code file} holds {@code content}. */
    static File dataWith(String file, String content) throws IOException {
        File dir = Files.createTempDirectory("campus").toFile();
        for (File f : new File("stubs/data").listFiles())
            if (f.isFile()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        Files.writeString(new File(dir, file).toPath(), content);
        return dir;
    }

    /** A copy of stubs/data whose settings.txt sets {@code key} to {@code value}. */
    static File dataWithSetting(String key, String value) throws IOException {
        String settings = Files.readString(new File("stubs/data/settings.txt").toPath());
        return dataWith("settings.txt", settings.replaceAll("(?m)^" + key + "=.*$", key + "=" + value));
    }

    /** Runs the main looper until the condition holds; background tasks and threads run meanwhile. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("condition not reached in time");
    }

    /** Lets the screen's timed waits ({@code wait} each) pass until the condition holds. */
    static void afterWaits(Duration wait, BooleanSupplier condition) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(wait);
            return condition.getAsBoolean();
        });
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen that {@code from} started last, opened with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    /** Starts the app and logs in through its log-in screen; returns the main screen it reaches. */
    static MainActivity logIn(String user, String password) {
        LoginActivity login = next(open(MainActivity.class), LoginActivity.class);
        type(login, R.id.loginUserEditText, user);
        type(login, R.id.loginPassEditText, password);
        click(login, R.id.LoginOkButton);
        idleUntil(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        idleUntil(() -> MainActivity.systemInfo[6] != null);
        return main;
    }

    /** From now on the screens' background tasks wait until the test runs them ({@code runAll}). */
    static PausedExecutorService pauseTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    /** Runs the waiting background tasks, then what they posted to the main thread. */
    static void runTasks(PausedExecutorService tasks) {
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    static void awaitToast(String text) {
        idleUntil(() -> text.equals(toast()));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Clicks a button (AlertDialog.BUTTON_*) of the latest dialog. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down as a user does: the layout's refresh listener runs, then its delay passes. */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value the list's adapter shows under {@code key} in row {@code position}. */
    static Object row(ListView list, int position, String key) {
        return rows(list) > position ? ((Map<?, ?>) list.getAdapter().getItem(position)).get(key) : null;
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
