/*
 * Review screen for submitted activities. GetListTask posts model=2 to the api_activity URL,
 * parses the HTML reply into nine parallel vectors, one per tag, and lists each entry's name,
 * time, user and review state. Tapping a row opens a dialog with all the fields, a delete button
 * that asks for confirmation and then starts DelTask, and a button that flips the state through
 * staticTask. Both tasks look for "成功" in the reply and, when it is there, rerun GetListTask so
 * the list matches the server. Every task passes its reply through the shared static
 * MainActivity.resultDate.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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

public class SuperActivityActivity extends Activity {
    //变量定义
    Context superActivityContext;

    /**
     * Parallel lists: index i in all nine refers to the same activity, taken from the i-th a, h1
     * to h6, p and li element respectively.
     */
    Vector<String> name;
    Vector<String> say;
    Vector<String> address;
    Vector<String> time;
    Vector<String> people;
    Vector<String> phone;
    Vector<String> can;
    Vector<String> username;
    /**
     * Review state text; the list shows "0" as not yet reviewed and "1" as reviewed.
     */
    Vector<String> sta;

    /**
     * Label of the state button, set for each tapped row and read again when that button is
     * pressed.
     */
    String buttonStr;

    //控件定义
    ImageView superActivityTopBarRetImageView;

    ListView superActivityMainListView;

    //控件创建
    void createControls(){
        superActivityContext=SuperActivityActivity.this;

        name=new Vector<String>();
        say= new Vector<String>();
        address=new Vector<String>();
        time=new Vector<String>();
        people=new Vector<String>();
        phone=new Vector<String>();
        can=new Vector<String>();
        username=new Vector<String>();
        sta=new Vector<String>();

        superActivityTopBarRetImageView=(ImageView)findViewById(R.id.superActivityTopBarRetImageView);

        superActivityMainListView=(ListView)findViewById(R.id.superActivityMainListView);

        // Loading starts before createEvent attaches the item listener, so the placeholder row may
        // already be visible when taps begin.
        new GetListTask().execute();

    }

    //控件事件
    void createEvent(){

        superActivityTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuperActivityActivity.this.finish();
            }
        });

        superActivityMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //“正在加载”的提示行没有活动
                if (position >= name.size()) return;

                // final so the nested delete listener can capture it; the name is the only
                // identifier sent to the server for both delete and state change.
                final String nameStr=name.get(position);
                String sayStr=say.get(position);
                String addressStr=address.get(position);
                String timeStr=time.get(position);
                String peopleStr=people.get(position);
                String phoneStr=phone.get(position);
                String canStr=can.get(position);
                String usernameStr=username.get(position);
                String staticStr=sta.get(position);

                // Picks the button label from the current state: "0" offers 通过 and "1" offers
                // 取消通过.
                if (sta.get(position).equals("0"))
                    buttonStr="通过";

                if (sta.get(position).equals("1"))
                    buttonStr="取消通过";

                // 返回 only closes the dialog, while 删除 opens a second confirmation dialog.
                new AlertDialog.Builder(superActivityContext)
                        .setTitle("活动信息")
                        .setMessage("名称:"+nameStr+"\n简介:"+sayStr+"\n地点:"+addressStr+"\n时间:"+timeStr+
                                "\n人数限制:"+peopleStr+"\n电话:"+phoneStr+"\n方式:"+canStr+"\n用户:"+usernameStr+"\n状态:"+staticStr)
                        .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNeutralButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //管理员操作
                                new AlertDialog.Builder(superActivityContext)
                                    .setTitle("确认删除?")
                                    .setMessage("真的要删除(不可恢复)?")
                                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            new DelTask(nameStr).execute();
                                        }
                                    })
                                    .show();
                            }
                        })
                        .setNegativeButton(buttonStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //操作状态为0、1的操作
                                if (buttonStr.equals("通过"))
                                    new staticTask(nameStr,"1").execute();

                                if (buttonStr.equals("取消通过"))
                                    new staticTask(nameStr,"0").execute();
                            }
                        })
                        .show();

            }
        });
    }

    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_activity);

        createControls();
        createEvent();
    }

    //功能函数
    //获取数据列表
    class GetListTask extends AsyncTask<Void,Integer,Integer> {

        @Override
        protected void onPreExecute() {
            // A fresh list with one placeholder row is shown while the request runs; onPostExecute
            // replaces it.
            MainActivity.listViewItem=new ArrayList<HashMap<String,Object>>();
            HashMap<String,Object> map1 = new HashMap<String, Object>();
            map1.put("name","正在加载数据哦...");
            map1.put("info","请稍后...");
            MainActivity.listViewItem.add(map1);

            MainActivity.listItemAdapter = new SimpleAdapter(superActivityContext
                    ,MainActivity.listViewItem
                    ,R.layout.listitem_super_activity
                    ,new String[] {"name","info"}
                    ,new int[] {R.id.listItemSuperActivityNameTextView,R.id.listItemSuperActivityInfoTextView}
            );

            superActivityMainListView.setAdapter(MainActivity.listItemAdapter);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> activityParams = new ArrayList<NameValuePair>();
            // model=2 alone asks for the list; staticTask sends the same model together with name
            // and static to change a state.
            activityParams.add(new BasicNameValuePair("model", "2"));
            MainActivity.resultDate=MainActivity.publicClass.postData(getResources()
                    .getString(R.string.api_activity),activityParams);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Cleared first so a reload after a delete or state change does not append to the
            // previous entries.
            name.clear();
            say.clear();
            address.clear();
            time.clear();
            people.clear();
            phone.clear();
            can.clear();
            username.clear();
            sta.clear();

            //获取内容
            Document doc =Jsoup.parse(MainActivity.resultDate);

            // Each tag is collected across the whole document, so the k-th a element pairs with
            // the k-th h1, h2 and so on; the lists line up only if the page gives each activity
            // one of every tag.
            Elements elmA=doc.getElementsByTag("a");
            for (Element element:elmA)
                name.add(element.text());

            Elements elmH1=doc.getElementsByTag("h1");
            for (Element element:elmH1)
                say.add(element.text());

            Elements elmH2=doc.getElementsByTag("h2");
            for (Element element:elmH2)
                address.add(element.text());

            Elements elmH3=doc.getElementsByTag("h3");
            for (Element element:elmH3)
                time.add(element.text());

            Elements elmH4=doc.getElementsByTag("h4");
            for (Element element:elmH4)
                people.add(element.text());

            Elements elmH5=doc.getElementsByTag("h5");
            for (Element element:elmH5)
                phone.add(element.text());

            Elements elmH6=doc.getElementsByTag("h6");
            for (Element element:elmH6)
                can.add(element.text());

            Elements elmP=doc.getElementsByTag("p");
            for (Element element:elmP)
                username.add(element.text());

            Elements elmLi=doc.getElementsByTag("li");
            for (Element element:elmLi)
                sta.add(element.text());

            //开始列表化
            MainActivity.listViewItem=new ArrayList<HashMap<String,Object>>();

            // Rows are counted from name.size(); for example, name "Hike" with time "9:00" shows
            // "Hike(9:00)". A state other than "0" or "1" leaves the row without an info entry.
            for (int c=0;c<name.size();c++){
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("name",name.get(c)+"("+time.get(c)+")");

                if (sta.get(c).equals("0"))
                    map.put("info","用户："+username.get(c)+" | 状态：未审核");
                if (sta.get(c).equals("1"))
                    map.put("info","用户："+username.get(c)+" | 状态：已审核");

                MainActivity.listViewItem.add(map);
            }

            // A new adapter is built because listViewItem was replaced above; the placeholder
            // adapter still points at the old list.
            MainActivity.listItemAdapter = new SimpleAdapter(superActivityContext
                    ,MainActivity.listViewItem
                    ,R.layout.listitem_super_activity
                    ,new String[] {"name","info"}
                    ,new int[] {R.id.listItemSuperActivityNameTextView,R.id.listItemSuperActivityInfoTextView}
            );

            superActivityMainListView.setAdapter(MainActivity.listItemAdapter);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }//end

    //操作状态为0、1的不同操作(0-->1;1-->0)
    class staticTask extends AsyncTask<Void,Integer,Integer>{
        /**
         * Activity name and target state, sent as the name and static fields.
         */
        private String nameStr;
        private String staticStr;

        staticTask(String nameStr,String staticStr){
            this.nameStr=nameStr;
            this.staticStr=staticStr;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> activityStaticParams = new ArrayList<NameValuePair>();
            activityStaticParams.add(new BasicNameValuePair("name", nameStr));
            activityStaticParams.add(new BasicNameValuePair("static", staticStr));
            // model=2 with a static field changes one entry's state instead of returning the list.
            activityStaticParams.add(new BasicNameValuePair("model", "2"));
            MainActivity.resultDate=MainActivity.publicClass.postData
                    (getResources().getString(R.string.api_activity),activityStaticParams);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer){
            // Success means the substring 成功 appears anywhere in the reply; the list is then
            // reloaded from the server rather than edited in place.
            if (MainActivity.resultDate.indexOf("成功")!=-1){
                Toast.makeText(superActivityContext,"操作成功执行",Toast.LENGTH_SHORT).show();
                new GetListTask().execute();
            }
            else
                Toast.makeText(superActivityContext,"未知错误!",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }//end

    //删除操作(不可恢复)
    class DelTask extends AsyncTask<Void,Integer,Integer>{

        private String nameStr;

        DelTask(String nameStr){
            this.nameStr=nameStr;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> activityDelParams = new ArrayList<NameValuePair>();
            activityDelParams.add(new BasicNameValuePair("name", nameStr));
            // model=3 selects deletion, and the activity is identified only by its name.
            activityDelParams.add(new BasicNameValuePair("model", "3"));
            MainActivity.resultDate=MainActivity.publicClass.postData
                    (getResources().getString(R.string.api_activity),activityDelParams);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // No toast on success; the reloaded list shows that the entry is gone.
            if (MainActivity.resultDate.indexOf("成功")!=-1)
                new GetListTask().execute();
            else
                Toast.makeText(superActivityContext, "未知错误!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }//end

}//end
