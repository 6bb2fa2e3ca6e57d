/*
 * Covers what MainActivity does at launch and with a few of its icons. Without a log-in it
 * finishes and starts LoginActivity. After one it shows the server's notice, which its delete icon
 * hides, and the lattice icon gives a toast. The book and lattice screens finish when their return
 * icon is tapped.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1, the start and its log-in gate; job 29, the book and lattice screens. */
public class StartTest extends AppTestBase {

    @Test
    public void notLoggedInOpensLogIn() {
        MainActivity main = open(MainActivity.class);
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }

    @Test
    public void noticeShowsAndCloses() {
        MainActivity main = logIn("student01", "pass123");
        // The notice comes from the server, so the test waits until its text is shown.
        idleUntil(() -> text(main, R.id.mainMsgMainTextView).equals("欢迎使用南院之家,新学期社团招新开始啦!"));
        click(main, R.id.mainMsgDelImageView);
        assertFalse(shown(main, R.id.mainMsgRelativeLayout));
        click(main, R.id.mainLatticeImageView);
        assertEquals("正在开发哦...", toast());
    }

    @Test
    public void bookAndLatticeCloseOnReturn() {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainBookImageView);
        BookActivity book = next(main, BookActivity.class);
        click(book, R.id.bookTopBarRetImageView);
        assertTrue(book.isFinishing());
        LatticeActivity lattice = open(LatticeActivity.class);
        click(lattice, R.id.latticeTopBarRetImageView);
        assertTrue(lattice.isFinishing());
    }
}
