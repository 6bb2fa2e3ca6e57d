/*
 * Shows a five-field registration form, checks it on the UI thread and posts it to the
 * registration API from a background task. createControls must run after setContentView, because
 * it binds the views that createEvent's click listener and RegTask then use. A click on the OK
 * button runs these checks in order: network, no empty field, both passwords equal, user name and
 * password length. It then starts a RegTask. The task leaves the server reply in
 * MainActivity.resultDate and, on the UI thread, either opens the login screen or shows the reply
 * on the button.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fields are declared at the bottom and are shared between the click listeners and the inner
 * RegTask.
 */
public class RegActivity extends Activity {

    /**
     * Array positions are fixed: 0 user name, 1 password, 2 repeated password, 3 name, 4 email.
     * RegTask reads regInfo by these same indexes.
     */
    void createControls(){
        regContext=this;
        regIntent=new Intent();
        regInfo=new String[5];
        regEditText=new EditText[5];
        //注册用的EditText数组

        regEditText[0]=(EditText)findViewById(R.id.regUserEditText);
        regEditText[1]=(EditText)findViewById(R.id.regPassOneEditText);
        regEditText[2]=(EditText)findViewById(R.id.regPassTwoEditText);
        regEditText[3]=(EditText)findViewById(R.id.regNameEditText);
        regEditText[4]=(EditText)findViewById(R.id.regEmailEditText);
        regOkButton=(Button)findViewById(R.id.regOkButton);//确认按钮
        regLoginTextView=(TextView)findViewById(R.id.regLoginTextView);//登录文字按钮


    }
    /**
     * Must run after createControls, since it dereferences regOkButton and regLoginTextView.
     */
    void createEvent(){
        regOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so no field is read while offline.
                if (MainActivity.publicClass.isNetworkConnected()){//判断网络
                    // All five fields are copied into regInfo before anything is judged. For
                    // example, a blank name and a blank email give countNull 2, and only the
                    // incomplete-info toast appears.
                    int countNull=0;
                    for (int i=0;i<5;i++){
                        regInfo[i]= regEditText[i].getText().toString();
                        if (regInfo[i].equals("") ){
                            countNull+=1;} }//判断输入完整性
                    if ( countNull!=0){
                        Toast.makeText(regContext,R.string.say_regInfoNo,Toast.LENGTH_SHORT).show();}
                    else {
                        // The comparison is exact and case-sensitive, so "abc123" and "ABC123" are
                        // rejected.
                        if (!regInfo[1].equals(regInfo[2])){
                            Toast.makeText(regContext,R.string.say_passNoRep,Toast.LENGTH_SHORT).show();}
                            //两次密码不一致
                        else {
                            // Both the user name and the password need at least 6 characters. A
                            // 5-character user name such as "abcde" fails even with a long
                            // password, and it gets the same toast as a short password.
                            if ( (regInfo[0].length()>=6 ) && (regInfo[1].length()>=6) ){
                                // A new task is built on each click because an AsyncTask instance
                                // can only be executed once.
                                new RegTask(regContext).execute();
                            }else{
                                Toast.makeText(regContext,R.string.say_userNameShort,Toast.LENGTH_SHORT).show();}
                            //长度不够
                        }
                    }
                }else{Toast.makeText(regContext,R.string.say_noInternet,Toast.LENGTH_SHORT).show();}
            }
        });
        regLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever activity started it.
                finish();}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before createControls, or findViewById returns null.
        setContentView(R.layout.activity_reg);
        createControls();
        createEvent();
    }

    Context regContext;
    Intent regIntent;
    /**
     * Written on the UI thread by the click listener and read afterwards in doInBackground.
     */
    String regInfo[];
    EditText regEditText[];
    Button regOkButton;
    TextView regLoginTextView;

    /**
     * The Integer result is unused; the reply travels through the static MainActivity.resultDate
     * instead.
     */
    class RegTask extends AsyncTask<Void,Integer,Integer>{
        private Context context;
        RegTask(Context context){
            this.context=context;}
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the button shows a submitting label
            // while the post is in flight.
            regOkButton.setText("提交请求...");
        }
        @Override
        protected Integer doInBackground(Void... params) {
            // The form keys sent are username, passwordone, passwordtwo, name, email and
            // submit=reg. Both password copies are sent.
            List<NameValuePair> regParams=new ArrayList<NameValuePair>();
            regParams.add(new BasicNameValuePair("username",regInfo[0]));
            regParams.add(new BasicNameValuePair("passwordone",regInfo[1]));
            regParams.add(new BasicNameValuePair("passwordtwo",regInfo[2]));
            regParams.add(new BasicNameValuePair("name",regInfo[3]));
            regParams.add(new BasicNameValuePair("email",regInfo[4]));
            regParams.add(new BasicNameValuePair("submit","reg"));
            // The blocking post runs here off the UI thread, and its reply string is kept for
            // onPostExecute.
            MainActivity.resultDate=MainActivity.publicClass.
                    postData(getResources().getString(R.string.api_regApi),regParams);

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Success is detected only by the reply containing the text 成功 anywhere in it.
            if (MainActivity.resultDate.indexOf("成功")!=-1){
                new AlertDialog.Builder(regContext).setTitle("即将返回").setMessage("注册成功了!")
                        .setNegativeButton("确定",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // Opens the login screen and then finishes this one, so Back does
                                // not return to the filled form.
                                regIntent.setClass(regContext,LoginActivity.class);
                                startActivity(regIntent);
                                finish();
                            }
                        }).show();
            }else {
                // Any other reply, such as a server error message, replaces the button's label.
                regOkButton.setText(MainActivity.resultDate);}
            //让会回来的东东显示出来
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}
