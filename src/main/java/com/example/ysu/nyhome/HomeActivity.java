/*
 * Builds a swipeable set of news tabs, one per category. onCreate calls createControls, which
 * starts GetTypeTask. That task loads the category list from the "homeTypeHtml" preference or the
 * server, removes duplicates and blanks, and inflates one list page per category. It then starts
 * GetListTask, which fetches or reads each category's HTML into html[]. GetListTask parses h1 to
 * h4 into list rows for each page and finally calls createEvent to attach listeners. The vectors
 * name/link/img/data are shared scratch state: chooseData refills them with the visible tab's
 * entries so that loadingRead can index into them. A pull-to-refresh blanks the cache and reruns
 * the whole chain.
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
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class HomeActivity extends Activity {
    Context homeContext;
    ImageView homeTopBarRetImageView;
    ViewPager homeMainViewPager;
    PagerTabStrip homeMainPagerTabStrip;
    SwipeRefreshLayout[] homeMainSwipeRefreshLayout;
    ListView[] homeMainListView;
    LayoutInflater homeMainLayoutInflater;
    View[] homeMainView;
    List<View> homeMainViewList;
    List<String> homeMainTitleList;
    Bundle homeBundle;
    Intent homeIntent;
    /**
     * html[i] holds the raw reply for type i. nameStr[i] is its preference key, "homeTypeHtml"+i,
     * which is separate from the "homeTypeHtml" key that caches the type list.
     */
    String[] nameStr,html;
    /**
     * type holds the tab titles. name, link, img and data run parallel and hold the h1, h2, h3 and
     * h4 texts of a single page.
     */
    Vector<String> type,link, name,img,data;

    void createControls(){
        homeContext=this;
        homeIntent=new Intent();
        homeBundle=new Bundle();
        type=new Vector<String>();
        link=new Vector<String>();
        name=new Vector<String>();
        img=new Vector<String>();
        data=new Vector<String>();
        homeTopBarRetImageView=(ImageView)findViewById(R.id.homeTopBarRetImageView);
        homeTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starting the task before the inflater is assigned is fine: onPostExecute runs on the
        // main thread, which is still busy in onCreate, so homeMainLayoutInflater is set before it
        // is used.
        new GetTypeTask().execute();
        homeMainLayoutInflater=LayoutInflater.from(homeContext);
    }
    /**
     * Called only after GetListTask has filled html and built every tab's views. GetListTask
     * leaves name and link holding the last tab's entries, so chooseData refills them with the
     * shown tab's.
     */
    void createEvent(){
        // The pager reports positions above the tab count, so the modulo maps the current page
        // onto its tab's HTML.
        chooseData(html[homeMainViewPager.getCurrentItem()%type.size()]);
        for (int j=0;j<type.size();j++){
            // Each listener keeps its own layout so that it can stop that layout's spinner.
            homeMainSwipeRefreshLayout[j].setOnRefreshListener(new MyRefreshListener(homeMainSwipeRefreshLayout[j]));
            homeMainListView[j].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes name and link, which chooseData keeps filled for the tab
                    // currently shown.
                    loadingRead(position);
                }
            });
        }
        homeMainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
            @Override
            public void onPageSelected(int i) {
                // Example: with 3 types, page 7 gives 7%3 = 1, the second tab.
                int a=i%type.size();
                chooseData(html[a]);

            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * Replaces the four shared vectors with one page's entries: h1 texts become titles, h2 links,
     * h3 image names and h4 data lines.
     */
    void chooseData(String htmlStr){
        //刷新后这一页还没有取到
        if (htmlStr == null) return;

        // Clearing first means entries from the previously shown tab cannot leak into this one.
        name.clear();link.clear();img.clear();data.clear();

        org.jsoup.nodes.Document doc= Jsoup.parse(htmlStr );
        org.jsoup.select.Elements es= doc.getElementsByTag("h1");
        for(Element e:es){
            name.add( e.text());
        }
        org.jsoup.select.Elements el= doc.getElementsByTag("h2");
        for(Element e:el){
            link.add(e.text());
        }
        org.jsoup.select.Elements ei= doc.getElementsByTag("h3");
        for(Element e:ei){
            img.add(e.text());
        }
        org.jsoup.select.Elements ed= doc.getElementsByTag("h4");
        for(Element e:ed){
            data.add( e.text());
        }
    }
    /**
     * Opens the reader for entry i of the visible tab. i must be below both name.size() and
     * link.size(). homeIntent and homeBundle are reused across clicks, and each call overwrites
     * the same three keys.
     */
    void loadingRead(int i){
        homeIntent.setClass(homeContext,NewsReadActivity.class);
        homeBundle.putString("titleStr",name.get(i));
        homeBundle.putString("linksStr",link.get(i));
        homeBundle.putString("infosStr","来自：南院之家APP");
        homeIntent.putExtras(homeBundle);
        // If the reader is already on top of the task's stack, it receives the new extras instead
        // of being stacked again.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity(homeIntent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        createControls();
    }
    class GetTypeTask extends AsyncTask<Void,Integer,Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // An empty cached value means there is no cache yet, or a refresh blanked it, so the
            // list is fetched. Otherwise the cached HTML is reused.
            if (MainActivity.sharedPreferences.getString("homeTypeHtml","").equals("")){
                List<NameValuePair> specialParamsA=new ArrayList<NameValuePair>();
                specialParamsA.add(new BasicNameValuePair("submit","special"));
                MainActivity.resultDate=MainActivity.publicClass.postData(getResources().getString(R.string.api_home),specialParamsA);
            }else {
                MainActivity.resultDate=MainActivity.sharedPreferences.getString("homeTypeHtml","");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Saves the reply only when the cache was empty, so a reply just read from the cache
            // is not written back.
            if (MainActivity.sharedPreferences.getString("homeTypeHtml","").equals("")){
                MainActivity.sharedPreferencesEditor.putString("homeTypeHtml",MainActivity.resultDate);
                MainActivity.sharedPreferencesEditor.commit();
            }
            org.jsoup.nodes.Document doc = Jsoup.parse(MainActivity.resultDate);
            org.jsoup.select.Elements es = doc.getElementsByTag("h1");
            // After a refresh the tabs follow the server's new list alone; a reply without
            // types (a failed fetch) keeps the old ones.
            if (!es.isEmpty()) type.clear();
            for (Element e : es) {
                type.add(e.text());
            }
            // Removes duplicates while keeping first-seen order, then drops empty titles. For
            // example ["A","B","A",""] becomes ["A","B"].
            List<String> listT= new ArrayList<>();
            for (int i=0;i<type.size();i++){
                if (!listT.contains(type.get(i)))
                {
                    listT.add(type.get(i));
                }
            }
            type.clear();
            String[] newStr=listT.toArray(new String[0]);
            for(String strB:newStr){
                if(!strB.equals("")){
                    type.add(strB);
                }
            }
            //没有类型(如获取失败)就没有页面可建
            if (type.isEmpty()) {
                Toast.makeText(homeContext, R.string.say_loadingFail, Toast.LENGTH_SHORT).show();
                return;
            }
            // One inflated activity_news_list page per type, kept both in the array for lookups
            // and in the list the adapter serves.
            homeMainView=new View[type.size()];
            homeMainViewList=new ArrayList<View>();
            homeMainTitleList=new ArrayList<String>();
            for( int j=0;j<type.size();j++)
            {
                homeMainView[j]= homeMainLayoutInflater.inflate(R.layout.activity_news_list,null);
                homeMainViewList.add(homeMainView[j]);
                homeMainTitleList.add(type.get(j));
            }
            homeMainViewPager=(ViewPager)findViewById(R.id.homeMainViewPager);
            homeMainPagerTabStrip=(PagerTabStrip)findViewById(R.id.homeMainPagerTabStrip);
            homeMainPagerTabStrip.setTextColor(getResources().getColor(R.color.color_text));
            homeMainPagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.color_bg_topBar));
            homeMainPagerTabStrip.setBackgroundColor(getResources().getColor(R.color.color_white));
            homeMainPagerTabStrip.setDrawFullUnderline(true);
            homeMainSwipeRefreshLayout=new SwipeRefreshLayout[type.size()];
            homeMainListView=new ListView[type.size()];
            for(int j=0;j<type.size();j++) {
                homeMainSwipeRefreshLayout[j] = (SwipeRefreshLayout) homeMainView[j].findViewById(R.id.newsMainSwipeRefreshLayout);
                homeMainSwipeRefreshLayout[j].setColorSchemeResources(R.color.color_bg_topBar,
                        R.color.color_bg_topBar, R.color.color_bg_topBar,
                        R.color.color_bg_topBar);
                homeMainListView[j]=(ListView)homeMainView[j].findViewById(R.id.newsMainListView);
            }
            homeMainViewPager.setAdapter(new MyPagerAdapter());

            // Both arrays are sized to the current type count, so they match the tabs this run
            // just built.
            html=new String[type.size()];
            nameStr=new String[type.size()];
            for (int i=0;i<nameStr.length;i++){
                nameStr[i]="homeTypeHtml"+i;
            }
            new GetListTask().execute();
        }
    }
    class GetListTask extends AsyncTask<Void,Integer,Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Only the key for index 0 is checked. When it is set, every page is read from cache,
            // and a missing key yields "".
            if (MainActivity.sharedPreferences.getString(nameStr[0],"").equals("")){
                for (int i=0;i<type.size();i++){
                    List<NameValuePair> specialParams=new ArrayList<NameValuePair>();
                    specialParams.add(new BasicNameValuePair("type",type.get(i)));
                    specialParams.add(new BasicNameValuePair("submit","special"));
                    // Requests run one after another, one per type, each sending its type name
                    // with submit=special.
                    html[i]= MainActivity.publicClass.postData(getResources().getString(R.string.api_home),specialParams);
                }
            }
            else{
                for (int i=0;i<type.size();i++){
                    html[i]=MainActivity.sharedPreferences.getString(nameStr[i],"");
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer integer) {

            // Same test as in doInBackground, so pages are saved only after a network fetch.
            if (MainActivity.sharedPreferences.getString(nameStr[0],"").equals("")) {
                for (int i = 0; i < type.size(); i++) {
                    MainActivity.sharedPreferencesEditor.putString(nameStr[i], html[i]);
                }
                MainActivity.sharedPreferencesEditor.commit();
            }
            // Each pass overwrites the shared vectors with page i and builds its rows. After the
            // loop they hold the last page, which is why createEvent calls chooseData again.
            for (int i=0;i<type.size();i++){
                name.clear();link.clear();img.clear();data.clear();

                org.jsoup.nodes.Document doc= Jsoup.parse(html[i]);
                org.jsoup.select.Elements es= doc.getElementsByTag("h1");
                for(Element e:es){
                    name.add(e.text());
                }
                org.jsoup.select.Elements el= doc.getElementsByTag("h2");
                for(Element e:el){
                    link.add(e.text());
                }
                org.jsoup.select.Elements ei= doc.getElementsByTag("h3");
                for(Element e:ei){
                    img.add(e.text());
                }
                org.jsoup.select.Elements ed= doc.getElementsByTag("h4");
                for(Element e:ed){
                    data.add(e.text());
                }
                MainActivity.listViewItem=new ArrayList<HashMap<String,Object>>();
                for (int j=0;j<name.size();j++){
                    HashMap<String,Object> map=new HashMap<String,Object>();
                    // The h3 text is looked up as a drawable name in this package; getIdentifier
                    // returns 0 when no such drawable exists.
                    map.put("image",getResources().getIdentifier(img.get(j),"drawable",getPackageName()));
                    map.put("title",name.get(j));
                    // Requires at least as many h4 entries as h1 entries, or data.get(j) throws.
                    map.put("data",data.get(j));
                    MainActivity.listViewItem.add(map);
                }
                // The static listViewItem and listItemAdapter are replaced on every pass. Each
                // ListView keeps the adapter it was given, so earlier tabs keep their own rows.
                MainActivity.listItemAdapter= new SimpleAdapter(homeContext,MainActivity.listViewItem,R.layout.listitem_home,
                        new String[]{"image","title","data"},
                        new int[]{R.id.listItemHomeMainImageView,R.id.listItemHomeTitleTextView,R.id.listItemHomeDataTextView});
                homeMainListView[i].setAdapter(MainActivity.listItemAdapter);

            }
            // Listeners are attached only after every page has its adapter and html[] is filled.
            createEvent();
        }
    }
    /**
     * Gives near-endless paging: getCount returns Integer.MAX_VALUE and each position maps to view
     * position % tab count, so the same few views are reused cyclically.
     */
    class MyPagerAdapter extends PagerAdapter{
        @Override
        public CharSequence getPageTitle(int position) {
            return homeMainTitleList.get(position%type.size());
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }

        @Override
        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }
        /**
         * Views are never removed from the pager, which is why instantiateItem may try to add a
         * view that is already attached.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // pages repeat cyclically; adding a view that is already attached throws and is ignored
            try{
                ((ViewPager) container).addView(homeMainViewList.get((position)%homeMainViewList.size()),0);
            }
            catch (Exception e){

            }

            // Returns the page view itself as the key object, which isViewFromObject's identity
            // check relies on.
            return homeMainViewList.get( (position)%homeMainViewList.size() );
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so the selected page is not restored by the pager.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {
        }
    }
    class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {
        SwipeRefreshLayout swipeRefreshLayout;

        public MyRefreshListener(SwipeRefreshLayout swipeRefreshLayout) {
            this.swipeRefreshLayout = swipeRefreshLayout;

        }

        @Override
        public void onRefresh() {
            // After one second on the main thread, blanks every cache key so that both tasks fetch
            // from the server again. The page keys come from the current nameStr and type count.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.sharedPreferencesEditor.putString("homeTypeHtml","");
                    for (int i=0;i<type.size();i++){
                        MainActivity.sharedPreferencesEditor.putString(nameStr[i],"");
                    }
                    MainActivity.sharedPreferencesEditor.commit();
                    // GetTypeTask rebuilds the pages, adapter and html[] from the new reply, then
                    // runs GetListTask again.
                    new GetTypeTask().execute();
                }
            }, 1000);
            // The spinner is stopped at once, before the delayed reload starts.
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
