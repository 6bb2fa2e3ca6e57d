/*
 * Checks the campus-life and services screens. Each first loads a list of types, then one page per
 * type, into parallel arrays of list views and refresh layouts. The tests wait for those arrays to
 * be non-null and filled, then tap rows and pull to refresh. The last test pauses background tasks
 * so it can switch pages while a refresh is only half done.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 and 17: campus life and the services. */
public class HomeServerTest extends AppTestBase {

    @Test
    public void campusLifeTabsAndReading() throws Exception {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainHomeImageView);
        HomeActivity home = next(main, HomeActivity.class);
        // homeMainListView is null until the types have loaded, so it is checked first; two rows
        // on page 1 mark the end of loading.
        idleUntil(() -> home.homeMainListView != null && rows(home.homeMainListView[1]) == 2);
        assertEquals("[学习, 生活]", home.homeMainTitleList.toString());
        assertEquals("图书馆开放时间", row(home.homeMainListView[0], 0, "title"));
        assertEquals(R.drawable.nyhome_home, row(home.homeMainListView[1], 0, "image"));
        assertEquals("2016-09-10", row(home.homeMainListView[1], 1, "data"));
        tap(home.homeMainListView[0], 0);
        // Tapping an article starts the reading screen with its link and title as extras.
        Intent read = started(home);
        assertEquals("http://localhost:18080/page/home1", read.getStringExtra("linksStr"));
        assertEquals("图书馆开放时间", read.getStringExtra("titleStr"));
        pull(home.homeMainSwipeRefreshLayout[0]);
        // A pull blanks the stored first page at once. The page is refilled when the reload
        // finishes, and the types come back unchanged.
        assertEquals("", MainActivity.sharedPreferences.getString("homeTypeHtml0", "x"));
        idleUntil(() -> !MainActivity.sharedPreferences.getString("homeTypeHtml0", "").isEmpty());
        assertEquals("[学习, 生活]", home.type.toString());
    }

    @Test
    public void servicesOfferCallOrLink() {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainServerImageView);
        ServerActivity services = next(main, ServerActivity.class);
        idleUntil(() -> services.serverMainListView != null && rows(services.serverMainListView[0]) == 2);
        assertEquals("[餐饮, 打印]", ServerActivity.type.toString());
        assertEquals("商家简介(最后更新:2016-09-01)", row(services.serverMainListView[0], 0, "time"));
        tap(services.serverMainListView[0], 0);
        // A row with a phone number offers to call it, and the positive button starts ACTION_CALL
        // with a tel: URI.
        assertEquals("电话:13900000001", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent call = started(services);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        // A row with a web address offers that instead, and the started intent carries the address
        // as its data.
        tap(services.serverMainListView[0], 1);
        assertEquals("网址:http://order.example", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://order.example", started(services).getDataString());
        click(services, R.id.serverTopBarAddImageView);
        ServerSendActivity send = next(services, ServerSendActivity.class);
        // The send form's type spinner shows the loaded types, two here.
        assertEquals(2, ((Spinner) send.findViewById(R.id.serverSendTypeSpinner)).getCount());
    }

    @Test
    public void noTypesLoadedShowsNoPages() {
        logIn("student01", "pass123");
        server.stop();
        open(HomeActivity.class);
        awaitToast(string(R.string.say_loadingFail));
        // The toast record is cleared so the second wait sees the services screen's own toast, not
        // the one left by the home screen.
        ShadowToast.reset();
        open(ServerActivity.class);
        awaitToast(string(R.string.say_loadingFail));
    }

    @Test
    public void swipeDuringARefreshTapsThePageReached() throws Exception {
        logIn("student01", "pass123");
        HomeActivity home = open(HomeActivity.class);
        idleUntil(() -> home.homeMainListView != null && rows(home.homeMainListView[1]) == 2);
        ServerActivity services = open(ServerActivity.class);
        idleUntil(() -> services.serverMainListView != null && rows(services.serverMainListView[1]) == 1);
        // From here on, background tasks queue until runTasks lets them run, so each step below
        // happens at a chosen point of the refresh.
        PausedExecutorService tasks = pauseTasks();
        pull(home.homeMainSwipeRefreshLayout[0]);
        runTasks(tasks);   // the types are back, the pages not yet
        // The page is switched after the types are back but before the pages arrive; the tap must
        // still reach page 1's row.
        home.homeMainViewPager.setCurrentItem(1);
        runTasks(tasks);
        tap(home.homeMainListView[1], 0);
        assertEquals("校医院门诊时间", started(home).getStringExtra("titleStr"));
        pull(services.serverMainSwipeRefreshLayout[0]);
        runTasks(tasks);
        services.serverMainViewPager.setCurrentItem(1);
        runTasks(tasks);
        tap(services.serverMainListView[1], 0);
        assertEquals("电话:13900000002", message(dialog()));
    }
}
