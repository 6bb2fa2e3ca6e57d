/*
 * Menu screen with a back arrow and three buttons that open SuperPublicActivity, SuperOpenActivity
 * and SuperActivityActivity. createControls must run before createEvent, because the listeners are
 * attached to the views it looks up. A single Intent serves all three buttons; each click sets its
 * target class with setClass and then calls startActivity.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class SuperActivity extends Activity {
    //变量定义
    Context superContext;
    Intent superIntent;

    //控件定义
    ImageView superTopBarRetImageView;

    /**
     * Slots 0 to 2 hold the public, open and activity buttons in that order, and createEvent
     * relies on this order.
     */
    Button[] superMainButton;

    //控件创建
    void createControls(){
        superContext=SuperActivity.this;
        superIntent=new Intent();

        superTopBarRetImageView=(ImageView)findViewById(R.id.superTopBarRetImageView);

        // Fixed at three entries, one per menu button looked up below.
        superMainButton=new Button[3];
        superMainButton[0]=(Button)findViewById(R.id.superPublicButton);
        superMainButton[1]=(Button)findViewById(R.id.superOpenButton);
        superMainButton[2]=(Button)findViewById(R.id.superActivityButton);

    }

    //控件事件
    void createEvent(){
        superTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this menu and returns to the screen that started it.
                SuperActivity.this.finish();
            }
        });

        //公告管理
        superMainButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is set on every click, so the reused Intent never keeps the class
                // from an earlier tap.
                superIntent.setClass(superContext,SuperPublicActivity.class);
                startActivity(superIntent);
            }
        });

        //系统设置
        superMainButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                superIntent.setClass(superContext,SuperOpenActivity.class);
                startActivity(superIntent);
            }
        });

        //活动工作
        superMainButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                superIntent.setClass(superContext,SuperActivityActivity.class);
                startActivity(superIntent);
            }
        });
    }

    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super);

        createControls();
        createEvent();
    }

}//end
