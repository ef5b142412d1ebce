/*
 * Singleton logger. Logd joins its string arguments with "----", appends the stack trace stored by
 * setExceptionString, and indents the text like JSON. It then writes the result to Log.i in chunks
 * of at most 3000 characters. A tag from setLogTag and a stored exception each apply only to the
 * next Logd, because both are cleared after use. Output stays off until setLogEnabled(true) is
 * called.
 */
package com.ixvoro.lvyeyuan.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogConstants {

    private static final String MY_LOG_TAG = "mylog";
    private static LogConstants logConstants;
    private  String slog_tag = "";
    /**
     * Static, so the switch is shared; the constructor sets it to false once, when the instance is
     * first created.
     */
    private static boolean logEnabled;
    private Exception lastException=null;
    private StackTraceElement[] sElements;

    private LogConstants(){
        setLogEnabled(false);
    }

    public static LogConstants getInstance() {
        if (logConstants == null) {
            synchronized (LogConstants.class) {
                if (logConstants == null) {
                    logConstants = new LogConstants();
                }
            }
        }
        return logConstants;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        LogConstants.logEnabled = logEnabled;
    }


    //设置日志标签LogTag
    public LogConstants setLogTag(String log_tag) {
        slog_tag = log_tag;
        // Returns the static instance rather than this; after getInstance has run, these are the
        // same object.
        return logConstants;
    }

    public void Logd(String ...args){

        if (!logEnabled) {
            return;
        }
        String s = "";
        for (int i = 0; i < args.length; i++) {
            s = TextUtils.join("----", args);
        }
        s = s+getExceptionString();
        s = format(s);

        // Logcat truncates long entries, so the text is written in pieces; for example, 7000
        // characters go out as 3000, 3000 and 1000.
        while (s != null && s.length() > 0) {
            int cuttingpoint = s.length() > 3000 ? 3000 : s.length();
            String s1 = s.substring(0, cuttingpoint);

            if (!TextUtils.isEmpty(slog_tag)) {
                Log.i(slog_tag,s1);
            }else{
                Log.i("MY_LOG_TAG",s1);
            }

            s = s.replace(s1, "");

        }
        slog_tag = "";

    }

    private String format(String json) {
        // Removes literal backslash-r-backslash-n sequences and then every backslash, so escaped
        // quotes inside embedded JSON become plain quotes.
        json=json.replace("\\r\\n","");
        json=json.replace("\\","");

        int level = 0;
        int offset = 0;   // 已插入的字符数
        StringBuilder jsonForMatStr = new StringBuilder(json);

        // 如果json为空，则返回空
        if (null == json || "".equals(json)) {
            return null;
        }
        // Example: "{a,b}" becomes "{", "    a,", "    b", "}" on separate lines. Brackets and
        // commas inside string values are treated as structure too.
        for (int i = 0; i < json.length(); i++) {

            char c = json.charAt(i);

            switch (c) {
                case '{':
                case '[':             	// 遇到 { & [ 就换行，缩进
                    level += 4;
                    jsonForMatStr.insert(i + offset + 1, "\n" + generateBlank(level));
                    break;
                case ',':             // 遇到, 就换行，空格
                    jsonForMatStr.insert(i + offset + 1, "\n" + generateBlank(level));
                    break;
                case '}':
                case ']':             // 遇到 } & ] 就换行，缩进
                    level -= 4;
                    jsonForMatStr.insert(i + offset, "\n" + generateBlank(level));
                    break;
                default:
                    continue;
            }
            // Each insert adds a newline plus level blanks, that is level+1 characters, with level
            // already updated. offset therefore keeps i mapped onto the growing builder. Other
            // characters hit continue and leave offset unchanged.
            offset += level + 1;
        }
        return jsonForMatStr.toString();
    }

    private String generateBlank(int level) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < level; i++) {
            result.append(" ");
        }
        return result.toString();
    }

    public LogConstants setExceptionString(Exception exception){
        lastException = exception;
        return this;
    }

    public  String  getExceptionString() {
        if (lastException==null){
            return "";
        }
        String exception = "---获取异常信息失败";
        try {
            StringWriter sw=new StringWriter();
            PrintWriter pw=new PrintWriter(sw);
            lastException.printStackTrace(pw);
            exception = "---异常信息："+sw.toString();
        }catch (Exception  e){
        }
        // Cleared so the same trace is not appended to later messages.
        lastException=null;
        return exception;
    }
}
