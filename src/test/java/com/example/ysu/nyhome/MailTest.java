/*
 * Sends the feedback, news and service forms over SMTP to a GreenMail server on port 25 of this
 * machine, started before each test and stopped after it. received checks the sending toast, the
 * single incoming message and the follow-up dialog, and body normalises the text for comparison.
 * sendAll fills and sends all three forms so that the failure and leave-while-sending tests can
 * check every screen. Each expected body ends with DETAILS.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.time.Duration;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 10 and 18: forms mailed through SMTP, received by GreenMail on this machine. */
public class MailTest extends AppTestBase {

    GreenMail mail;

    @Before
    public void startMail() {
        // the provider's accounts cannot be had: the senders log in, and any password is taken
        mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    /** The one message received, after the screen's 3 s wait has offered to leave and "是" was pressed. */
    MimeMessage received(Activity screen) throws Exception {
        assertEquals("正在发送...", toast());
        // The wait for the message is up to 10 s of real time, not looper time. The leave dialog
        // only comes after the screen's 3 s delay.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        afterWaits(Duration.ofSeconds(3), () -> dialog() != null);
        assertEquals("您的信息已经成功发送！是否返回？", message(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        MimeMessage[] messages = mail.getReceivedMessages();
        // Exactly one message shows that one click sent one mail.
        assertEquals(1, messages.length);
        return messages[0];
    }

    /** The message's text, with plain line ends. */
    static String body(MimeMessage message) throws Exception {
        // MIME text can carry CRLF line ends. These are turned into \n and the outer whitespace is
        // trimmed, so the expectations can be plain strings.
        return message.getContent().toString().replace("\r\n", "\n").trim();
    }

    /**
     * Appended after the form text in every mail: a line break, then the logged-in account's user
     * name and profile values, one per line.
     */
    static final String DETAILS = "\nstudent01\n张三\nzhangsan@mail.example\n20150101001\n13800000001";

    @Test
    public void feedbackMail() throws Exception {
        logIn("student01", "pass123");
        MoreActivity more = open(MoreActivity.class);
        click(more, R.id.moreOpinionButton);
        SendActivity send = next(more, SendActivity.class);
        type(send, R.id.sendTitleEditText, "食堂");
        type(send, R.id.sendMainEditText, "希望延长营业时间");
        click(send, R.id.sendTopBarSendImageView);
        MimeMessage message = received(send);
        // Feedback uses its own sender and inbox, unlike newsMail.
        assertEquals("feedback.sender@mail.example", message.getFrom()[0].toString());
        assertEquals("feedback.inbox@mail.example", message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("意见投诉:食堂", message.getSubject());
        assertEquals("正文内容:\n希望延长营业时间" + DETAILS, body(message));
    }

    @Test
    public void newsMail() throws Exception {
        logIn("student01", "pass123");
        NewsSendActivity send = open(NewsSendActivity.class);
        ((Spinner) send.findViewById(R.id.newsSendTypeSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(send, R.id.newsSendTitleEditText, "钥匙");
        type(send, R.id.newsSendMainEditText, "在二教捡到一串钥匙");
        click(send, R.id.newsSendTopBarSendImageView);
        MimeMessage message = received(send);
        assertEquals("sender@mail.example", message.getFrom()[0].toString());
        assertEquals("receiver@mail.example", message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("失物招领:钥匙", message.getSubject());
        assertEquals("正文内容:\n在二教捡到一串钥匙" + DETAILS, body(message));
    }

    @Test
    public void serviceMail() throws Exception {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainServerImageView);
        ServerActivity services = next(main, ServerActivity.class);
        idleUntil(() -> services.serverMainListView != null && rows(services.serverMainListView[0]) == 2);
        click(services, R.id.serverTopBarAddImageView);
        ServerSendActivity send = next(services, ServerSendActivity.class);
        ((Spinner) send.findViewById(R.id.serverSendTypeSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(send, R.id.serverSendNameEditText, "复印社");
        type(send, R.id.serverSendAddressEditText, "二教一楼");
        type(send, R.id.serverSendPhoneEditText, "13900000009");
        type(send, R.id.serverSendWebEditText, "http://copy.example");
        type(send, R.id.serverSendSayEditText, "彩印");
        click(send, R.id.serverSendTopBarSendImageView);
        MimeMessage message = received(send);
        assertEquals("商家服务:打印:复印社", message.getSubject());
        // The service body lists every field under its label, with the type first.
        assertEquals("分类:打印\n名称:复印社\n位置:二教一楼\n电话:13900000009\n网址:http://copy.example\n简介:彩印" + DETAILS, body(message));
    }

    /**
     * The five text fields of the service form, each filled with the same text by sendAll and
     * emptyOfflineAndBack.
     */
    static final int[] SERVICE_FIELDS = {R.id.serverSendNameEditText, R.id.serverSendAddressEditText,
            R.id.serverSendPhoneEditText, R.id.serverSendWebEditText, R.id.serverSendSayEditText};

    /** The three forms, filled in and sent. */
    static Activity[] sendAll() {
        SendActivity feedback = open(SendActivity.class);
        type(feedback, R.id.sendTitleEditText, "食堂");
        type(feedback, R.id.sendMainEditText, "希望延长营业时间");
        click(feedback, R.id.sendTopBarSendImageView);
        NewsSendActivity news = open(NewsSendActivity.class);
        type(news, R.id.newsSendTitleEditText, "钥匙");
        type(news, R.id.newsSendMainEditText, "一串钥匙");
        click(news, R.id.newsSendTopBarSendImageView);
        // The service form takes its types from the static ServerActivity.type, so a one-entry
        // list is set there instead of loading the services screen.
        ServerActivity.type = new java.util.Vector<>(java.util.List.of("打印"));
        ServerSendActivity service = open(ServerSendActivity.class);
        for (int id : SERVICE_FIELDS) type(service, id, "复印社");
        click(service, R.id.serverSendTopBarSendImageView);
        return new Activity[] {feedback, news, service};
    }

    @Test
    public void failedSendIsTold() {
        logIn("student01", "pass123");
        mail.stop();
        Activity[] screens = sendAll();
        // The count is taken after the three sending toasts. Three more toasts within the 3 s wait
        // are the failure toasts, one per screen, and no screen offers to leave.
        int sending = ShadowToast.shownToastCount();
        afterWaits(Duration.ofSeconds(3), () -> ShadowToast.shownToastCount() == sending + 3);
        assertEquals("发送失败,请检查...", toast());
        assertNull(dialog());
        for (Activity screen : screens) assertFalse(screen.isFinishing());
    }

    @Test
    public void leavingWhileSendingShowsNoDialog() throws Exception {
        logIn("student01", "pass123");
        Activity[] screens = sendAll();
        // Each screen is left while its mail is still being sent. The news and service screens ask
        // first, and their negative button leaves; the feedback screen leaves at once.
        click(screens[0], R.id.sendTopBarRetImageView);
        click(screens[1], R.id.newsSendTopBarRetImageView);
        press(AlertDialog.BUTTON_NEGATIVE);
        click(screens[2], R.id.serverSendTopBarRetImageView);
        press(AlertDialog.BUTTON_NEGATIVE);
        // The last leave-confirmation dialog is kept. After all three mails arrive and 6 s pass,
        // it is still the latest dialog, so no sent dialog was shown for a finished screen.
        AlertDialog asked = dialog();
        for (Activity screen : screens) assertTrue(screen.isFinishing());
        assertTrue(mail.waitForIncomingEmail(10000, 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertSame(asked, dialog());
    }

    @Test
    public void emptyOfflineAndBack() throws Exception {
        logIn("student01", "pass123");
        SendActivity feedback = open(SendActivity.class);
        click(feedback, R.id.sendTopBarSendImageView);
        assertEquals("信息不完全!", toast());
        NewsSendActivity news = open(NewsSendActivity.class);
        click(news, R.id.newsSendTopBarSendImageView);
        assertEquals("信息不完全!", toast());
        // With an empty type list the service form stays incomplete, even once all five text
        // fields are filled.
        ServerActivity.type = new java.util.Vector<>();
        ServerSendActivity service = open(ServerSendActivity.class);
        click(service, R.id.serverSendTopBarSendImageView);
        assertEquals("信息不完全", toast());
        for (int id : SERVICE_FIELDS) type(service, id, "复印社");
        click(service, R.id.serverSendTopBarSendImageView);
        assertEquals("信息不完全", toast());

        // Offline, a complete form is refused before sending, and GreenMail receives nothing.
        offline();
        type(feedback, R.id.sendTitleEditText, "食堂");
        type(feedback, R.id.sendMainEditText, "希望延长营业时间");
        click(feedback, R.id.sendTopBarSendImageView);
        assertEquals("无网络连接,发送失败,请检查...", toast());
        type(news, R.id.newsSendTitleEditText, "钥匙");
        type(news, R.id.newsSendMainEditText, "一串钥匙");
        click(news, R.id.newsSendTopBarSendImageView);
        assertEquals("无网络连接,发送失败,请检查...", toast());
        assertEquals(0, mail.getReceivedMessages().length);

        // Back asks before leaving: the positive button keeps the screen and the negative button
        // leaves it.
        news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("返回的话将清除您正在编辑的数据", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(!news.isFinishing());
        click(news, R.id.newsSendTopBarRetImageView);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(news.isFinishing());
        service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(service.isFinishing());
        // The feedback screen leaves without asking.
        click(feedback, R.id.sendTopBarRetImageView);
        assertTrue(feedback.isFinishing());
    }
}
