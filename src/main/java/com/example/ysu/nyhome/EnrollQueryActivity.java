/*
 * Shows a form with three fields, the second pre-filled from MainActivity.yourNumber, and turns a
 * server reply into a status message. The OK click checks that no field is empty and copies the
 * texts into enrollQueryInfo. It then starts EnrollQueryTask, which sends them off the UI thread
 * under the postNameStr keys. The task's background step leaves the reply in the shared
 * MainActivity.resultDate, and onPostExecute reads it back from there. enrollQueryInfo hands data
 * from the click to the task, and resultDate hands it from the background step to the UI step.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EnrollQueryActivity extends Activity {
    Context enrollQueryContext;
    ImageView enrollQueryTopBarRetImageView;
    EditText[] enrollQueryMainEditText;
    Button enrollQueryOkButton;
    TextView enrollQueryResultTextView;
    /**
     * Index-aligned with enrollQueryMainEditText and postNameStr, so slot i always holds the text
     * of field i, which is sent under key postNameStr[i].
     */
    String[] enrollQueryInfo;
    String[] postNameStr={"xingming","xuehao","shenfenzheng"};

    void createControls(){
        enrollQueryContext=this;
        enrollQueryInfo=new String[3];
        enrollQueryTopBarRetImageView=(ImageView)findViewById(R.id.enrollQueryTopBarRetImageView);
        enrollQueryMainEditText=new EditText[3];
        enrollQueryMainEditText[0]=(EditText)findViewById(R.id.enrollQueryNameEditText);
        enrollQueryMainEditText[1]=(EditText)findViewById(R.id.enrollQueryXueHaoEditText);
        // Fills the second field so the user may only need to type the other two; the user can
        // still overwrite it.
        enrollQueryMainEditText[1].setText(MainActivity.yourNumber);
        enrollQueryMainEditText[2]=(EditText)findViewById(R.id.enrollQueryShenFenZhengEditText);
        enrollQueryOkButton=(Button)findViewById(R.id.enrollQueryOkButton);
        enrollQueryResultTextView=(TextView)findViewById(R.id.enrollQueryResultTextView);
    }
    void createEvent(){
        enrollQueryTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enrollQueryOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first empty field. With field 2 empty, slots 0 and 1 are already
                // written, the toast shows and the method returns before any task is started.
                for(int i=0;i<3;i++){
                    if(!(enrollQueryMainEditText[i].getText().toString().equals(""))){
                        enrollQueryInfo[i]=enrollQueryMainEditText[i].getText().toString();
                    }
                    else {
                        Toast.makeText(enrollQueryContext,"信息不完全，无法查询!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // A fresh task per click, since an AsyncTask instance can be executed only once.
                new EnrollQueryTask().execute();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_query);
        createControls();
        createEvent();
    }
    class EnrollQueryTask extends AsyncTask<Void,Integer,Integer> {

        @Override
        protected void onPreExecute() {
            // The label stays changed until onPostExecute sets it back, which shows that a request
            // is in flight.
            enrollQueryOkButton.setText("提交请求...");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> enrollQueryParams=new ArrayList<NameValuePair>();
            for (int i=0;i<3;i++){
                // Example: i=1 adds the pair ("xuehao", text of the second field).
                enrollQueryParams.add(new BasicNameValuePair(postNameStr[i],enrollQueryInfo[i]));
            }
            enrollQueryParams.add(new BasicNameValuePair("submit","query"));
            // The reply goes into the static MainActivity.resultDate rather than the task's return
            // value, which is null; onPostExecute reads it from there.
            MainActivity.resultDate=MainActivity.publicClass.postData
                    (getResources().getString(R.string.api_query),
                            enrollQueryParams);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            String result="ERROR:查询失败,请检查信息是否正确！";
            enrollQueryOkButton.setText("查 询");
            // The checks run in order and match a digit anywhere in the reply, so a reply "20"
            // takes the first branch. An empty reply fails all three digit checks and falls
            // through to keep the default error text.
            if (MainActivity.resultDate.indexOf("0")!=-1){
                result="结果还未出来,学长学姐们正在处理";
            }
            else if (MainActivity.resultDate.indexOf("1")!=-1){
                result="很遗憾,你未通过！";
            }
            else if (MainActivity.resultDate.indexOf("2")!=-1){
                result="恭喜你,通过！";
            }
            else if (MainActivity.resultDate.equals("")){
                result="ERROR:查询失败,请检查信息是否正确！";

            }
            enrollQueryResultTextView.setText(result);
        }
    }
}
