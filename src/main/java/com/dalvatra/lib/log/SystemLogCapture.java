/*
 * Turns a bit mask of logcat buffer flags into one logcat dump command and runs it on a new
 * thread, writing the output to a file. captureLogcat builds the buffer list and checks whether
 * the crash buffer may be added. It then copies the command, destination path and listener into a
 * fresh instance that becomes the thread's Runnable. run executes the command, streams its output
 * through IoUtils.writeToFile, destroys the process, and then calls the listener, also after an
 * IOException.
 */
package com.dalvatra.lib.log;

import android.os.Build;

import java.io.IOException;

/**
 * Captures the system logcat buffers into a file on a background thread.
 */
public final class SystemLogCapture implements Runnable {

    /**
     * Each buffer has its own bit so flags can be ORed together; DEFAULT leaves out radio and
     * events.
     */
    public static final int RADIO = 1;
    public static final int EVENTS = 1 << 1;
    public static final int MAIN = 1 << 2;
    public static final int SYSTEM = 1 << 3;
    public static final int CRASH = 1 << 4;
    public static final int ALL = RADIO | EVENTS | MAIN | SYSTEM | CRASH;
    public static final int DEFAULT = MAIN | SYSTEM | CRASH;


    private static final String TAG = "CaptureSystemLog";

    private static final String COMMAND_LINE = "logcat -b %s -d";

    private String command = "";

    private String fileDst;

    private CaptureListener listener;

    /**
     * 是否支持抓crash
     * @return 是否支持
     */
    private boolean checkCaptureCrashSupport() {
        String manufacturer = Build.MANUFACTURER;
        // Crash capture needs Android 7.0 (N) or later, and vivo devices are excluded whatever
        // their version.
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        if (manufacturer != null && manufacturer.length() > 0) {
            manufacturer = manufacturer.toLowerCase();
            ILogger.getLogger(TAG).debug("manufacturer: " + manufacturer);
            switch (manufacturer) {
                case "vivo":
                    supported = false;
                    break;
            }

        }
        return supported;
    }

    /**
     * Appends the buffer name when every bit of type is set in typeSet, putting " -b " before it
     * unless it is the first name, and returns whether any name has been added so far. Example:
     * MAIN|SYSTEM gives "main -b system", so the command becomes "logcat -b main -b system -d".
     */
    private boolean setBuffer(int typeSet, int type, String buffer, boolean split, StringBuilder dst) {
        if ((typeSet & type) == type) {
            if (split) {
                dst.append(" -b ");
            }
            dst.append(buffer);
            split = true;
        }
        return split;
    }

    public void captureLogcat(int buffer, String fileDst, CaptureListener listener) {
        StringBuilder buffers = new StringBuilder();
        boolean added = false;
        added = setBuffer(buffer, RADIO, "radio", added, buffers);
        added = setBuffer(buffer, EVENTS, "events", added, buffers);
        added = setBuffer(buffer, MAIN, "main", added, buffers);
        added = setBuffer(buffer, SYSTEM, "system", added, buffers);
        if (checkCaptureCrashSupport()) {
            // The return value is not needed here because crash is the last buffer.
            setBuffer(buffer, CRASH, "crash", added, buffers);
        }
        // Each call runs on a new thread with its own capture, so a second call can't change the
        // first one's command, file or listener.
        SystemLogCapture capture = new SystemLogCapture();
        capture.command = String.format(COMMAND_LINE, buffers.toString());
        capture.fileDst = fileDst;
        capture.listener = listener;
        new Thread(capture).start();
    }

    @Override
    public void run() {
        ILogger.getLogger(TAG).debug("capture system log: " + command);
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            IoUtils.writeToFile(fileDst, process.getInputStream());
        } catch (IOException e) {
            ILogger.getLogger(TAG).warn("capture system log error!", e);
        } finally {
            if (process != null) process.destroy();
        }
        ILogger.getLogger(TAG).debug("capture system complete");
        listener.onCaptureComplete();
    }


    public interface CaptureListener {
        void onCaptureComplete();
    }
}
