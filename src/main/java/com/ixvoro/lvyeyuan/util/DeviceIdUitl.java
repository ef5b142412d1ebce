/*
 * Supplies a pair of device identifiers. On Android 10 and later it keeps one random UUID in two
 * places, a private SharedPreferences entry and a file found through getDevicesDir. Each
 * getDevicesID call reconciles the two and returns the same value in both slots. On earlier
 * versions it asks TelephonyManager for the device ID and the subscriber ID. If READ_PHONE_STATE
 * is missing, it shows a MyAlertDialog and returns two nulls. saveDeviceID and readDeviceID share
 * one file location, so the ID can be recovered from the file when the preferences entry is empty.
 */
package com.ixvoro.lvyeyuan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

/**
 * 设备信息生成工具
 */
public class DeviceIdUitl {

    /**
     * The leading dot hides the file from ordinary directory listings.
     */
    private static final String DEVICES_FILE_NAME = ".DEVICES";          //设备ID文件名称
    /**
     * A relative directory, placed under external storage or under the app's files dir by
     * getDevicesDir.
     */
    private static final String CACHE_IMAGE_DIR = "alipay/cache/devices";//设备ID存储目录
    /**
     * Serves as both the SharedPreferences file name and the key inside it, though getDevicesID
     * spells the literal out instead of using this constant.
     */
    public static final String DeviceIdUitlDeviceId = "DeviceIdUitlDeviceId";

    //获取设备号信息
    public static String[] getDevicesID(final Context context)
    {
        // Index 0 holds the device ID and index 1 the subscriber ID; on Android 10 and later both
        // hold the same UUID.
        String[] postdata = new String[2];

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //通过SharedPreferences
                SharedPreferences preferences = context.getSharedPreferences("DeviceIdUitlDeviceId", Context.MODE_PRIVATE);
                String dev_regtr = preferences.getString("DeviceIdUitlDeviceId","");

                //通过相关文件
                String dev_file = DeviceIdUitl.readDeviceID(context);

                // Three cases follow. If both sources are empty, a new UUID is made. If only the
                // preferences hold a value, it is written to the file. If only the file holds one,
                // that value is adopted. When both are set and differ, the preferences value is
                // returned and the file is left unchanged.
                if (TextUtils.isEmpty(dev_regtr) && TextUtils.isEmpty(dev_file))
                {
                    dev_regtr = UUID.randomUUID().toString();
                }

                if (!TextUtils.isEmpty(dev_regtr) && TextUtils.isEmpty(dev_file))
                {
                    DeviceIdUitl.saveDeviceID(context,dev_regtr);
                    dev_file = dev_regtr;
                }

                if (TextUtils.isEmpty(dev_regtr) && !TextUtils.isEmpty(dev_file))
                {
                    dev_regtr = dev_file;
                }

                //获取设备ID号（储存并返回）
                postdata[0] = dev_regtr;
                postdata[1] = dev_regtr;
                // commit() writes synchronously before returning, and this also restores the entry
                // when only the file held the ID.
                preferences.edit().putString("DeviceIdUitlDeviceId", dev_regtr).commit();
                return postdata;
            }

            //获取设备信息
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without this permission the telephony calls below cannot run, so the user is told
            // through a dialog and the caller gets an array of two nulls.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                final MyAlertDialog myAlertDialog =new MyAlertDialog(context);
                myAlertDialog.setTitle("权限缺失");
                myAlertDialog.setMessage("请授予相关权限，获取设备ID");
                myAlertDialog.setPositiveButton("确定", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        myAlertDialog.dismiss();
                    }
                });
                myAlertDialog.show();
                return new String[2];
            }

            // Either value may come back null, for example when no SIM is present.
            String did = tm.getDeviceId();
            String tid = tm.getSubscriberId();

            postdata[0] = did;
            postdata[1] = tid;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the Android 10 path, yields two nulls rather than
            // a partial result.
            return new String[2];
        }

        return postdata;
    }

    //保存deviceid
    public static void saveDeviceID(Context context, String encryptDeviceID) {
        // Replaces any existing file content. An IOException is only printed, so the caller cannot
        // tell that the write failed.
        File deviceFile = getDevicesDir(context);
        try {
            FileOutputStream fout = new FileOutputStream(deviceFile);
            OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");
            writer.write(encryptDeviceID);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    //读取deviceid
    public static String readDeviceID(Context context) {

        File deviceFile = getDevicesDir(context);

        StringBuffer data = new StringBuffer();
        try {
            FileInputStream fileInputStream = new FileInputStream(deviceFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            int read;
            // Reads character by character until end of stream, so the whole file content,
            // including any trailing newline, becomes the ID.
            while ((read = bufferedReader.read()) > -1) {
                data.append((char) read);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();

            // A missing file, as on first run, lands here and returns an empty string, which
            // getDevicesID treats as no stored ID.
            return "";
        }
        return data.toString();
    }

    private static File getDevicesDir(Context context) {
        File deviceFile;
        // Uses the external storage root when it is mounted and otherwise the app's internal files
        // dir. The same relative directory and file name are used in both places, and the
        // directories are created on demand.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File cacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_IMAGE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();  //创建多级父目录
            }
            deviceFile = new File(cacheDir, DEVICES_FILE_NAME);
        } else {
            File cacheDir = new File(context.getFilesDir(), CACHE_IMAGE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            deviceFile = new File(cacheDir, DEVICES_FILE_NAME);
        }
        return deviceFile;
    }
}
