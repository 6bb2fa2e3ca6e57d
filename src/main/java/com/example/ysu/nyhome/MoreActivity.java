/*
 * Builds the "more" screen: a back image and five buttons for feedback, sharing, update checks,
 * the user protocol and an about box. onCreate inflates the layout, then createControls looks up
 * the views and createEvent attaches listeners, an order the code needs because the listeners use
 * the looked-up views. Version data is shared through the static MainActivity.systemInfo array:
 * entry 1 is compared with entry 2 to detect a newer version, and entry 3 is opened as the
 * download address. The update button either opens that address directly or starts
 * GetSystemInfoTask, which fetches fresh data in the background, rewrites systemInfo and then
 * shows a dialog.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MoreActivity extends Activity {
	/**
	 * Buttons in layout order; index 2 is the update button, whose label updateApp reads to choose
	 * between opening the link and checking again.
	 */
	Button[] moreMainButton;
	Context moreContext;
	ImageView moreTopBarRetImageView;
	/**
	 * Shared by the feedback button and both dialogs' "访问官网" handlers, which replace it with a
	 * fresh Intent so the SendActivity target set earlier is not carried into the view request.
	 */
	Intent moreIntent;
	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout.
	 */
	void createControls(){
		moreContext=this;
		moreIntent =new Intent();
		moreMainButton =new Button[5];
		moreTopBarRetImageView =(ImageView) findViewById(R.id.moreTopBarRetImageView);
		moreMainButton[0] =(Button) findViewById(R.id.moreOpinionButton);
		moreMainButton[1] =(Button) findViewById(R.id.moreShareButton);
		moreMainButton[2] =(Button) findViewById(R.id.moreUpdateButton);
		moreMainButton[3] =(Button) findViewById(R.id.moreProtocolButton);
		moreMainButton[4] =(Button) findViewById(R.id.moreAboutButton);
		// Entries 1 and 2 differing marks a newer version, e.g. "1.0" against "1.1" relabels the
		// button "有新版本:1.1".
		if (!MainActivity.systemInfo[1].equals(MainActivity.systemInfo[2]))
		{
			moreMainButton[2].setText("有新版本:"+MainActivity.systemInfo[2]);
		}
	}
	/**
	 * Relies on createControls having filled the fields; called before it, every
	 * setOnClickListener call would hit null.
	 */
	void createEvent(){
		moreTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moreMainButton[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreIntent.setClass(MoreActivity.this, SendActivity.class);
				startActivity(moreIntent);
			}
		});
		moreMainButton[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentShare=new Intent();
				intentShare.setAction(Intent.ACTION_SEND);
				// The share text ends with systemInfo[3], the same value the update path opens as
				// a download address.
				intentShare.putExtra(Intent.EXTRA_TEXT, "我在使用南院之家APP，很不错哦，推荐给你,下载地址"+MainActivity.systemInfo[3]);
				intentShare.setType("text/plain");
				startActivity(intentShare);
			}
		});
		moreMainButton[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateApp();
			}
		});
		moreMainButton[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MoreActivity.this)
        		.setIcon(R.drawable.ic_launcher)
                .setTitle("南院之家")  
                .setMessage(R.string.say_userProtocol)
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                	
                }  
               }).setNegativeButton("访问官网", new DialogInterface.OnClickListener() {
                  @Override  
                   public void onClick(DialogInterface dialog, int which) { 
                      moreIntent =new Intent();
                      moreIntent.setAction(Intent.ACTION_VIEW);
                      Uri uri = Uri.parse("http://www.official-site.example");
                      moreIntent.setData(uri);
                      startActivity(moreIntent);
                  }
               }).show();
			}
		});
		moreMainButton[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MoreActivity.this)
        		.setIcon(R.drawable.ic_launcher)
                .setTitle("南院之家")  
                .setMessage(MainActivity.systemInfo[0]+"V"+MainActivity.systemInfo[1]+"\n"+
                		getResources().getString(R.string.say_aboutMe))
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                	
                }  
               }).setNegativeButton("访问官网", new DialogInterface.OnClickListener() {
                  @Override  
                   public void onClick(DialogInterface dialog, int which) { 
                      moreIntent =new Intent();
                      moreIntent.setAction(Intent.ACTION_VIEW);
                      Uri uri = Uri.parse("http://www.official-site.example");
                      moreIntent.setData(uri);
                      startActivity(moreIntent);
                  }
               }).show();
			}
		});
	}
	// Opens the download link if a newer version is already known, otherwise checks the server
	void updateApp(){
		// The first two characters are "有新" only after createControls found a mismatch; a label
		// set by GetSystemInfoTask starts with "发现", so tapping again runs another check.
		if (moreMainButton[2].getText().toString().substring(0, 2).equals("有新")){
          Intent intent=new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          Uri uri = Uri.parse(MainActivity.systemInfo[3]);
          intent.setData(uri);
          startActivity(intent);
		}else{
			// The network request runs off the UI thread; the result is handled in onPostExecute.
			new GetSystemInfoTask().execute();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		createControls();
		createEvent();
	}
	/**
	 * Work is split so the fetch happens in doInBackground and all parsing and UI changes happen
	 * in onPostExecute on the UI thread.
	 */
	class GetSystemInfoTask extends AsyncTask<Void, Integer, Integer> { 
		@Override  
        protected void onPreExecute() {
			
        }
		@Override
		protected Integer doInBackground(Void... params) {
			// The raw response goes into the shared static field for onPostExecute to read; the
			// returned Integer is unused, so null is returned.
			MainActivity.systemStr = MainActivity.publicClass.
					getHtmlResources(getResources().
					getString(R.string.api_system_info));
			return null;
		}
		@Override
        protected void onProgressUpdate(Integer... values) {
        }  
		@Override
        protected void onPostExecute(Integer result) {
			// Each h2 heading of the response fills the next systemInfo entry in order
			Document doc = Jsoup.parse(MainActivity.systemStr);
			Elements elements = doc.getElementsByTag("h2");
			// Counts filled slots; only as many entries as there are h2 headings are overwritten,
			// and any later entries keep their old values.
			int systemCount=0;
			for (Element item : elements) {
					MainActivity.systemInfo[systemCount]=item.text();
					systemCount++;
			}
			// The screen was left while the check ran: no dialog on a finished screen.
			if (isFinishing()) return;
			// Compares against the refreshed data, so a new version published since launch is
			// found here.
			if (!MainActivity.systemInfo[1].equals(MainActivity.systemInfo[2])){
        		moreMainButton[2].
        		setText("发现新版本:"+MainActivity.systemInfo[2]);
        		// moreContext is this activity, so the dialog attaches to this screen's window.
        		new AlertDialog.Builder(moreContext)
        					   .setTitle("是否更新?")
        					   .setMessage("发现新版本:"+MainActivity.systemInfo[2])
        					   .setPositiveButton("更新",new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface dialog,  
        								int which) {
                                  Intent intent=new Intent();
                                  intent.setAction(Intent.ACTION_VIEW);
                                  Uri uri = Uri.parse(MainActivity.systemInfo[3]);
                                  intent.setData(uri);
                                  startActivity(intent);
        						}
        					     }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface dialog,  
        								int which) {
        						}
        					     }).show();
        	}else{
        		new AlertDialog.Builder(moreContext)
        		   .setTitle("南院之家")
        		   .setMessage("当前已是最新版本")
        		   .setPositiveButton("返回",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,  
							int which) {
					}
        		   }).show();
        	}
        }  
	}
}
