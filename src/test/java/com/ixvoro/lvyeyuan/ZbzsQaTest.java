/*
 * Robolectric tests of the technical Q&A jobs, run against the server's store. question() inserts
 * an unanswered question straight into "zbzs_questions" and returns its new ID, and stored() reads
 * a row back, so tests can set up and verify server state without the UI. The tests cover asking a
 * question with a crop and pictures, an expert's first and second answers and how the lists move
 * the question, the field checks on both forms, and answers the server refuses or the expert may
 * not give. touch() and scaleOf() drive and measure the pinch zoom in the picture viewer.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Jobs: ask a question (技术咨询) and answer questions, with the rules their screens check. */
@RunWith(RobolectricTestRunner.class)
public class ZbzsQaTest extends ZbzsTestBase {

	/** A question as the stand-in keeps it, unanswered. */
	private String question(String asker, String name, String cropId, String crop, String text) {
		// Answer names and images start empty, so the row looks like a question that was never
		// answered.
		JsonObject q = new JsonObject();
		for (String f : new String[] {"AnswerUserName", "AnswerUserName2", "AskImages"}) {
			q.addProperty(f, "");
		}
		q.addProperty("AccountID", "1");
		q.addProperty("AskUserId", asker);
		q.addProperty("AskUserName", name);
		q.addProperty("CropID", cropId);
		q.addProperty("CropName", crop);
		q.addProperty("Question", text);
		// State "0" is what the screens show as unanswered; after an answer the tests expect "1".
		q.addProperty("State", "0");
		// insert returns the stored row, including the ID it was given.
		return Store.str(server.store().insert("zbzs_questions", q), "ID");
	}

	private JsonObject stored(String id) {
		return server.store().find("zbzs_questions", "ID", id);
	}

