/*
 * Shows one notice whose title, subtitle and link arrive as intent extras under titleStr, infosStr
 * and linksStr. onCreate sets the layout, then createControl reads the extras and, when the
 * network check passes, starts GetInfoTask, and createEvent wires the back button. The task
 * fetches the page at the link on a worker thread into newsReadMainTxt. Back on the main thread it
 * fills in the titles and renders the fetched HTML, with a URLImageGetter passed in for its
 * images. Without a connection only a toast and a failure message are shown.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

//通知阅读
public class NewsReadActivity extends Activity {
    //通知阅读——全局变量
    Context newsReadContext;
    TextView newsReadMainTitleView,newsReadMiniTitleView,newsReadMainLoadTextView;
    TextView newsReadMainTextView;
    Button newsReadBackButton,newsReadLineButton,newsReadBackLineButton;

    Intent newsReadIntent;//消息
    Bundle newsReadBundle;//消息包裹

    /**
     * Fetched HTML body, written by doInBackground and read in onPostExecute, which runs after it.
     */
    String newsReadMainTxt;
    String newsReadTitle,newsReadMiniTitle,newsReadLinks;

    //创建控件
    void createControl(){
        //通知阅读——创建控件
        newsReadContext=NewsReadActivity.this;
        newsReadMainTitleView=(TextView)findViewById(R.id.newsReadMainTitleView);
        newsReadMiniTitleView=(TextView)findViewById(R.id.newsReadMiniTitleView);
        newsReadMainTextView=(TextView)findViewById(R.id.newsReadMainTextView);
        newsReadBackButton=(Button)findViewById(R.id.newsReadBackButton);
        newsReadMainLoadTextView=(TextView)findViewById(R.id.newsReadMainLoadTextView);
        newsReadLineButton=(Button)findViewById(R.id.newsReadLineButton);
        newsReadBackLineButton=(Button)findViewById(R.id.newsReadBackLineButton);
        // Both buttons stay hidden until onPostExecute reveals them, so when the network check
        // fails the back button never appears.
        newsReadLineButton.setVisibility(View.GONE);
        newsReadBackButton.setVisibility(View.GONE);
        newsReadIntent=this.getIntent();
        newsReadBundle=newsReadIntent.getExtras();
        // getExtras is read without a null check, so this screen expects to be opened with these
        // three extras present.
        newsReadTitle=newsReadBundle.getString("titleStr");
        newsReadMiniTitle=newsReadBundle.getString("infosStr");
        newsReadLinks=newsReadBundle.getString("linksStr");
        if(MainActivity.publicClass.isNetworkConnected()){
            // The task starts before createEvent runs, but onPostExecute is delivered on the main
            // thread after onCreate returns, so the back listener is attached before the button
            // becomes visible.
            new GetInfoTask().execute();//开始加载内容
        }else{
            Toast.makeText(newsReadContext,R.string.say_noInternet,Toast.LENGTH_LONG).show();
            newsReadMainLoadTextView.setText(R.string.say_loadingFail);
        }
    }
    //设置控件事件
    void createEvent(){
        //通知阅读——设置控件事件
        //点击返回处理事件
        newsReadBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsReadActivity.this.finish();
            }
        });
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_read);
        createControl();
        createEvent();
	}

    ///////////////////////////////////////////////////////////////////////
    //线程内容
    ///////////////////////////////////////////////////////////////////////
    //内部类——获取通知内容线程
    class GetInfoTask extends AsyncTask<Void,Integer,Integer> {
        //线程处理之前
        @Override
        protected void onPreExecute(){
            newsReadMainLoadTextView.setText("正在加载数据哦..");
        }
        //线程处理过程
        @Override
        protected Integer doInBackground(Void... integers) {
            // The Integer result is not used, so onPostExecute always receives null.
            newsReadMainTxt = MainActivity.publicClass.getHtmlResources(newsReadLinks);
            return null;
        }
        //线程处理之后
        @Override
        protected void onPostExecute(Integer i){

            newsReadBackLineButton.setBackgroundColor(getResources().getColor(R.color.color_white));
            newsReadBackButton.setVisibility(View.VISIBLE);
            newsReadLineButton.setVisibility(View.VISIBLE);
            newsReadMainLoadTextView.setVisibility(View.GONE);
            newsReadMainTitleView.setText(newsReadTitle);
            newsReadMiniTitleView.setText(newsReadMiniTitle);
            // Html.fromHtml asks this getter for a drawable for each img tag it meets; no tag
            // handler is passed.
            URLImageGetter urlImageGetter=new URLImageGetter(newsReadContext,newsReadMainTextView);
            newsReadMainTextView.setText(Html.fromHtml(newsReadMainTxt,urlImageGetter,null));//展示讯息
        }
        //进度更新
        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}
