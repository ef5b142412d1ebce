/*
 * Robolectric tests of the field-trial screens against the stub server's store, each logging in,
 * driving a screen as a user would and then checking both the stored record and what the lists and
 * detail screens show. The effect text is unique to each test, so trials(effect) finds the record
 * a test made, and fill and removeFirstPicture repeat the form steps the tests share. The tests
 * rely on seeded data: the users zhangsan and wangwu, and an already reviewed trial whose effect
 * is "防效达九成".
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Job: field trials (试验示范): publish or keep a draft, the lists by state, a trial's detail. */
@RunWith(RobolectricTestRunner.class)
public class ZbzsTrialTest extends ZbzsTestBase {

	/**
	 * Records of the zbzs_tests table whose XGMS equals the effect; the list is empty when there
	 * are none, so get(0) on it throws.
	 */
	private List<JsonObject> trials(String effect) {
		return server.store().filter("zbzs_tests", r -> Store.str(r, "XGMS").equals(effect));
	}

	/** Fills the form with a rice trial against 稻飞虱 and this effect. */
	private void fill(Zbzs_Sysf_Fb form, String effect) {
		// The chooser button must be clicked first, since chooseCrop waits for the chooser screen
		// this click starts and then returns its result to the form.
		click(form, R.id.btn_choice);
		chooseCrop(form, "水稻");
		type(form, R.id.et_fzdx, "稻飞虱");
		type(form, R.id.et_xgms, effect);
	}

	/** Opens the first picture in the viewer and deletes it there; the viewer is still to be closed. */
	private ImageActivity removeFirstPicture(Zbzs_Sysf_Fb form) {
		((ViewGroup) form.findViewById(R.id.imgcontainer)).getChildAt(0).performClick();
		// The viewer's title button asks to delete, and OK confirms; the viewer is returned
		// undelivered because the draft screen first shows "删除成功".
		ImageActivity viewer = follow(form, ImageActivity.class);
		click(viewer, R.id.btn_title_exit);
		answerDialog("您确定要删除这张图片吗？", R.id.btn_ok);
		return viewer;
	}

