/*
 * Contract for a log sink that accepts entries tagged with level and flag, plus synchronous
 * writes, flushing, closing, status and configuration hooks.
 */
package app.log;

import app.model3.TaskRecord;

import com.oplus.log.core.LoganModel;
import com.oplus.log.core.c_2;

public interface LogWriter {
    void close();
    void flush();
    int getStatus();
    void setListener(TaskRecord record);

    void setCallback(c_2 callback);

    void setConfig(LoganModel.a config);

    void write(String tag, String msg, byte level, int flag);

    void writeSync(String tag, String msg, byte level, int flag, boolean sync);
}
