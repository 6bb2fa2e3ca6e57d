/*
 * Drives the teaching-system screens through Robolectric. eduLogIn goes from the main screen to
 * the log-in screen and submits it. studentMenu chains the app log-in with that step to reach the
 * student menu, and menuRow opens one menu row and returns its list once the list has rows. Each
 * test starts from a fresh app log-in. The tests tell that a reply has arrived by watching
 * MainActivity's static fields and its shared preferences.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;

/** Jobs 11-15: the teaching system's log-in, the student menu, record card, timetable and grades. */
public class EduTest extends AppTestBase {

    /** Logs in to the teaching system from the main screen; returns the log-in screen after its 4 s wait. */
    static EduActivity eduLogIn(MainActivity main, String password) {
        click(main, R.id.mainEducationImageView);
        EduActivity edu = next(main, EduActivity.class);
        // The user field arrives already filled with the student number, so only the password and
        // the eduYanEditText field are typed.
        assertEquals("20150101001", text(edu, R.id.eduUserEditText));
        type(edu, R.id.eduPassEditText, password);
        type(edu, R.id.eduYanEditText, "1234");
        // The previous resultDate is kept so the wait below can spot a new reply by reference
        // (!=), not by content; a new String object with the same text still counts as new.
        String before = MainActivity.resultDate;
        click(edu, R.id.eduLoginButton);
        idleUntil(() -> MainActivity.resultDate != null && MainActivity.resultDate != before);
        // The screen finishes only after a delayed step on the main looper, so the looper clock is
        // moved on 4 s before isFinishing is checked. A refused password also ends the screen,
        // which logInRejectsWrongPasswordAndEmptyField relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(edu.isFinishing());
        return edu;
    }

    /** Logs in to both systems and opens the student menu. */
    static StuActivity studentMenu() {
        MainActivity main = logIn("student01", "pass123");
        StuActivity stu = next(eduLogIn(main, "edu123"), StuActivity.class);
        // The menu is returned only once the stuCJStr preference is non-empty, the same key the
        // grades screen's stored page is read from in pagesWithoutASessionShowNothing.
        idleUntil(() -> !MainActivity.sharedPreferences.getString("stuCJStr", "").isEmpty());
        return stu;
    }

    /** Opens row {@code position} of the student menu and waits for its list. */
    static ListView menuRow(StuActivity stu, int position, Class<? extends android.app.Activity> screen, int listId) {
        tap(stu.findViewById(R.id.stuMainListView), position);
        ListView list = next(stu, screen).findViewById(listId);
        // A non-empty list is the sign that the screen's data has been loaded and bound. The view
        // is looked up once, so each poll reads the same list.
        idleUntil(() -> rows(list) > 0);
        return list;
    }

    @Test
    public void logInOpensTheMenuAndCachedPagesSkipIt() {
        StuActivity stu = studentMenu();
        assertEquals("20150101001", text(stu, R.id.stuTopBarTextView));
        assertEquals(15, rows(stu.findViewById(R.id.stuMainListView)));
        // Opening the log-in screen again goes straight on to the student menu, because the pages
        // stored by the earlier log-in are still there.
        next(open(EduActivity.class), StuActivity.class);
    }

    @Test
    public void logInRejectsWrongPasswordAndEmptyField() {
        MainActivity main = logIn("student01", "pass123");
        eduLogIn(main, "wrong");
        assertEquals(string(R.string.say_eduLoginFail), toast());
        // On a fresh log-in screen, only the password is typed and the eduYanEditText field is
        // left empty, which is refused with the say_regInfoNo toast.
        EduActivity edu = open(EduActivity.class);
        type(edu, R.id.eduPassEditText, "edu123");
        click(edu, R.id.eduLoginButton);
        assertEquals(string(R.string.say_regInfoNo), toast());
    }

