/*
 * Hosts two tabs, running Zbzs_Zxjl_Hf and Zbzs_Zxjl_Hf_Yhf, under a custom title bar, with an
 * underline bar half the screen wide that slides under the selected tab and swipe gestures that
 * move between the two. onCreate adds the tabs, which stores the indicator labels, then sizes the
 * bar and registers the listener that recolors the labels and animates the bar. currIndex is the
 * 1-based selected tab: that listener writes it, and the fling handler reads it to choose the
 * neighbour.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;

public class Tab_Zxjl extends TabActivity {

    private TabHost _tabHost;   

    /**
     * Holds the most recently created instance; each onCreate reassigns it.
     */
    public static Activity my;

    private ImageView iv_animation;
    /**
     * Either 1 or 2, matching the tab ids, whereas TabHost indexes are 0 and 1.
     */
    private int currIndex;// 当前页卡编号
    private int perWidth;// 移动条宽度

    //手势监听
    private GestureDetector gestureDetector;

    TextView tv_mytest1;
    TextView tv_mytest2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, and the title layout is applied
        // with setFeatureInt afterwards; both steps are needed in this order.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tab_xietong);

        //构造手势监听对象
        gestureDetector = new GestureDetector(this, onGestureListener);

        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView title = (TextView)findViewById(R.id.tv_title_show);
        iv_animation = (ImageView) findViewById(R.id.iv_animation);
        title.setText("咨询记录");
        CommonMethod_1.initTitle(Tab_Zxjl.this);
        _tabHost = getTabHost();

        my = this;
        // Must run before the listener and the color lines below, since these calls assign
        // tv_mytest1 and tv_mytest2.
        AddTabPage1();
        AddTabPage2();

        // Half the display width by integer division: a 1080-pixel display gives 540, so tab 2's
        // bar sits at offset 540.
        perWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;// 移动条单个长度为该手机宽度的1/2（2列）

        currIndex = 1;// 初始化默认选择第一页卡

        //设置移动条的长度
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                perWidth, CommonMethod_1.dip2px(Tab_Zxjl.this, 2f));

        iv_animation.setLayoutParams(lp);

        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // Tab ids were created as "1" and "2", so this yields the same 1-based number that
                // currIndex holds.
                int index = Integer.parseInt(tabId);
                Animation animation = null;
                switch (index) {
                    case 1:

                        tv_mytest1.setTextColor(getResources().getColor(R.color.alert_color));
                        tv_mytest2.setTextColor(getResources().getColor(R.color.deep_black));
                        
                        // Slides back to offset 0: from tab 2 with perWidth 540 it moves from 540
                        // to 0, and if already on tab 1 it goes from 0 to 0.
                        animation = new TranslateAnimation(perWidth * (currIndex - 1),0,0, 0);
                        break;
                    case 2:

                        tv_mytest2.setTextColor(getResources().getColor(R.color.alert_color));
                        tv_mytest1.setTextColor(getResources().getColor(R.color.deep_black));        
                        
                        // Ends one bar width in: from tab 1 with perWidth 540, the bar moves from
                        // 0 to 540.
                        animation = new TranslateAnimation(perWidth * (currIndex - 1),perWidth, 0, 0);
                        break;
                }
                // Set after the animation is built, because the start offset needs the old value.
                currIndex = index;
                //保存动画执行后的状态
                animation.setFillAfter(true);
                //动画效果执行的时间
                animation.setDuration(150);
                //动画开始
                iv_animation.startAnimation(animation);
            }
        });


        // The listener was registered only after the tabs were added, so it has not colored the
        // first tab; these lines set the starting colors directly.
        tv_mytest1.setTextColor(getResources().getColor(R.color.alert_color));
        tv_mytest2.setTextColor(getResources().getColor(R.color.deep_black));
    }

    /**
     * Adds tab "1", running Zbzs_Zxjl_Hf, with an inflated khbf_tab_item indicator whose text view
     * is kept in tv_mytest1.
     */
    private void AddTabPage1() {
        Intent intent = new Intent();
        intent.setClass(this, Zbzs_Zxjl_Hf.class);
        // 创建TabSpec ，参数只能为字符串
        TabHost.TabSpec tabSpec = _tabHost.newTabSpec("1");

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.khbf_tab_item, null);
        tv_mytest1 = (TextView)view.findViewById(R.id.tv_mytest);
        tv_mytest1.setText("未回复");

        // 设置TabSpec的样式
        tabSpec.setIndicator(view);
        // 设置TabSpec的内容
        tabSpec.setContent(intent);
        _tabHost.addTab(tabSpec);
    }

    /**
     * Adds tab "2", running Zbzs_Zxjl_Hf_Yhf, and keeps its label in tv_mytest2.
     */
    private void AddTabPage2() {
        Intent intent = new Intent();
        intent.setClass(this, Zbzs_Zxjl_Hf_Yhf.class);
        // 创建TabSpec ，参数只能为字符串
        TabHost.TabSpec tabSpec = _tabHost.newTabSpec("2");

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.khbf_tab_item, null);
        tv_mytest2 = (TextView)view.findViewById(R.id.tv_mytest);
        tv_mytest2.setText("已回复");

        // 设置TabSpec的样式
        tabSpec.setIndicator(view);
        // 设置TabSpec的内容
        tabSpec.setContent(intent);
        _tabHost.addTab(tabSpec);
    }


    final int RIGHT = 0;
    final int LEFT = 1;

    //重写该方法才能使手势分发
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first, and its result is ignored so that normal
        // dispatch to child views always continues.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Positive x is a rightward swipe; the thresholds come from CommonClass.
            float x=e2.getX()-e1.getX();
            if(x>CommonClass.get_fling_min_Distance(Tab_Zxjl.this)&&Math.abs(velocityX)>
                    CommonClass.get_fling_min_Velocity(Tab_Zxjl.this)&&currIndex>1){
                // A rightward fling goes back one tab: on tab 2, currIndex-2 is index 0, tab "1";
                // the check blocks it on tab 1.
                _tabHost.setCurrentTab(currIndex-2);
                overridePendingTransition(android.R.anim.slide_out_right,android.R.anim.slide_in_left);
            }
            if(x<-CommonClass.get_fling_min_Distance(Tab_Zxjl.this)&&Math.abs(velocityX)>
                    CommonClass.get_fling_min_Velocity(Tab_Zxjl.this)&&currIndex<2){
                // A leftward fling goes forward one tab: on tab 1 it selects index 1, tab "2".
                // With two tabs, currIndex<2 allows this only from the first tab, and the listener
                // then updates currIndex.
                _tabHost.setCurrentTab(currIndex);
                overridePendingTransition(android.R.anim.slide_out_right,android.R.anim.slide_in_left);
            }
            // Reports the fling as handled whether or not the tab changed.
            return true;
        }
    };
}
