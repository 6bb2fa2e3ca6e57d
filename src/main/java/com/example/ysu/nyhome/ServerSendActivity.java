/*
 * Form for proposing a new business listing, with five text fields and a category spinner built on
 * ServerActivity's static type vector. Sending requires every field to be filled and a category to
 * be chosen, then sends a mail on a background thread. Meanwhile a CountDownTimer on the main
 * thread polls serverSendResult until the mail thread sets it. Leaving by the back icon or the
 * back key asks for confirmation first.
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

public class ServerSendActivity extends Activity {
	Context serverSendContext;
	EditText[] serverSendMainEditText;
	Spinner serverSendTypeSpinner;
	ImageView serverSendTopBarRetImageView, serverSendTopBarSendImageView;
	volatile Boolean serverSendResult;	//发送结果,null 表示仍在发送
	
	void createControl(){
		serverSendContext = this;
		serverSendTopBarRetImageView = (ImageView)findViewById(R.id.serverSendTopBarRetImageView);
		serverSendTopBarSendImageView = (ImageView)findViewById(R.id.serverSendTopBarSendImageView);
		serverSendTypeSpinner = (Spinner)findViewById(R.id.serverSendTypeSpinner);
		
		// The adapter wraps ServerActivity.type itself, so the choices are whatever categories
		// ServerActivity last loaded, and there are none if none were loaded.
		MainActivity.arrayAdapter = new ArrayAdapter<String>(
				ServerSendActivity.this, android.R.layout.simple_spinner_item, 
				ServerActivity.type);
		MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSendTypeSpinner.setAdapter(MainActivity.arrayAdapter);
		
		// Order matters: index 0 is the name used in the subject, and indices 0 to 4 fill the
		// labelled lines of the mail body in turn.
		serverSendMainEditText = new EditText[5];	
		serverSendMainEditText[0] = (EditText)findViewById(R.id.serverSendNameEditText);
		serverSendMainEditText[1] = (EditText)findViewById(R.id.serverSendAddressEditText);
		serverSendMainEditText[2] = (EditText)findViewById(R.id.serverSendPhoneEditText);
		serverSendMainEditText[3] = (EditText)findViewById(R.id.serverSendWebEditText);
		serverSendMainEditText[4] = (EditText)findViewById(R.id.serverSendSayEditText);
	}
	
	void createEvent() {
		serverSendTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnActivity();
			}
		});
		
		serverSendTopBarSendImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any empty field stops the send; text made only of spaces passes this check.
				for(int i=0; i<serverSendMainEditText.length; i++){
	    			if(serverSendMainEditText[i].getText().toString().equals("")){
	    				Toast.makeText(serverSendContext, "信息不完全", Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    		}
				// No category to choose when ServerActivity loaded no types.
				if(serverSendTypeSpinner.getSelectedItem() == null){
					Toast.makeText(serverSendContext, "信息不完全", Toast.LENGTH_SHORT).show();
					return;
				}
				if(MainActivity.publicClass.isNetworkConnected()){
					// Reset before the thread starts, so the timer sees an unfinished send rather
					// than the result of an earlier attempt.
					serverSendResult = null;
					new Thread(new Runnable() {
						@Override
						public void run() {
							MailSenderInfo mailInfo = new MailSenderInfo();
							mailInfo.setMailServerHost("smtp.126.com");
							mailInfo.setMailServerPort("25");
							mailInfo.setValidate(true);
							mailInfo.setUserName("sender@mail.example");
							mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");
							mailInfo.setFromAddress("sender@mail.example");
							mailInfo.setToAddress("receiver@mail.example");
							mailInfo.setSubject("商家服务:"+serverSendTypeSpinner.getSelectedItem().toString()
									+":"+serverSendMainEditText[0].getText().toString());
							mailInfo.setContent("分类:"+serverSendTypeSpinner.getSelectedItem().toString()
									+"\n名称:"+serverSendMainEditText[0].getText().toString()
									+"\n位置:"+serverSendMainEditText[1].getText().toString()
									+"\n电话:"+serverSendMainEditText[2].getText().toString()
									+"\n网址:"+serverSendMainEditText[3].getText().toString()
									+"\n简介:"+serverSendMainEditText[4].getText().toString()
									+"\n"+MainActivity.userName
									+"\n"+MainActivity.yourName
									+"\n"+MainActivity.yourEmail
									+"\n"+MainActivity.yourNumber+"\n"+MainActivity.yourPhone);
							SimpleMailSender sms = new SimpleMailSender();
							// This write, made on the mail thread, is the signal the main-thread
							// timer waits for.
							serverSendResult = sms.sendTextMail(mailInfo);
						}
					}).start();
					Toast.makeText(serverSendContext, "正在发送...", Toast.LENGTH_LONG).show();
					
					// Every 3 s the timer looks at the mail thread's result: still sending waits
					// another round, a failure is told, a success asks whether to leave.
					new CountDownTimer(3000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}
						@Override
						public void onFinish() {
							// Stops polling once the activity is closing, so no toast or dialog
							// goes to a finishing window.
							if (isFinishing()) return;
							// start() reruns the same 3 s countdown, e.g. a send that takes 7 s is
							// seen on the third finish, at 9 s.
							if (serverSendResult == null) { start(); return; }
							if (!serverSendResult) {
								Toast.makeText(serverSendContext, "发送失败,请检查...", Toast.LENGTH_LONG).show();
								return;
							}
							new AlertDialog.Builder(serverSendContext)
									  .setTitle("是否返回？")
									  .setMessage("您的信息已经成功发送！是否返回？")
									  .setNegativeButton("是",new DialogInterface.OnClickListener(){
									   public void onClick(DialogInterface dialog, int which) {
									    finish();
									   }
									  })
									  .setPositiveButton("否",new DialogInterface.OnClickListener(){
									   public void onClick(DialogInterface dialog, int which) {
									   }
									  })
									  .show();
						}
					}.start();
				}else {
					Toast.makeText(serverSendContext, "无网络连接,发送失败,请检查...", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Asks before leaving; only the confirm button finishes the activity and drops the typed text.
	 */
	void returnActivity(){
		new AlertDialog.Builder(serverSendContext)
						  .setTitle("确认您的选择")
						  .setMessage("返回的话将清除您正在编辑的数据")
						  .setPositiveButton("取消",new DialogInterface.OnClickListener(){
						   public void onClick(DialogInterface dialog, int which) {
						   }
						  })
						  .setNegativeButton("确认",new DialogInterface.OnClickListener(){
						   public void onClick(DialogInterface dialog, int which) {
						    finish();
						   }
						  })
						  .show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 shows the dialog once per press, not again for a held key.
		if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
			returnActivity();
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_send);
		
		createControl();
		// Controls must exist before createEvent attaches listeners to them.
		createEvent();
	}
}
