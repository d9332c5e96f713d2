/*
 * Formats exceptions and events into timestamped log text and sends it to logcat. logException
 * with a Context first runs wbLogConfig.init so the tag and directory are set, then builds a
 * report of the exception's trace and its direct cause's trace. logEvent builds a one-line entry
 * but does not call init, so its tag depends on init having run earlier. Both private overloads
 * can also append the text to a dated file or pass it to sendRequest, and the public overloads
 * pass false for both flags. writeServerApiLogs appends to a separate dated file of its own.
 */
package com.welrivia.logger;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class wbLogger {

    /**
     * The date pattern yields one file per calendar day, and the time pattern prefixes each entry.
     */
    private final static SimpleDateFormat TIME_FORMAT_FOR_FILE_NAME = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public static void logException(Context ctx, Throwable e) {
        wbLogConfig.init(ctx);
        // Both flags are false, so only logcat and standard error receive output.
        logException(e, false, false,null );
    }

    private static void logException(Throwable e, boolean sendToServer, boolean writeToFile, String tag) {
        StackTraceElement[] arr = e.getStackTrace();
        // The report is the time and exception line, then framed sections for the stack trace and
        // the cause.
        String report = TIME_FORMAT.format(new Date()) + " | " + e.toString() + "\n\n";
        report += "--------- Stack trace ---------\n\n";
        for (int i = 0; i < arr.length; i++) {
            report += "    " + arr[i].toString() + "\n";
        }
        report += "-------------------------------\n\n";

        report += "--------- Cause ---------\n\n";
        // Only the direct cause is included; causes further down the chain are not walked.
        Throwable cause = e.getCause();
        if (cause != null) {
            report += cause.toString() + "\n\n";
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                report += "    " + arr[i].toString() + "\n";
            }
        }
        report += "-------------------------------\n\n";

        // Logcat gets only the exception's toString; the full trace goes to standard error.
        Log.e(wbLogConfig.LOG_TAG,e.toString());
        e.printStackTrace();
        if(writeToFile) {
            try {
                writeToFile(report);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (sendToServer) sendRequest(tag , report);
    }

     public static void logEvent(Class cls,String msg) {
        logEvent(cls, msg, false, false, null);
    }

    private static void logEvent(Class cls,String msg,boolean sendToServer,boolean writeToFile,String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append(TIME_FORMAT.format(new Date()));
        builder.append(" | ");
        if(cls != null){
            // The package's toString is followed at once by the simple class name, with no
            // separator between them.
            builder.append(cls.getPackage());
            builder.append(cls.getSimpleName());
            builder.append(" | ");
        }
        if(msg != null){
            builder.append(msg);
            builder.append("\n");
        }
        Log.i(wbLogConfig.LOG_TAG,builder.toString());
        if(writeToFile) {
            try {
                writeToFile(builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(sendToServer){
            sendRequest(tag,builder.toString());
        }
    }

    private static void sendRequest(String tag, String msg) {
    }

    public static void writeServerApiLogs(String msg) {
        File dir = new File (Environment.getExternalStorageDirectory()+ wbLogConfig.LOG_DIR);
        BufferedWriter writer = null;
        try {
            // mkdirs creates any missing parent directories, and FileWriter's true flag appends
            // rather than overwrites.
            if(!dir.exists()) dir.mkdirs();
            File logFile = new File(dir,TIME_FORMAT_FOR_FILE_NAME.format(new Date()) + "_server_api.log");
            if (!logFile.exists()) logFile.createNewFile();
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.write(msg);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the file even when the write fails.
                if (writer != null) writer.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Only the directory and file creation can throw to the caller; write errors are caught and
     * printed inside.
     */
    private static void writeToFile(String msg) throws IOException {
        File dir = new File (Environment.getExternalStorageDirectory() + wbLogConfig.LOG_DIR);
        if(!dir.exists()) dir.mkdirs();
        File logFile = new File(dir,TIME_FORMAT_FOR_FILE_NAME.format(new Date()) + ".log");
        if (!logFile.exists()) logFile.createNewFile();
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.write(msg);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ignored) {}
        }
    }
}
