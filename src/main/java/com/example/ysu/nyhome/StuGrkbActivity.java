/*
 * Shows the student's timetable one weekday at a time. GetResTask loads the HTML from the stuKBStr
 * preference or, when that is empty, downloads it from MainActivity.linkStr, keeps it in
 * MainActivity.resultDate and caches a fresh download. defaultListView then deals the table cells
 * after the first 14 into eight column vectors, of which vectors 1 to 7 match the Monday to Sunday
 * entries of the spinner. onPostExecute builds Monday's list and attaches the spinner listener
 * that rebuilds the list from week[position+1] whenever a day is chosen.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StuGrkbActivity extends Activity {
    Context stuGrkbContext;//界面上下文
    ImageView stuGrkbTopBarRetImageView;//返回按钮
    Spinner stuGrkbTimeSpinner;//周几spinner
    ListView stuGrkbMainListView;//主要列表

    Vector<String> info;//课表信息
    /**
     * Eight table columns: week[0] gets every cell of column 0, which no day reads, and week[1] to
     * week[7] hold the Monday to Sunday cells.
     */
    Vector<String>[] week;//课表信息
    /**
     * Spinner position p shows day[p] and reads week[p+1], so this order must match table columns
     * 1 to 7.
     */
    String day[]={"周一","周二","周三","周四","周五","周六","周日"};


    //初始化控件
    void createControls(){
        stuGrkbContext=this;//界面上下文

        info=new Vector<>();//课表信息
        // Every vector is created here so that defaultListView can add to all eight without null
        // checks.
        week=new Vector[8];//课表信息
        for (int i=0;i<8;i++){//每个Vector
            week[i]=new Vector<>();
        }

        stuGrkbTopBarRetImageView=(ImageView)findViewById(R.id.stuGrkpTopBarRetImageView);//返回按钮
        stuGrkbTimeSpinner=(Spinner)findViewById(R.id.stuGrkbTimeSpinner);//周几spinner
        // The spinner adapter is kept in the static MainActivity.arrayAdapter, which other screens
        // share.
        MainActivity.arrayAdapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,day);
        MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stuGrkbTimeSpinner.setAdapter(MainActivity.arrayAdapter);

        stuGrkbMainListView=(ListView)findViewById(R.id.stuGrkbMainListView);//主要列表
        //开新线程取数据
        new GetResTask(stuGrkbContext).execute();
    }
    //初始化事件
    void createEvent(){
        stuGrkbTopBarRetImageView.setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    void defaultListView(){
            Document doc= Jsoup.parse(MainActivity.resultDate);
            Elements content=doc.getElementsByTag("td");
            int index=0;
            for (Element link:content){//遍历获取到的html，将课表信息放入Vector
                // The first 14 td cells (index 0 to 13) are skipped, so data starts at index 14.
                if (index>13){
                    info.add(link.text());
                }
                index++;
            }
            // Cells are dealt round-robin with 8 cells per row; for example info index 17 lands in
            // week[1] (17%8=1), the Monday cell of the third row.
            for (int i=0;i<info.size();i++){//将课表按列放入8个Vector
                week[i%8].add(info.get(i));
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_grkb);
        createControls();
        createEvent();
    }
    //建立获取数据异步线程
    class GetResTask extends AsyncTask<Void,Integer,Integer> {
        private Context context;
        GetResTask(Context context) {
            this.context = context;
        }
        protected void onPreExecute() {

        }
        @Override
        protected Integer doInBackground(Void... params) {
            if (MainActivity.sharedPreferences.getString("stuKBStr", "").equals("")){
                MainActivity.resultDate = MainActivity.publicClass.getHttpHtml(MainActivity.linkStr);//获取html数据
            }else {
                MainActivity.resultDate=MainActivity.sharedPreferences.getString("stuKBStr","");
            }

            return null;
        }
        protected void onProgressUpdate(Integer ...value){
        }
        @Override
        protected void onPostExecute(Integer result) {
            if(MainActivity.sharedPreferences.getString("stuKBStr","").equals("")){
                MainActivity.sharedPreferencesEditor.putString("stuKBStr",MainActivity.resultDate);
                MainActivity.sharedPreferencesEditor.commit();
            }
            defaultListView();//建立默认列表
            // The listener is set only after defaultListView has filled week, so the columns it
            // reads are already filled.
            stuGrkbTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//周几spinner选择监听
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    MainActivity.listViewItem = new ArrayList<>();//建立每节课
                    // The bound size()-1 leaves out the last row of each column; row i is shown as
                    // period i+1.
                    for (int i=0;i<week[position+1].size()-1;i++){
                        HashMap map=new HashMap();
                        String info=week[position+1].get(i);
                        // Cells shorter than 10 characters are treated as free periods and get a
                        // placeholder entry with an empty address and time.
                        if(info.length()<10) {
                            map.put("number", "第 "+(i+1)+ " 大节");
                            map.put("name","第 "+(i+1)+" 大节没课！");
                            map.put("address","");
                            map.put("time","");
                            map.put("teach","");
                        }else {
                            String split="------------";
                            Vector<String> name=new Vector<>();
                            // Only the text before the first dash separator is parsed further.
                            if (info.indexOf(split)!=-1){
                                info=info.substring(0,info.indexOf(split));
                            }
                            // Parsing works from the end, and the kept text needs at least three
                            // spaces, otherwise lastIndexOf gives -1 and substring throws. The
                            // last space-separated token is dropped, the next becomes the address,
                            // the one before it the week range, and the rest is the course name;
                            // for example Calculus 1-16 R101 X gives name Calculus, address "
                            // R101" and time " 1-16 周", with address and time keeping their
                            // leading space.
                            info=info.substring(0,info.lastIndexOf(" "));
                            String address=info.substring(info.lastIndexOf(" "),info.length());
                            info=info.substring(0,info.lastIndexOf(" "));
                            String time=info.substring(info.lastIndexOf(" "),info.length());
                            info=info.substring(0,info.lastIndexOf(" "));
                            map.put("number","第 "+(i+1)+ " 大节");
                            map.put("name",info);
                            map.put("address",address);
                            map.put("time",time+" 周");
                        }

                        MainActivity.listViewItem.add(map);
                    }
                    // Builds a new adapter on each selection, replacing the shared
                    // MainActivity.listItemAdapter with one bound to this day's list.
                    MainActivity.listItemAdapter = new SimpleAdapter(
                            stuGrkbContext,
                            MainActivity.listViewItem,
                            R.layout.listitem_stu_grkp,
                            new String[]{"number","name","address","time"},
                            new int[]{R.id.listItemStuGrkbNumberTextView,R.id.listItemStuGrkbNameTextView,R.id.listItemStuGrkbAddressTextView,R.id.listItemStuGrkbTimeTextView});
                    stuGrkbMainListView.setAdapter(MainActivity.listItemAdapter);//填充ListView
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Builds Monday's list from week[1] with the same rules as the listener, so Monday,
            // the spinner's first entry, is shown without relying on the listener.
            MainActivity.listViewItem = new ArrayList<>();//建立每节课
            for (int i=0;i<week[1].size()-1;i++){
                HashMap map=new HashMap();
                String info=week[1].get(i);
                if(info.length()<10) {
                    map.put("number", "第 "+(i+1)+ " 大节");
                    map.put("name","第 "+(i+1)+" 大节没课！");
                    map.put("address","");
                    map.put("time","");
                    map.put("teach","");
                }else {
                    String split="------------";
                    Vector<String> name=new Vector<>();
                    if (info.indexOf(split)!=-1){
                        info=info.substring(0,info.indexOf(split));
                    }
                    // Same end-first parsing as in the listener: drop the last token, then take
                    // the address, then the week range.
                    info=info.substring(0,info.lastIndexOf(" "));
                    String address=info.substring(info.lastIndexOf(" "),info.length());
                    info=info.substring(0,info.lastIndexOf(" "));
                    String time=info.substring(info.lastIndexOf(" "),info.length());
                    info=info.substring(0,info.lastIndexOf(" "));
                    map.put("number","第 "+(i+1)+ " 大节");
                    map.put("name",info);
                    map.put("address",address);
                    map.put("time",time+" 周");
                }

                MainActivity.listViewItem.add(map);
            }
            // Same adapter binding as in the listener; the key order in from must stay aligned
            // with the view ids in to.
            MainActivity.listItemAdapter = new SimpleAdapter(
                    stuGrkbContext,
                    MainActivity.listViewItem,
                    R.layout.listitem_stu_grkp,
                    new String[]{"number","name","address","time"},
                    new int[]{R.id.listItemStuGrkbNumberTextView,R.id.listItemStuGrkbNameTextView,R.id.listItemStuGrkbAddressTextView,R.id.listItemStuGrkbTimeTextView});
            stuGrkbMainListView.setAdapter(MainActivity.listItemAdapter);//填充ListView
        }
    }
}
