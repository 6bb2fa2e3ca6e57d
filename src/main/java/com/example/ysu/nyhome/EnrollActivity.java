/*
 * The enrollment hub screen. Its back image closes the screen, and three image buttons open other
 * screens: one to modify enrollment data (EnrollModifyActivity), one to submit it
 * (EnrollEnrollActivity) and one to query it (EnrollQueryActivity). onCreate loads the layout,
 * looks up the views, then attaches the click listeners.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

/*
 * 类描述：报名中心。
 * 
 * */
public class EnrollActivity extends Activity {

	/**
	 * All three buttons reuse this one Intent. Each click calls setClass just before
	 * startActivity, so only the target class changes between launches.
	 */
	Intent enrollIntent; // intent
	Context enrollContext; // this
	ImageView enrollTopBarRetImageView, enrollMainImageView[]; // 主要控件
	
	// 初始化控件
	void createControls() {
		enrollContext = this; 
		enrollIntent = new Intent();
		enrollTopBarRetImageView = (ImageView)findViewById(R.id.enrollTopBarRetImageView);
		// Index order matters, because createEvent binds slot 0 to modify, 1 to submit and 2 to
		// query.
		enrollMainImageView = new ImageView[3];
		enrollMainImageView[0] = (ImageView)findViewById(R.id.enrollModifyImageView);
		enrollMainImageView[1] = (ImageView)findViewById(R.id.enrollEnrollimageView);
		enrollMainImageView[2] = (ImageView)findViewById(R.id.enrollQueryImageView);
		
	}
	
	// 初始化事件
	void createEvent() {
		// 返回键
		enrollTopBarRetImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EnrollActivity.this.finish();
			}
		});
		
		// 修改报名资料
		enrollMainImageView[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enrollIntent.setClass(enrollContext, EnrollModifyActivity.class);
				startActivity(enrollIntent);
			}
		});
		
		// 提交报名资料
		enrollMainImageView[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enrollIntent.setClass(enrollContext, EnrollEnrollActivity.class);
				startActivity(enrollIntent);
			}
		});
		
		// 查询报名信息
		enrollMainImageView[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enrollIntent.setClass(enrollContext, EnrollQueryActivity.class);
				startActivity(enrollIntent);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll);
		// createControls must run before createEvent, because createEvent attaches listeners to
		// the views that createControls looks up.
		createControls();
		createEvent();
	}

}
