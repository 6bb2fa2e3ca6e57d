/*
 * Exercises the More screen. The update check compares against the server's newestVersion setting,
 * and a version it finds is remembered, so a later screen labels its button with it and goes
 * straight to the download. The share, protocol, about and opinion buttons start intents or show
 * dialogs.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/** Job 6: update check, share, protocol and about. */
public class MoreTest extends AppTestBase {

    static final String DOWNLOAD = "http://localhost:18080/download/nyhome.apk";

    @Test
    public void updateCheck() throws Exception {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainTopBarMoreImageView);
        MoreActivity more = next(main, MoreActivity.class);
        click(more, R.id.moreUpdateButton);
        idleUntil(() -> dialog() != null && message(dialog()).equals("当前已是最新版本"));
        dialog().dismiss();

        // With a newer version in the settings, the answer becomes an offer, and the positive
        // button opens the download link.
        restartServer(dataWithSetting("newestVersion", "2.0"));
        click(more, R.id.moreUpdateButton);
        idleUntil(() -> message(dialog()).equals("发现新版本:2.0"));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent view = started(more);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DOWNLOAD, view.getDataString());

        // A new More screen shows the found version on its button, and a click then opens the
        // download without asking.
        MoreActivity again = open(MoreActivity.class);
        assertEquals("有新版本:2.0", text(again, R.id.moreUpdateButton));
        click(again, R.id.moreUpdateButton);
        assertEquals(DOWNLOAD, started(again).getDataString());
    }

    @Test
    public void leavingDuringTheCheckShowsNoDialog() {
        logIn("student01", "pass123");
        // Tasks are paused so the check is still pending when the screen is left. Running them
        // afterwards must not show a dialog.
        PausedExecutorService tasks = pauseTasks();
        MoreActivity more = open(MoreActivity.class);
        click(more, R.id.moreUpdateButton);
        click(more, R.id.moreTopBarRetImageView);
        runTasks(tasks);
        assertNull(dialog());
    }

    @Test
    public void shareProtocolAboutAndOpinion() {
        logIn("student01", "pass123");
        MoreActivity more = open(MoreActivity.class);
        click(more, R.id.moreShareButton);
        Intent share = started(more);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(DOWNLOAD));
        click(more, R.id.moreProtocolButton);
        assertEquals(string(R.string.say_userProtocol), message(dialog()));
        // The protocol dialog's negative button opens the official site.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("http://www.official-site.example", started(more).getDataString());
        click(more, R.id.moreAboutButton);
        assertTrue(message(dialog()).startsWith("南院之家V1.0\n"));
        click(more, R.id.moreOpinionButton);
        next(more, SendActivity.class);
    }
}
