/*
 * Shows a phone directory fetched from a server page, caches it, lets the user filter it by name,
 * and dials an entry after confirmation. GetListTask takes the page from the phoneHtml preference
 * when that is non-empty, or else POSTs to the api_phone address. It parses the h1, h2 and h3
 * texts into the parallel vectors name, temp and data, matched by index. pho holds the numbers of
 * the rows now on screen, in list order, so a tapped position maps straight to a number; the
 * search button rebuilds the list and pho from the full vectors. Pull to refresh empties the cache
 * and reruns the task, forcing a new fetch, and the list data and adapter live in static fields on
 * MainActivity.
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
import android.widget.Button;
import android.widget.EditText;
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

public class PhoneActivity extends Activity {
    //电话本——全局变量区域
    Context phoneContext;
    Intent phoneIntent;
    ListView phoneMainListView;
    /**
     * name, temp and data keep every parsed entry; pho is rebuilt to match whichever rows are
     * displayed.
     */
    Vector<String> name,pho,data,temp;//姓名、电话、日期、电话临时
    ImageView phoneTopBarRetImageView;
    EditText phoneSearchEditText;
    Button phoneSearchButton;
    SwipeRefreshLayout phoneMainSwipeRefreshLayout;
    //通讯录——创建控件
    void createControl(){
        phoneContext=PhoneActivity.this;
        phoneIntent=new Intent();
        name=new Vector<String>();pho=new Vector<String>();data=new Vector<String>();temp=new Vector<String>();
        phoneTopBarRetImageView=(ImageView)findViewById(R.id.phoneTopBarRetImageView);
        phoneMainListView=(ListView)findViewById(R.id.phoneMainListView);
        // execute runs onPreExecute at once on this thread, so phoneMainListView must be assigned
        // above this line.
        new GetListTask().execute();//加载通讯录内容线程
        phoneSearchEditText=(EditText)findViewById(R.id.phoneSearchEditText);
        phoneSearchButton=(Button)findViewById(R.id.phoneSearchButton);
        phoneMainSwipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.phoneMainSwipeRefreshLayout);
        phoneMainSwipeRefreshLayout.setColorSchemeResources(R.color.color_bg_topBar,
                R.color.color_bg_topBar,
                R.color.color_bg_topBar,
                R.color.color_bg_topBar);
    }
    //设置控件事件
    void createEvent(){
        //通讯录——设置控件事件
        //点击返回处理事件
        phoneTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneActivity.this.finish();
            }
        });
        //listView
        phoneMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //“正在加载”的提示行没有号码
                if (i >= pho.size()) return;

                // Positions can index pho because every rebuild adds rows and numbers in the same
                // order; on first load pho is still empty, so tapping the loading row at position
                // 0 stops at the check above.
                final String phoStr=pho.get(i);
                new AlertDialog.Builder(phoneContext).setTitle("确认拨打？")
                        .setMessage("拨打:"+phoStr)
                        .setIcon(R.drawable.ic_launcher)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_CALL dials straight away rather than opening the dialer,
                                // and needs the CALL_PHONE permission.
                                phoneIntent=new Intent("android.intent.action.CALL",Uri.parse("tel:"+phoStr));
                                startActivity(phoneIntent);
                            }
                        })
                        .show();
            }
        });
        //searchButton
        phoneSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyWords = phoneSearchEditText.getText().toString();
                // A non-empty keyword keeps rows whose name MainActivity.findText matches, copying
                // each kept row's number from temp into pho at the same list position.
                if(!keyWords.equals("")){
                    MainActivity.listViewItem=new ArrayList<HashMap<String, Object>>();
                    pho.clear();
                    for(int i=0;i<name.size();i++){
                        if(MainActivity.findText(keyWords,name.get(i))){
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("name",name.get(i));
                            // Rows rebuilt here show the raw date, without the 最后更新: prefix that
                            // the loaded list adds.
                            map.put("data",data.get(i));
                            MainActivity.listViewItem.add(map);
                            pho.add(temp.get(i));
                        }
                    }
                    MainActivity.listItemAdapter = new SimpleAdapter(phoneContext,MainActivity.listViewItem,
                            R.layout.listitem_phone, new String[]{"name","data"},
                            new int[]{R.id.listItemPhoneNameTextView,R.id.listItemPhoneDataTextView});
                    //添加并且显示
                    phoneMainListView.setAdapter(MainActivity.listItemAdapter);
                }else{
                    // An empty keyword restores every entry, which also undoes an earlier filter.
                    MainActivity.listViewItem=new ArrayList<HashMap<String, Object>>();
                    pho.clear();
                    for(int i=0;i<name.size();i++){
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("name",name.get(i));
                        map.put("data",data.get(i));
                        MainActivity.listViewItem.add(map);
                        pho.add(temp.get(i));
                    }
                    MainActivity.listItemAdapter = new SimpleAdapter(phoneContext,MainActivity.listViewItem,
                            R.layout.listitem_phone, new String[]{"name","data"},
                            new int[]{R.id.listItemPhoneNameTextView,R.id.listItemPhoneDataTextView});
                    //添加并且显示
                    phoneMainListView.setAdapter(MainActivity.listItemAdapter);
                }
            }
        });
        phoneMainSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1000 ms delay the cached page is set to empty, so doInBackground has to
                // POST again instead of reusing it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.sharedPreferencesEditor.putString("phoneHtml","");
                        MainActivity.sharedPreferencesEditor.commit();
                        new GetListTask().execute();
                    }
                },1000);
                // Called at once, so the refresh spinner hides before the delayed reload even
                // starts.
                phoneMainSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
        createControl();
        createEvent();
	}

    ///////////////////////////////////////////////////////////////////////
    //线程内容
    ///////////////////////////////////////////////////////////////////////
    //内部类——获取通讯录内容线程
    class GetListTask extends AsyncTask<Void,Integer,Integer> {
        //线程处理之前
        @Override
        protected void onPreExecute(){
            // Shows a single placeholder row until the load ends; pho is left as it was.
            MainActivity.listViewItem = new ArrayList<HashMap<String, Object>>();//listView列表存储变量
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", "正在加载数据哦...");
            map.put("data", "请稍后...");
            MainActivity.listViewItem.add(map);
            MainActivity.listItemAdapter = new SimpleAdapter(phoneContext, MainActivity.listViewItem,
                    R.layout.listitem_phone, new String[]{"name","data"},
                    new int[]{R.id.listItemPhoneNameTextView,R.id.listItemPhoneDataTextView});
            //添加并且显示
            phoneMainListView.setAdapter(MainActivity.listItemAdapter);
        }
        //线程处理过程
        @Override
        protected Integer doInBackground(Void... integers) {
            // An empty stored string means no cache, so the page is requested with type=phone and
            // submit=phone; either way the text lands in the static MainActivity.resultDate for
            // onPostExecute.
            if(MainActivity.sharedPreferences.getString("phoneHtml","").equals("")){
                List<NameValuePair> serverParams = new ArrayList<NameValuePair>();
                serverParams.add(new BasicNameValuePair("type","phone"));
                serverParams.add(new BasicNameValuePair("submit","phone"));
                MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_phone), serverParams);
            }else{
                MainActivity.resultDate=MainActivity.sharedPreferences.getString("phoneHtml","");
            }
            return null;
        }
        //线程处理之后
        @Override
        protected void onPostExecute(Integer i){
            // Saves only when the cache was empty, so text that came from the cache is not written
            // back.
            if(MainActivity.sharedPreferences.getString("phoneHtml","").equals("")){
                MainActivity.sharedPreferencesEditor.putString("phoneHtml",MainActivity.resultDate);
                MainActivity.sharedPreferencesEditor.commit();
            }
            //清楚链表
            name.clear();data.clear();pho.clear();temp.clear();
            // All four vectors were emptied just above so that a refresh does not append to the
            // previous entries. The page is then read as three tag lists matched by index: the nth
            // h1 is a name, the nth h2 its number and the nth h3 its update date.
            Document doc = Jsoup.parse(MainActivity.resultDate);
            Elements es=doc.getElementsByTag("h1");
            for(Element e:es){
                name.add(e.text());
            }
            es=doc.getElementsByTag("h2");
            for(Element e:es){
                pho.add(e.text());
                // Each number goes both to pho, for the rows about to be shown, and to temp, the
                // full copy that searches filter from.
                temp.add(e.text());
            }
            es=doc.getElementsByTag("h3");
            for(Element e:es){
                data.add(e.text());
            }
            MainActivity.listViewItem=new ArrayList<HashMap<String, Object>>();
            // Rows are counted from the names; e.g. three h1 and three h3 tags give three rows,
            // each showing its date after the 最后更新: prefix.
            for(int j=0;j<name.size();j++){
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name",name.get(j));
                map.put("data","最后更新:"+data.get(j));
                MainActivity.listViewItem.add(map);
            }
            //生成适配器，将数据和布局文件绑定
            MainActivity.listItemAdapter = new SimpleAdapter(phoneContext,MainActivity.listViewItem,
                    R.layout.listitem_phone, new String[]{"name","data"},
                    new int[]{R.id.listItemPhoneNameTextView,R.id.listItemPhoneDataTextView});
            //添加并且显示
            phoneMainListView.setAdapter(MainActivity.listItemAdapter);
        }
        //进度更新
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

}
