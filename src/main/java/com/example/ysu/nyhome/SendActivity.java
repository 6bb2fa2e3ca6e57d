/*
 * Lets the user send a feedback mail that has a title and a body, with the stored user details
 * appended. A send click checks that both fields have text and that a network is present. It then
 * starts a worker thread that builds the mail and records the outcome in the volatile sendResult
 * field. Meanwhile, a CountDownTimer on the UI thread polls that field and reports failure, or
 * offers to close the screen. sendResult is reset to null before each send, so null always means
 * the send is still pending.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class SendActivity extends Activity {

    /**
     * Index 0 is the title field and index 1 is the body field; the send listener and the mail
     * thread both rely on this order.
     */
    void createControl(){
        sendTopBarRetImageView=(ImageView)findViewById(R.id.sendTopBarRetImageView);
        sendTopBarSendImageView=(ImageView)findViewById(R.id.sendTopBarSendImageView);
        sendMainEditText=new EditText[2];
        sendMainEditText[0]=(EditText)findViewById(R.id.sendTitleEditText);
        sendMainEditText[1]=(EditText)findViewById(R.id.sendMainEditText);
    }
    void createEvent(){
        // The back arrow closes the screen without sending.
        sendTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendTopBarSendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only completely empty fields are rejected, so a field holding just spaces passes
                // this check.
                if ( (! sendMainEditText[0].getText().toString().equals("")) &&
                        (! sendMainEditText[1].getText().toString().equals("")) ){


                    if (MainActivity.publicClass.isNetworkConnected()) {


                        // The mail is sent on a separate thread because Android does not allow
                        // network calls on the main thread. It leaves its result in sendResult.
                        sendResult = null;
                        // Each valid click starts its own worker thread and timer; nothing stops a
                        // second click while a send is still running.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 这个类主要是设置邮件
                                MailSenderInfo mailInfo = new MailSenderInfo();
                                // Plain SMTP on port 25 with authentication turned on, using the
                                // account set in the next lines.
                                mailInfo.setMailServerHost("smtp.126.com");
                                mailInfo.setMailServerPort("25");
                                mailInfo.setValidate(true);
                                mailInfo.setUserName("feedback.sender@mail.example");
                                mailInfo.setPassword("YOUR_MAIL_PASSWORD");//您的邮箱密码
                                mailInfo.setFromAddress("feedback.sender@mail.example");
                                mailInfo.setToAddress("feedback.inbox@mail.example");
                                // The field text is read from the worker thread at send time, not
                                // captured when the button was clicked.
                                mailInfo.setSubject("意见投诉:"+ sendMainEditText[0].getText().toString());
                                // Appends the body and then five static MainActivity user values,
                                // each on its own line, so the recipient can tell who sent it.
                                mailInfo.setContent("正文内容:\n" + sendMainEditText[1].getText().toString()+"\n"+
                                MainActivity.userName+ "\n" + MainActivity.yourName + "\n" +
                                MainActivity.yourEmail + "\n" + MainActivity.yourNumber+
                                        "\n" + MainActivity.yourPhone);
                                // 这个类主要来发送邮件
                                SimpleMailSender sms = new SimpleMailSender();

                                // The outcome of sendTextMail is boxed into sendResult, which
                                // turns the polled field from null to true or false.
                                sendResult = sms.sendTextMail(mailInfo);

                            }
                        }).start();
                        Toast.makeText(SendActivity.this, "正在发送...", Toast.LENGTH_LONG).show();
                        // Every 3000 ms this looks at the send result: still sending waits another
                        // round, a failure is told, a success asks whether to leave. The 1000 ms
                        // ticks do nothing.
                        CountDownTimer waitTimer=new CountDownTimer(3000,1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // Stops polling once the activity is closing, so no toast or
                                // dialog is shown for a leaving screen.
                                if (isFinishing()) return;
                                // Restarts the same timer, so a send that takes about 7 s is
                                // checked at 3, 6 and 9 s and reported at the 9 s check.
                                if (sendResult == null) { start(); return; }
                                // After a failure, polling stops and nothing is retried; the user
                                // may press send again.
                                if (!sendResult) {
                                    Toast.makeText(SendActivity.this,"发送失败,请检查...",Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The negative button closes the screen, while the positive button
                                // just dismisses the dialog and leaves the text in place.
                                new AlertDialog.Builder(SendActivity.this).setTitle("是否返回？").
                                        setMessage("您的信息已经成功发送！是否返回？").
                                        setNegativeButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).
                                        setPositiveButton("否", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                        };
                        waitTimer.start();}else{
                            Toast.makeText(SendActivity.this,"无网络连接,发送失败,请检查...",Toast.LENGTH_LONG).show();}
                }else {
                    Toast.makeText(SendActivity.this,"信息不完全!",Toast.LENGTH_SHORT).show();}
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        createControl();
        createEvent();
    }

    ImageView sendTopBarRetImageView,sendTopBarSendImageView;
    EditText sendMainEditText[];
    /**
     * Written by the mail thread and read on the UI thread, so volatile makes the worker's write
     * visible to the timer.
     */
    volatile Boolean sendResult;
}