    @Test
    public void logInWaitsForTheReply() throws Exception {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainEducationImageView);
        EduActivity edu = next(main, EduActivity.class);
        type(edu, R.id.eduPassEditText, "edu123");
        type(edu, R.id.eduYanEditText, "1234");
        // The test server is stopped and its port is taken by a socket that accepts connections,
        // so the request hangs. After 8 s of looper time the screen must still be open.
        server.stop();
        try (ServerSocket silent = new ServerSocket(18080)) {   // takes the request, never answers
            click(edu, R.id.eduLoginButton);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertFalse(edu.isFinishing());
        }
        // Closing the socket at the end of the try block ends the hung request. The screen then
        // finishes after its usual 4 s wait and shows the log-in failure toast.
        afterWaits(Duration.ofSeconds(4), edu::isFinishing);
        assertEquals(string(R.string.say_eduLoginFail), toast());
    }

    @Test
    public void menuRowsAndRefresh() throws Exception {
        StuActivity stu = studentMenu();
        ListView menu = stu.findViewById(R.id.stuMainListView);
        assertEquals(R.drawable.stu_xjkp, row(menu, 0, "imageSrc"));
        // Row 5 opens a dialog instead of a screen.
        tap(menu, 5);
        assertEquals("请使用桌面版", shadowOf(dialog()).getTitle().toString());
        dialog().dismiss();
        // Pulling to refresh blanks the stored pages (stuKPStr reads back as "" rather than the
        // default "x", so the key still exists) and finishes the menu, and a new log-in screen can
        // then be opened.
        pull(stu.findViewById(R.id.stuMainSwipeRefreshLayout));
        assertEquals("刷新完成,请重新登录！", toast());
        assertEquals("", MainActivity.sharedPreferences.getString("stuKPStr", "x"));
        assertTrue(stu.isFinishing());
        assertTrue(open(EduActivity.class).findViewById(R.id.eduLoginButton) != null);
    }

    @Test
    public void recordCard() {
        ListView card = menuRow(studentMenu(), 0, StuXjkpActivity.class, R.id.stuXjkpMainListView);
        assertEquals(11, rows(card));
        assertEquals("姓名：", row(card, 0, "type"));
        assertEquals("张三", row(card, 0, "info"));
        assertEquals("民族：", row(card, 5, "type"));
        assertEquals("汉族", row(card, 5, "info"));
        assertEquals("2015-09-01", row(card, 10, "info"));
    }

    @Test
    public void timetableOfTheChosenDay() {
        StuActivity stu = studentMenu();
        ListView table = menuRow(stu, 1, StuGrkbActivity.class, R.id.stuGrkbMainListView);
        assertEquals(5, rows(table));
        assertEquals("高等数学", row(table, 0, "name"));
        // The address and week values begin with a space, as the screen builds them.
        assertEquals(" A101", row(table, 0, "address"));
        assertEquals(" 1-16 周", row(table, 0, "time"));
        // A period with no class still takes a row, with a placeholder text in its name column.
        assertEquals("第 2 大节没课！", row(table, 1, "name"));
        Spinner day = ((android.app.Activity) table.getContext()).findViewById(R.id.stuGrkbTimeSpinner);
        // Picking another day reloads the list, and the wait polls row 1 until that day's course
        // is shown.
        day.setSelection(3);
        idleUntil(() -> "数据结构".equals(row(table, 1, "name")));
        assertEquals(" 1-8 周", row(table, 1, "time"));
        assertEquals(" C303", row(table, 1, "address"));
    }

    @Test
    public void gradesPassedOrNot() {
        ListView grades = menuRow(studentMenu(), 2, StuCjcxActivity.class, R.id.stuCjcxMainListView);
        assertEquals(3, rows(grades));
        assertEquals("1.高等数学(MATH101)", row(grades, 0, "name"));
        assertEquals("通过|92分|5学分|80学时|必修", row(grades, 0, "info"));
        // The pass column holds a drawable id chosen by the result: row 0 (92 points, passed) gets
        // stu_cjcx_yes, and row 2 (52 points, not passed) gets stu_cjcx_no.
        assertEquals(R.drawable.stu_cjcx_yes, row(grades, 0, "pass"));
        assertEquals("未通过|52分|3学分|48学时|必修", row(grades, 2, "info"));
        assertEquals(R.drawable.stu_cjcx_no, row(grades, 2, "pass"));
    }

    @Test
    public void pagesWithoutASessionShowNothing() {
        logIn("student01", "pass123");
        // A session id of "none" and the grades link are set directly, and the grades screen is
        // opened without going through the teaching-system log-in.
        MainActivity.ASPNET_SessionId = "none";
        MainActivity.linkStr = string(R.string.api_jwxt_cjcx);
        StuCjcxActivity grades = open(StuCjcxActivity.class);
        idleUntil(() -> !MainActivity.sharedPreferences.getString("stuCJStr", "").isEmpty());
        // idle() lets the screen finish handling the stored page before the rows are counted. The
        // page is kept (it contains the grades heading), but no rows are built from it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(grades.findViewById(R.id.stuCjcxMainListView)));
        assertTrue(MainActivity.sharedPreferences.getString("stuCJStr", "").contains("成绩查询"));
    }
}
