/*
 * Tests the admin's screens for the notice shown on the main screen and for the enrolment switch,
 * and that an ordinary user cannot change the notice. Each change is made on its admin screen and
 * confirmed by a toast, then checked on a newly opened main screen once its system info has loaded
 * from the server.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;

/** Jobs 26-27: the admin's notice and enrolment switch. */
public class AdminTest extends AppTestBase {

    @Test
    public void noticeShowsOnTheMainScreenAfter() {
        MainActivity main = logIn("admin01", "admin123");
        click(main, R.id.mainTopBarUserImageView);
        UserActivity user = next(main, UserActivity.class);
        click(user, R.id.userUserImageView);
        SuperActivity admin = next(user, SuperActivity.class);
        click(admin, R.id.superPublicButton);
        SuperPublicActivity notice = next(admin, SuperPublicActivity.class);
        type(notice, R.id.superPublicMainEditText, "明天停水");
        click(notice, R.id.superPublicModifyButton);
        idleUntil(notice::isFinishing);
        assertEquals("修改成功！", toast());
        MainActivity again = open(MainActivity.class);
        idleUntil(() -> text(again, R.id.mainMsgMainTextView).equals("明天停水"));
    }

    @Test
    public void noticeAfterTheAppRestarts() {
        logIn("admin01", "admin123");
        // The saved password is cleared in memory and MainActivity is opened again before the
        // notice is changed.
        MainActivity.userPass = null;
        open(MainActivity.class);
        SuperPublicActivity notice = open(SuperPublicActivity.class);
        type(notice, R.id.superPublicMainEditText, "明天停水");
        click(notice, R.id.superPublicModifyButton);
        awaitToast("修改成功！");
    }

    @Test
    public void onlyTheAdminChangesTheNotice() {
        MainActivity main = logIn("student01", "pass123");
        SuperPublicActivity notice = open(SuperPublicActivity.class);
        click(notice, R.id.superPublicModifyButton);
        // Empty content is refused on the screen before any request.
        assertEquals("内容不能是空的...", toast());
        type(notice, R.id.superPublicMainEditText, "明天停水");
        click(notice, R.id.superPublicModifyButton);
        // The server refuses student01, and the notice screen stays open.
        awaitToast("修改失败！");
        assertFalse(notice.isFinishing());
        MainActivity again = open(MainActivity.class);
        // Waits for systemInfo[5] and the notice text to load, then checks the notice is still the
        // one in the server data.
        idleUntil(() -> MainActivity.systemInfo[5] != null && !text(again, R.id.mainMsgMainTextView).isEmpty());
        assertEquals("欢迎使用南院之家,新学期社团招新开始啦!", text(again, R.id.mainMsgMainTextView));
    }

    @Test
    public void enrolmentSwitch() {
        logIn("admin01", "admin123");
        SuperOpenActivity open = open(SuperOpenActivity.class);
        CheckBox box = open.findViewById(R.id.superOpenEnrollCheckBox);
        // Enrolment is on in the server data, so the box starts checked.
        assertTrue(box.isChecked());
        click(open, R.id.superOpenEnrollCheckBox);
        awaitToast("修改成功！");
        MainActivity main = open(MainActivity.class);
        // After the switch is turned off, systemInfo[4] holds the closed-enrolment text, which the
        // main screen's enrol button shows as a toast.
        idleUntil(() -> "0.现在不是报名时间".equals(MainActivity.systemInfo[4]));
        click(main, R.id.mainEnrollImageView);
        assertEquals("0.现在不是报名时间", toast());
        assertFalse(open(SuperOpenActivity.class).<CheckBox>findViewById(R.id.superOpenEnrollCheckBox).isChecked());
    }
}