	/** A touch of one or two fingers at the given x, y pairs. */
	private static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x, y pairs, so an odd trailing value is ignored; two pairs make two
		// pointers with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; the event has n finger pointers and no meta or
		// button state.
		return MotionEvent.obtain(t, t, action, n, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The horizontal scale the image view draws its picture at. */
	private static float scaleOf(ImageView image) {
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		// MSCALE_X of the image matrix is the horizontal zoom, which the pinch below halves and
		// then restores.
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void askWithCropAndPictureThenFindItInMyQuestionsAndTheList() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		Zbzs hub = start(Zbzs.class);
		click(hub, R.id.btn_jszx);
		Zbzs_Jszx jszx = follow(hub, Zbzs_Jszx.class);
		row(jszx, "玉米叶片出现褐色斑点是什么病？");
		assertEquals(View.GONE, jszx.findViewById(R.id.btn_hf).getVisibility()); // not an expert

		click(jszx, R.id.btn_zx);
		Zbzs_Jszx_Zx ask = follow(jszx, Zbzs_Jszx_Zx.class);
		click(ask, R.id.btn_choice);
		// The chosen crop shows in the form, and its ID, 1, is what gets stored.
		chooseCrop(ask, "小麦");
		assertEquals("小麦", text(ask, R.id.tv_zwlx));
		type(ask, R.id.et_wtms, "小麦叶片发黄怎么办");
		type(ask, R.id.et_lxdh, "13800000001");
		// Two album pictures fill two slots; the first is removed below, so the question is stored
		// with the second one and the camera shot.
		addPicture(ask, "leaf.jpg");
		addPicture(ask, "stem.jpg");
		// the first picture in the viewer: a pinch that shrinks it springs back to its fitted size
		ViewGroup slots = (ViewGroup) ask.findViewById(R.id.imgcontainer);
		slots.getChildAt(0).performClick();
		ImageActivity viewer = follow(ask, ImageActivity.class);
		waitFor(() -> viewer.image.getDrawable() != null);
		float fitted = scaleOf(viewer.image);
		// Pointer index 1 is shifted into the action's index bits, so the POINTER_DOWN and
		// POINTER_UP events concern the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		viewer.image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The fingers start about 141 apart on the diagonal, and the move brings them to about 71,
		// half the distance, so the scale halves.
		viewer.image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 200));
		viewer.image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 150, 150));
		assertEquals(fitted / 2, scaleOf(viewer.image), 0.001f);
		viewer.image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 100, 100, 150, 150));
		// Once both fingers lift, a scale below the fitted one snaps back to fitted.
		viewer.image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		assertEquals(fitted, scaleOf(viewer.image), 0.001f);
		// taken off; then a photo from the camera in the free slot
		click(viewer, R.id.btn_title_exit);
		// OK confirms the removal of the picture shown in the viewer.
		answerDialog("您确定要删除这张图片吗？", R.id.btn_ok);
		deliver(ask, viewer);
		// After the removal the last slot is the free one; clicking it opens the source dialog.
		slots.getChildAt(slots.getChildCount() - 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		// The camera intent names its output URI in EXTRA_OUTPUT; the test writes a 40 by 30 JPEG
		// there itself before it reports RESULT_OK.
		Intent camera = shadowOf(ask).getNextStartedActivityForResult().intent;
		BufferedImage shot = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		shot.getGraphics().fillRect(0, 0, 40, 30);
		try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			ImageIO.write(shot, "jpg", out);
		}
		shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
		// The title button submits the question, and the success dialog's OK closes the form.
		click(ask, R.id.btn_title_exit);
		answerDialog("提交成功", R.id.btn_ok);
		assertTrue(ask.isFinishing());

		// Filtering by the question text keeps other rows in the shared store out of the check;
		// exactly one match proves a single submit.
		List<JsonObject> mine = server.store().filter("zbzs_questions", r -> Store.str(r, "Question").equals("小麦叶片发黄怎么办"));
		assertEquals(1, mine.size());
		JsonObject q = mine.get(0);
		assertEquals("1", Store.str(q, "CropID"));
		assertEquals("张三", Store.str(q, "AskUserName"));
		assertEquals("13800000001", Store.str(q, "AskUserTel"));
		assertEquals("0", Store.str(q, "State"));
		// the album's second picture and the camera's, each once
		String[] pictures = Store.str(q, "AskImages").split(",");
		assertEquals(2, pictures.length);
		assertFalse(Arrays.equals(new URL(pictures[0]).openStream().readAllBytes(), new URL(pictures[1]).openStream().readAllBytes()));

		// my questions, unanswered tab
		click(jszx, R.id.btn_zxjl);
		// Following the tab host checks that it is what the button opens; its unanswered list is
		// then started on its own.
		follow(jszx, Tab_Zxjl_My.class);
		Zbzs_Zxjl unanswered = start(Zbzs_Zxjl.class);
		ListView list = (ListView) unanswered.findViewById(R.id.main_list);
		int at = row(unanswered, "小麦叶片发黄怎么办");
		assertEquals("未回复", cell(list, at, R.id.zbzs_item_state));
		tap(list, at);
		Zbzs_Zxjl_detail detail = follow(unanswered, Zbzs_Zxjl_detail.class);
		waitFor(() -> text(detail, R.id.tv_state).equals("状态：未回复"));
		assertEquals("作物类型：小麦", text(detail, R.id.tv_lx));
		// With no diagnosis yet, the first answer block stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.line_zdxx1).getVisibility());

		// the question list, searched
		type(jszx, R.id.et_search, "叶片发黄");
		click(jszx, R.id.btn_search);
		// The search narrows the list to exactly one match.
		waitFor(() -> ((ListView) jszx.findViewById(R.id.main_list)).getAdapter().getCount() == 1);
		tap((ListView) jszx.findViewById(R.id.main_list), row(jszx, "小麦叶片发黄怎么办"));
		Zbzs_Jszx_detail shown = follow(jszx, Zbzs_Jszx_detail.class);
		waitFor(() -> text(shown, R.id.tv_xgms).equals("效果描述：小麦叶片发黄怎么办"));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.topflowcontain).getVisibility());
		// The answer button stays invisible for this user, who is not an expert.
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.btn_title_exit).getVisibility());
	}

	@Test
	public void expertAnswersTwiceAndTheQuestionMovesToAnswered() {
		// twelve older questions: the waiting list has a second page
		for (int i = 1; i <= 12; i++) {
			// All twelve are from another user on crop 1, which the answering expert covers, so
			// they join the waiting list.
			question("1003", "王五", "1", "小麦", "麦田问题" + i);
		}
		// The finally block removes the twelve extra questions even when an assertion fails, so
		// later tests see their usual list sizes.
		try {
			expertAnswersTwice();
		} finally {
			server.store().delete("zbzs_questions", r -> Store.str(r, "Question").startsWith("麦田问题"));
		}
	}

	private void expertAnswersTwice() {
		// Crop 2 lies within the expert's crops, so the question appears in the waiting list.
		String id = question("1003", "王五", "2", "玉米", "玉米叶片卷曲");
		login("lisi", "Ls#2024abc", 0); // expert for crops 1, 2, 3
		Zbzs_Jszx jszx = start(Zbzs_Jszx.class);
		assertEquals(View.VISIBLE, jszx.findViewById(R.id.btn_hf).getVisibility());
		click(jszx, R.id.btn_hf);
		follow(jszx, Tab_Zxjl.class);
		// The screen is kept as a controller so that it can later be paused, stopped and resumed,
		// as when the user returns to it.
		ActivityController<Zbzs_Zxjl_Hf> waitingScreen = Robolectric.buildActivity(Zbzs_Zxjl_Hf.class,
				new Intent(app, Zbzs_Zxjl_Hf.class)).setup();
		Zbzs_Zxjl_Hf waiting = waitingScreen.get();
		// Eleven adapter rows means a page of ten questions plus the load-more footer.
		ListView waitingList = rows(waiting, R.id.main_list, 11);
		waitingList.findViewById(R.id.btn_load_more).performClick();
		// The footer is removed once the last page is loaded; the reload below must bring it back.
		waitFor(() -> waitingList.getFooterViewsCount() == 0);
		tap(waitingList, row(waiting, "玉米叶片卷曲"));

		Zbzs_Zxjl_detail detail = follow(waiting, Zbzs_Zxjl_detail.class);
		// The title button on the detail turns visible for the expert once the question has
		// loaded, and it opens the answer form.
		waitFor(() -> detail.findViewById(R.id.btn_title_exit).getVisibility() == View.VISIBLE);
		click(detail, R.id.btn_title_exit);
		Zbzs_Jszx_Hf reply = follow(detail, Zbzs_Jszx_Hf.class);
		// An "answer" of 1 means the first diagnosis, stored in Answer; the second round below
		// fills Answer2.
		assertEquals("1", reply.getIntent().getStringExtra("answer"));
		type(reply, R.id.et_zdjg, "玉米缺锌");
		type(reply, R.id.et_jsjy, "叶面喷施锌肥");
		type(reply, R.id.et_lxdh, "13800000002");
		((CheckBox) reply.findViewById(R.id.cb_fb)).setChecked(true);
		click(reply, R.id.btn_title_exit);
		answerDialog("回复成功", R.id.btn_ok);
		assertTrue(reply.isFinishing());
		JsonObject q = stored(id);
		assertEquals("1", Store.str(q, "State"));
		assertEquals("玉米缺锌", Store.str(q, "Answer"));
		assertEquals("李四", Store.str(q, "AnswerUserName"));
		assertEquals("1002", Store.str(q, "AnswerUserId"));
		assertEquals("1", Store.str(q, "IsPub"));

		// back on the waiting list: it reloads from its first page, without the answered one
		waitingScreen.pause().stop().restart().resume();
		rows(waiting, R.id.main_list, 11);
		// The footer is back, so paging restarted from page one; the newest remaining question
		// leads now that the answered one is gone.
		assertEquals(1, waitingList.getFooterViewsCount());
		assertEquals("麦田问题12", cell(waitingList, 0, R.id.zbzs_item_content));

		Zbzs_Zxjl_Hf_Yhf answered = start(Zbzs_Zxjl_Hf_Yhf.class);

		// the second diagnosis
		tap((ListView) answered.findViewById(R.id.main_list), row(answered, "玉米叶片卷曲"));
		Zbzs_Zxjl_detail again = follow(answered, Zbzs_Zxjl_detail.class);
		waitFor(() -> again.findViewById(R.id.btn_title_exit).getVisibility() == View.VISIBLE);
		// The first diagnosis shows, and this second round writes to Answer2.
		assertEquals("诊断结果：玉米缺锌", text(again, R.id.tv_zdjg));
		click(again, R.id.btn_title_exit);
		Zbzs_Jszx_Hf second = follow(again, Zbzs_Jszx_Hf.class);
		type(second, R.id.et_zdjg, "也可能是蓟马为害");
		click(second, R.id.btn_title_exit);
		answerDialog("回复成功", R.id.btn_ok);
		assertEquals("也可能是蓟马为害", Store.str(stored(id), "Answer2"));
		assertEquals("lisi", Store.str(stored(id), "AnswerUserTel2")); // the phone defaults to the login name

		// the asker sees it among the answered ones
		login("wangwu", "Ww#2024abc", 0);
		Zbzs_Zxjl_Yhf mine = start(Zbzs_Zxjl_Yhf.class);
		row(mine, "玉米叶片卷曲");
	}

	@Test
	public void askAndAnswerFormsCheckTheirFields() {
		login("zhangsan", "Zs#2024abc", 0);
		// The count is taken first, so the check is relative to whatever the shared store already
		// holds.
		int before = server.store().all("zbzs_questions").size();
		Zbzs_Jszx_Zx ask = start(Zbzs_Jszx_Zx.class);
		// The fields are checked in order, description first and then crop; each failure only
		// shows a toast.
		click(ask, R.id.btn_title_exit);
		assertEquals("问题描述不能为空", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.et_wtms, "叶片有斑点");
		click(ask, R.id.btn_title_exit);
		assertEquals("请选择作物类型", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.store().all("zbzs_questions").size());

		// A question inserted directly gives the answer form a real id to work on.
		String id = question("1001", "张三", "1", "小麦", "麦穗发白");
		Intent intent = new Intent(app, Zbzs_Jszx_Hf.class).putExtra("id", id).putExtra("answer", "1");
		Zbzs_Jszx_Hf reply = start(Zbzs_Jszx_Hf.class, intent);
		// Clearing the phone makes its check fire before the diagnosis check.
		type(reply, R.id.et_lxdh, "");
		click(reply, R.id.btn_title_exit);
		assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.et_lxdh, "13800000002");
		click(reply, R.id.btn_title_exit);
		assertEquals("诊断结果不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refused submit reached the server, so the question stays unanswered.
		assertEquals("0", Store.str(stored(id), "State"));
	}

	@Test
	public void answersTheServerRefusesAndQuestionsOutsideTheExpertsCrops() {
		login("lisi", "Ls#2024abc", 0);
		// the first diagnosis is already there (seed question 1): the stand-in refuses another
		Intent intent = new Intent(app, Zbzs_Jszx_Hf.class).putExtra("id", "1").putExtra("answer", "1");
		Zbzs_Jszx_Hf reply = start(Zbzs_Jszx_Hf.class, intent);
		type(reply, R.id.et_zdjg, "大斑病");
		click(reply, R.id.btn_title_exit);
		// The refusal comes back in the server reply and is shown in an alert rather than a toast.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该咨询已有诊断，请刷新后再看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The seeded answer is left untouched.
		assertEquals("李四", Store.str(stored("1"), "AnswerUserName"));
		assertEquals("玉米大斑病", Store.str(stored("1"), "Answer"));

		// a tomato question is not the expert's to answer
		String id = question("1001", "张三", "7", "番茄", "番茄裂果");
		// The detail screen takes the question as JSON in the "jszx" extra; only the ID is given,
		// and the crop text appears after the server load.
		Zbzs_Jszx_detail detail = start(Zbzs_Jszx_detail.class,
				new Intent(app, Zbzs_Jszx_detail.class).putExtra("jszx", "{\"ID\":\"" + id + "\"}"));
		waitFor(() -> text(detail, R.id.tv_lx).equals("作物类型：番茄"));
		// Crop 7 is outside the expert's crops 1, 2 and 3, so the answer button stays invisible.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_title_exit).getVisibility());
		// A rice question, crop 3, falls within the expert's crops and must appear, while the
		// tomato question must not.
		question("1001", "张三", "3", "水稻", "秧苗发黄");
		Zbzs_Zxjl_Hf waiting = start(Zbzs_Zxjl_Hf.class);
		row(waiting, "秧苗发黄");
		ListView list = (ListView) waiting.findViewById(R.id.main_list);
		// The footer is subtracted so that only question rows are compared with the tomato text.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			assertTrue(!cell(list, i, R.id.zbzs_item_content).equals("番茄裂果"));
		}
	}
}
