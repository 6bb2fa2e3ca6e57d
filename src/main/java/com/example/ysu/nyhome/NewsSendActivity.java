/*
 * Lets the user compose a message of one of two types and send it as a plain-text email.
 * createControl fills the type spinner through the shared MainActivity.arrayAdapter. createEvent
 * wires the top bar: the return icon and the back key both go through the confirmation dialog in
 * returnActivity. The send icon checks the input, starts a worker thread that sends the mail
 * through SimpleMailSender, and polls the outcome with a CountDownTimer. The worker and the timer
 * share only newsSendResult, where null means the send is still running.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

//新通知发送
public class NewsSendActivity extends Activity {
    Context newsSendContext;
    ImageView newsSendTopBarRetImageView,newsSendTopBarSendImageView;
    Spinner newsSendTypeSpinner;
    EditText newsSendTitleEditText,newsSendMainEditText;
    /**
     * volatile makes the worker thread's write visible to the timer callback on the main thread;
     * the boxed Boolean gives three states: null pending, true sent, false failed.
     */
    volatile Boolean newsSendResult;    //发送结果,null 表示仍在发送
    //创建所有控件
    void createControl(){
        //新通知发送——创建控件
        newsSendContext=NewsSendActivity.this;
        newsSendTopBarRetImageView=(ImageView)findViewById(R.id.newsSendTopBarRetImageView);
        newsSendTopBarSendImageView=(ImageView)findViewById(R.id.newsSendTopBarSendImageView);
        // The spinner's adapter is then stored in the static MainActivity.arrayAdapter, replacing
        // whatever that field held, and offers exactly two fixed types.
        newsSendTypeSpinner=(Spinner)findViewById(R.id.newsSendTypeSpinner);
        //适配器
        MainActivity.arrayAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,new String[]{"私信私语","失物招领"});
        //设置样式
        MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        newsSendTypeSpinner.setAdapter(MainActivity.arrayAdapter);
        newsSendTitleEditText=(EditText)findViewById(R.id.newsSendTitleEditText);
        newsSendMainEditText=(EditText)findViewById(R.id.newsSendMainEditText);
    }
    //创建所有控件事件
    void createEvent(){
        //新通知发送——设置控件事件
        newsSendTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnActivity();
            }
        });
        newsSendTopBarSendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both title and body must be non-empty; text made only of spaces still passes
                // this check.
                if(newsSendMainEditText.getText().toString().equals("")||newsSendTitleEditText.getText().toString().equals("")){
                    Toast.makeText(newsSendContext,"信息不完全!",Toast.LENGTH_SHORT).show();
                }else{
                    if(MainActivity.publicClass.isNetworkConnected()){

                        // Reset before the worker starts so the timer cannot act on the result of
                        // an earlier send.
                        newsSendResult = null;
                        new Thread(new Runnable() {
                            public void run() {
                                MailSenderInfo mailInfo = new MailSenderInfo();
                                mailInfo.setMailServerHost("smtp.126.com");
                                mailInfo.setMailServerPort("25");
                                mailInfo.setValidate(true);
                                mailInfo.setUserName("sender@mail.example");
                                mailInfo.setPassword("YOUR_MAIL_PASSWORD");
                                mailInfo.setFromAddress("sender@mail.example");
                                mailInfo.setToAddress("receiver@mail.example");
                                // Subject is the selected type, a colon, then the title, e.g.
                                // 失物招领:钥匙.
                                mailInfo.setSubject(newsSendTypeSpinner.getSelectedItem().toString()+":"+newsSendTitleEditText.getText().toString());
                                // Body is the typed text followed by the user's profile values
                                // from MainActivity, one per line.
                                mailInfo.setContent("正文内容:\n" + newsSendMainEditText.getText().toString()+"\n"+MainActivity.userName+"\n"+MainActivity.yourName+"\n"+MainActivity.yourEmail+"\n"+MainActivity.yourNumber+"\n"+MainActivity.yourPhone);
                                SimpleMailSender sms = new SimpleMailSender();
                                // The only write from the worker thread; the timer reads it on the
                                // main thread.
                                newsSendResult = sms.sendTextMail(mailInfo);
                            }
                        }).start();
                        Toast.makeText(newsSendContext,"正在发送...",Toast.LENGTH_LONG).show();
                        // This fires every 3000 ms until the send thread has a result. The 1000 ms
                        // ticks do nothing.
                        new CountDownTimer(3000,1000){
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // Stops polling once the activity is closing, so no toast or
                                // dialog is built for a finished screen.
                                if (isFinishing()) return;
                                // Still pending, so the same timer restarts for another 3000 ms;
                                // e.g. a send that takes 7 s is seen at the 9 s check.
                                if (newsSendResult == null) { start(); return; }
                                // Unboxing is safe here because the null case returned above.
                                if (!newsSendResult) {
                                    Toast.makeText(newsSendContext,"发送失败,请检查...",Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // On success, 是 is wired as the negative button and closes the
                                // screen, while 否 only dismisses the dialog.
                                new AlertDialog.Builder(newsSendContext).setTitle("是否返回？")
                                        .setMessage("您的信息已经成功发送！是否返回？")
                                        .setNegativeButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                NewsSendActivity.this.finish();
                                            }
                                        })
                                        .setPositiveButton("否", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        }.start();
                    }else{
                        Toast.makeText(newsSendContext,"无网络连接,发送失败,请检查...",Toast.LENGTH_LONG).show();
                        //发送失败
                    }
                }

            }
        });
    }
    //返回Activity的事件
    void returnActivity(){
        // Asks before leaving because finishing drops the typed text; 取消 just dismisses, 确认
        // finishes the activity.
        new AlertDialog.Builder(newsSendContext).setTitle("确认您的选择")
                .setMessage("返回的话将清除您正在编辑的数据")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        NewsSendActivity.this.finish();
                    }
                }).show();
    }
    //重写返回按钮的事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the key down opens the dialog only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            //按下返回键会执行的代码
            returnActivity();
        }
        // false is returned for every key, including the back press that opened the dialog.
        return false;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_send);
        createControl();
        createEvent();
	}
}
