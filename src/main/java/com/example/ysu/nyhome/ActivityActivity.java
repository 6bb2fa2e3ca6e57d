/*
 * Shows the list of activities posted to the server and lets the user sign up for one by SMS or
 * phone call. GetListTask takes the list HTML from the "activityHtml" cache in
 * MainActivity.sharedPreferences, or posts model=1 to the activity API when that cache is empty.
 * It then parses the HTML with Jsoup into eight parallel vectors, one per tag, and builds the rows
 * through MainActivity's shared listViewItem and listItemAdapter. Pull-to-refresh empties the
 * cache, so the next load goes to the network. Tapping a row reads the same vectors by index to
 * choose the sign-up dialog.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivityActivity extends Activity {

    ImageView activityTopBarRetImageView;      //标题Ret图像
    ImageView activityTopBarAddImageView;      //标题Add图像

    ListView activityMainListView;                      //主View

    /**
     * The eight vectors below are parallel: index i of each describes the same activity. This
     * holds only while the server's HTML has one element of each tag per activity, in the same
     * order.
     */
    Vector<String> name;                        //标题
    Vector<String> say;                        //内容
    Vector<String> address;                       //地址
    Vector<String> time;                       //时间
    Vector<String> people;                     //人数
    Vector<String> phone;                      //联系方式
    Vector<String> can;                        //参与方式
    Vector<String> username;                   //用户名

    SwipeRefreshLayout activityMainSwipeRefreshLayout;      //下拉刷新

    Context activityContext;
    Intent activityIntent;


    //创建控件
    void createControls() {
        // Views must be found here before createEvent attaches listeners to them; onCreate calls
        // this method first for that reason.
        activityContext = this;
        activityIntent = new Intent();
        name = new Vector<String>();
        say = new Vector<String>();
        address = new Vector<String>();
        time = new Vector<String>();
        people = new Vector<String>();
        phone = new Vector<String>();
        can = new Vector<String>();
        username = new Vector<String>();
        activityTopBarRetImageView = (ImageView) findViewById(R.id.activityTopBarRetImageView);
        activityTopBarAddImageView = (ImageView) findViewById(R.id.activityTopBarAddImageView);
        activityMainSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activityMainSwipeRefreshLayout);
        activityMainSwipeRefreshLayout.setColorSchemeResources(R.color.color_bg_topBar, R.color.color_bg_topBar, R.color.color_bg_topBar, R.color.color_bg_topBar);
        activityMainListView = (ListView) findViewById(R.id.activityMainListView);
        // The first load starts as soon as the list view exists, so onPreExecute can show its
        // placeholder row in it.
        new GetListTask().execute();
    }

    //创建事件
    void createEvent() {
        activityTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activityTopBarAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityIntent.setClass(activityContext, ActivitySendActivity.class);
                startActivity(activityIntent);
            }
        });
        activityMainSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is delayed by 1000 ms, but the spinner is hidden at once by the call
                // after this block, not when the reload finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Emptying the cached HTML makes doInBackground post to the server instead
                        // of reusing the cache, and makes onPostExecute store the fresh response.
                        MainActivity.sharedPreferencesEditor.putString("activityHtml", "");
                        MainActivity.sharedPreferencesEditor.commit();
                        new GetListTask().execute();
                    }
                }, 1000);
                activityMainSwipeRefreshLayout.setRefreshing(false);
            }
        });
        activityMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //“正在加载”的提示行没有活动
                if (position >= phone.size()) return;
                // Position indexes the vectors directly, since rows are built in vector order from
                // index 0.
                final String phoneStr = phone.get(position);
                final String canStr = can.get(position);
                // SMS is checked before calling, so text that mentions both gets the SMS dialog;
                // text that mentions neither opens no dialog. In each dialog the positive button
                // only closes it and the negative button does the action.
                if (canStr.indexOf("短信") != -1) {
                    new AlertDialog.Builder(activityContext)
                            .setTitle("报名方式")
                            .setMessage(can.get(position))
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton("编辑", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("smsto:" + phoneStr);
                                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                    // The whole sign-up text is put in the message body, so the
                                    // user starts from it and can edit it before sending.
                                    it.putExtra("sms_body", canStr);
                                    startActivity(it);
                                }
                            })
                            .show();
                }
                else if (canStr.indexOf("拨打") != -1) {
                    new AlertDialog.Builder(activityContext)
                            .setTitle("报名方式")
                            .setMessage(can.get(position))
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton("拨打", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_CALL places the call directly instead of only opening
                                    // the dialer, and the new intent replaces the activity's
                                    // shared activityIntent.
                                    activityIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
                                    startActivity(activityIntent);
                                }
                            })
                            .show();
                }

            }
        });
    }








    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before createControls looks up views by id.
        setContentView(R.layout.activity_activity);

        createControls();
        createEvent();
    }









    //加载活动列表
    class GetListTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Shows a single "loading" row while the task runs; the click guard skips it because it
         * lies beyond the end of the still-empty phone vector on the first load.
         */
        @Override
        protected void onPreExecute() {
            //加载提示
            MainActivity.listViewItem = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", "正在加载数据哦...");
            map.put("data", "请稍后...");
            MainActivity.listViewItem.add(map);
            MainActivity.listItemAdapter = new SimpleAdapter(activityContext, MainActivity.listViewItem,
                    R.layout.listitem_activity,
                    new String[] { "name", "data" },
                    new int[] { R.id.listItemActivityTitleTextView, R.id.listItemActivitySayMainTextView });
            activityMainListView.setAdapter(MainActivity.listItemAdapter);
        }
        @Override
        protected Integer doInBackground(Void... unused) {
            // An empty cached string means there is no cache, so the list is fetched with model=1;
            // any other value is used as the HTML as it stands.
            if (MainActivity.sharedPreferences.getString("activityHtml", "").equals("")) {
                List<NameValuePair> activityParams = new ArrayList<NameValuePair>();
                activityParams.add(new BasicNameValuePair("model", "1"));
                // The response goes into the shared MainActivity.resultDate field rather than the
                // task's result, and onPostExecute reads it from there.
                MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_activity), activityParams);
            }
            else {
                MainActivity.resultDate = MainActivity.sharedPreferences.getString("activityHtml", "");
            }


            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(Integer unused) {
            // The cache is written only when it was empty, that is, on the first load or after a
            // refresh, so a cached page is never overwritten with itself.
            if (MainActivity.sharedPreferences.getString("activityHtml", "").equals("")) {
                MainActivity.sharedPreferencesEditor.putString("activityHtml", MainActivity.resultDate);
            MainActivity.sharedPreferencesEditor.commit();
            }

            // The vectors are cleared before parsing so that a reload replaces the old entries
            // instead of adding to them.
            name.clear();
            say.clear();
            address.clear();
            time.clear();
            people.clear();
            phone.clear();
            can.clear();
            username.clear();

            Document doc = Jsoup.parse(MainActivity.resultDate);
            Elements es = doc.getElementsByTag("a");        //标题
            for (Element e : es) {
                name.add(e.text());
            }
            Elements esSay = doc.getElementsByTag("h1");       //内容
            for (Element e: esSay) {
                say.add(e.text());
            }
            Elements esAddress = doc.getElementsByTag("h2");       //地址
            for (Element e : esAddress) {
                address.add(e.text());
            }
            Elements esTime = doc.getElementsByTag("h3");       //时间
            for (Element e : esTime) {
                time.add(e.text());
            }
            Elements esPeople = doc.getElementsByTag("h4");     //人数
            for (Element e : esPeople) {
                people.add(e.text());
            }
            Elements esPhone = doc.getElementsByTag("h5");      //联系方式
            for (Element e : esPhone) {
                phone.add(e.text());
            }
            Elements esCan = doc.getElementsByTag("h6");      //参与方式
            for (Element e : esCan) {
                can.add(e.text());
            }
            // Each p element holds the poster's user name, which is shown beside the title.
            Elements esUsername = doc.getElementsByTag("p");
            for (Element e : esUsername) {
                username.add(e.text());
            }

            MainActivity.listViewItem = new ArrayList<HashMap<String, Object>>();
            // The row count follows the number of a tags, and every other vector is read at the
            // same index.
            for(int i = 0; i < name.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // A title X posted by user Y is shown as "X(Y)"; address and time are joined the
                // same way.
                map.put("name", name.get(i) + "(" + username.get(i) + ")");
                map.put("say", say.get(i));
                map.put("address", address.get(i) + "(" + time.get(i) + ")");
                // A people value of "0" means no limit and is shown as "不限人数"; any other value,
                // such as "30", is shown as "限制人数: 30 人".
                if (people.get(i).equals("0")) {
                    map.put("people", "不限人数");
                }
                else {
                    map.put("people", "限制人数: " + people.get(i) + " 人");
                }
                MainActivity.listViewItem.add(map);
            }
            // The adapter is rebuilt with four keys, so each row fills the title, content, address
            // and people text views of listitem_activity.
            MainActivity.listItemAdapter = new SimpleAdapter(activityContext, MainActivity.listViewItem,
                    R.layout.listitem_activity,
                    new String[] { "name", "say", "address", "people" },
                    new int[] { R.id.listItemActivityTitleTextView, R.id.listItemActivitySayMainTextView, R.id.listItemActivityAddressTextView, R.id.listItemActivityPeopleTextView });
            activityMainListView.setAdapter(MainActivity.listItemAdapter);
        }
    }








}
