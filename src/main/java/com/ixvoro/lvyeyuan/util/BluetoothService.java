/*
 * One shared instance keeps sendData and the remembered printer across screens. searchDevices
 * takes the first bonded device whose major class is IMAGING. print reuses successBluetoothDevice.
 * Both paths check the connect permission and then hand off to send. send shows the dialog, writes
 * over an RFCOMM socket on a new thread, and posts the outcome to the main looper, where the
 * printer is remembered on success and cleared on failure. Callers set sendData before calling
 * either print path.
 */
package com.ixvoro.lvyeyuan.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 蓝牙打印机：在已配对的设备中找打印机，经蓝牙串口（SPP）把 sendData 发给它打印。
 * 打印成功的打印机记在 successBluetoothDevice，下次直接打印。
 */
public class BluetoothService {

	/** 蓝牙串口服务的 UUID，蓝牙小票打印机都用它 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** ESC @：打印机初始化 */
	private static final byte[] ESC_INIT = { 0x1B, 0x40 };

	/**
	 * Created lazily under the class lock. The Context argument is not stored, so the instance
	 * holds no screen reference.
	 */
	private static BluetoothService instance;

	/** 要打印的文本 */
	public String sendData = "";
	/** 上次打印成功的打印机，null 时先查找 */
	public BluetoothDevice successBluetoothDevice;

	/**
	 * Bound to the main looper, so the result runnable in send runs on the UI thread whichever
	 * thread started the job.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BluetoothService() {
	}

	public static synchronized BluetoothService getBluetoothService(Context context) {
		if (instance == null) {
			instance = new BluetoothService();
		}
		return instance;
	}

	/** 蓝牙已打开 */
	public boolean isOpen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** 没有蓝牙权限时申请权限，蓝牙关着时请用户打开 */
	public void openBluetooth(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Requesting a permission needs an Activity, so a plain Context or a device without
		// Bluetooth gets no prompt.
		if (adapter == null || !(context instanceof Activity)) {
			return;
		}
		// hasPermission is always true below Android 12, so this request branch only runs where
		// BLUETOOTH_CONNECT exists.
		if (!hasPermission(context)) {
			((Activity) context).requestPermissions(new String[] { Manifest.permission.BLUETOOTH_CONNECT }, 0);
		} else if (!adapter.isEnabled()) {
			// startActivity returns at once; isOpen shows the new state only after the user
			// answers the system prompt.
			context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		}
	}

	/** 在已配对的设备中找打印机并打印 */
	public void searchDevices(LoadingDialog dialog, Context context) {
		if (!hasPermission(context)) {
			ShowDialog.showAlert(context, "请允许软件使用蓝牙后再打印");
			return;
		}
		BluetoothDevice printer = null;
		// The bonded set has no defined order, so with two paired imaging devices either one may
		// be picked.
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			BluetoothClass bc = device.getBluetoothClass();
			// Devices that report no class are skipped rather than guessed at.
			if (bc != null && bc.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
				printer = device;
				break;
			}
		}
		if (printer == null) {
			ShowDialog.showAlert(context, "未找到已配对的蓝牙打印机，请先在系统蓝牙设置中配对打印机");
			return;
		}
		send(printer, dialog, context);
	}

	/** 在上次打印成功的打印机上打印 */
	public void print(LoadingDialog dialog, Context context) {
		if (!hasPermission(context)) {
			ShowDialog.showAlert(context, "请允许软件使用蓝牙后再打印");
			return;
		}
		// A null successBluetoothDevice, as before the first success or after any failure, throws
		// inside send's try block and ends in the failure alert.
		send(successBluetoothDevice, dialog, context);
	}

	private boolean hasPermission(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
	}

	/** 连接打印机、发送文本（打印机用 GBK 编码的汉字）、断开；结果回到界面线程 */
	private void send(final BluetoothDevice device, final LoadingDialog dialog, final Context context) {
		// Encoding happens on the calling thread before the worker starts, so a later change to
		// sendData does not affect this job.
		final byte[] data = sendData.getBytes(Charset.forName("GBK"));
		dialog.setMsg("正在打印...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					OutputStream out = socket.getOutputStream();
					// ESC @ resets the printer before the text, so each job starts from the
					// printer's default mode.
					out.write(ESC_INIT);
					out.write(data);
					out.flush();
					// ok becomes true only after flush returns; an exception from connect or write
					// leaves it false.
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closing in finally frees the RFCOMM channel even when connect failed, so the
					// next attempt can open a fresh socket.
					try {
						if (socket != null) {
							socket.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Copied into a final local because the anonymous runnable can only capture final
				// values.
				final boolean printed = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// dismiss is wrapped so that an exception from it still lets the
							// result be reported below.
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (printed) {
							// Written on the main thread, which is where print reads it.
							successBluetoothDevice = device;
							ShowDialog.showToast(context, "打印完成");
						} else {
							successBluetoothDevice = null;
							ShowDialog.showAlert(context, "打印失败，请确认打印机已开机并在附近");
						}
					}
				});
			}
		}).start();
	}
}
