/*
 * Form for posting a new activity to the server. Seven text fields are read in a fixed order and
 * paired by index with the parameter names in nameStr. The confirm button checks that every field
 * is filled before SendTask posts the form together with MainActivity.userName. The response is
 * judged by whether it contains "成功". Leaving by the top-bar button or the hardware back key asks
 * for confirmation first, because leaving discards the typed data.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivitySendActivity extends Activity {

    ImageView activitySendTopBarRetImageView;                  //标题Ret图像
    ImageView activitySendTopBarRetOkImageView;                //标题RetOk图像

    EditText[] activitySendMainEditText;        //响应文本控件（7个）

    /**
     * These names are sent as parameter keys in the same index order as activitySendMainEditText;
     * index 3 "people", for example, is paired with the people field, so both arrays must keep the
     * same order and length of 7.
     */
    String[] nameStr = {"name", "address", "time", "people", "phone", "can", "say"};

    Context activitySendContext;

    //创建控件
    void createControls() {
        activitySendContext = this;
        activitySendTopBarRetImageView = (ImageView) findViewById(R.id.activitySendTopBarRetImageView);
        activitySendTopBarRetOkImageView = (ImageView) findViewById(R.id.activitySendTopBarRetOkImageView);
        // Array size 7 matches nameStr; the confirm loop and SendTask both iterate over this
        // array's length.
        activitySendMainEditText = new EditText[7];
        activitySendMainEditText[0] = (EditText) findViewById(R.id.activitySendNameEditText);
        activitySendMainEditText[1] = (EditText) findViewById(R.id.activitySendAddressEditText);
        activitySendMainEditText[2] = (EditText) findViewById(R.id.activitySendTimeEditText);
        activitySendMainEditText[3] = (EditText) findViewById(R.id.activitySendPeopleEditText);
        activitySendMainEditText[4] = (EditText) findViewById(R.id.activitySendPhoneEditText);
        activitySendMainEditText[5] = (EditText) findViewById(R.id.activitySendCanEditText);
        activitySendMainEditText[6] = (EditText) findViewById(R.id.activitySendSayEditText);
    }

    //创建事件
    void createEvent() {
        activitySendTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnActivity();
            }
        });
        activitySendTopBarRetOkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < activitySendMainEditText.length; i++) {
                    // One empty field is enough to stop the submit with an "incomplete" toast;
                    // nothing is sent.
                    if (activitySendMainEditText[i].getText().toString().equals("")) {
                        Toast.makeText(activitySendContext, "信息不完整", Toast.LENGTH_SHORT ).show();
                        return;
                    }
                }
                new SendTask().execute();
            }
        });
    }

    //返回上一级
    void returnActivity() {
        // The positive button is labelled cancel and only closes the dialog; only the negative
        // "确认" button finishes the activity and drops the typed fields.
        new AlertDialog.Builder(activitySendContext)
            .setTitle("确认您的选择")
            .setMessage("返回的话将清除您正在编辑的数据")
            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .show();
    }


    //当点击手机返回按钮时的操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, so holding the key does not stack
        // dialogs. The method returns false for every key and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            returnActivity();
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_send);

        createControls();
        createEvent();
    }








    //提交服务器任务
    class SendTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Integer doInBackground(Void... unused) {
            List<NameValuePair> activitySendParams = new ArrayList<NameValuePair>();
            // Fixed fields come first: static=0 and model=1, the same model value the list screen
            // uses to fetch activities, then the poster's user name.
            activitySendParams.add(new BasicNameValuePair("static", "0"));
            activitySendParams.add(new BasicNameValuePair("model", "1"));
            activitySendParams.add(new BasicNameValuePair("username", MainActivity.userName));
            for (int i = 0; i < activitySendMainEditText.length; i++) {
                activitySendParams.add(new BasicNameValuePair(nameStr[i], activitySendMainEditText[i].getText().toString()));
            }
            // The response goes into the shared MainActivity.resultDate field; onPostExecute reads
            // it there on the UI thread.
            MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_activity), activitySendParams);
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(Integer unused) {
            // Any response containing "成功" counts as success and closes the form; every other
            // response keeps the form open with its contents so the user can try again.
            if (MainActivity.resultDate.indexOf("成功") != -1) {
                Toast.makeText(activitySendContext, "发送成功!等待管理员审核!", Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                Toast.makeText(activitySendContext, "发送失败!请检查!", Toast.LENGTH_SHORT).show();
            }
        }
    }








}
