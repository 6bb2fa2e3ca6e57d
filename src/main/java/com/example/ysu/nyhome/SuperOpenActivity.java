/*
 * Switches whether enrollment is open. The checkbox starts from MainActivity.systemInfo[4], and
 * each tap runs SystemOpenTask, which posts the new state with the stored user name and password
 * to the api_system_info URL. It then shows a toast saying whether the reply contains 成功.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuperOpenActivity extends Activity {
    //控件定义
    ImageView superOpenTopBarRetImageView;

    CheckBox superOpenEnrollCheckBox;

    //控件创建
    void createControls(){
        superOpenTopBarRetImageView=(ImageView)findViewById(R.id.superOpenTopBarRetImageView);

        superOpenEnrollCheckBox=(CheckBox)findViewById(R.id.superOpenEnrollCheckBox);

        // "0" is tested first, so text containing both digits counts as closed; with neither digit
        // present, the checkbox keeps its layout default.
        if (MainActivity.systemInfo[4].indexOf("0")!=-1)
            superOpenEnrollCheckBox.setChecked(false);
        else
        if (MainActivity.systemInfo[4].indexOf("1")!=-1)
            superOpenEnrollCheckBox.setChecked(true);
    }

    //控件事件
    void createEvent(){
        superOpenTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuperOpenActivity.this.finish();
            }
        });

        // A click listener runs after the tap has already toggled the box, so the task reads the
        // new state.
        superOpenEnrollCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new SystemOpenTask().execute();

            }
        });

    }

    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_open);

        createControls();
        createEvent();
    }

    //功能函数
    //系统设置
    class SystemOpenTask extends AsyncTask<Void,Integer,Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> systemOpenParams = new ArrayList<NameValuePair>();
            // The sent value starts with the same 1 or 0 digit that createControls later looks for
            // in systemInfo[4]; for example, a checked box sends "1.报名系统开放".
            if (superOpenEnrollCheckBox.isChecked())
                systemOpenParams.add(new BasicNameValuePair("enroll", "1.报名系统开放"));
            if (!superOpenEnrollCheckBox.isChecked())
                systemOpenParams.add(new BasicNameValuePair("enroll", "0.现在不是报名时间"));

            // The current user name goes as superuser, with its password as userpass, on every
            // change request.
            systemOpenParams.add(new BasicNameValuePair("superuser", MainActivity.userName));
            systemOpenParams.add(new BasicNameValuePair("userpass", MainActivity.userPass));
            MainActivity.resultDate=MainActivity.publicClass.postData
                    (getResources().getString(R.string.api_system_info),systemOpenParams);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Only a toast is shown here; neither the checkbox nor systemInfo is changed after the
            // reply.
            if (MainActivity.resultDate.indexOf("成功")!=-1){
                Toast.makeText(SuperOpenActivity.this, "修改成功！",Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(SuperOpenActivity.this, "修改失败！",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }//end

}//end
