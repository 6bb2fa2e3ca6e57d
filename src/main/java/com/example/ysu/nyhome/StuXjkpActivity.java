/*
 * Shows a two-column list of labels and values built from one HTML page. onCreate inflates the
 * layout, createControls binds the views and starts GetResTask, and that task's onPostExecute
 * calls defaultListView once the page text is in MainActivity.resultDate. The page comes from the
 * shared preferences key stuKPStr when that key holds text; otherwise it is fetched from
 * MainActivity.linkStr and then stored under that key, so later openings skip the network.
 * defaultListView fills the info and value vectors and publishes the rows through the static
 * MainActivity.listViewItem and listItemAdapter.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StuXjkpActivity extends Activity {
    //变量定义
    Context stuXjkpContext;

    /**
     * Texts of the non-empty td cells at positions 3 to 51 of the page, in document order; filled
     * by defaultListView.
     */
    Vector<String> info;
    /**
     * value attributes of the first 52 input elements, with "..." stored for an empty value so
     * each index still matches its input.
     */
    Vector<String> value;

    //控件定义
    ImageView stuXjkpTopBarRetImageView;

    ListView stuXjkpMainListView;

    //控件创建
    void createControls(){
        stuXjkpContext=StuXjkpActivity.this;

        info=new Vector<String>();
        value=new Vector<String>();

        stuXjkpTopBarRetImageView=(ImageView)findViewById(R.id.stuXjkpTopBarRetImageView);

        stuXjkpMainListView=(ListView)findViewById(R.id.stuXjkpMainListView);

        // Started last so that both vectors and the list view already exist when onPostExecute
        // reaches defaultListView on the UI thread.
        new GetResTask(stuXjkpContext).execute();
    }

    //控件事件
    void createEvent(){

        stuXjkpTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuXjkpActivity.this.finish();
            }
        });

        stuXjkpMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    //状态控制
    void defaultListView(){
        //获取资源
        Document doc= Jsoup.parse(MainActivity.resultDate);

        // c counts every td, empty ones included, so the 3..51 window is by position in the page,
        // not by kept entries.
        Elements aItem=doc.getElementsByTag("td");
        int c=0;
        for (Element item : aItem){
            if (c>2&&c<52&&!item.text().equals("")){
                info.add(item.text());
            }
            c=c+1;
        }

        c=0;
        // The counter is reset because inputs are counted separately from td cells.
        Elements vItem=doc.select("input");
        for (Element item : vItem){
            if (c<52){
                if (item.attr("value").equals(""))
                    value.add("...");
                else
                    value.add(item.attr("value"));
            }
            c=c+1;
        }

        //配置SimpleAdapter
        MainActivity.listViewItem = new ArrayList<HashMap<String, Object>>();

        // The first five entries hold label and value in one text, split after three characters:
        // "ABCdefg" gives type "ABC" and info "defg", so each must be at least three characters
        // long. From index 5 on, an entry is a label only and its value sits at i-4, so entry 5
        // pairs with value 1 and entry 6 with value 2.
        for(int i=0;i<info.size();i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (i<5){
                map.put("type", info.get(i).substring(0,3));
                map.put("info", info.get(i).substring(3,info.get(i).length()));
            }
            else{
                // A full-width colon is appended because these entries carry no separator of their
                // own.
                map.put("type", info.get(i)+"：");
                map.put("info", value.get(i-4));
            }
            MainActivity.listViewItem.add(map);
        }

        // Maps the type and info keys onto the two text views of the row layout.
        MainActivity.listItemAdapter = new SimpleAdapter(stuXjkpContext
                , MainActivity.listViewItem
                , R.layout.listitem_stu_xjkp
                , new String[] {"type","info"}
                , new int[] {R.id.listItemStuXjkpTypeTextView,R.id.listItemStuXjkpInfoTextView}
        );

        stuXjkpMainListView.setAdapter(MainActivity.listItemAdapter);

    }

    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_xjkp);

        createControls();
        createEvent();
    }

    //功能函数
    //获取评测结果
    class GetResTask extends AsyncTask<Void,Integer,Integer> {
        private Context context;

        GetResTask(Context context){
            this.context=context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {

            // An empty string here means no cached copy of the page exists yet.
            if (MainActivity.sharedPreferences.getString("stuKPStr","").equals("")){
                MainActivity.resultDate=MainActivity.publicClass.getHttpHtml(MainActivity.linkStr);
            }else{
                MainActivity.resultDate=MainActivity.sharedPreferences.getString("stuKPStr","");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Checked again because doInBackground does not report whether it fetched; a
            // still-empty key means the page came from the network, so it is cached now, and
            // commit writes it synchronously.
            if (MainActivity.sharedPreferences.getString("stuKPStr","").equals("")){
                MainActivity.sharedPreferencesEditor.putString("stuKPStr",MainActivity.resultDate);
                MainActivity.sharedPreferencesEditor.commit();
            }

            // Runs only after resultDate has been set, since defaultListView parses it directly.
            defaultListView();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}//end
