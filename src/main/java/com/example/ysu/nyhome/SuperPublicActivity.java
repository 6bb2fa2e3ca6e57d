/*
 * Lets a user replace the announcement text. A tap on the modify button checks the edit text on
 * the UI thread. ModifyPublicTask then sends the text in the background, together with the account
 * name and password held in MainActivity's static fields, and reads the reply back from
 * MainActivity.resultDate. The back image closes the screen. createControls must run before
 * createEvent, because the listeners are attached to the views it looks up.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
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

public class SuperPublicActivity extends Activity{
    Button superPublicModifyButton;
    EditText superPublicMainEditText;
    ImageView superPublicTopBarRetImageView;
    //控件生成
    void createControls(){
        superPublicTopBarRetImageView = (ImageView)findViewById(R.id.superPublicTopBarRetImageView);
        superPublicMainEditText = (EditText)findViewById(R.id.superPublicMainEditText);
        superPublicModifyButton = (Button)findViewById(R.id.superPublicModifyButton);
    }
    //事件处理
    void createEvent(){
        superPublicTopBarRetImageView.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        superPublicModifyButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected, so text made only of spaces passes the
                // check and is sent.
                if(superPublicMainEditText.getText().toString().equals("")){
                    Toast.makeText(SuperPublicActivity.this, "内容不能是空的...", Toast.LENGTH_SHORT).show();
                }else {
                    // A new task instance is made on each tap because an AsyncTask can be executed
                    // only once. The button stays enabled, so repeated taps start separate
                    // requests.
                    new ModifyPublicTask().execute();
                }
            }
        });
    }
    //活动生成
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_public);

        createControls();
        createEvent();
    }
    //向公告板发布信息
    class ModifyPublicTask extends AsyncTask<Void, Integer, Integer> {
        //运行前提示用户
        @Override
        protected void onPreExecute() {
            // The label is set back to its normal text in onPostExecute once the request has
            // returned.
            superPublicModifyButton.setText("修改中...");
        }

        //在进程中请求数据
        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> paramsModifyPublic = new ArrayList<NameValuePair>();
            paramsModifyPublic.add(new BasicNameValuePair("systemmsg", superPublicMainEditText.getText().toString()));
            paramsModifyPublic.add(new BasicNameValuePair("superuser", MainActivity.userName));
            paramsModifyPublic.add(new BasicNameValuePair("userpass", MainActivity.userPass));
            // The reply is passed on through the static MainActivity.resultDate rather than the
            // task's return value, which is always null here.
            MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_system_info), paramsModifyPublic);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        //请求完毕进行处理
        @Override
        protected void onPostExecute(Integer integer) {
            superPublicModifyButton.setText("修改公告");
            // Success means the reply contains the substring 成功 anywhere. Any other reply counts
            // as failure, and the screen stays open so the user can try again.
            if(MainActivity.resultDate.indexOf("成功")!=-1){
                Toast.makeText(SuperPublicActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(SuperPublicActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
