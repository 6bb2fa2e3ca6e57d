/*
 * Shows business listings as swipeable tabs, one tab per category, and lets the user open a
 * listing's web address or call its phone number. GetTypeTask gets an HTML reply from the server
 * or from SharedPreferences and reads its h1 elements as category names into the static type
 * vector. It then builds one page per category and starts GetListTask, which gets each category's
 * HTML, caches it, fills each page's ListView and then calls createEvent to wire clicks and
 * paging. The parallel vectors name, say, address, link, pho and time are shared by parsing and
 * clicks, so chooseData reloads them for whichever page is shown. Pulling to refresh empties the
 * cache and reruns GetTypeTask.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ServerActivity extends Activity {
	/**
	 * Category names, one per tab; index i also selects html[i], nameStr[i] and the i-th entry of
	 * each page array, and ServerSendActivity reads this static vector for its spinner.
	 */
	static Vector<String>type;
	/**
	 * Entry k of each vector is one field of listing k on the loaded page, taken in document order
	 * from h1 (name), h2 (say), h3 (address), h4 (link), h5 (pho) and h6 (time); clicks index them
	 * by row position.
	 */
	Vector<String>link, say, address, name, pho, time;
	
	Context serverContext;
	LayoutInflater serverMainLayoutInflater;
	
	ImageView serverTopBarRetImageView, serverTopBarAddImageView;
	Intent serverIntent;
	
	ViewPager serverMainViewPager;
	PagerTabStrip serverMainPagerTabStrip;
	/**
	 * Each of these page arrays and lists has one entry per category, indexed like type, and all
	 * are built in GetTypeTask.onPostExecute.
	 */
	View[] serverMainView;
	List<View> serverMainViewList;
	List<String>serverMainTitleList;
	ListView[] serverMainListView;
	SwipeRefreshLayout[] serverMainSwipeRefreshLayout;
	
	/**
	 * html[i] is the raw reply for category i; nameStr[i] is the SharedPreferences key it is
	 * cached under.
	 */
	String[]html, nameStr;
	
	void createControls(){
		serverContext = this;
		serverIntent = new Intent();
		
		type = new Vector<String>();
		link = new Vector<String>();
		say = new Vector<String>();
		address = new Vector<String>();
		name = new Vector<String>();
		pho = new Vector<String>();
		time = new Vector<String>();
		
		serverTopBarRetImageView = (ImageView)findViewById(R.id.serverTopBarRetImageView);
		serverTopBarAddImageView = (ImageView)findViewById(R.id.serverTopBarAddImageView);
		
		serverTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The inflater is assigned after execute, yet is ready in time, because onPostExecute runs
		// on the main thread only after onCreate has returned.
		new GetTypeTask().execute();	
		serverMainLayoutInflater = getLayoutInflater().from(serverContext);
	}
	
	void createEvent() {
		// The list task's parse loop leaves the vectors holding the last page, so they are reset
		// to the page shown.
		chooseData(html[serverMainViewPager.getCurrentItem()%type.size()]);
		for(int i = 0;i < type.size(); i++){
			serverMainSwipeRefreshLayout[i].setOnRefreshListener(new MyRefreshListener(serverMainSwipeRefreshLayout[i]));
			
			serverMainListView[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the tapped row's position, used as the index into the vectors that
					// chooseData last loaded for this page.
					final String linkStr = link.get(arg2),phoStr = pho.get(arg2);
					// A listing whose pho equals this literal gets a dialog that opens its link;
					// any other value gets a dialog that calls that number.
					if (phoStr.equals("无")) {
						new AlertDialog.Builder(serverContext)
						.setTitle("访问:"+name.get(arg2))
						.setMessage("网址:"+linkStr)
						.setIcon(R.drawable.ic_launcher)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setPositiveButton("访问", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
						    	intent.setAction(Intent.ACTION_VIEW);
						    	// The h4 text is used as the URI as it stands; startActivity
						    	// throws ActivityNotFoundException if no installed app can view
						    	// it.
						    	Uri uri = Uri.parse(linkStr);
						    	intent.setData(uri);
						    	startActivity(intent);
							}
						})
						.show();
					}else {				
						new AlertDialog.Builder(serverContext)
						.setTitle("拨打:"+name.get(arg2))
						.setMessage("电话:"+phoStr)
						.setIcon(R.drawable.ic_launcher)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL dials at once instead of opening the dialer, and
								// requires the CALL_PHONE permission.
								Intent intent = new Intent("android.intent.action.CALL"
							    		,Uri.parse("tel:"+phoStr.toString()));
							    	startActivity(intent);
							}
						})
						.show();
					}
				}
			});
			
			
		}
		serverMainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the raw pager position; the remainder picks the category's HTML so that
				// row clicks on this page index the right listings.
				chooseData(html[arg0%type.size()]);
			}
		});
	}
	
	/**
	 * Rebuilds the six vectors from one category's HTML, so the k-th h1 through h6 elements become
	 * entry k of name through time.
	 */
	void chooseData(String htmlStr){
		//刷新后这一页还没有取到
		if (htmlStr == null) return;
		//先将所有数据置空
		name.clear();
    	say.clear();
    	address.clear();
    	link.clear();
    	pho.clear();
    	time.clear();
		Document doc = Jsoup.parse(htmlStr);
		Elements es = doc.getElementsByTag("h1");
		for(Element e:es){
    		name.add(e.text());
    	}
    	for(Element e:doc.getElementsByTag("h2")){
    		say.add(e.text());
    	}
    	for(Element e:doc.getElementsByTag("h3")){
    		address.add(e.text());
    	}
    	for(Element e:doc.getElementsByTag("h4")){
    		link.add(e.text());
    	}
    	for(Element e:doc.getElementsByTag("h5")){
    		pho.add(e.text());
    	}
    	for(Element e:doc.getElementsByTag("h6")){
    		time.add(e.text());
    	}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		
		createControls();
	}
		
	/**
	 * Loads the HTML of every category off the main thread, then on the main thread caches it and
	 * gives each page its list.
	 */
	class GetListTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
	    protected Integer doInBackground(Void... arg0) {
			// The first category's key serves as the flag for the whole cache: when it is empty
			// every category is fetched from the server, otherwise every category is read from
			// preferences.
			if(MainActivity.sharedPreferences.getString(nameStr[0],"").equals("")){
				for(int j = 0; j < type.size(); j++){
					List<NameValuePair> specialParams = new ArrayList<NameValuePair>();
			        specialParams.add(new BasicNameValuePair("type", type.get(j)));
			        specialParams.add(new BasicNameValuePair("submit", "server"));
			        // One POST per category, carrying its name as the type parameter; the reply
			        // becomes html[j].
			        html[j] = MainActivity.publicClass.postData(getResources().
			        		getString(R.string.api_server), specialParams);
				}
			}else {
				for(int j=0;j<type.size();j++){
					html[j] = MainActivity.sharedPreferences.getString(nameStr[j], "");
				}
			}	
			return null;
	    }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
	    protected void onPostExecute(Integer result) {
			// This is the same test as in doInBackground, and nothing has been written yet, so
			// replies are saved only when they came from the network.
			if(MainActivity.sharedPreferences.getString(nameStr[0],"").equals("")){
				for(int j=0;j<type.size();j++){
					MainActivity.sharedPreferencesEditor.putString(nameStr[j], html[j]);
				}
				MainActivity.sharedPreferencesEditor.commit();	
			}
			
			for(int i = 0;i < type.size(); i++){
				//先将所有数据置空
		    	name.clear();
		    	say.clear();
		    	address.clear();
		    	link.clear();
		    	pho.clear();
		    	time.clear();
				Document doc = Jsoup.parse(html[i]);
				Elements es = doc.getElementsByTag("h1");
				for(Element e:es){
		    		name.add(e.text());
		    	}
		    	for(Element e:doc.getElementsByTag("h2")){
		    		say.add(e.text());
		    	}
		    	for(Element e:doc.getElementsByTag("h3")){
		    		address.add(e.text());
		    	}
		    	for(Element e:doc.getElementsByTag("h4")){
		    		link.add(e.text());
		    	}
		    	for(Element e:doc.getElementsByTag("h5")){
		    		pho.add(e.text());
		    	}
		    	for(Element e:doc.getElementsByTag("h6")){
		    		time.add(e.text());
		    	}
		    	
		    	// Each page gets a new list and adapter; the static MainActivity fields end up
		    	// holding the last page's, while each ListView keeps its own.
		    	MainActivity.listViewItem = new ArrayList<HashMap<String, Object>>();
		    	// Rows are counted by h1 elements, while time, say and address are read at the
		    	// same index, so a reply must have at least as many h2, h3 and h6 elements as h1
		    	// elements.
		    	for (int j = 0; j < name.size(); j++) {
		    		HashMap<String, Object> map = new HashMap<String, Object>();
		            map.put("name", name.get(j));
		            map.put("time", "商家简介(最后更新:"+time.get(j)+")");
		            map.put("say", say.get(j));
		            map.put("address", address.get(j));
		            MainActivity.listViewItem.add(map);
		   	     }
				// Each key in the from-array fills the TextView at the same position in the
				// to-array, e.g. "time" goes to the SatTitle view.
				MainActivity.listItemAdapter = new SimpleAdapter(serverContext,
						MainActivity.listViewItem,R.layout.listitem_server,
						new String[] {"name", "say", "time","address"},
						new int[] { R.id.listItemServerNameTextView,R.id.listItemServerSatMainTextView,
						R.id.listItemServerSatTitleTextView,R.id.listItemServerAddressTextView});
				serverMainListView[i].setAdapter(MainActivity.listItemAdapter);
			}
			// Listeners are attached only now, after every ListView has an adapter and html is
			// filled.
			createEvent();
	    }
	}
	
	/**
	 * Gets the category list, from the cached "serverTypeHtml" entry when present or otherwise by
	 * POSTing submit=special, and on the main thread turns it into pages.
	 */
	class GetTypeTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
	    protected Integer doInBackground(Void... arg0) {
			if (MainActivity.sharedPreferences.getString("serverTypeHtml", "").equals("")) {
				List<NameValuePair> serverParams = new ArrayList<NameValuePair>();
		        serverParams.add(new BasicNameValuePair("submit", "special"));
		      	// The reply reaches onPostExecute through the static MainActivity.resultDate field
		      	// rather than through the task's result.
		      	MainActivity.resultDate = MainActivity.publicClass.postData
		      				(getResources().getString(R.string.api_server), serverParams);
			}else {
				MainActivity.resultDate = MainActivity.sharedPreferences.getString("serverTypeHtml", "");
			}
	    	return null;
	    }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
	    protected void onPostExecute(Integer result) {
			
			// This is still empty only when the reply came from the network, so only a fetched
			// reply is cached.
			if (MainActivity.sharedPreferences.getString("serverTypeHtml", "").equals("")) {
				MainActivity.sharedPreferencesEditor.putString("serverTypeHtml", MainActivity.resultDate);
				MainActivity.sharedPreferencesEditor.commit();
			}

	    	//特殊服务类型解析
	    	Document doc = Jsoup.parse(MainActivity.resultDate);
			Elements es = doc.getElementsByTag("h1");
			// After a refresh the pages follow the server's new list alone; a reply without
			// types (a failed fetch) keeps the old ones.
			if (!es.isEmpty()) type.clear();
			for (Element e : es) {
				type.add(e.text());
			}
			//去类型学中的重复项
			List<String> list = new ArrayList<String>();
			// An empty array: toArray allocates one of the list's own size, never a null slot.
			String[] str = new String[0];
			// Keeps the first occurrence of each name in its original order, e.g. [A, B, A, C]
			// becomes [A, B, C]; empty names are dropped in the next loop.
			for(int i = 0;i<type.size();i++){
				if(!list.contains(type.get(i))){
					list.add(type.get(i));
				}
			}
			type.clear();
			String[] newStr = list.toArray(str);
			for (String elementB:newStr) {
				if(!elementB.equals("")){
					type.add(elementB);
				}
			}		
			//没有类型(如获取失败)就没有页面可建
			if (type.isEmpty()) {
				Toast.makeText(serverContext, R.string.say_loadingFail, Toast.LENGTH_SHORT).show();
				return;
			}

			//一条信息就是一个view，把view加入到viewList中
	    	serverMainView = new View[type.size()];
	    	serverMainViewList = new ArrayList<View>();
	    	serverMainTitleList = new ArrayList<String>();
	    	for (int i = 0; i < type.size(); i++) {
	    		// Each category inflates its own copy of the same layout, so each page has a
	    		// separate SwipeRefreshLayout and ListView, found below by the same ids.
	    		serverMainView[i] = serverMainLayoutInflater.inflate(R.layout.activity_news_list, null);
	    		serverMainViewList.add(serverMainView[i]);
	    		serverMainTitleList.add(type.get(i));
	   	    }
	    	serverMainViewPager = (ViewPager) findViewById(R.id.serverMainViewPager);
			serverMainPagerTabStrip = (PagerTabStrip) findViewById(R.id.serverMainPagerTabStrip);
			serverMainPagerTabStrip.setTextColor(getResources().getColor(R.color.color_text));
			serverMainPagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.color_bg_topBar));
			serverMainPagerTabStrip.setBackgroundColor(getResources().getColor(R.color.color_white));
			serverMainPagerTabStrip.setDrawFullUnderline(true);
			
			serverMainSwipeRefreshLayout = new SwipeRefreshLayout[type.size()];
			serverMainListView = new ListView[type.size()];
			for (int i = 0; i < type.size(); i++) {
				serverMainSwipeRefreshLayout[i] = (SwipeRefreshLayout) serverMainView[i]
		       			.findViewById(R.id.newsMainSwipeRefreshLayout);
				serverMainSwipeRefreshLayout[i].setColorSchemeResources(R.color.color_bg_topBar, 
		    			R.color.color_bg_topBar, R.color.color_bg_topBar, R.color.color_bg_topBar);
		    	serverMainListView[i] = (ListView) serverMainView[i]
		       			.findViewById(R.id.newsMainListView);
		   	}
			serverMainViewPager.setAdapter(new MyPagerAdapter());
			
			// Both arrays are recreated on every run, so after a refresh all html entries stay
			// null until GetListTask fills them.
			html = new String[type.size()];
			nameStr = new String[type.size()];
			for(int i=0;i<nameStr.length;i++){
				// Cache keys take the form "serverTypeHtml0", "serverTypeHtml1" and so on,
				// separate from the bare key that holds the category list.
				nameStr[i] = "serverTypeHtml"+i;
			}
			
			new GetListTask().execute();
					
			serverTopBarAddImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					serverIntent.setClass(serverContext, ServerSendActivity.class);
					startActivity(serverIntent);
				}
			});
	    }
	}
	
	/**
	 * Endless pager: getCount reports Integer.MAX_VALUE and position p shows view p % n, so with 3
	 * categories positions 0, 3 and 6 share one view.
	 */
	class MyPagerAdapter extends PagerAdapter {
		public CharSequence getPageTitle(int position) {
			return serverMainTitleList.get(position%type.size());
		}
	    @Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
	    @Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}	
	    @Override  
	    public int getItemPosition(Object object) {
	    	return super.getItemPosition(object);
	    }
	    @Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}
	    @Override
		public Object instantiateItem(View arg0, int arg1) {
			// Adding a view that already has the pager as its parent throws IllegalStateException;
			// the catch ignores it, and a repeated position gets the view that is already
			// attached.
			try {
				((ViewPager) arg0).addView(serverMainViewList.get(arg1
						% serverMainViewList.size()), 0);
			} catch (Exception e) {
			}
			return serverMainViewList.get(arg1 % serverMainViewList.size());
		}
	    @Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	    @Override
		public Parcelable saveState() {
			return null;
		}
	    @Override
		public void startUpdate(View arg0) {
		}
	    @Override
		public void finishUpdate(View arg0) {
		}
	}
	
	/**
	 * Pull-to-refresh handler bound to one page's layout.
	 */
	class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		SwipeRefreshLayout swipeRefreshLayout;
		public MyRefreshListener(SwipeRefreshLayout swipeRefreshLayout) {
			this.swipeRefreshLayout = swipeRefreshLayout;
		}
		@Override
		public void onRefresh() {
			// After one second it empties the category-list key and every per-category key, so
			// GetTypeTask and then GetListTask fetch from the server instead of the cache.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.sharedPreferencesEditor.putString("serverTypeHtml", "");
					for(int i=0; i< type.size();i++){
		        		MainActivity.sharedPreferencesEditor.putString(nameStr[i], "");	
		        	}
		        	MainActivity.sharedPreferencesEditor.commit();
					new GetTypeTask().execute(); 
				}
			}, 1000);
			// Runs straight away, so the spinner is hidden before the delayed reload begins.
			swipeRefreshLayout.setRefreshing(false);
		}
	}
}
