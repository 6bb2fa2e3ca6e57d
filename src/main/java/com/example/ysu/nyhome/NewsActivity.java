/*
 * Shows four lists built from fetched HTML pages (news, notices, private messages, lost and found)
 * in a looping ViewPager, each page a SwipeRefreshLayout around a ListView. onCreate calls
 * createControls, which sets up the arrays and views and starts GetInfoTask, and then createEvent,
 * which wires the listeners. The task takes each page from the SharedPreferences cache or from
 * MainActivity.publicClass.getHtmlResources, writes the pages back to the cache and builds an
 * adapter per tab with getMainInfo. The 20-slot field arrays hold the parsed rows of one page at a
 * time, and chooseData refills them for the selected tab so that loadingRead reads the tapped row.
 * A pull-to-refresh refetches a single tab through RefreshTask.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsActivity extends Activity {

     /**
     * 控件与参数
     */
    Context newsContext;            //当前的Context
    Intent newsIntent;              //Intent
    Bundle newsBundle;              //Bundle
    /**
     * Cache keys in SharedPreferences: entry i stores the HTML of tab i, fetched from
     * newsApiStr[i] and held in htmlStr[i].
     */
    String[] nameStr;                //缓存网页信息的键名
    /**
     * 获取资料的网址
     */
    String[] newsApiStr;            //请求资料的地址

    /**
     * 处理资料的数组
     */
    String[] htmlStr;               //网页获取的信息
    /**
     * This array and the four after it are indexed by list row and hold the fields of only the
     * page parsed last; chooseData and getMainInfo overwrite them.
     */
    String[] titleStr;              //标题
    String[] linksStr;              //链接
    String[] miniStr;               //简略信息
    String[] infoStr;               //基本信息
    String[] imageStr;              //图片

    /**
     * 顶部导航栏的ImageView
     */
    ImageView newsTopBarRetImageView;   //返回按钮
    ImageView newsTopBarAddImageView;   //+ 按钮

    /**
     * 四个Tab内容
     */
    ViewPager newsMainViewPager;                //新闻的ViewPager
    /**
     * Holds the same four views as newsMainView, and MyPagerAdapter picks from it by position
     * modulo its size.
     */
    List<View> newsMainViewList;                //Tab的页面View
    View[] newsMainView;                        //Tab的页面View
    List<String> newsMainTitleList;             //Tab的页面View的Title
    LayoutInflater newsMainLayoutInflater;      //用于绑定layout
    PagerTabStrip newsMainPagerTabStrip;        //新闻的PagerTabStrip

    /**
     *下拉刷新
     */
    SwipeRefreshLayout[] newsMainSwipeRefreshLayout;
    /**
     * Entry i is found inside page view i, so the same index ties a tab, its refresh layout, its
     * list and its cached page together.
     */
    ListView[] newsMainListView;

	/**
	 * Must run after setContentView, since the top bar, pager and tab strip are looked up in the
	 * activity's layout.
	 */
	void createControls() {
        nameStr = new String[4];
		newsContext = this;
		newsIntent = new Intent();
		newsBundle = new Bundle();

        //获取资料的网址
        newsApiStr = new String[4];
        nameStr[0] = "newsHtml0";
        nameStr[1] = "newsHtml1";
        nameStr[2] = "newsHtml2";
        nameStr[3] = "newsHtml3";
        // Order sets the tab order: news, notices, private messages, lost and found, matching
        // newsMainTitleList and nameStr.
        newsApiStr[0] = getResources().getString(R.string.api_news);
        newsApiStr[1] = getResources().getString(R.string.api_notice);
        newsApiStr[2] = getResources().getString(R.string.api_siyu);
        newsApiStr[3] = getResources().getString(R.string.api_lost);

        // Twenty rows per page at most; each parse writes from slot 0 up.
        titleStr = new String[20];               //标题
        miniStr = new String[20];               //简略信息
        infoStr = new String[20];               //基本信息
        linksStr = new String[20];              //链接
        imageStr = new String[20];              //图片
        htmlStr = new String[4];               //网页获取的信息

        newsMainLayoutInflater = LayoutInflater.from(newsContext);
        newsMainView = new View[4];
        // Inflated with no parent; each view is attached to the pager later in
        // MyPagerAdapter.instantiateItem.
        newsMainView[0] = newsMainLayoutInflater.inflate(R.layout.activity_news_list, null);
        newsMainView[1] = newsMainLayoutInflater.inflate(R.layout.activity_news_list, null);
        newsMainView[2] = newsMainLayoutInflater.inflate(R.layout.activity_news_list, null);
        newsMainView[3] = newsMainLayoutInflater.inflate(R.layout.activity_news_list, null);
        newsMainViewList = new ArrayList<>();
        for(int i=0; i<4; i++){
            newsMainViewList.add(newsMainView[i]);
        }
        newsMainTitleList = new ArrayList<>();
        // Titles in the same order as newsApiStr, read by getPageTitle with position%4.
        newsMainTitleList.add("新闻资讯");
        newsMainTitleList.add("通知公告");
        newsMainTitleList.add("私信私语");
        newsMainTitleList.add("失物招领");

        /**
         * 获取控件
         */   //获取控件
        newsTopBarRetImageView = (ImageView)findViewById(R.id.newsTopBarRetImageView);
        newsTopBarAddImageView = (ImageView)findViewById(R.id.newsTopBarAddImageView);
        newsMainViewPager = (ViewPager)findViewById(R.id.newsMainViewPager);
        newsMainPagerTabStrip = (PagerTabStrip)findViewById(R.id.newsMainPagerTabStrip);
        newsMainPagerTabStrip.setTextColor(getResources().getColor(R.color.color_text));
        newsMainPagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.color_bg_topBar));
        newsMainPagerTabStrip.setBackgroundColor(getResources().getColor(R.color.color_white));
        newsMainPagerTabStrip.setDrawFullUnderline(true);

        newsMainSwipeRefreshLayout = new SwipeRefreshLayout[4];
        newsMainListView = new ListView[4];
        for(int i=0; i<4; i++){
            // Looked up inside each inflated page, not the activity, because all four pages share
            // one layout and the same ids.
            newsMainSwipeRefreshLayout[i] = (SwipeRefreshLayout)newsMainView[i].findViewById(R.id.newsMainSwipeRefreshLayout);
            newsMainSwipeRefreshLayout[i].setColorSchemeResources(R.color.color_bg_topBar,
                    R.color.color_bg_topBar, R.color.color_bg_topBar, R.color.color_bg_topBar);
            newsMainListView[i] = (ListView)newsMainView[i].findViewById(R.id.newsMainListView);
        }

        // Started last because onPreExecute sets adapters on all four newsMainListView entries,
        // which are only filled by the loop above.
        new GetInfoTask(newsContext).execute();
	}

    /**
     * 设置控件监听
     */ //设置控件监听
    void createEvent() {
        /**
         * 返回
         */ //返回按钮
        newsTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 跳转到发布消息的页面,放到顶部的栏中解决
         */ //跳转到发布消息的页面
        newsTopBarAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses newsIntent; setClass changes the target, but any extras put by an earlier
                // loadingRead stay in the intent.
                newsIntent.setClass(newsContext, NewsSendActivity.class);
                startActivity(newsIntent);
            }
        });

        /**
         * 四个下拉刷新
         */
        for(int i=0; i<4; i++){
            // Each listener carries its tab index so that only that tab's page is fetched again.
            newsMainSwipeRefreshLayout[i].setOnRefreshListener(new MyRefreshListener(newsMainSwipeRefreshLayout[i], i, newsMainListView[i]));
        }

        /**
         * listView点击事件
         */
        for(int i=0; i<4; i++){
            // The position indexes the shared row arrays, not the clicked list, so it reads the
            // right row only while chooseData has loaded that tab's page.
            newsMainListView[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadingRead(position);
                }
            });
        }

        /**
         * 设置ViewPager
         */
        newsMainViewPager.setAdapter(new MyPagerAdapter());
        // Keeps the row arrays in step with the visible tab whenever the selection changes.
        newsMainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager position is unbounded, so %4 maps it to a tab; for example, position 6
                // selects tab 2 and reparses htmlStr[2].
                chooseData(htmlStr[position%4]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 跳转到阅读页面
     */
    void loadingRead(int i) {
        // The bundle is reused, so each call overwrites the same three keys before the extras are
        // copied into the intent.
        newsIntent.setClass(newsContext, NewsReadActivity.class);
        newsBundle.putString("titleStr", titleStr[i]);
        newsBundle.putString("linksStr", linksStr[i]);
        newsBundle.putString("infosStr", infoStr[i]);
        newsIntent.putExtras(newsBundle);
        startActivity(newsIntent);
    }

    /**
     * 解析数据显示界面
     */ //解析获取到的数据
    void getMainInfo(String str, ListView listView){
        // Any exception while parsing or binding is swallowed, and the ListView keeps whatever
        // adapter it had before.
        try{
            // Gives the shared static list a fresh instance; adapters built earlier keep the lists
            // they were given.
            MainActivity.listViewItem = new ArrayList<>();
            int it = 0;
            // Each row of a page is read from the heading tags in document order: h1 title, h2
            // summary, h3 info, h4 link, h5 category, matched by position.
            Document doc = Jsoup.parse(str);
            Elements es1 = doc.getElementsByTag("h1");
            for(Element e1:es1){
                titleStr[it] = e1.text();
                it++;
            }
            // The row count comes from the h1 tags only; for example, a page with 3 h1 tags gives
            // rows 0 to 2, whatever the other tag counts are.
            int siz = it;
            it = 0;
            es1 = doc.getElementsByTag("h2");
            for(Element e1:es1){
                miniStr[it] = e1.text();
                it++;
            }
            it = 0;
            es1 = doc.getElementsByTag("h3");
            for(Element e1:es1){
                infoStr[it] = e1.text();
                it++;
            }
            it = 0;
            es1 = doc.getElementsByTag("h4");
            for(Element e1:es1){
                linksStr[it] = e1.text();
                it++;
            }
            it = 0;
            es1 = doc.getElementsByTag("h5");
            for(Element e1 : es1){
                imageStr[it] = e1.text();
                it++;
            }
            it=0;
            // Builds one map per row, counting siz down to zero while it moves up the arrays.
            while(siz!=0){
                HashMap<String, Object> item = new HashMap<>();
                // Icon keys must match exactly. An unmatched key puts no ItemImage.
                if(imageStr[it].equals("赛事")) item.put("ItemImage", R.drawable.sai);
                if(imageStr[it].equals("公告")) item.put("ItemImage", R.drawable.gong);
                if(imageStr[it].equals("交通学院")) item.put("ItemImage", R.drawable.jiao);
                if(imageStr[it].equals("文学与艺术设计学院")) item.put("ItemImage", R.drawable.wenzi);
                if(imageStr[it].equals("管理学院")) item.put("ItemImage", R.drawable.guan);
                if(imageStr[it].equals("信息工程学院")) item.put("ItemImage", R.drawable.xinxi);
                if(imageStr[it].equals("机电与质量技术工程学院")) item.put("ItemImage", R.drawable.jidian);
                if(imageStr[it].equals("会计与审计学院")) item.put("ItemImage", R.drawable.kuai);
                if(imageStr[it].equals("土木与建筑工程学院")) item.put("ItemImage", R.drawable.tu);
                if(imageStr[it].equals("农学院")) item.put("ItemImage", R.drawable.nong);
                if(imageStr[it].equals("继续教育学院")) item.put("ItemImage", R.drawable.jixu);
                if(imageStr[it].equals("中兴通信工程学院")) item.put("ItemImage", R.drawable.zhong);
                if(imageStr[it].equals("高博软件学院")) item.put("ItemImage", R.drawable.gao);
                if(imageStr[it].equals("物品遗失")) item.put("ItemImage", R.drawable.shi);
                if(imageStr[it].equals("失物招领")) item.put("ItemImage", R.drawable.wu);
                if(imageStr[it].equals("社团协会")) item.put("ItemImage", R.drawable.she);
                if(imageStr[it].equals("私信私语")) item.put("ItemImage", R.drawable.xin);
                // Category text picks the icon above, and these keys match the from array of the
                // SimpleAdapter below.
                item.put("ItemTitle", titleStr[it]);
                item.put("ItemText", miniStr[it]);
                item.put("InfoText", infoStr[it]);
                MainActivity.listViewItem.add(item);
                it++;
                siz--;
            }
            // Binds ItemImage, ItemTitle, ItemText and InfoText, in that order, to the four views
            // in listitem_news.
            MainActivity.listItemAdapter = new SimpleAdapter(newsContext, MainActivity.listViewItem, R.layout.listitem_news,
                    new String[] {"ItemImage", "ItemTitle", "ItemText", "InfoText"},
                    new int[] {R.id.listItemNewsMainImageView, R.id.listItemNewsTitleTextView, R.id.listItemNewsMiniTextView, R.id.listItemNewsInfoTextView});
            // Each tab gets its own adapter, so later changes to MainActivity.listViewItem don't
            // alter this list.
            listView.setAdapter(MainActivity.listItemAdapter);
        }catch (Exception e){

        }
    }

    /**
     * 解析数据显示界面
     */ //解析获取到的数据
    void chooseData(String str){
        // Parses like getMainInfo but sets no adapter; it only refills the row arrays and
        // MainActivity.listViewItem for the given page, and it is also called from the worker
        // thread in GetInfoTask.doInBackground.
        try{
            MainActivity.listViewItem = new ArrayList<>();
            int it = 0;
            Document doc = Jsoup.parse(str);
            Elements es1 = doc.getElementsByTag("h1");
            for(Element e1:es1){
                titleStr[it] = e1.text();
                it++;
            }
            int siz = it;
            it = 0;
            es1 = doc.getElementsByTag("h2");
            for(Element e1:es1){
                miniStr[it] = e1.text();
                it++;
            }
            it = 0;
            es1 = doc.getElementsByTag("h3");
            for(Element e1:es1){
                infoStr[it] = e1.text();
                it++;
            }
            it = 0;
            es1 = doc.getElementsByTag("h4");
            for(Element e1:es1){
                linksStr[it] = e1.text();
                it++;
            }
            it = 0;
            es1 = doc.getElementsByTag("h5");
            for(Element e1 : es1){
                imageStr[it] = e1.text();
                it++;
            }
            it=0;
            while(siz!=0){
                HashMap<String, Object> item = new HashMap<>();
                if(imageStr[it].equals("赛事")) item.put("ItemImage", R.drawable.sai);
                if(imageStr[it].equals("公告")) item.put("ItemImage", R.drawable.gong);
                if(imageStr[it].equals("交通学院")) item.put("ItemImage", R.drawable.jiao);
                if(imageStr[it].equals("文学与艺术设计学院")) item.put("ItemImage", R.drawable.wenzi);
                if(imageStr[it].equals("管理学院")) item.put("ItemImage", R.drawable.guan);
                if(imageStr[it].equals("信息工程学院")) item.put("ItemImage", R.drawable.xinxi);
                if(imageStr[it].equals("机电与质量技术工程学院")) item.put("ItemImage", R.drawable.jidian);
                if(imageStr[it].equals("会计与审计学院")) item.put("ItemImage", R.drawable.kuai);
                if(imageStr[it].equals("土木与建筑工程学院")) item.put("ItemImage", R.drawable.tu);
                if(imageStr[it].equals("农学院")) item.put("ItemImage", R.drawable.nong);
                if(imageStr[it].equals("继续教育学院")) item.put("ItemImage", R.drawable.jixu);
                if(imageStr[it].equals("中兴通信工程学院")) item.put("ItemImage", R.drawable.zhong);
                if(imageStr[it].equals("高博软件学院")) item.put("ItemImage", R.drawable.gao);
                if(imageStr[it].equals("物品遗失")) item.put("ItemImage", R.drawable.shi);
                if(imageStr[it].equals("失物招领")) item.put("ItemImage", R.drawable.wu);
                if(imageStr[it].equals("社团协会")) item.put("ItemImage", R.drawable.she);
                if(imageStr[it].equals("私信私语")) item.put("ItemImage", R.drawable.xin);
                item.put("ItemTitle", titleStr[it]);
                item.put("ItemText", miniStr[it]);
                item.put("InfoText", infoStr[it]);
                MainActivity.listViewItem.add(item);
                it++;
                siz--;
            }
        }catch (Exception e) {

        }
    }

    /**
     * 创建Activity调用的函数
     */ //创建Activity调用的函数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: setContentView before createControls, which looks up views, and
		// createControls before createEvent, which attaches listeners to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		createControls();
		createEvent();
	}

    /**
     * 获取资料，显示ListView组件
     */
    class GetInfoTask extends AsyncTask<Void, Integer, Integer>{

        private Context context;

        GetInfoTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shows one placeholder row with the launcher icon and a loading text; a single
            // adapter is shared by all four lists until onPostExecute replaces them.
            MainActivity.listViewItem = new ArrayList<>();
            HashMap<String, Object> item = new HashMap<>();
            item.put("ItemImage", R.drawable.ic_launcher);
            item.put("ItemText", "正在加载数据");
            MainActivity.listViewItem.add(item);
            MainActivity.listItemAdapter = new SimpleAdapter(newsContext, MainActivity.listViewItem, R.layout.listitem_news,
                    new String[] {"ItemImage", "ItemTitle", "ItemText", "InfoText"},
                    new int[] {R.id.listItemNewsMainImageView, R.id.listItemNewsTitleTextView, R.id.listItemNewsMiniTextView, R.id.listItemNewsInfoTextView});
            newsMainListView[0].setAdapter(MainActivity.listItemAdapter);
            newsMainListView[1].setAdapter(MainActivity.listItemAdapter);
            newsMainListView[2].setAdapter(MainActivity.listItemAdapter);
            newsMainListView[3].setAdapter(MainActivity.listItemAdapter);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // If newsHtml0 is empty, all four pages come from the network; otherwise they come
            // from the cache, and a page cached empty (a failed fetch) is fetched again.
            if(MainActivity.sharedPreferences.getString("newsHtml0", "").equals("")){
                for(int i=0; i<4; i++){
                    // Runs on the worker thread; each result is stored in htmlStr in the same
                    // order as newsApiStr.
                    htmlStr[i] = MainActivity.publicClass.getHtmlResources(newsApiStr[i]);
                }
            }
            else{
                for(int i=0; i<4; i++) {
                    // A missing key reads as an empty string, which sends that tab back to the
                    // network.
                    htmlStr[i] = MainActivity.sharedPreferences.getString(nameStr[i], "");
                    if (htmlStr[i].equals("")) htmlStr[i] = MainActivity.publicClass.getHtmlResources(newsApiStr[i]);
                }
            }
            // Fills the row arrays for tab 0 on the worker thread; onPostExecute overwrites them
            // again.
            chooseData(htmlStr[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer s){
            // Caches all four pages; a page stored empty is fetched again on the next start if
            // newsHtml0 itself is not empty.
            for(int i=0; i<4; i++)
                MainActivity.sharedPreferencesEditor.putString(nameStr[i], htmlStr[i]);
            // commit writes synchronously, on the main thread here.
            MainActivity.sharedPreferencesEditor.commit();

            for(int i=0; i<4; i++){
                // Builds tab i's adapter from page i; after the loop the row arrays hold tab 3's
                // rows.
                getMainInfo(htmlStr[i], newsMainListView[i]);
            }
            // getMainInfo left the arrays holding tab 3, and this puts back the tab shown now,
            // which the user may have swiped to while the pages loaded.
            chooseData(htmlStr[newsMainViewPager.getCurrentItem()%4]);     //设置阅读
        }
    }

    /**
     * ViewPager的适配类
     */
    class MyPagerAdapter extends PagerAdapter{

        @Override
        public CharSequence getPageTitle(int position) {
            // For example, position 5 gives 5%4 = 1, the notices title.
            return newsMainTitleList.get(position%4);
        }

        @Override
        public int getCount() {
            // Reports an effectively endless page count so that swiping cycles through the four
            // views by modulo.
            return Integer.MAX_VALUE;
        }

        /**
         * Views are never removed, so a view asked for again is still attached; instantiateItem's
         * addView then throws, and its catch absorbs that.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity test works because instantiateItem returns the page view itself as the key
            // object.
            return arg0==arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPager) container).addView(newsMainViewList.get(position % newsMainViewList.size()), 0);
            } catch (Exception e) {

            }
            // Returns the view for this position even when addView failed because the view was
            // already attached.
            return newsMainViewList.get(position % newsMainViewList.size());
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has no state to read.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
        @Override
        public void startUpdate(View arg0) {
        }
        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * 四个Refresh响应事件
     */
    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * Refresh layout, list and tab index of the page this listener serves.
         */
        SwipeRefreshLayout swipeRefreshLayout;
        ListView listView;
        int i;

        public MyRefreshListener(SwipeRefreshLayout swipeRefreshLayout, int i, ListView listView) {
            this.swipeRefreshLayout = swipeRefreshLayout;
            this.i = i;
            this.listView = listView;
        }

        @Override
        public void onRefresh() {
            // The Handler binds to the thread calling onRefresh, the main thread, so RefreshTask
            // starts there 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 延长数据加载的时间
                    new RefreshTask(newsContext, listView, i).execute();
                }
            }, 1000);
            // 立即取消刷新动画
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Refetches one tab's page, shows it in that tab's list and writes the pages back to the
     * cache.
     */
    class RefreshTask extends AsyncTask<Void, Integer, Integer> {

        private Context context;
        private ListView listView;
        private int i;

        RefreshTask(Context context, ListView listView, int i) {
            this.context = context;
            this.listView = listView;
            this.i = i;
        }

        @Override
        protected void onPreExecute() {
            // Blanks all four cache keys, not only tab i, and commits at once.
            for(int j=0; j<4; j++){
                MainActivity.sharedPreferencesEditor.putString(nameStr[j], "");
            }
            MainActivity.sharedPreferencesEditor.commit();

            // The placeholder row goes only to this tab's list; the other tabs keep their
            // adapters.
            MainActivity.listViewItem = new ArrayList<>();
            HashMap<String, Object> item = new HashMap<>();
            item.put("ItemImage", R.drawable.ic_launcher);
            item.put("ItemText", "正在加载数据");
            MainActivity.listViewItem.add(item);
            MainActivity.listItemAdapter = new SimpleAdapter(newsContext, MainActivity.listViewItem, R.layout.listitem_news,
                    new String[] {"ItemImage", "ItemTitle", "ItemText", "InfoText"},
                    new int[] {R.id.listItemNewsMainImageView, R.id.listItemNewsTitleTextView, R.id.listItemNewsMiniTextView, R.id.listItemNewsInfoTextView});
            listView.setAdapter(MainActivity.listItemAdapter);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Only page i is fetched again; the other entries of htmlStr keep their values in
            // memory.
            htmlStr[i] = MainActivity.publicClass.getHtmlResources(newsApiStr[i]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer s){
            // Writes all four pages back, restoring the keys that onPreExecute blanked.
            for(int j=0; j<4; j++){
                MainActivity.sharedPreferencesEditor.putString(nameStr[j], htmlStr[j]);
            }
            // Rebuilds tab i's adapter and leaves the row arrays holding tab i's rows, so clicks
            // read this page.
            getMainInfo(htmlStr[i], listView);
            // context is the activity passed in from MyRefreshListener, so the toast shows over
            // this screen.
            Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
        }
    }
}
