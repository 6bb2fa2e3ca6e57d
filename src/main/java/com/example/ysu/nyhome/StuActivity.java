/*
 * Shows the student menu: fifteen rows built from three parallel arrays (titles, link strings from
 * resources, drawable names) are bound to a ListView through the static MainActivity.listViewItem
 * and listItemAdapter, which the grade and timetable screens later replace with their own. On
 * start, GetResTask fetches the HTML for links 0 to 2 in the background and stores each page under
 * stuKPStr, stuKBStr or stuCJStr in the shared preferences when that key is empty. Tapping rows 0
 * to 2 puts the matching link into MainActivity.linkStr before starting the detail screen, which
 * reads that link and the same cache keys. Pulling to refresh empties those keys and closes the
 * screen.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class StuActivity extends Activity {
    Context stuContext;//界面上下文
    ImageView stuTopBarRetImageView;//返回按钮
    TextView stuTopBarTextView;//学号显示

    SwipeRefreshLayout stuMainSwipeRefreshLayout;//刷新
    ListView stuMainListView;//主要列表

    Intent stuIntent;//跳转Intent

    /**
     * The three arrays are index-aligned: entry i of each describes list row i, and the clicked
     * row position indexes stuLink directly.
     */
    String[] stuName;//列表名
    String[] stuLink;//链接名
    String[] imgName;//图片名

    /**
     * Holds the pages fetched by GetResTask for stuLink[0] to stuLink[2]; a slot stays null when
     * its cache key already had text.
     */
    String[] htmlStr;//缓存数据

    //初始化控件
    void createControls() {
        stuContext = this;//界面上下文

        stuIntent = new Intent();//跳转Intent
        // All three arrays are sized 15 to match the 15 titles and the loop bound in the
        // list-building loop below, so adding a row means growing every array and that loop
        // together.
        stuLink = new String[15];
        stuName = new String[15];
        imgName = new String[15];
        stuName[0] = "学籍卡片";//列表名
        stuName[1] = "个人课表";
        stuName[2] = "成绩查询";
        stuName[3] = "教学计划";
        stuName[4] = "学生选课";
        stuName[5] = "补考报名";
        stuName[6] = "教师评估";
        stuName[7] = "考级报名";
        stuName[8] = "考试安排";
        stuName[9] = "重修报名";
        stuName[10] = "课表调整";
        stuName[11] = "毕业管理";
        stuName[12] = "预警查询";
        stuName[13] = "辅修报名";
        stuName[14] = "创新申报";
        // Link order must match title order: positions 0, 1 and 2 are prefetched by GetResTask and
        // handed to the three detail screens.
        stuLink[0] = getResources().getString(R.string.api_jwxt_xjkp);//链接名
        stuLink[1] = getResources().getString(R.string.api_jwxt_grkb);
        stuLink[2] = getResources().getString(R.string.api_jwxt_cjcx);
        stuLink[3] = getResources().getString(R.string.api_jwxt_jxjh);
        stuLink[4] = getResources().getString(R.string.api_jwxt_xsxk);
        stuLink[5] = getResources().getString(R.string.api_jwxt_bkbm);
        stuLink[6] = getResources().getString(R.string.api_jwxt_jspg);
        stuLink[7] = getResources().getString(R.string.api_jwxt_kjbm);
        stuLink[8] = getResources().getString(R.string.api_jwxt_ksap);
        stuLink[9] = getResources().getString(R.string.api_jwxt_cxbm);
        stuLink[10] = getResources().getString(R.string.api_jwxt_kbtz);
        stuLink[11] = getResources().getString(R.string.api_jwxt_bygl);
        stuLink[12] = getResources().getString(R.string.api_jwxt_yjcx);
        stuLink[13] = getResources().getString(R.string.api_jwxt_fxbm);
        stuLink[14] = getResources().getString(R.string.api_jwxt_cxsb);
        imgName[0] = "stu_xjkp";//图片名
        imgName[1] = "stu_grkb";
        imgName[2] = "stu_cjcx";
        imgName[3] = "stu_jxjh";
        imgName[4] = "stu_xsxk";
        imgName[5] = "stu_bkbm";
        imgName[6] = "stu_jspg";
        imgName[7] = "stu_kjbm";
        imgName[8] = "stu_ksap";
        imgName[9] = "stu_cxbm";
        imgName[10] = "stu_kbtz";
        imgName[11] = "stu_bygl";
        imgName[12] = "stu_yjcx";
        imgName[13] = "stu_fxbm";
        imgName[14] = "stu_cxsb";

        stuTopBarRetImageView=(ImageView)findViewById(R.id.stuTopBarRetImageView);//返回按钮
        stuTopBarTextView=(TextView)findViewById(R.id.stuTopBarTextView);//学号显示
        // Shows the value of the static MainActivity.yourNumber in the top bar.
        stuTopBarTextView.setText(MainActivity.yourNumber);

        stuMainSwipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.stuMainSwipeRefreshLayout);//刷新
        stuMainSwipeRefreshLayout.setColorSchemeResources(R.color.color_bg_topBar,R.color.color_bg_topBar,R.color.color_bg_topBar,R.color.color_bg_topBar);//刷新颜色
        stuMainListView=(ListView)findViewById(R.id.stuMainListView);//主要列表

        // Replaces the shared static list with a new one; an adapter built earlier by another
        // screen keeps a reference to its old list.
        MainActivity.listViewItem = new ArrayList<>();
        for (int i = 0; i < 15; i++) {//循环添加列表项
            HashMap map = new HashMap();
            // getIdentifier looks the drawable up by name at run time and yields 0 when no
            // drawable has that name, so a misspelt imgName entry is not caught at compile time.
            map.put("imageSrc", getResources().getIdentifier(imgName[i], "drawable", getPackageName()));
            map.put("titleStr", stuName[i]);
            MainActivity.listViewItem.add(map);
        }
        // The from keys and to view ids pair by position: imageSrc goes to the left image view,
        // titleStr to the text view.
        MainActivity.listItemAdapter = new SimpleAdapter(
                stuContext,
                MainActivity.listViewItem,
                R.layout.listitem_stu,
                new String[]{"imageSrc", "titleStr"},
                new int[]{R.id.listItemStuLeftImageView, R.id.listItemStuMainTextView});
        stuMainListView.setAdapter(MainActivity.listItemAdapter);

        // One slot per prefetched link; it must exist before GetResTask starts because
        // doInBackground writes into it.
        htmlStr=new String[3];
        new GetResTask().execute();
    }

    //初始化事件
    void createEvent() {
        // Starts MainActivity again with the reused stuIntent and then finishes this screen.
        stuTopBarRetImageView.setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View v) {
                stuIntent.setClass(stuContext, MainActivity.class);
                startActivity(stuIntent);
                finish();
            }
        });
        stuMainSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The cache clearing runs 1500 ms later on the main thread, while
                // setRefreshing(false) below runs at once, so the refresh indicator stops before
                // the keys are emptied and the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {//延时清除缓存并提示刷新
                        // Emptying the three keys makes the next GetResTask here, and the detail
                        // screens, fetch fresh pages, because they treat an empty value as no
                        // cache.
                        MainActivity.sharedPreferencesEditor.putString("stuKPStr","");
                        MainActivity.sharedPreferencesEditor.putString("stuKBStr","");
                        MainActivity.sharedPreferencesEditor.putString("stuCJStr","");
                        MainActivity.sharedPreferencesEditor.commit();
                        Toast.makeText(StuActivity.this,"刷新完成,请重新登录！",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, 1500);
                stuMainSwipeRefreshLayout.setRefreshing(false);
            }
        });
        stuMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows 0 to 2 have a detail screen; rows 3 to 14 only show a dialog pointing
                // to the desktop version.
                if (position>2){
                    new AlertDialog.Builder(stuContext).setTitle("请使用桌面版")
                            .setMessage("移动端暂时不支持这个功能，请使用电脑版(www.desktop-app.example)下载")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }else if (MainActivity.publicClass.isNetworkConnected()) {//判断是否联网，跳转Intent
                    // These three tests cover every position left after the position>2 branch, so
                    // stuIntent gets a class here: row 0 opens StuXjkpActivity, row 1
                    // StuGrkbActivity, row 2 StuCjcxActivity.
                    if (position == 0)
                        stuIntent.setClass(stuContext, StuXjkpActivity.class);//跳转Intent
                    if (position == 1)
                        stuIntent.setClass(stuContext, StuGrkbActivity.class);//跳转Intent
                    if (position == 2)
                        stuIntent.setClass(stuContext, StuCjcxActivity.class);//跳转Intent
                    // The detail screens read MainActivity.linkStr in their own background task,
                    // so it must be set before startActivity.
                    MainActivity.linkStr = stuLink[position];//传送链接
                    startActivity(stuIntent);
                } else {
                    Toast.makeText(stuContext, R.string.say_noInternet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu);
        // createControls must run before createEvent because the listeners are attached to the
        // views it looks up.
        createControls();
        createEvent();
    }

    /**
     * Prefetches the three detail pages so the detail screens can read them from the preferences
     * instead of the network; the HTTP calls run off the main thread and the preference writes in
     * onPostExecute run on it.
     */
    class GetResTask extends AsyncTask<Void,Integer,Integer> {
        protected void onPreExecute() {

        }
        @Override
        protected Integer doInBackground(Void... params) {
            // Fetches only pages whose key is empty; a key with text is left as it is and its
            // htmlStr slot stays null.
            if(MainActivity.sharedPreferences.getString("stuKPStr","").equals("")){
                htmlStr[0]= MainActivity.publicClass.getHttpHtml(stuLink[0]);
            }
            if(MainActivity.sharedPreferences.getString("stuKBStr","").equals("")){
                htmlStr[1]= MainActivity.publicClass.getHttpHtml(stuLink[1]);
            }
            if(MainActivity.sharedPreferences.getString("stuCJStr","").equals("")){
                htmlStr[2]= MainActivity.publicClass.getHttpHtml(stuLink[2]);
            }
            return null;
        }
        protected void onProgressUpdate(Integer ...value){
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Repeats the emptiness test from doInBackground so that only slots filled there are
            // written; a key filled in the meantime, for example by a detail screen, is not
            // overwritten.
            if(MainActivity.sharedPreferences.getString("stuKPStr","").equals("")){
                MainActivity.sharedPreferencesEditor.putString("stuKPStr",htmlStr[0]);
            }
            if(MainActivity.sharedPreferences.getString("stuKBStr","").equals("")){
                MainActivity.sharedPreferencesEditor.putString("stuKBStr",htmlStr[1]);
            }
            if(MainActivity.sharedPreferences.getString("stuCJStr","").equals("")){
                MainActivity.sharedPreferencesEditor.putString("stuCJStr",htmlStr[2]);
            }
            // commit writes synchronously, and here it runs on the main thread.
            MainActivity.sharedPreferencesEditor.commit();
        }
    }
}
