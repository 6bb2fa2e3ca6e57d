/*
 * Logs in to the school's education system and opens StuActivity on success. If any of the cached
 * stuCJStr, stuKBStr or stuKPStr preferences is non-empty, onCreate skips the form and goes
 * straight to StuActivity. Otherwise the account and saved password are filled in, and a WebView
 * loads the education API page that holds the verification code. Login posts the form on a plain
 * thread and marks MainActivity.resultDate null. A CountDownTimer checks that field every four
 * seconds until it is set, then decides by whether it contains "欢迎".
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EduActivity extends Activity {

    EditText[] eduInfoEditText;                         //登录信息框
    /**
     * Index 0 is the account, index 1 the password and index 2 the verification code, matching
     * eduInfoEditText.
     */
    String[] loginInfo;                                 //登陆的信息

    ImageView eduTopBarRetImageView;                    //标题Ret图像
    WebView eduYanWebView;                              //验证码
    Button eduLoginButton;                              //登录系统按钮

    Context eduContext;                                 //获取上下文
    Intent eduIntent;                                   //意图跳转
    Bundle eduBundle;                                   //传值

    //创建控件
    void createControls() {
        eduContext = this;
        eduIntent = new Intent();
        eduBundle = new Bundle();
        loginInfo = new String[3];
        eduInfoEditText = new EditText[3];
        eduInfoEditText[0] = (EditText) findViewById(R.id.eduUserEditText);
        eduInfoEditText[1] = (EditText) findViewById(R.id.eduPassEditText);
        eduInfoEditText[2] = (EditText) findViewById(R.id.eduYanEditText);
        // The code slot, index 2, is not prefilled; it is filled from the field when the user taps
        // login.
        loginInfo[0] = MainActivity.yourNumber;
        loginInfo[1] = MainActivity.sharedPreferences.getString("yourPass", "");
        eduInfoEditText[0].setText(loginInfo[0]);
        eduInfoEditText[1].setText(loginInfo[1]);
        eduLoginButton = (Button) findViewById(R.id.eduLoginButton);
        eduTopBarRetImageView = (ImageView) findViewById(R.id.eduTopBarRetImageView);
        eduYanWebView = (WebView) findViewById(R.id.eduYanWebView);
        eduYanWebView.getSettings().setLoadsImagesAutomatically(true);
        eduYanWebView.getSettings().setJavaScriptEnabled(true);
        // Images and JavaScript are enabled so the page can show its verification code image.
        eduYanWebView.loadUrl(getResources().getString(R.string.api_educationApi));
    }

    //创建事件
    void createEvent() {
        eduTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        eduYanWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in the same WebView and returning true keeps navigation
                // inside this view instead of opening another app.
                view.loadUrl(url);
                return true;
            }
        });
        eduLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.publicClass.isNetworkConnected()) {
                    // Stops at the first empty field, so a missing code is caught before any
                    // request is made.
                    for (int i = 0; i < 3; i++) {
                        loginInfo[i] = eduInfoEditText[i].getText().toString();
                        if (loginInfo[i].equals("")) {
                            Toast.makeText(eduContext, R.string.say_regInfoNo, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    //null 表示登录请求还没有结果
                    MainActivity.resultDate = null;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            postDateToLogin();
                        }
                    }).start();
                    // The password is saved on every attempt, before the outcome is known.
                    MainActivity.sharedPreferencesEditor.putString("yourPass", loginInfo[1]);
                    MainActivity.sharedPreferencesEditor.commit();
                    // i belongs to this one timer object and is not reset by start(), so the
                    // seconds shown keep counting up across waiting rounds instead of starting
                    // from 0 again.
                    new CountDownTimer(4000, 1000){
                        int i = 0;
                        @Override
                        public void onTick(long l) {
                            eduLoginButton.setText("正在登录教务系统..." + i + "s");
                            i++;
                        }
                        @Override
                        public void onFinish() {
                            //还在登录:再等一轮
                            if (MainActivity.resultDate == null) {
                                // Restarting the same timer waits another four seconds; the wait
                                // ends only once MainActivity.resultDate is no longer null.
                                start();
                                return;
                            }
                            if (MainActivity.resultDate.indexOf("欢迎") != -1) {
                                eduIntent.setClass(eduContext, StuActivity.class);
                                startActivity(eduIntent);
                                finish();
                            }
                            else {
                                Toast.makeText(eduContext, R.string.say_eduLoginFail, Toast.LENGTH_LONG).show();
                                // Both outcomes finish this activity, so a failed login leaves the
                                // screen as well, after the toast.
                                finish();
                            }
                            eduLoginButton.setText("登录系统(Login)");
                        }
                    }.start();
                } else {
                    Toast.makeText(eduContext, R.string.say_noInternet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //登录教务系统
    void postDateToLogin() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Besides the account, password and code, the post carries fixed ASP.NET form-state fields
        // and an empty cmdok button field, as the login form expects.
        params.add(new BasicNameValuePair("__VIEWSTATE", "/wEPDwUKMTU4MDY0MjI2NA9kFgICAw9kFgQCDQ8PFgIeBFRleHRlZGQCDw8PFgIfAAUBN2RkGAEFHl9fQ29udHJvbHNSZXF1aXJlUG9zdEJhY2tLZXlfXxYBBQdDaGtVc2VyGobXjmQpZaIItkauMizeiNgPk+U="));
        params.add(new BasicNameValuePair("Account", loginInfo[0]));
        params.add(new BasicNameValuePair("PWD", loginInfo[1]));
        params.add(new BasicNameValuePair("CheckCode", loginInfo[2]));
        params.add(new BasicNameValuePair("cmdok", ""));
        params.add(new BasicNameValuePair("__EVENTVALIDATION", "/wEWBgKorOyHDwKvo8HwCwKG85bvBgLO44u1DQLAiqigBwKZwO3DDcLeP1QFQ4FPbJvUTVSG77CC/qU/"));
        // The countdown in createEvent waits for MainActivity.resultDate to become non-null before
        // it reads the outcome.
        MainActivity.publicClass.postDateToLoginEdu(getResources().getString(R.string.api_eduLoginApi), params);
    }








    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu);

        // The form is shown only when all three cached student strings are empty; any saved data
        // goes straight to StuActivity.
        if (MainActivity.sharedPreferences.getString("stuCJStr", "").equals("") && MainActivity.sharedPreferences.getString("stuKBStr", "").equals("") && MainActivity.sharedPreferences.getString("stuKPStr", "").equals("")) {
            createControls();
            createEvent();
        }
        else {
            Intent intent = new Intent(this, StuActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
