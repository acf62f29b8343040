/*
 * Turns one log call into a compact JSON line holding message, tag, level, current process name
 * and pid, serialized with a shared Gson instance.
 */
package logging;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import process.ProcessUtils;

/**
 * 简单的日志处理
 */
public class LogFormatter {

    public Gson gson = new Gson();

    /**
     * 格式化日志信息
     *
     * @param tag        日志标签
     * @param msg        日志内容
     * @param logType    日志级别
     * @param stackTrace 堆栈信息
     * @return 格式化日志
     */
    public String format(String tag, String msg, byte logType, StackTraceElement stackTrace) {
        // Stays empty if building the JSON throws, so a failure logs an error and returns an empty
        // string instead of propagating.
        String logString = "";
        try {
            JsonObject logItem = new JsonObject();
            logItem.addProperty("m", msg);
            logItem.addProperty("t", tag);
            logItem.addProperty("l", logType);
            logItem.addProperty("p", ProcessUtils.getProcessName(ProcessUtils.getContext()));
            logItem.addProperty("pid", android.os.Process.myPid());
            logString = gson.toJson(logItem);
        } catch (Exception e) {
            Log.e("SimpleLogFormatter", "format : " + e.toString());
        }
        return logString;
    }
}
