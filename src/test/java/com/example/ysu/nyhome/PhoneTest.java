/*
 * Checks the phone book screen against the local campus server, whose list holds four rows here. A
 * keyword search filters the ListView, and a tap asks in a dialog before starting an ACTION_CALL
 * intent. The tests also cover a tap made before loading and a pull that refetches from the
 * server.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/** Job 19: the phone book. */
public class PhoneTest extends AppTestBase {

    @Test
    public void searchAndCall() {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainPhoneImageView);
        PhoneActivity phone = next(main, PhoneActivity.class);
        ListView list = phone.findViewById(R.id.phoneMainListView);
        idleUntil(() -> rows(list) == 4);
        assertEquals("最后更新:2016-09-01", row(list, 0, "data"));
        type(phone, R.id.phoneSearchEditText, "医院");
        click(phone, R.id.phoneSearchButton);
        assertEquals(1, rows(list));
        tap(list, 0);
        // The dialog shows the number after 拨打:, and its positive button starts the call with that
        // number in a tel: URI.
        assertEquals("拨打:0335-8000120", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent call = started(phone);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0335-8000120", call.getDataString());
    }

    @Test
    public void loadingRowOffersNoCall() {
        logIn("student01", "pass123");
        // With tasks held back nothing has loaded, so a tap at position 0 must open no dialog
        // until runTasks lets the rows in.
        PausedExecutorService tasks = pauseTasks();
        PhoneActivity phone = open(PhoneActivity.class);
        ListView list = phone.findViewById(R.id.phoneMainListView);
        tap(list, 0);
        assertNull(dialog());
        runTasks(tasks);
        assertEquals(4, rows(list));
    }

    @Test
    public void emptyKeywordListsAllAndRefreshRefetches() throws Exception {
        logIn("student01", "pass123");
        PhoneActivity phone = open(PhoneActivity.class);
        ListView list = phone.findViewById(R.id.phoneMainListView);
        idleUntil(() -> rows(list) == 4);
        type(phone, R.id.phoneSearchEditText, "没有这个");
        click(phone, R.id.phoneSearchButton);
        assertEquals(0, rows(list));
        type(phone, R.id.phoneSearchEditText, "");
        click(phone, R.id.phoneSearchButton);
        assertEquals(4, rows(list));
        tap(list, 3);
        assertEquals("拨打:0335-8000003", message(dialog()));
        // The server restarts on a one-row phone table, so the refresh is seen only when 保卫处 is
        // the single row left.
        restartServer(dataWith("phone.tsv", "name\tnumber\tdate\n保卫处\t0335-8000110\t2016-10-01\n"));
        pull(phone.findViewById(R.id.phoneMainSwipeRefreshLayout));
        idleUntil(() -> rows(list) == 1 && "保卫处".equals(row(list, 0, "name")));
    }
}
