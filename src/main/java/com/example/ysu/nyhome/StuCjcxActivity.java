/*
 * Shows the student's grade list. GetResTask takes the page HTML from the stuCJStr preference or,
 * when that is empty, downloads it from MainActivity.linkStr, keeping it in the static
 * MainActivity.resultDate. onPostExecute caches a freshly downloaded page and then calls
 * defaultListView. That method parses the table cells with Jsoup, splits them into column vectors
 * by position within 13-cell rows, and binds one list item per course through the shared
 * MainActivity.listViewItem and listItemAdapter.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class StuCjcxActivity extends Activity {
    Context stuCjcxContext;//界面上下文
    ImageView stuCjcxTopBarRetImageView;//返回按钮
    ListView stuCjcxMainListView;//主要列表

    /**
     * Parallel column vectors: element i of pass, code, name, grade, number, time and type all
     * describe course row i, while info holds the raw cell texts in document order.
     */
    Vector<String> info;//成绩信息
    Vector<String> pass;
    Vector<String> code;
    Vector<String> name;
    Vector<String> number;
    Vector<String> grade;
    Vector<String> time;
    Vector<String> type;


    //初始化控件
    void createControls(){
        stuCjcxContext=this;//界面上下文

        info=new Vector<>();//成绩信息
        code=new Vector<>();
        pass=new Vector<>();
        name=new Vector<>();
        number=new Vector<>();
        grade=new Vector<>();
        time=new Vector<>();
        type=new Vector<>();

        stuCjcxTopBarRetImageView=(ImageView)findViewById(R.id.stuCjcxTopBarRetImageView);//返回按钮
        stuCjcxMainListView=(ListView)findViewById(R.id.stuCjcxMainListView);//主要列表
        //开新线程取数据
        new GetResTask(stuCjcxContext).execute();
    }
    //初始化事件
    void createEvent(){
        stuCjcxTopBarRetImageView.setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Must run after GetResTask has filled MainActivity.resultDate, and on the main thread because
     * it sets the adapter.
     */
    void defaultListView(){
            Document doc= Jsoup.parse(MainActivity.resultDate);
            Elements content=doc.getElementsByTag("td");
            int index=0;
            for (Element link:content){//遍历获取到的html，将成绩信息放入Vector
                // The first 15 td cells (index 0 to 14) are skipped, so data cells start at index
                // 15.
                if (index>14){
                    info.add(link.text());
                }
                index++;
            }
            // Each course row spans 13 cells, so i%13 is the column; for example info index 16 is
            // column 3, the name of the second course. Columns 1 and 8 to 12 are not used, and the
            // bound size()-1 leaves the last cell out.
            for (int i=0;i<info.size()-1;i++){
                if(i%13==0)
                    pass.add(info.get(i));
                if(i%13==2)
                    code.add(info.get(i));
                if(i%13==3)
                    name.add(info.get(i));
                if(i%13==4)
                    grade.add(info.get(i));
                if(i%13==5)
                    number.add(info.get(i));
                if(i%13==6)
                    time.add(info.get(i));
                if(i%13==7)
                    type.add(info.get(i));
            }
            MainActivity.listViewItem = new ArrayList<>();//建立每项成绩
            // Iterates by code.size() and reads the other vectors at the same index, so each row
            // that yields a code must also yield its pass, name, grade, number, time and type
            // cells.
            for (int i=0;i<code.size();i++) {
                HashMap<String,Object> map=new HashMap<>();
                // For example, a first course named Calculus with code 1001 is shown as
                // 1.Calculus(1001).
                map.put("name",(i+1)+"."+name.get(i)+"("+code.get(i)+")");
                // A row counts as passed only when its first cell is exactly √; any other text,
                // including an empty cell, gives the not-passed label and icon.
                if (pass.get(i).equals("√")){
                    map.put("info","通过|"+grade.get(i)+"分|"+number.get(i)+"学分|"+time.get(i)+"学时|"+type.get(i));
                    map.put("pass",getResources().getIdentifier("stu_cjcx_yes","drawable",getPackageName()));
                }else{
                    map.put("info","未通过|"+grade.get(i)+"分|"+number.get(i)+"学分|"+time.get(i)+"学时|"+type.get(i));
                    map.put("pass",getResources().getIdentifier("stu_cjcx_no","drawable",getPackageName()));
                }
                MainActivity.listViewItem.add(map);
            }
        // The third key binds the drawable id stored under pass to the image view.
        MainActivity.listItemAdapter = new SimpleAdapter(
                    stuCjcxContext,
                    MainActivity.listViewItem,
                    R.layout.listitem_stu_cjcx,
                    new String[]{"name","info","pass"},
                    new int[]{R.id.listItemStuCjcxNameTextView,R.id.listItemStuCjcxInfoTextView,R.id.listItemStuCjcxPassImageView});
            stuCjcxMainListView.setAdapter(MainActivity.listItemAdapter);//填充ListView

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_cjcx);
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
            // An empty stuCJStr means there is no cached page, so the page at MainActivity.linkStr
            // is downloaded; otherwise the cached HTML is reused and no network call is made.
            if (MainActivity.sharedPreferences.getString("stuCJStr", "").equals("")){
                MainActivity.resultDate = MainActivity.publicClass.getHttpHtml(MainActivity.linkStr);//获取html数据
            }else {
                MainActivity.resultDate=MainActivity.sharedPreferences.getString("stuCJStr","");
            }

            return null;
        }
        protected void onProgressUpdate(Integer ...value){
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Stores the page only when the cache was empty, so a page that was read from the
            // cache is not written back.
            if(MainActivity.sharedPreferences.getString("stuCJStr","").equals("")){
                MainActivity.sharedPreferencesEditor.putString("stuCJStr",MainActivity.resultDate);
                MainActivity.sharedPreferencesEditor.commit();
            }
            // Runs on the main thread after resultDate is set, which is what defaultListView
            // needs.
            defaultListView();
        }
    }
}