	@Test
	public void draftIsMineUntilChangedAndPublishedFromMyDrafts() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		Zbzs_Sysf sysf = start(Zbzs_Sysf.class);
		// Waiting for the seeded row makes sure the list has loaded before the form is opened.
		row(sysf, "防效达九成");
		click(sysf, R.id.btn_zx);
		Zbzs_Sysf_Fb form = follow(sysf, Zbzs_Sysf_Fb.class);
		fill(form, "施药后三天虫口减退八成");
		type(form, R.id.et_dd, "东关乡");
		click(form, R.id.et_yysj1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 5 becomes June, giving "2024-06-18" below.
		date.updateDate(2024, 5, 18);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the date listener posted, so the field is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-06-18", text(form, R.id.et_yysj1));
		((Spinner) form.findViewById(R.id.sp_ghdw)).setSelection(1);
		addPicture(form, "before.jpg");
		addPicture(form, "after.jpg");
		// the first picture taken off again through the viewer
		ViewGroup slots = (ViewGroup) form.findViewById(R.id.imgcontainer);
		// Two pictures plus the empty slot that addPicture always taps last.
		assertEquals(3, slots.getChildCount());
		deliver(form, removeFirstPicture(form));
		assertEquals(2, slots.getChildCount());

		click(form, R.id.btn_title_exit);
		// Cancel on the prompt keeps the trial as a draft, hence State "0"; OK publishes it, hence
		// State "1" elsewhere.
		answerDialog("提示：存为待发布只有您自己可见，您可以在发布记录中修改和发布", R.id.btn_cancle);
		answerDialog("提交成功", R.id.btn_ok);
		assertTrue(form.isFinishing());
		JsonObject t = trials("施药后三天虫口减退八成").get(0);
		assertEquals("0", Store.str(t, "State"));
		assertEquals("3", Store.str(t, "CropId"));
		assertEquals("撒施", Store.str(t, "SYFS"));
		assertEquals("2024-06-18", Store.str(t, "YYSJ_1"));
		assertEquals("张三", Store.str(t, "AddUserName"));
		String picture = Store.str(t, "ImagesUrl");
		// Of the two pictures, only the second is left after the removal.
		assertEquals(1, picture.split(",").length);

		Zbzs_Sysf all = start(Zbzs_Sysf.class);
		row(all, "防效达九成");
		// The public list, waited on for the seeded row so the list has loaded, does not show the
		// draft.
		assertEquals(-1, indexOf((ListView) all.findViewById(R.id.main_list), "施药后三天虫口减退八成"));

		// among my drafts (tab 待发布), opened in the form: the effect and the picture changed, then published
		click(sysf, R.id.btn_zxjl);
		follow(sysf, Tab_Fbjl.class);
		// The draft tab's screen is started on its own, not inside the tab host that follow
		// checked.
		Zbzs_Sysf_His_Dfb drafts = start(Zbzs_Sysf_His_Dfb.class);
		tap((ListView) drafts.findViewById(R.id.main_list), row(drafts, "施药后三天虫口减退八成"));
		Zbzs_Sysf_His_Dfb_detail draft = follow(drafts, Zbzs_Sysf_His_Dfb_detail.class);
		assertEquals("水稻", text(draft, R.id.tv_zwlx));
		assertEquals("东关乡", text(draft, R.id.et_dd));
		assertEquals("2024-06-18", text(draft, R.id.et_yysj1));
		assertEquals(1, ((Spinner) draft.findViewById(R.id.sp_ghdw)).getSelectedItemPosition());
		type(draft, R.id.et_xgms, "施药后五天虫口减退九成");
		ImageActivity viewer = removeFirstPicture(draft);
		answerDialog("删除成功", R.id.btn_ok);
		deliver(draft, viewer);
		addPicture(draft, "later.jpg");
		click(draft, R.id.btn_title_exit);
		answerDialog("提示：存为待发布只有您自己可见，您可以在发布记录中修改和发布", R.id.btn_ok);
		answerDialog("提交成功", R.id.btn_ok);

		// Publishing the edited draft replaces it: the old effect is gone and exactly one record
		// carries the new one.
		assertTrue(trials("施药后三天虫口减退八成").isEmpty());
		assertEquals(1, trials("施药后五天虫口减退九成").size());
		t = trials("施药后五天虫口减退九成").get(0);
		assertEquals("1", Store.str(t, "State"));
		assertEquals("东关乡", Store.str(t, "DD"));
		String[] pictures = Store.str(t, "ImagesUrl").split(",");
		assertEquals(1, pictures.length);
		// The picture stored with the draft was deleted and later.jpg added, so the single URL
		// differs.
		assertNotEquals(picture, pictures[0]);
		drafts = start(Zbzs_Sysf_His_Dfb.class);
		// Waits for the loading dialog to close so the list reflects the server before testing for
		// absence.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(-1, indexOf((ListView) drafts.findViewById(R.id.main_list), "施药后三天虫口减退八成"));
		row(start(Zbzs_Sysf.class), "施药后五天虫口减退九成");
		Zbzs_Sysf_His_Yfb published = start(Zbzs_Sysf_His_Yfb.class);
		tap((ListView) published.findViewById(R.id.main_list), row(published, "施药后五天虫口减退九成"));
		Zbzs_Sysf_His_detail detail = follow(published, Zbzs_Sysf_His_detail.class);
		// The detail loads asynchronously, so its state text is awaited before the other fields
		// are read.
		waitFor(() -> text(detail, R.id.tv_state).equals("已发布"));
		assertEquals("第一次用药时间：2024-06-18", text(detail, R.id.tv_yysj));
		// On the author's own detail this container is visible; on another user's detail it is
		// GONE.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.topflowcontain).getVisibility());
	}

