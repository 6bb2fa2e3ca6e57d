/*
 * Static page with only a back button in its top bar that closes the activity; createControls
 * finds the view and createEvent attaches the click listener, in that order, after the layout is
 * set.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class BookActivity extends Activity {

    ImageView bookTopBarRetImageView;                                   //标题Ret图像

    Context bookContext;                                                //获取上下文
    Intent bookIntent;                                                  //意图跳转
    Bundle bookBundle;                                                  //传值

    //创建控件
    void createControls() {
        // The intent and bundle are created here along with the view lookup, so they exist before
        // any listener runs.
        bookContext = this;
        bookIntent = new Intent();
        bookBundle = new Bundle();
        bookTopBarRetImageView = (ImageView) findViewById(R.id.bookTopBarRetImageView);
    }

    //创建事件
    void createEvent() {
        bookTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        createControls();
        createEvent();
    }
}
