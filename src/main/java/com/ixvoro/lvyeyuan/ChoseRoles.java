/*
 * Lets a user who holds more than one role pick which role to work under. onCreate sets up the
 * custom title bar, then initView builds the list and its click handler before initData fills it
 * from the user info kept in shared storage, so the adapter exists by the time data arrives.
 * Tapping a row saves that role and moves on to the main screen.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.message.UserRole;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;

/**
 * 角色切换
 */
public class ChoseRoles extends ActivityBase {
    private ListView mListview;
    private TextView mJsqhTv;
    private AAComAdapter<UserRole> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature has to be requested before setContentView, and its layout can
        // only be set with setFeatureInt after it.
        super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_chose_roles);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv = (TextView) this.findViewById(R.id.tv_title_show);
        tv.setText("角色切换");
        CommonMethod_1.initTitle(this);


        initView();
        initData();
    }

    private void initView() {
        mJsqhTv = (TextView) findViewById(R.id.jsqh_tv);
        mListview = (ListView) findViewById(R.id.listview);

        adapter = new AAComAdapter<UserRole>(myActivity, R.layout.activity_chose_roles_item) {

            @Override
            public void convert(AAViewHolder helper, UserRole item) {
                helper.setText(R.id.text_1, item.RoleName);
            }
        };
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserRole item = adapter.getItem(position);
                // The chosen role is serialized to JSON and saved under the "UserRole" key before
                // Main is started.
                CommonMethod_Share.setToShare(ChoseRoles.this, "UserRole", GsonUtil.GsonString(item));
                Intent it = new Intent(ChoseRoles.this, Main.class);
                startActivity(it);
                // finish removes this screen, so pressing Back from Main does not return to the
                // role list.
                finish();
            }
        });
    }

    private void initData() {
        UserInfo userInfo = CommonMethod_Share.getUserInfo(myActivity);
        mJsqhTv.setText("尊敬的" + userInfo.FName + ",您在移动办公系统中有多个角色,\n请在下方选择要使用哪个角色登陆系统.");
        // Rows show each role's RoleName in UserRoleList order, which is why the click handler can
        // map a position straight back to its role through adapter.getItem.
        adapter.resetData(userInfo.UserRoleList);
    }
}
