/*
 * Drives the news screens with Robolectric against the local campus server in the server field.
 * Each test logs in, opens NewsActivity or builds NewsReadActivity, and waits with idleUntil for
 * background loads before checking list rows by their map keys or the reader's views.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/** Jobs 8 and 9: the four news lists and reading an entry. */
public class NewsTest extends AppTestBase {

    /**
     * Equals the link the server gives an entry: its base URL, then page/, then the row's page
     * name. It holds only while the server listens on port 18080.
     */
    static final String PAGE = "http://localhost:18080/page/news1";

    @Test
    public void fourTabsFilledAndTapOpensEntry() throws Exception {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainNewsImageView);
        NewsActivity news = next(main, NewsActivity.class);
        ListView[] lists = news.newsMainListView;
        // The first title of list 0 appearing marks the end of loading, so the other checks run
        // only after it.
        idleUntil(() -> "校运动会圆满落幕".equals(row(lists[0], 0, "ItemTitle")));
        assertEquals(3, rows(lists[0]));
        assertEquals(R.drawable.jidian, row(lists[0], 2, "ItemImage"));
        assertEquals("寒假放假通知", row(lists[1], 1, "ItemTitle"));
        assertEquals(R.drawable.xin, row(lists[2], 0, "ItemImage"));
        assertEquals(R.drawable.wu, row(lists[3], 0, "ItemImage"));
        // Tapping an entry starts the reader with its page link in linksStr and its info line in
        // infosStr.
        tap(lists[0], 0);
        Intent read = started(news);
        assertEquals(PAGE, read.getStringExtra("linksStr"));
        assertEquals("2016-10-20 校团委", read.getStringExtra("infosStr"));
        click(news, R.id.newsTopBarAddImageView);
        next(news, NewsSendActivity.class);
    }

    @Test
    public void swipeBeforeLoadingTapsTheTabReached() {
        logIn("student01", "pass123");
        // Tasks are held from here, so the pager reaches tab 1 before any list has loaded.
        // runTasks then lets the loads finish, and list 1's first row must open that tab's entry.
        PausedExecutorService tasks = pauseTasks();
        NewsActivity news = open(NewsActivity.class);
        news.newsMainViewPager.setCurrentItem(1);
        runTasks(tasks);
        tap(news.newsMainListView[1], 0);
        assertEquals("关于期末考试安排的通知", started(news).getStringExtra("titleStr"));
    }

    @Test
    public void cachedListsAreUsedUntilARefresh() throws Exception {
        logIn("student01", "pass123");
        NewsActivity first = open(NewsActivity.class);
        idleUntil(() -> rows(first.newsMainListView[1]) == 2);
        // With the server stopped, the second activity can only get list 1's two rows from what
        // the first one stored.
        server.stop();
        NewsActivity cached = open(NewsActivity.class);
        idleUntil(() -> rows(cached.newsMainListView[1]) == 2);
        // A pull on tab 1 with the server down still ends in the 刷新完成 toast. Afterwards newsHtml0
        // is stored as an empty string rather than absent, list 1 is empty, and list 0 keeps its
        // three rows.
        pull(cached.newsMainSwipeRefreshLayout[1]);
        awaitToast("刷新完成");
        assertEquals("", MainActivity.sharedPreferences.getString("newsHtml0", "x"));
        assertEquals(0, rows(cached.newsMainListView[1]));
        assertEquals(3, rows(cached.newsMainListView[0]));
        startServer();
        pull(cached.newsMainSwipeRefreshLayout[1]);
        idleUntil(() -> rows(cached.newsMainListView[1]) == 2);
    }

    /**
     * Starts the reader from an intent with the three extras a list tap sends, so it can be tested
     * without the list.
     */
    static NewsReadActivity read(String link) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewsReadActivity.class)
                .putExtra("titleStr", "校运动会圆满落幕").putExtra("infosStr", "2016-10-20 校团委").putExtra("linksStr", link);
        return Robolectric.buildActivity(NewsReadActivity.class, intent).setup().get();
    }

    @Test
    public void readsTheEntryWithItsImage() {
        logIn("student01", "pass123");
        NewsReadActivity read = read(PAGE);
        idleUntil(() -> shown(read, R.id.newsReadBackButton));
        assertEquals("校运动会圆满落幕", text(read, R.id.newsReadMainTitleView));
        assertEquals("2016-10-20 校团委", text(read, R.id.newsReadMiniTitleView));
        TextView body = read.findViewById(R.id.newsReadMainTextView);
        assertTrue(body.getText().toString().contains("信息工程学院获得团体总分第一名"));
        // The body's picture arrives after its text, so the test waits for exactly one ImageSpan
        // whose drawable bounds are 64 wide.
        idleUntil(() -> {
            ImageSpan[] images = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class);
            return images.length == 1 && images[0].getDrawable().getBounds().width() == 64;
        });
        click(read, R.id.newsReadBackButton);
        assertTrue(read.isFinishing());
    }

    @Test
    public void readingOfflineFails() {
        logIn("student01", "pass123");
        offline();
        NewsReadActivity read = read(PAGE);
        assertEquals(string(R.string.say_loadingFail), text(read, R.id.newsReadMainLoadTextView));
        assertEquals(string(R.string.say_noInternet), toast());
    }
}
