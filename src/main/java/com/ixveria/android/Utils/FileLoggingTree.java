package com.ixveria.android.Utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * A Timber tree that also appends every log line to ixveria.log in the app's files folder.
 */
public class FileLoggingTree extends Timber.DebugTree {
    private static final String LEVELS = "??VDIWEA";
    private final File m_file;

    public FileLoggingTree(Context context) {
        m_file = new File(context.getFilesDir(), "ixveria.log");
    }

    /**
     * Timber has already added the stack trace of t to message.
     */
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        super.log(priority, tag, message, t);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (FileLoggingTree.class) {
            try (FileWriter writer = new FileWriter(m_file, true)) {
                writer.write(time + " " + LEVELS.charAt(priority) + "/" + tag + ": " + message + "\n");
            } catch (IOException e) {
                Log.e("FileLoggingTree", "Can't write the log file", e);
            }
        }
    }
}
