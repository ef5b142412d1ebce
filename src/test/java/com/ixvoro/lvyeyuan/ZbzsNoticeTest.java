package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: read notices (settings' 通知公告 → the paged list → one notice). */
@RunWith(RobolectricTestRunner.class)
public class ZbzsNoticeTest extends ZbzsTestBase {

	@Test
	public void noticesArePagedMarkedNewAndOpen() {
		login("zhangsan", "Zs#2024abc", 0);
		Zbzs_Yjxx screen = start(Zbzs_Yjxx.class);
		ListView list = rows(screen, R.id.main_list, 11); // 10 notices and the load-more footer
		assertEquals("系统升级公告", cell(list, 0, R.id.zbzs_item_title));
		assertEquals("未读", cell(list, 0, R.id.zbzs_item_state));

		// The footer is row 10; its view is built fresh so its button can be clicked.
		list.getAdapter().getView(10, null, list).findViewById(R.id.btn_load_more).performClick();
		waitFor(() -> "数据全部加载完!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, list.getAdapter().getCount()); // 11 notices, footer gone
		assertEquals("春季小麦病虫害防治通知", cell(list, 10, R.id.zbzs_item_title));

		tap(list, 0);
		// The 未读 mark is hidden on tap, before the detail opens.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.zbzs_item_state).getVisibility());
		Zbzs_Yjxx_Detail detail = follow(screen, Zbzs_Yjxx_Detail.class);
		assertEquals("系统升级公告", text(detail, R.id.tv_title));
		assertEquals("本周六晚系统升级，暂停使用两小时。", text(detail, R.id.tv_content));

		// seen once, the notices are no longer new; another user still gets them as new
		list = rows(start(Zbzs_Yjxx.class), R.id.main_list, 11);
		assertEquals("", cell(list, 5, R.id.zbzs_item_state));
		// Read state is kept per user, so a new login sees row 5 as 未读 again.
		login("lisi", "Ls#2024abc", 0);
		assertEquals("未读", cell(rows(start(Zbzs_Yjxx.class), R.id.main_list, 11), 5, R.id.zbzs_item_state));
	}
}
