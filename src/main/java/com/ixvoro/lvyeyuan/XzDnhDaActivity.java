/*
 * Screen for choosing a large farmer household, with a custom title, a back button that finishes
 * the activity, and the exit button hidden. initView looks up the swipe-menu list, a second view
 * and the send button, and hooks the send button to the shared click listener. That listener
 * identifies the clicked view by comparing it with btn_send by reference.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hankkin.library.RefreshSwipeMenuListView;

public class XzDnhDaActivity extends ActivityBase {

    private RefreshSwipeMenuListView rslv;
    private Button btn_send;
    private View wnr;
    /**
     * One listener serves the screen and tells views apart by identity, so btn_send has to be
     * assigned before any click arrives.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_send) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and its layout set
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_xz_dnh_da);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView sbt = (TextView) this.findViewById(R.id.tv_title_show);
        Button back = (Button) this.findViewById(R.id.btn_title_back);
        Button exit = (Button) this.findViewById(R.id.btn_title_exit);
        sbt.setText("选择大农户");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // GONE removes the exit button from the title layout, so back is the only title action.
        exit.setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_xzdnh);
        wnr = findViewById(R.id.view_xzdng);
        btn_send = (Button) findViewById(R.id.btn_xzdnhda_send);
        // The listener is attached here, after btn_send is found, so the identity check in onClick
        // can match.
        btn_send.setOnClickListener(onClick);

    }

}
