/*
 * Edit screen for the profile and password. It prefills fields from the profile copied from
 * MainActivity's static fields, checks the input on submit, and posts it with ModifyTask to the
 * modify address in the string resources. The reply decides the result: 失败 shows a failure toast,
 * and 成功 writes the new values to preferences and closes the screen. Saved values reach
 * MainActivity's fields only when it is next created, and a changed password clears the login flag
 * so the next start asks the user to log in again.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyActivity extends Activity {

    //头部返回按钮
    ImageView modifyTopBarRetButton;
    /**
     * Seven inputs by index: 0 current password, 1 new password, 2 its repeat, 3 name, 4 email, 5
     * the stunumber field, 6 phone. modifyInfo uses the same indices.
     */
    EditText modifyEditText[];
    Button modifyOkButton;

    //string
    String userInfo[];
    String modifyInfo[];

    //Context
    Context modifyContext;

    //Intent
    Intent modifyIntent;

    void createControls(){

        modifyContext = ModifyActivity.this;

        modifyIntent = new Intent();

        // userInfo holds the username, name, email, number and phone in that order. Only the
        // username is sent; the rest prefill inputs 3 to 6.
        userInfo = new String[5];
        modifyInfo = new String[7];

        userInfo[0] = MainActivity.userName;
        userInfo[1] = MainActivity.yourName;
        userInfo[2] = MainActivity.yourEmail;
        userInfo[3] = MainActivity.yourNumber;
        userInfo[4] = MainActivity.yourPhone;

        modifyTopBarRetButton = (ImageView)findViewById(R.id.modifyTopBarRetImageView);
        modifyEditText = new EditText[7];
        modifyEditText[0] = (EditText)findViewById(R.id.modifyPassEditText);
        modifyEditText[1] = (EditText)findViewById(R.id.modifyNewPassEditText);
        modifyEditText[2] = (EditText)findViewById(R.id.modifyNewPassTwoEditText);
        modifyEditText[3] = (EditText)findViewById(R.id.modifyNameEditText);
        modifyEditText[3].setText(userInfo[1]);
        modifyEditText[4] = (EditText)findViewById(R.id.modifyEmailEditText);
        modifyEditText[4].setText(userInfo[2]);
        modifyEditText[5] = (EditText)findViewById(R.id.modifyStuNumberEditText);
        modifyEditText[5].setText(userInfo[3]);
        modifyEditText[6] = (EditText)findViewById(R.id.modifyPhoneEditText);
        modifyEditText[6].setText(userInfo[4]);
        modifyOkButton = (Button)findViewById(R.id.modifyOkButton);

    }

    void createEvent(){

        modifyTopBarRetButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Cancel only dismisses the dialog. Confirm closes the screen without sending
                // anything.
                new AlertDialog.Builder(modifyContext)
                        .setTitle("确认返回?")
                        .setMessage("放弃修改？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .show();
            }
        });


        modifyOkButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (MainActivity.publicClass.isNetworkConnected()) {

                    // All seven inputs are read before the checks, which run in order: the current
                    // password is required, then the name and email are required, then the new
                    // password and its repeat must match.
                    for (int i=0;i<7;++i)
                        modifyInfo[i] = modifyEditText[i].getText().toString();
                    if (modifyInfo[0].equals("")){
                        Toast.makeText(modifyContext,"请先输入密码...",Toast.LENGTH_SHORT).show();
                    }
                    else if (modifyInfo[3].equals("") || modifyInfo[4].equals("")){
                        Toast.makeText(modifyContext,"昵称,邮箱为必填项...",Toast.LENGTH_SHORT).show();
                    }
                    else if (!modifyInfo[1].equals(modifyInfo[2])){
                        Toast.makeText(modifyContext,R.string.say_passNoRep,Toast.LENGTH_SHORT).show();
                    }
                    else{

                        // Both new password fields being empty means the password is not changing.
                        // They are set to the current password, so the server receives the same
                        // value as password and newpassword, and the check in onPostExecute leaves
                        // the login flag alone.
                        if (modifyInfo[1].equals("")){
                            modifyInfo[1] = modifyInfo[0];
                            modifyInfo[2] = modifyInfo[0];
                        }

                        new ModifyTask(modifyContext).execute();
                    }

                } else
                    Toast.makeText(modifyContext, R.string.say_noInternet, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);

        createControls();
        createEvent();

    }

    class ModifyTask extends AsyncTask<Void,Integer,Integer>{

        private Context context;

        ModifyTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute(){
            modifyOkButton.setText("提交请求...");
        }

        @Override
        protected Integer doInBackground(Void... params) {

            List<NameValuePair> modifyParams = new ArrayList<NameValuePair>();
            modifyParams.add(new BasicNameValuePair("username",userInfo[0]));
            // The repeat in slot 2 is only checked on the device and is never sent.
            modifyParams.add(new BasicNameValuePair("password",modifyInfo[0]));
            modifyParams.add(new BasicNameValuePair("newpassword",modifyInfo[1]));
            modifyParams.add(new BasicNameValuePair("name",modifyInfo[3]));
            modifyParams.add(new BasicNameValuePair("email",modifyInfo[4]));
            modifyParams.add(new BasicNameValuePair("stunumber",modifyInfo[5]));
            modifyParams.add(new BasicNameValuePair("phone",modifyInfo[6]));
            modifyParams.add(new BasicNameValuePair("submit","modify"));

            // As in LoginActivity, the reply is passed through MainActivity.resultDate rather than
            // through the task result.
            MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_modifyApi), modifyParams);

            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... values){
            //作画
        }

        @Override
        protected void onPostExecute(Integer result){
            //可以很方便的作画
            modifyOkButton.setText("修改(modify)");
            // A reply containing neither word leaves the screen open, with only the button label
            // restored.
            if(MainActivity.resultDate.indexOf("失败")!=-1) {
                Toast.makeText(modifyContext,R.string.say_modifyFail,Toast.LENGTH_SHORT).show();
            }
            else if(MainActivity.resultDate.indexOf("成功")!=-1) {
                Toast.makeText(modifyContext,"修改成功!下次启动时将更新您的信息！",Toast.LENGTH_SHORT).show();

                // A new password that differs from the current one clears the login flag, so the
                // next MainActivity start sends the user to log in again. For example, current abc
                // and new xyz sets the flag to false, while an empty new field, copied from abc
                // earlier, keeps it.
                if (!modifyInfo[0].equals(modifyInfo[1])){
                    MainActivity.sharedPreferencesEditor.putString("isLogin","false");
                }
                MainActivity.sharedPreferencesEditor.putString("yourName",modifyInfo[3]);
                MainActivity.sharedPreferencesEditor.putString("yourEmail", modifyInfo[4]);
                MainActivity.sharedPreferencesEditor.putString("yourNumber", modifyInfo[5]);
                MainActivity.sharedPreferencesEditor.putString("yourPhone", modifyInfo[6]);
                // One commit writes the flag and the four profile values together. MainActivity's
                // static fields keep the old values until it is created again, as the toast tells
                // the user.
                MainActivity.sharedPreferencesEditor.commit();
                finish();
            }
        }
    }
}
