/*
 * Tests the activities list, posting a new activity and the admin's review of posted ones. Users
 * see only approved activities, so a post shows in the list only after the admin approves it on
 * the review screen and the list is refreshed. List rows are maps read by key through row, and
 * each change that goes through the server is awaited before it is checked.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/** Jobs 20, 21 and 28: activities, posting one and the admin's review. */
public class ActivityTest extends AppTestBase {

    /** A new activities screen, once its list of approved activities has loaded. */
    static ActivityActivity approved() {
        // Waits until row 0 has its say text, which means the server's list has replaced the
        // loading state.
        ActivityActivity activities = open(ActivityActivity.class);
        ListView list = activities.findViewById(R.id.activityMainListView);
        idleUntil(() -> row(list, 0, "say") != null);
        return activities;
    }

    @Test
    public void approvedActivitiesOfferSmsOrCall() {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainActivityImageView);
        ActivityActivity activities = next(main, ActivityActivity.class);
        ListView list = activities.findViewById(R.id.activityMainListView);
        // The server data holds two approved activities.
        idleUntil(() -> rows(list) == 2 && row(list, 0, "say") != null);
        assertEquals("读书分享会(student01)", row(list, 0, "name"));
        // A limit of 30 is written out, while the second row shows the no-limit text instead.
        assertEquals("限制人数: 30 人", row(list, 0, "people"));
        assertEquals("不限人数", row(list, 1, "people"));
        tap(list, 0);
        // The same button sends an SMS for row 0 and places a call for row 1, so the contact way
        // is chosen per activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent sms = started(activities);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700000001", sms.getDataString());
        tap(list, 1);
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent call = started(activities);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000002", call.getDataString());
        click(activities, R.id.activityTopBarAddImageView);
        next(activities, ActivitySendActivity.class);
    }

    @Test
    public void loadingRowsOpenNothing() {
        logIn("admin01", "admin123");
        // Background tasks are paused, so both lists are still loading when they are tapped.
        PausedExecutorService tasks = pauseTasks();
        ListView list = open(ActivityActivity.class).findViewById(R.id.activityMainListView);
        tap(list, 0);
        ListView review = open(SuperActivityActivity.class).findViewById(R.id.superActivityMainListView);
        tap(review, 0);
        // Tapping a loading row opens no dialog.
        assertNull(dialog());
        // Once the tasks run, the same tap opens the details dialog.
        runTasks(tasks);
        tap(review, 0);
        assertTrue(message(dialog()).startsWith("名称:读书分享会"));
    }

    @Test
    public void postedActivityIsListedOnlyAfterApproval() throws Exception {
        logIn("student01", "pass123");
        ActivitySendActivity send = open(ActivitySendActivity.class);
        // Submitting with every field empty is rejected on the screen.
        click(send, R.id.activitySendTopBarRetOkImageView);
        assertEquals("信息不完整", toast());
        int[] ids = {R.id.activitySendNameEditText, R.id.activitySendAddressEditText, R.id.activitySendTimeEditText,
                R.id.activitySendPeopleEditText, R.id.activitySendPhoneEditText, R.id.activitySendCanEditText, R.id.activitySendSayEditText};
        String[] values = {"登山", "祖山", "周日", "20", "13700000009", "拨打电话报名", "一起去爬山"};
        for (int i = 0; i < ids.length; i++) type(send, ids[i], values[i]);
        click(send, R.id.activitySendTopBarRetOkImageView);
        idleUntil(send::isFinishing);
        assertEquals("发送成功!等待管理员审核!", toast());
        // The new post is not approved yet, so the list still has its two rows.
        assertEquals(2, rows(approved().findViewById(R.id.activityMainListView)));

        ListView review = open(SuperActivityActivity.class).findViewById(R.id.superActivityMainListView);
        // The review list shows all four posts, approved or not, with the new one last.
        idleUntil(() -> rows(review) == 4);
        assertEquals("用户：student01 | 状态：未审核", row(review, 3, "info"));
        tap(review, 3);
        // On an unapproved post the negative button approves it.
        press(AlertDialog.BUTTON_NEGATIVE);
        awaitToast("操作成功执行");
        idleUntil(() -> "用户：student01 | 状态：已审核".equals(row(review, 3, "info")));
        ActivityActivity activities = approved();
        ListView list = activities.findViewById(R.id.activityMainListView);
        // A newly opened screen still lists two rows; only the pull-to-refresh below brings the
        // approved post in as the third row.
        assertEquals(2, rows(list));
        pull(activities.findViewById(R.id.activityMainSwipeRefreshLayout));
        idleUntil(() -> rows(list) == 3 && "登山(student01)".equals(row(list, 2, "name")));
    }

    @Test
    public void reviewApprovesUnapprovesAndDeletes() {
        MainActivity main = logIn("admin01", "admin123");
        SuperActivityActivity superActivity = open(SuperActivityActivity.class);
        ListView review = superActivity.findViewById(R.id.superActivityMainListView);
        // The server data has three posts, so the review list starts with three rows.
        idleUntil(() -> rows(review) == 3 && row(review, 0, "info") != null);
        assertEquals("摄影外拍(周六早上五点)", row(review, 2, "name"));
        tap(review, 2);
        // Status 0 means unapproved, so the negative button reads approve; after approving, the
        // same button reads cancel approval.
        assertTrue(message(dialog()).endsWith("状态:0"));
        assertEquals("通过", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        press(AlertDialog.BUTTON_NEGATIVE);
        idleUntil(() -> "用户：student01 | 状态：已审核".equals(row(review, 2, "info")));
        tap(review, 2);
        assertEquals("取消通过", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        press(AlertDialog.BUTTON_NEGATIVE);
        idleUntil(() -> "用户：student01 | 状态：未审核".equals(row(review, 2, "info")));
        tap(review, 0);
        // The neutral button asks about deleting, and the confirm dialog's negative button
        // deletes.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("真的要删除(不可恢复)?", message(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE);
        // Deleting row 0 leaves two rows, with the former second post now first.
        idleUntil(() -> rows(review) == 2);
        assertEquals("篮球友谊赛(周日上午九点)", row(review, 0, "name"));
    }
}
