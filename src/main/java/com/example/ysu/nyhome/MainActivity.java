/*
 * Home screen that loads the stored profile from the config preferences into static fields and
 * redirects to the login screen when the stored login flag is false or absent. It also fetches a
 * system info page in the background, keeps its h2 texts in systemInfo, and wires ten tiles and
 * two top bar icons to other screens. Other activities write through the static preferences
 * editor, call the static network helper and pass replies through resultDate, all held here. This
 * class must therefore be created before they run.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends Activity {

    //上下文
    Context mainContext;

    //存储
    static SharedPreferences sharedPreferences;
    /**
     * Static so the login and modify screens can write preferences through the same editor. It is
     * assigned only in createControls.
     */
    static SharedPreferences.Editor sharedPreferencesEditor;

    //意图
    Intent mainIntent;

    //toolClass
    static PublicClass publicClass;

    //控件
    ImageView mainTopBarUserImageView,mainTopBarMoreImageView;
    /**
     * Holds ten feature tiles indexed 0 to 9. createEvent attaches one listener per index, so the
     * order here decides which screen each tile opens.
     */
    ImageView mainImageView[];
    RelativeLayout mainMsgRelativeLayout;
    ImageView mainMsgDelImageView;
    TextView mainMsgMainTextView;

    //用户字符串
    static String userName,userPass;
    /**
     * Copies of the stored profile taken once in createControls. Later preference writes reach
     * these fields only when a new MainActivity is created.
     */
    static String yourName,yourNumber,yourEmail,yourPhone;

    //服务器返回字符串
    static String resultDate;

    //系统信息
    static String []systemInfo;

    /**
     * systemStr holds the raw page text from GetSystemInfoTask until its onPostExecute parses it.
     */
    static String systemStr,ASPNET_SessionId,linkStr;

    //listViewItem
    static ArrayList<HashMap<String,Object>> listViewItem;
    static ArrayAdapter<String> arrayAdapter;
    static SimpleAdapter listItemAdapter;

    void createControls(){

        mainContext = this;

        //存储
        sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
        // An empty string is the default for any profile key that was never saved, such as before
        // the first login.
        userName = sharedPreferences.getString("userName","");
        userPass = sharedPreferences.getString("userPass","");
        yourName = sharedPreferences.getString("yourName","");
        yourNumber = sharedPreferences.getString("yourNumber","");
        yourEmail = sharedPreferences.getString("yourEmail","");
        yourPhone = sharedPreferences.getString("yourPhone","");

        mainIntent = new Intent();

        // Built before GetSystemInfoTask starts and before a possible redirect, because both that
        // task and LoginActivity call it through this static field.
        publicClass = new PublicClass(mainContext);

        mainTopBarUserImageView = (ImageView)findViewById(R.id.mainTopBarUserImageView);
        mainTopBarMoreImageView = (ImageView)findViewById(R.id.mainTopBarMoreImageView);

        mainImageView = new ImageView[10];

        mainImageView[0] = (ImageView)findViewById(R.id.mainNewsImageView);
        mainImageView[1] = (ImageView)findViewById(R.id.mainEducationImageView);
        mainImageView[2] = (ImageView)findViewById(R.id.mainBookImageView);
        mainImageView[3] = (ImageView)findViewById(R.id.mainHomeImageView);
        mainImageView[4] = (ImageView)findViewById(R.id.mainServerImageView);
        mainImageView[5] = (ImageView)findViewById(R.id.mainPhoneImageView);
        mainImageView[6] = (ImageView)findViewById(R.id.mainLatticeImageView);
        mainImageView[7] = (ImageView)findViewById(R.id.mainActivityImageView);
        mainImageView[8] = (ImageView)findViewById(R.id.mainSearchImageView);
        mainImageView[9] = (ImageView)findViewById(R.id.mainEnrollImageView);

        mainMsgRelativeLayout = (RelativeLayout)findViewById(R.id.mainMsgRelativeLayout);
        mainMsgDelImageView = (ImageView)findViewById(R.id.mainMsgDelImageView);
        mainMsgMainTextView = (TextView)findViewById(R.id.mainMsgMainTextView);

        systemInfo = new String[7];

        // The fetch starts even when the check below redirects to the login screen.
        new GetSystemInfoTask().execute();

        // A missing flag defaults to false, so a fresh install always goes to login, and only the
        // exact string false redirects. finish removes this screen, so pressing Back on the login
        // screen does not return here.
        if(sharedPreferences.getString("isLogin","false").equals("false")){
            mainIntent.setClass(mainContext,LoginActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    void createEvent(){

        mainMsgDelImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Hides the message bar on this instance only. Nothing is stored, so the bar shows
                // again on the next start.
                mainMsgRelativeLayout.setVisibility(View.GONE);
            }
        });


        /**首页-用户*/
        mainTopBarUserImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,UserActivity.class);
                startActivity(mainIntent);
            }
        });

        /**首页-更多*/
        mainTopBarMoreImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,MoreActivity.class);
                startActivity(mainIntent);
                // Opening the more screen also refreshes systemInfo in the background, so the
                // notice and the recruitment state can change after the user returns.
                new GetSystemInfoTask().execute();
            }
        });

        /**首页-新闻*/
        mainImageView[0].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,NewsActivity.class);
                startActivity(mainIntent);
            }
        });

        /**首页-教务*/
        mainImageView[1].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,EduActivity.class);
                startActivity(mainIntent);
            }
        });

        /**首页-借书*/
        mainImageView[2].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,BookActivity.class);
                startActivity(mainIntent);
            }
        });

        /**首页-后勤*/
        mainImageView[3].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,HomeActivity.class);
                startActivity(mainIntent);
            }
        });

        /**首页-服务*/
        mainImageView[4].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,ServerActivity.class);
                startActivity(mainIntent);
            }
        });

        /**首页-电话*/
        mainImageView[5].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,PhoneActivity.class);
                startActivity(mainIntent);
            }
        });

        /**首页-快递*/
        mainImageView[6].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Toast.makeText(mainContext,"正在开发哦...",Toast.LENGTH_SHORT).show();
            }
        });

        /**首页-活动*/
        mainImageView[7].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mainIntent.setClass(mainContext,ActivityActivity.class);
                startActivity(mainIntent);
            }
        });


        /**首页-搜索*/
        mainImageView[8].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

            }
        });


        /**首页-招新*/
        mainImageView[9].setOnClickListener(new View.OnClickListener(){
            // Slot 4 of systemInfo, the fifth h2 on the info page, decides what happens. It is
            // null until the fetch finishes, which gives the loading toast. Text containing a 0 is
            // shown as a toast, and otherwise text containing a 1 opens the enrollment screen. The
            // 0 test comes first, so text holding both digits only shows a toast, and text with
            // neither digit does nothing.
            @Override
            public void onClick(View view){
                //系统信息还没加载到(或加载失败)
                if (systemInfo[4] == null)
                    Toast.makeText(mainContext, R.string.say_loadingFail, Toast.LENGTH_SHORT).show();
                else if (systemInfo[4].indexOf("0")!=-1)
                    Toast.makeText(mainContext, systemInfo[4], Toast.LENGTH_SHORT).show();
                else if (systemInfo[4].indexOf("1")!=-1){
                    mainIntent.setClass(mainContext,EnrollActivity.class);
                    startActivity(mainIntent);
                }
            }
        });


    }

    class GetSystemInfoTask extends AsyncTask<Void,Integer,Integer>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Runs off the UI thread. The page text goes into a static field, and the return value
            // is always null.
            systemStr = publicClass.getHtmlResources(getResources().getString(R.string.api_system_info));
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            //表示在onProgressUpdate发布的图形界面更新
        }

        @Override
        protected void onPostExecute(Integer integer){
            //表示任务执行之后的操作
            Document doc = Jsoup.parse(systemStr);

            // Each h2 text fills systemInfo in document order starting at index 0. The page's h2
            // order therefore sets what other code reads: index 4 for recruitment and index 5 for
            // the notice. With fewer than six h2 elements, slot 5 stays null.
            Elements es = doc.getElementsByTag("h2");
            int i=0;
            for(Element e:es) {
                systemInfo[i++] = e.text();
            }

            // Slot 5 is the sixth h2 text, shown in the message bar that the delete icon hides.
            mainMsgMainTextView.setText(systemInfo[5]);
        }

    }


    /**
     * Slides a window the length of find across tx one character at a time and stops at the first
     * exact match. For find "ab" and tx "cab", it compares "ca" (from 0 to 2), then "ab" (from 1
     * to 3), and returns true. If find is longer than tx, the loop never runs and the result is
     * false. An empty find matches on the first comparison.
     */
    static boolean findText(String find,String tx){
        int i=0;
        int n = find.length();
        boolean is=false;
        while (n<=tx.length()){
            String txt = tx.substring(i,n);
            if (find.equals(txt)) {

                is = true;
                break;
            }
            i++;
            n++;
        }
        return is;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before createControls, because its findViewById calls need the
        // inflated views.
        setContentView(R.layout.activity_main);

        createControls();
        createEvent();

    }

}
