/*
 * Shows a screen with a top bar holding two icons. The back icon closes the activity, and the add
 * icon receives its own click listener.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class LatticeActivity extends Activity {
    ImageView latticeTopBarRetImageView,latticeTopBarAddImageView;
    /**
     * Must run after setContentView in onCreate, or the lookups return null.
     */
    void createControls(){
        latticeTopBarRetImageView=(ImageView)findViewById(R.id.latticeTopBarRetImageView);
        latticeTopBarAddImageView=(ImageView)findViewById(R.id.latticeTopBarAddImageView);
    }
    /**
     * Requires createControls to have run first, since both views must already be found.
     */
    void createEvent(){
        latticeTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        latticeTopBarAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lattice);
        createControls();
        createEvent();
    }

}