	@Test
	public void publishedTrialIsListedByCropAndReviewedOnesHaveTheirTab() {
		login("zhangsan", "Zs#2024abc", 0);
		Zbzs_Sysf_Fb form = start(Zbzs_Sysf_Fb.class);
		fill(form, "稻飞虱基本控制");
		click(form, R.id.btn_title_exit);
		answerDialog("提示：存为待发布只有您自己可见，您可以在发布记录中修改和发布", R.id.btn_ok);
		answerDialog("提交成功", R.id.btn_ok);
		// OK on the prompt publishes at once.
		assertEquals("1", Store.str(trials("稻飞虱基本控制").get(0), "State"));

		row(start(Zbzs_Sysf_His_Yfb.class), "稻飞虱基本控制");
		// The reviewed tab holds the seeded trial, not the one just published.
		row(start(Zbzs_Sysf_His.class), "防效达九成"); // reviewed (seed)

		// A second user sees the published trial in the public list.
		login("wangwu", "Ww#2024abc", 0);
		Zbzs_Sysf sysf = start(Zbzs_Sysf.class);
		row(sysf, "稻飞虱基本控制");
		click(sysf, R.id.btn_choice);
		chooseCrop(sysf, "玉米");
		click(sysf, R.id.btn_search);
		// Filtering by 玉米 empties the list; 水稻 brings the trial back.
		waitFor(() -> ((ListView) sysf.findViewById(R.id.main_list)).getAdapter().getCount() == 0);
		click(sysf, R.id.btn_choice);
		chooseCrop(sysf, "水稻");
		click(sysf, R.id.btn_search);
		tap((ListView) sysf.findViewById(R.id.main_list), row(sysf, "稻飞虱基本控制"));
		Zbzs_Sysf_detail detail = follow(sysf, Zbzs_Sysf_detail.class);
		// The author's name shown is the AddUserName of the submitting user.
		waitFor(() -> text(detail, R.id.tv_sysfr).equals("张三"));
		assertEquals("稻飞虱", text(detail, R.id.tv_fzdx));
		assertEquals(View.GONE, detail.findViewById(R.id.topflowcontain).getVisibility());
	}

	@Test
	public void pictureAddedAfterTheFirstIsRemovedKeepsTheOtherOne() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		Zbzs_Sysf_Fb form = start(Zbzs_Sysf_Fb.class);
		fill(form, "用药后叶片无虫");
		addPicture(form, "before.jpg");
		addPicture(form, "after.jpg");
		deliver(form, removeFirstPicture(form));
		// After the removal the slots hold after.jpg and then third.jpg.
		addPicture(form, "third.jpg");
		click(form, R.id.btn_title_exit);
		answerDialog("提示：存为待发布只有您自己可见，您可以在发布记录中修改和发布", R.id.btn_ok);
		answerDialog("提交成功", R.id.btn_ok);
		String[] urls = Store.str(trials("用药后叶片无虫").get(0), "ImagesUrl").split(",");
		assertEquals(2, urls.length);
		// Comparing the stored file data shows that two different pictures were uploaded, not one
		// picture twice.
		assertNotEquals(picture(urls[0]), picture(urls[1]));
	}

	/**
	 * Looks up the file record by the id in the URL and returns its Data; get(0) throws if there
	 * is no such file.
	 */
	private String picture(String url) {
		String id = stubserver.Files.idOf(url);
		return Store.str(server.store().filter("files", r -> Store.str(r, "ID").equals(id)).get(0), "Data");
	}

	@Test
	public void trialFormChecksItsFields() {
		login("zhangsan", "Zs#2024abc", 0);
		// Counted first so the last assertion proves that no failed check stored a record.
		int before = server.store().all("zbzs_tests").size();
		Zbzs_Sysf_Fb form = start(Zbzs_Sysf_Fb.class);
		// The checks run crop, then target, then effect, and each submit shows a toast for only
		// the first missing field.
		click(form, R.id.btn_title_exit);
		assertEquals("请选择作物类型", ShadowToast.getTextOfLatestToast());
		click(form, R.id.btn_choice);
		chooseCrop(form, "小麦");
		click(form, R.id.btn_title_exit);
		assertEquals("防治对象不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_fzdx, "蚜虫");
		click(form, R.id.btn_title_exit);
		assertEquals("效果描述不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.store().all("zbzs_tests").size());
	}

	/**
	 * Unlike row, it does not wait and matches only the content view; footer rows are skipped, and
	 * it returns -1 when the text is absent.
	 */
	private static int indexOf(ListView list, String content) {
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			if (content.equals(cell(list, i, R.id.zbzs_item_content))) {
				return i;
			}
		}
		return -1;
	}
}
