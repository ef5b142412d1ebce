/*
 * Static helpers shared across screens. Date strings use fresh SimpleDateFormat objects in the
 * device time zone. Files go into app-private directories, with a fallback to internal storage,
 * and camera and viewer intents pass them through the FileProvider authority. Images are shrunk
 * before Base64 upload, and there are small system queries. getDir, compressImage and getBest64
 * form the upload path, and CommonMethod_1 reaches getDir and compressImage through package
 * access.
 */
package com.ixvoro.lvyeyuan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.ixvoro.lvyeyuan.Appli_Child;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 公用方法：日期、文件目录、拍照与文件选择、图片压缩、网络与电话等
 */
public class CommonClass {

	/** MyFileProvider 的 authority */
	public static final String FILE_PROVIDER = "com.ixvoro.lvyeyuan.fileprovider";

	/** 图片压缩后最长边 */
	private static final int IMAGE_MAX_SIDE = 1280;

	// ---------------- 日期 ----------------

	private static String format(String pattern, Date date) {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getTime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** 时间戳 yyyyMMddHHmmss（文件名用） */
	public static String getDateTime2() {
		return format("yyyyMMddHHmmss", new Date());
	}

	/** 今天 yyyy-MM-dd */
	public static String getDateTime4() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 今天加 day 天 yyyy-MM-dd（负数为之前） */
	public static String getDateTime5(int day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** 今天加 month 个月 yyyy-MM-dd（负数为之前） */
	public static String getDateTime6(int month) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, month);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** 本月第一天 yyyy-MM-dd */
	public static String getDateStartTime() {
		Calendar c = Calendar.getInstance();
		// Only the day field changes, so any day in March 2020 gives 2020-03-01.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** 指定日期（yyyy-MM-dd）的前一天，格式不对原样返回 */
	public static String getYesterDayDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(date));
			// Calendar carries across months and years, so 2020-03-01 becomes 2020-02-29.
			c.add(Calendar.DAY_OF_MONTH, -1);
			return sdf.format(c.getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	// ---------------- 文本 ----------------

	public static String getEditText(EditText editText) {
		// Trimming means a field holding only spaces yields an empty string.
		return editText.getText().toString().trim();
	}

	/** 带颜色的 HTML 文本（Html.fromHtml 显示） */
	public static String getColorHtmlText(Context context, int colorId, String text) {
		// Masking with 0xFFFFFF drops the alpha byte, so opaque red 0xFFFF0000 prints as #FF0000.
		int color = context.getResources().getColor(colorId) & 0xFFFFFF;
		return String.format("<font color=\"#%06X\">%s</font>", color, text);
	}

	/** 手机号中间四位显示为 * */
	public static String hidePhoneNumber(String phone) {
		if (phone == null) {
			return "";
		}
		// Without anchors, the pattern hides the middle of any eleven-digit run: 13812345678
		// becomes 138****5678, and a shorter number comes back unchanged.
		return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	/** 手机号检查 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string: a 1, then a digit from 3 to 9, then nine more digits,
		// eleven in all. So 13812345678 passes and 12812345678 fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 密码强度：弱 / 中 / 强 */
	public static String checkPassword(String pwd) {
		// Counts how many of four classes occur: digits, lower case, upper case and anything else.
		// The result runs from 0 to 4, and pwd must be non-null.
		int kinds = 0;
		if (pwd.matches(".*\\d.*")) {
			kinds++;
		}
		if (pwd.matches(".*[a-z].*")) {
			kinds++;
		}
		if (pwd.matches(".*[A-Z].*")) {
			kinds++;
		}
		if (pwd.matches(".*[^a-zA-Z0-9].*")) {
			kinds++;
		}
		// Trace: abc123 has length six and two kinds, so it is medium. Abc123 has three kinds, so
		// it is strong. abcdefgh has one kind, so it is weak. Any string shorter than six
		// characters is weak.
		if (pwd.length() < 6 || kinds <= 1) {
			return "弱";
		}
		if (kinds == 2) {
			return "中";
		}
		return "强";
	}

	/** 物流码检查：只能是字母和数字 */
	public static boolean getQRCodeMatches(Context context, String code, boolean showToast) {
		// The + rejects the empty string, and a space, hyphen or non-ASCII letter also fails the
		// check.
		if (code != null && code.matches("[A-Za-z0-9]+")) {
			return true;
		}
		if (showToast) {
			ShowDialog.showToast(context, "物流码格式不正确！");
		}
		return false;
	}

	/** 除法，保留 scale 位小数（四舍五入） */
	public static double div(double v1, double v2, int scale) {
		// Going through Double.toString keeps the short decimal form, so 0.1 stays exactly 0.1.
		// div(2, 3, 2) gives 0.67. A zero divisor throws ArithmeticException.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// ---------------- 目录 ----------------

	/** 应用文件目录下的子目录（不存在则创建） */
	static String getDir(String name) {
		// Uses the application context held in Appli_Child.appContext, never the caller's context.
		Context context = Appli_Child.appContext;
		File dir = context.getExternalFilesDir(name);
		// getExternalFilesDir returns null when shared storage is unavailable, and the app's
		// internal files directory is used instead.
		if (dir == null) {
			dir = new File(context.getFilesDir(), name);
		}
		// The mkdirs result is ignored; it is false when the directory already exists.
		dir.mkdirs();
		return dir.getPath();
	}

	/** 安装包下载目录 */
	public static String getApkPath() {
		return getDir("apk");
	}

	/** 附件下载缓存目录 */
	public static String getCacheFilesPath() {
		return getDir("files");
	}

	/** 拍照目录 */
	public static String getPhotoPath() {
		return getDir("photo");
	}

	/** 拍照目录（零售商照片） */
	public static String getImagePath() {
		return getDir("image");
	}

	// ---------------- 文件、拍照 ----------------

	/** 文件的 FileProvider Uri */
	public static Uri getUri(Context context, String path) {
		// The path must lie under a directory declared for this authority in the provider's paths,
		// otherwise getUriForFile throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, FILE_PROVIDER, new File(path));
	}

	/** 拍照 Intent，照片存到 path */
	public static Intent getPhotoIntent(Context context, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(context, path));
		// The grant flags let the camera app write to the content Uri it receives.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	/** 拍照，结果回到 requestCode */
	public static void cameraMethod(Context context, int requestCode, String path) {
		((Activity) context).startActivityForResult(getPhotoIntent(context, path), requestCode);
	}

	/** 选择文件 Intent */
	public static Intent getFileIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any MIME type together with CATEGORY_OPENABLE limits the picker to items that can be
		// opened as a stream.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/** 按扩展名用其他应用打开文件 */
	public static void openFile(String path, Context context) {
		String mime = null;
		int dot = path.lastIndexOf('.');
		if (dot >= 0) {
			// The extension is lower-cased because the MimeTypeMap lookup is case-sensitive, so
			// PHOTO.JPG maps to image/jpeg.
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
		}
		if (mime == null) {
			mime = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(getUri(context, path), mime);
		try {
			// When no app handles the type, the ActivityNotFoundException is turned into a toast.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ShowDialog.showToast(context, "没有可以打开该文件的应用");
		}
	}

	/** 压缩图片为 JPEG（最长边不超过 IMAGE_MAX_SIDE），不是图片返回 null */
	static byte[] compressImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels. A file that is not an image
		// leaves the size non-positive, which the next check turns into null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample size until the longer side fits: for 4000x3000, 4000/1 and 4000/2
		// exceed 1280, then 4000/4 is 1000, so the image decodes at 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > IMAGE_MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every image is re-encoded as JPEG at quality 80, so a PNG comes out as JPEG without
		// transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// recycle frees the pixel memory at once, since only the encoded bytes are needed after
		// this.
		bitmap.recycle();
		return out.toByteArray();
	}

	/** 上传用 Base64：图片先压缩，其他文件原样 */
	public static String getBest64(Context context, String path) {
		byte[] data = compressImage(path);
		if (data == null) {
			// Files that are not images fall back to their raw bytes. A missing file reads as an
			// empty array, which gives an empty Base64 string.
			data = CommonMethod_1.readFile(path, context);
		}
		// NO_WRAP keeps the whole Base64 text on one line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	// ---------------- 系统 ----------------

	/** 当前版本号（versionName），上传给服务器比较 */
	public static String getNewVersionCode(String packageName, Context context) {
		try {
			// A package name that is not installed yields an empty string rather than an
			// exception.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 是否安装了某应用 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 网络类型名称，无网络时为“当前无网络” */
	public static String getNetworkStateName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, is reported as no network.
		if (info == null || !info.isConnected()) {
			return "当前无网络";
		}
		// Every connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return "移动网络";
	}

	/** 是否有悬浮窗权限 */
	public static boolean checkAlertWindowsPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		// Below Android 6.0 the overlay permission is granted at install, so true is returned.
		return true;
	}

	/** 拨号 */
	public static void setTelephone(Context context, String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/** 左右滑动切换的最小距离：屏幕宽度的 1/4 */
	public static int get_fling_min_Distance(Activity activity) {
		// A 1080-pixel-wide screen gives 270 pixels; integer division drops any remainder.
		return activity.getResources().getDisplayMetrics().widthPixels / 4;
	}

	/** 左右滑动切换的最小速度 */
	public static float get_fling_min_Velocity(Activity activity) {
		// Already scaled to the screen density by ViewConfiguration, in pixels per second.
		return ViewConfiguration.get(activity).getScaledMinimumFlingVelocity();
	}
}
