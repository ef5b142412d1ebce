/*
 * Hosts three tabs, each running its own activity, under a custom title bar, with an underline bar
 * that slides under the selected tab and swipe gestures that switch tabs. onCreate builds the tabs
 * first, which also stores the three indicator labels. It then sizes the bar and registers the
 * tab-change listener, which recolors the labels and slides the bar from the old tab to the new
 * one. currIndex holds the 1-based number of the selected tab: the listener writes it, and the
 * fling handler reads it to pick the neighbouring tab. Every touch passes through the gesture
 * detector before normal dispatch.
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

public class Tab_Fbjl extends TabActivity {

    private TabHost _tabHost;   

    /**
     * Holds the most recently created instance; each onCreate reassigns it.
     */
    public static Activity my;

    private ImageView iv_animation;
    /**
     * Ranges over 1 to 3, matching the tab ids "1" to "3", while TabHost indexes are 0-based, so
     * tab n sits at index n-1.
     */
    private int currIndex;// 当前页卡编号
    private int perWidth;// 移动条宽度

    //手势监听
    private GestureDetector gestureDetector;

    TextView tv_mytest1;
    TextView tv_mytest2;
    TextView tv_mytest3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // is installed with setFeatureInt only after the content is set.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tab_xietong);

        //构造手势监听对象
        gestureDetector = new GestureDetector(this, onGestureListener);

        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView title = (TextView)findViewById(R.id.tv_title_show);
        iv_animation = (ImageView) findViewById(R.id.iv_animation);
        title.setText("发布记录");
        CommonMethod_1.initTitle(Tab_Fbjl.this);
        _tabHost = getTabHost();

        my = this;
        // The three AddTabPage calls must come before the listener and the color lines below,
        // because they are where tv_mytest1, tv_mytest2 and tv_mytest3 are assigned.
        AddTabPage1();
        AddTabPage2();
        AddTabPage3();

        // Integer division: a 1080-pixel-wide display gives 360 per tab, so the bar for tab n
        // starts at 360*(n-1).
        perWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;// 移动条单个长度为该手机宽度的1/3（3列）

        currIndex = 1;// 初始化默认选择第一页卡

        //设置移动条的长度
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                perWidth, CommonMethod_1.dip2px(Tab_Fbjl.this, 2f));

        // The bar is exactly one tab wide, and its height is the value CommonMethod_1.dip2px
        // returns for 2f.
        iv_animation.setLayoutParams(lp);

        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // Tab ids were created as "1", "2" and "3", so parsing yields the same 1-based
                // number that currIndex uses.
                int index = Integer.parseInt(tabId);
                Animation animation = null;
                switch (index) {
                    case 1:
                        tv_mytest1.setTextColor(getResources().getColor(R.color.alert_color));
                        tv_mytest2.setTextColor(getResources().getColor(R.color.deep_black));
                        tv_mytest3.setTextColor(getResources().getColor(R.color.deep_black));
   
                        // Starts at the old tab's offset and ends at 0; coming from tab 3 with
                        // perWidth 360, the bar slides from 720 to 0.
                        animation = new TranslateAnimation(perWidth * (currIndex - 1),
                                0, 0, 0);
                        break;
                    case 2:

                        tv_mytest2.setTextColor(getResources().getColor(R.color.alert_color));
                        tv_mytest1.setTextColor(getResources().getColor(R.color.deep_black));
                        tv_mytest3.setTextColor(getResources().getColor(R.color.deep_black));
                        
                        // Ends one bar width in: from tab 1 this slides from 0 to 360, and from
                        // tab 3 it slides from 720 to 360.
                        animation = new TranslateAnimation(perWidth * (currIndex - 1),
                                perWidth, 0, 0);
                        break;
                    case 3:

                        tv_mytest3.setTextColor(getResources().getColor(R.color.alert_color));
                        tv_mytest2.setTextColor(getResources().getColor(R.color.deep_black));
                        tv_mytest1.setTextColor(getResources().getColor(R.color.deep_black));
                        
                        // Ends two bar widths in: from tab 1 with perWidth 360, the bar slides
                        // from 0 to 720.
                        animation = new TranslateAnimation(perWidth * (currIndex - 1),
                                perWidth * 2, 0, 0);
                        break;
                }
                // Updated only after the animation is built, because the start offset is computed
                // from the previous value.
                currIndex = index;
                //保存动画执行后的状态
                animation.setFillAfter(true);
                //动画效果执行的时间
                animation.setDuration(150);
                //动画开始
                iv_animation.startAnimation(animation);
            }
        });


        // The listener was registered only after the tabs were added, so it has not run for the
        // first selected tab; these lines set the starting label colors by hand.
        tv_mytest1.setTextColor(getResources().getColor(R.color.alert_color));
        tv_mytest2.setTextColor(getResources().getColor(R.color.deep_black));
        tv_mytest3.setTextColor(getResources().getColor(R.color.deep_black));
    }

    /**
     * Adds tab "1", whose content is the Zbzs_Sysf_His_Dfb activity. Its indicator is a freshly
     * inflated khbf_tab_item view, and the view's text field is kept in tv_mytest1 for recoloring.
     */
    private void AddTabPage1() {
        Intent intent = new Intent();
        intent.setClass(this, Zbzs_Sysf_His_Dfb.class);
        // 创建TabSpec ，参数只能为字符串
        TabHost.TabSpec tabSpec = _tabHost.newTabSpec("1");

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.khbf_tab_item, null);
        tv_mytest1 = (TextView)view.findViewById(R.id.tv_mytest);
        tv_mytest1.setText("待发布");

        // 设置TabSpec的样式
        tabSpec.setIndicator(view);
        // 设置TabSpec的内容
        tabSpec.setContent(intent);
        _tabHost.addTab(tabSpec);

    }

    /**
     * Adds tab "2" in the same way, running Zbzs_Sysf_His_Yfb and keeping its label in tv_mytest2.
     */
    private void AddTabPage2() {
        Intent intent = new Intent();
        intent.setClass(this, Zbzs_Sysf_His_Yfb.class);
        // 创建TabSpec ，参数只能为字符串
        TabHost.TabSpec tabSpec = _tabHost.newTabSpec("2");

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.khbf_tab_item, null);
        tv_mytest2 = (TextView)view.findViewById(R.id.tv_mytest);
        tv_mytest2.setText("已发布");

        // 设置TabSpec的样式
        tabSpec.setIndicator(view);
        // 设置TabSpec的内容
        tabSpec.setContent(intent);
        _tabHost.addTab(tabSpec);
    }

    /**
     * Adds tab "3", running Zbzs_Sysf_His with its label kept in tv_mytest3; being added last
     * makes it the rightmost tab.
     */
    private void AddTabPage3() {
        Intent intent = new Intent();
        intent.setClass(this, Zbzs_Sysf_His.class);
        // 创建TabSpec ，参数只能为字符串
        TabHost.TabSpec tabSpec = _tabHost.newTabSpec("3");

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.khbf_tab_item, null);
        tv_mytest3 = (TextView)view.findViewById(R.id.tv_mytest);
        tv_mytest3.setText("已审核");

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
        // The detector's result is ignored and normal dispatch always follows, so child views
        // still receive every touch while flings are detected anywhere on the screen.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A positive x means the finger moved right; the distance and velocity thresholds both
            // come from CommonClass for this activity.
            float x=e2.getX()-e1.getX();
            if(x>CommonClass.get_fling_min_Distance(Tab_Fbjl.this)&&Math.abs(velocityX)>CommonClass.get_fling_min_Velocity(Tab_Fbjl.this)&&
                    currIndex>1){
                // A fling to the right goes to the previous tab. Since currIndex is 1-based, the
                // previous tab's 0-based index is currIndex-2, so on tab 3 this selects index 1,
                // tab "2"; the currIndex>1 check stops at the first tab.
                _tabHost.setCurrentTab(currIndex-2);
                overridePendingTransition(android.R.anim.slide_out_right,android.R.anim.slide_in_left);
            }
            if(x<-CommonClass.get_fling_min_Distance(Tab_Fbjl.this)&&Math.abs(velocityX)>CommonClass.get_fling_min_Velocity(Tab_Fbjl.this)&&currIndex<3){
                // A fling to the left goes to the next tab, whose 0-based index equals the current
                // 1-based currIndex, so tab 1 selects index 1, tab "2". The currIndex<3 check
                // stops at the last tab, and the tab-change listener then updates currIndex.
                _tabHost.setCurrentTab(currIndex);
                overridePendingTransition(android.R.anim.slide_out_right,android.R.anim.slide_in_left);
            }
            // Returns true for every fling, whether or not a tab changed.
            return true;
        }
    };
}
