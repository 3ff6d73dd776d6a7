/*
 * Static logging facade that sends each message to up to three sinks: an append-mode UTF-8 log
 * file, the Android log, and standard output or error. enableLogging() sets every level flag and
 * the Android-log flag together, and it opens the file only if the fixed log directory already
 * exists. enableSystemLogging() controls the console sink separately. All file access is
 * synchronized on the class, so enableLogging(), close(), flush() and the two file writers never
 * run at once, and after close() a later enableLogging(true) can reopen the file.
 */
package com.dalvelio.android.common.util;

import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public final class Logger {

    private static PrintWriter logFileWriter;
    private static boolean androidLogEnabled;
    private static boolean systemLogEnabled;
    private static boolean debugEnabled;
    private static boolean infoEnabled;
    private static boolean warnEnabled;
    private static boolean errorEnabled;
    private static boolean verboseEnabled;
    private static final String logTag = Logger.class.getName();

    private Logger() {
    }

    public static synchronized void enableLogging(boolean enable) {
        // The flags are set first so the messages below reach the Android log. Only the message
        // logged after logFileWriter is assigned also reaches the file.
        debugEnabled = androidLogEnabled = enable;
        infoEnabled = errorEnabled = enable;
        verboseEnabled = warnEnabled = enable;

        if (enable) {
            debug(logTag, "Enabling log");
            // The file is opened only once: while a writer is open, repeated calls leave it as it
            // is, and enableLogging(false) only clears the flags without closing it.
            if (logFileWriter == null) {
                File logDir = new File("sdcard/LOGS/Yell");
                if (!logDir.exists()) {
                    warn(logTag, "You must create directory 'sdcard/LOGS/Yell' to write log to a file. Only Android log is enabled.");
                } else {
                    try {
                        // The true argument opens the file in append mode, so each session adds to
                        // earlier output.
                        logFileWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(logDir, "YellSearch.log"),
                                true), "UTF-8")));
                        info(logTag, "Opened Log File");
                    } catch (IOException e) {
                        error(logTag, "Could not open log 'YellSearch.log' in directory 'sdcard/LOGS/Yell'. Only Android log is enabled.", e);
                    }
                }
            }
        }
    }

    public static void enableSystemLogging(boolean logToSystem) {
        systemLogEnabled = logToSystem;
    }

    /**
     * Nulls the writer after closing it, so later writes are skipped and the next
     * enableLogging(true) opens a new one.
     */
    public static synchronized void close() {
        if (logFileWriter != null) {
            logFileWriter.close();
            logFileWriter = null;
        }
    }

    public static synchronized void flush() {
        if (logFileWriter != null) {
            logFileWriter.flush();
        }
    }

    /**
     * Each sink is checked against its own flag; the file sink also needs an open writer, which
     * writeLogToFile() checks.
     */
    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            writeLogToFile("D", tag, msg);
        }
        if (androidLogEnabled) {
            Log.d(tag, msg);
        }
        if (systemLogEnabled) {
            System.out.println("debug: " + tag + " - " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            writeLogToFile("I", tag, msg);
        }
        if (androidLogEnabled) {
            Log.i(tag, msg);
        }
        if (systemLogEnabled) {
            System.out.println("info: " + tag + " - " + msg);
        }
    }

    /**
     * warn and error print to System.err; the other levels use System.out.
     */
    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            writeLogToFile("W", tag, msg);
        }
        if (androidLogEnabled) {
            Log.w(tag, msg);
        }
        if (systemLogEnabled) {
            System.err.println("warn: " + tag + " - " + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            writeLogToFile("E", tag, msg);
        }
        if (androidLogEnabled) {
            Log.e(tag, msg);
        }
        if (systemLogEnabled) {
            System.err.println("error: " + tag + " - " + msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            writeLogToFile("V", tag, msg);
        }
        if (androidLogEnabled) {
            Log.v(tag, msg);
        }
        if (systemLogEnabled) {
            System.out.println("verbose: " + tag + " - " + msg);
        }
    }

    /**
     * The exception variants need a non-null t whenever the file or console sink is active, since
     * both read it directly.
     */
    public static void debug(String tag, String msg, Throwable t) {
        if (debugEnabled) {
            writeExceptionToFile("D", tag, msg, t);
        }
        if (androidLogEnabled) {
            Log.d(tag, msg, t);
        }
        if (systemLogEnabled) {
            System.out.println("debug: " + tag + " - " + msg);
            t.printStackTrace(System.out);
        }
    }

    public static void info(String tag, String msg, Throwable t) {
        if (infoEnabled) {
            writeExceptionToFile("I", tag, msg, t);
        }
        if (androidLogEnabled) {
            Log.i(tag, msg, t);
        }
        if (systemLogEnabled) {
            System.out.println("info: " + tag + " - " + msg);
            t.printStackTrace(System.out);
        }
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (warnEnabled) {
            writeExceptionToFile("W", tag, msg, t);
        }
        if (androidLogEnabled) {
            Log.w(tag, msg, t);
        }
        if (systemLogEnabled) {
            System.err.println("warn: " + tag + " - " + msg);
            t.printStackTrace(System.err);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (errorEnabled) {
            writeExceptionToFile("E", tag, msg, t);
        }
        if (androidLogEnabled) {
            Log.e(tag, msg, t);
        }
        if (systemLogEnabled) {
            System.err.println("error: " + tag + " - " + msg);
            t.printStackTrace(System.err);
        }
    }

    public static void verbose(String tag, String msg, Throwable t) {
        if (verboseEnabled) {
            writeExceptionToFile("V", tag, msg, t);
        }
        if (androidLogEnabled) {
            Log.v(tag, msg, t);
        }
        if (systemLogEnabled) {
            System.out.println("verbose: " + tag + " - " + msg);
            t.printStackTrace(System.out);
        }
    }

    /**
     * Writes a multi-line entry (timestamp and level, message, exception message, stack trace) and
     * flushes it at once, which also pushes out any buffered plain lines.
     */
    private static synchronized void writeExceptionToFile(String logLevel, String tag, String msg, Throwable t) {
        if (logFileWriter != null) {
            long nowInMillis = System.currentTimeMillis();
            Time tempTime = new Time();
            tempTime.set(nowInMillis);
            // format2445() gives the RFC 2445 local-time stamp for the current moment.
            logFileWriter.println(tempTime.format2445() + " " + logLevel + " Exception Received");
            logFileWriter.println(" Message: " + msg);
            logFileWriter.println(" Exception Message: " + t.getMessage());
            t.printStackTrace(logFileWriter);
            logFileWriter.flush();
        }
    }

    private static synchronized void writeLogToFile(String logLevel, String tag, String msg) {
        // Plain lines are not flushed here; they stay in the BufferedWriter until flush(), close()
        // or the next exception entry.
        if (logFileWriter != null) {
            long nowInMillis = System.currentTimeMillis();
            Time tempTime = new Time();
            tempTime.set(nowInMillis);
            logFileWriter.println(tempTime.format2445() + " " + logLevel + " " + tag + " " + msg);
        }
    }

    public static boolean isEnabled() {
        // Both flags change together in enableLogging(), so this reflects its last call; console
        // logging alone does not count.
        return verboseEnabled || androidLogEnabled;
    }

}
