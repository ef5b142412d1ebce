/*
 * Screen-level helpers. They delegate directories, the camera, file opening and image compression
 * to CommonClass, and add title bar wiring, text and date checks, whole-file reading, and the
 * stock-out slip text that BluetoothService can send. The title helpers cast the context to
 * Activity and expect the title bar ids in that screen's layout.
 */
package com.ixvoro.lvyeyuan.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.PrintCkdInfo;
import com.ixvoro.lvyeyuan.message.PrintCkdProductInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公用方法：标题栏、输入框、日期、文件与图片、打印文本
 */
public class CommonMethod_1 {

	/** 标题栏：返回按钮关闭当前界面 */
	public static void initTitle(Context context) {
		// The cast fails for a context that is not an Activity, so callers must pass the screen
		// itself.
		final Activity activity = (Activity) context;
		Button back = (Button) activity.findViewById(R.id.btn_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/** 标题栏：返回按钮关闭当前界面，返回右侧按钮 */
	public static Button initButtonTitle(Context context) {
		initTitle(context);
		// The right-hand button is returned as it is found; its visibility and click handler are
		// left to the caller.
		return (Button) ((Activity) context).findViewById(R.id.btn_title_exit);
	}

	/** 标题栏（首页）：不显示返回和右侧按钮 */
	public static void initMainWithoutTitle(Context context) {
		Activity activity = (Activity) context;
		activity.findViewById(R.id.btn_title_back).setVisibility(View.GONE);
		activity.findViewById(R.id.btn_title_exit).setVisibility(View.GONE);
	}

	public static String getStrFrEdit(EditText editText) {
		return editText.getText().toString().trim();
	}

	public static boolean isEmpty(String str) {
		// No trim is done here, so a string of spaces counts as non-empty.
		return str == null || str.length() == 0;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 2.75 is 8.25, plus 0.5
		// gives 8.75, which becomes 8.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 当前时分，与 XjspMode 时间选择框写入的格式相同（" HH时mm分"） */
	public static String getSfm() {
		// The leading space lets this be appended directly to a date, giving for example
		// 2020-03-07 14时05分.
		return new SimpleDateFormat(" HH时mm分").format(new Date());
	}

	/** yyyy-MM-dd 转 Date，格式不对返回 null */
	public static Date getShotDateFromStr(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 日期 date1 早于 date2 时返回 true（yyyy-MM-dd） */
	public static boolean compareDate(String date1, String date2) {
		Date d1 = getShotDateFromStr(date1);
		Date d2 = getShotDateFromStr(date2);
		// Both strings must parse. Equal dates give false, because before is strict.
		return d1.before(d2);
	}

	/** 录音文件目录 */
	public static String getlyyPath() {
		// Goes through CommonClass.getDir, so the voice folder sits beside the photo and files
		// folders and is created if missing.
		return CommonClass.getDir("voice");
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** 拍照：照片存到 path */
	public static void cameraMethod(Context context, int requestCode, String path) {
		CommonClass.cameraMethod(context, requestCode, path);
	}

	/** 按扩展名打开文件 */
	public static void openFile(File file, Context context) {
		CommonClass.openFile(file.getPath(), context);
	}

	/** 读取文件内容，文件不存在时返回空数组 */
	public static byte[] readFile(String path, Context context) {
		File file = new File(path);
		if (!file.exists()) {
			return new byte[0];
		}
		try {
			InputStream in = new FileInputStream(file);
			// The buffer is sized from the file length at open time. If the stream ends early, the
			// unread tail stays zero.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			// read may return fewer bytes than asked for, so the offset accumulates until the
			// buffer is full or the stream ends.
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			// A read error also gives an empty array, the same as a missing file, so callers
			// cannot tell the two apart.
			return new byte[0];
		}
	}

	/** 读取图片：压缩后的 JPEG 数据 */
	public static byte[] readImage(String path, Context context) {
		byte[] data = CommonClass.compressImage(path);
		if (data == null) {
			// Files that are not images are returned as their raw bytes.
			return readFile(path, context);
		}
		return data;
	}

	/** 压缩本地图片并写回原文件 */
	public static void zoomPhoto(String path, Context context) {
		byte[] data = CommonClass.compressImage(path);
		if (data == null) {
			// Files that are not images are left untouched.
			return;
		}
		try {
			// Opening the stream truncates the original file before the compressed bytes are
			// written.
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 下载网络图片，失败返回 null */
	public static Bitmap loadImageFromUrl(String url) {
		try {
			// This is a blocking network read, and Android throws NetworkOnMainThreadException if
			// it runs on the main thread.
			InputStream in = new URL(url).openStream();
			// decodeStream returns null for data that is not an image, so null covers that case
			// too.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 出库单打印文本（蓝牙打印机） */
	public static String getPrint(PrintCkdInfo info, String userName) {
		// A separator of 32 dashes and a newline, reused between the header, the items and the
		// totals.
		String line = "--------------------------------\n";
		StringBuilder sb = new StringBuilder();
		sb.append("            出库单\n");
		sb.append(line);
		sb.append("购货单位：").append(info.CustomerName).append("\n");
		sb.append("结算方式：").append(info.PayTypeName).append("\n");
		sb.append("开单时间：").append(info.AddDate).append("\n");
		sb.append(line);
		// Each product adds three lines, and ProductList must be non-null. A null field prints as
		// the word null, because StringBuilder.append writes it that way.
		for (PrintCkdProductInfo pr : info.ProductList) {
			sb.append(pr.ProductName).append("\n");
			sb.append("数量：").append(pr.Count).append("  单价：").append(pr.Price)
					.append("  小计：").append(pr.Amount).append("\n");
			sb.append("赠品数量：").append(pr.SendCount).append("\n");
		}
		sb.append(line);
		sb.append("合计：").append(info.Amount).append("\n");
		sb.append("实收金额：").append(info.RecivedAmount).append("\n");
		sb.append("备注：").append(info.Remark).append("\n");
		sb.append("开单人：").append(userName).append("\n");
		// Three extra newlines leave blank lines after the issuer line.
		sb.append("\n\n\n");
		return sb.toString();
	}
}
