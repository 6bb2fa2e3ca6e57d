/*
 * Shows the signed-in user's menu, reading the account details from static fields on MainActivity.
 * One button shows those details in a dialog, and others open the edit screen, show a contact hint
 * or sign out. Tapping the avatar opens the admin screen, but only for one matching account.
 * createControls fills the shared userIntent and userContext that every listener from createEvent
 * reuses, so it has to run first. Signing out clears the login keys through MainActivity's shared
 * preferences editor and then switches to the login screen.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class UserActivity extends Activity {
   ImageView userUserImageView,userTopBarRetImageView;
    Button userInfoButton,userModifyButton,userSendInfoButton,userExitButton;
    /**
     * One Intent is reused by every listener. Each of them calls setClass before startActivity, so
     * the target of an earlier launch never carries over to the next one.
     */
    Intent userIntent;
    Context userContext;
    //控件的生成
    void createControls(){
        userContext = UserActivity.this;
        userIntent = new Intent();
        userTopBarRetImageView = (ImageView)findViewById(R.id.userTopBarRetImageView);
        userInfoButton = (Button)findViewById(R.id.userInfoButton);
        // The label is built once, when the activity is created: nickname A and account u1 give
        // "A(u1)". It is not rebuilt while this activity stays alive, even if the details change
        // on the modify screen.
        userInfoButton.setText(MainActivity.yourName+"("+MainActivity.userName+")");
        userModifyButton = (Button)findViewById(R.id.userModifyButton);
        userSendInfoButton = (Button)findViewById(R.id.userSendInfoButton);
        userExitButton = (Button)findViewById(R.id.userExitButton);
        userUserImageView = (ImageView)findViewById(R.id.userUserImageView);
    }
    //事件的生成
    void createEvent(){
        userTopBarRetImageView.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userInfoButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built from the same static fields, one per line. The negative
                // button's empty listener only lets the dialog dismiss itself.
                new AlertDialog.Builder(userContext)
                        .setTitle("个人信息")
                        .setMessage("账号：" + MainActivity.userName
                                        + "\n昵称：" +MainActivity.yourName
                                        + "\n邮箱：" +MainActivity.yourEmail
                                        + "\n学号：" +MainActivity.yourNumber
                                        + "\n电话：" +MainActivity.yourPhone
                        )
                        .setIcon(R.drawable.ic_launcher)
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
        userModifyButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIntent.setClass(userContext, ModifyActivity.class);
                startActivity(userIntent);
            }
        });
        userSendInfoButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is informational only, and its positive button does nothing but
                // dismiss it.
                new AlertDialog.Builder(userContext)
                        .setTitle("提示")
                        .setMessage("请联系123456789发布您的信息...")
                        .setPositiveButton("恩,好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
        userExitButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(userContext)
                        .setTitle("确认您的选择")
                        .setMessage("您真的要退出吗？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // isLogin is stored as the string "false" rather than a boolean,
                                // so any code reading this key must read it with getString. The
                                // profile keys are blanked with empty strings.
                                MainActivity.sharedPreferencesEditor.putString("isLogin", "false");
                                MainActivity.sharedPreferencesEditor.putString("userName", "");
                                MainActivity.sharedPreferencesEditor.putString("yourName", "");
                                MainActivity.sharedPreferencesEditor.putString("yourEmail", "");
                                MainActivity.sharedPreferencesEditor.putString("yourNumber", "");
                                MainActivity.sharedPreferencesEditor.putString("yourPhone", "");
                                // commit writes all the puts above at once and must come after
                                // them. Edits that are never committed are not saved.
                                MainActivity.sharedPreferencesEditor.commit();
                                userIntent.setClass(userContext, LoginActivity.class);
                                startActivity(userIntent);
                                // finish removes this screen, so pressing back on the login screen
                                // does not return to the signed-out menu.
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
        userUserImageView.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an account name equal to element 6 of MainActivity.systemInfo opens
                // SuperActivity, and everyone else gets a toast. systemInfo must hold at least
                // seven entries, or this line throws an ArrayIndexOutOfBoundsException.
                if(MainActivity.userName.equals(MainActivity.systemInfo[6])){
                    userIntent.setClass(userContext,SuperActivity.class);
                    startActivity(userIntent);
                }else{
                    Toast.makeText(userContext, "点我干嘛呢...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //活动的生成
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        //控件和事件的生成
        createControls();
        // createEvent relies on the fields that createControls sets. Reversing these two calls
        // would throw a NullPointerException at the first setOnClickListener.
        createEvent();
    }
}
