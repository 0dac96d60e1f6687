/*
 * A background thread that appends queued log lines to two files, sourceLog.log and
 * sourceLog2.log, switching between them in turn in an hplog directory under the app's data
 * directory. Callers use pushLog to put text into a bounded queue. writeLoop takes each message,
 * adds a timestamp and stages it in a second queue, then writes that queue to the current file in
 * batches. A batch is written when the batch threshold is reached or when a message contains a
 * flush or crash marker. The current file path is saved in Preference, so a restarted writer goes
 * on with the same file. The loop runs only if the constructor could find the Application and set
 * both paths.
 */
package com.hpplay.sdk.source.log;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.common.store.Preference;
import com.hpplay.sdk.source.common.utils.HapplayUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class LogWriter extends Thread {
    private static final String TAG = "LogWriterThread";
    private static final String LOG_DIR_SUFFIX = "/files/hplog/";
    private static final String SOURCE_LOG_FILE_NAME = "sourceLog.log";
    private static final String SOURCE_LOG2_FILE_NAME = "sourceLog2.log";
    public static final String KEY_LOG_PATH = "key_log_path";
    public static final String KEY_LOG2_PATH = "key_log2_path";
    public static final String KEY_LOG_CUR_PATH = "key_log_cur_path";
    public static final String KEY_CACHE_LOG_PATH = "key_cache_log_path";
    /**
     * Shared by all instances. currentTimeText reuses the single Date below on every call instead
     * of allocating one.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");
    private static Date currentDate = new Date();
    /**
     * Holds at most 2000 pending messages. When it is full, pushLog drops the oldest message to
     * make room.
     */
    private LinkedBlockingQueue<String> msgQueue = new LinkedBlockingQueue<String>(2000);
    /**
     * Staged, timestamped lines waiting for the next batch write. offer silently discards a line
     * once 5000 are held.
     */
    private LinkedBlockingQueue<String> bufferQueue = new LinkedBlockingQueue<String>(5000);
    private volatile boolean running = false;
    private String logPath;
    private String log2Path;
    private String logDir;
    private String cacheLogPath;
    /**
     * 4 * 1024 * 1024 = 4194304 bytes, the size at which the current file is swapped for the other
     * one.
     */
    private int maxFileSize = 4 * 1024 * 1024;
    /**
     * Rewritten by pushLog on every call and read by writeLoop. It is 1000 normally and 5000
     * during bursts.
     */
    private int flushThreshold = 1000;
    private long lastPushTime = 0L;

    public LogWriter() {
        Application application = HapplayUtils.getApplication();
        if (application != null) {
            initLogFiles(application.getApplicationContext(),
                    LOG_DIR_SUFFIX);
        }
        // Without an Application both paths stay empty, running stays false, and run returns at
        // once without writing.
        if (!TextUtils.isEmpty(logPath) && !TextUtils.isEmpty(log2Path)) {
            running = true;
        }
    }

    public static String currentTimeText() {
        currentDate.setTime(System.currentTimeMillis());
        return dateFormat.format(currentDate);
    }

    /**
     * 阻塞方式读取待写缓存。
     */
    private void writeLoop() {
        BufferedWriter bw = null;
        StringBuilder sb = null;
        long fSize = 0;
        String curPath;
        File logFile, log2File, curFile;
        try {
            // Resumes the file that was in use last time. Only on the first run does it fall back
            // to sourceLog.
            curPath = Preference.getInstance().get(KEY_LOG_CUR_PATH);
            if (TextUtils.isEmpty(curPath)) {
                curPath = logPath;
            }
            logFile = new File(logPath);
            log2File = new File(log2Path);
            curFile = new File(curPath);
            while (running) {
                fSize = logFile.length();
                long fSize2 = log2File.length();
                // Sizes are checked once per message, and data only reaches disk in batches, so a
                // file can grow past maxFileSize by up to one batch before the switch.
                if (curFile.length() >= maxFileSize) {
                    curPath = switchLogPath(curPath, fSize, fSize2);
                    curFile = new File(curPath);
                    closeWriter(bw);
                    bw = null;
                }
                if (bw == null) {
                    // Saving the path each time a writer opens lets the next process start on the
                    // same file.
                    Preference.getInstance().put(KEY_LOG_CUR_PATH, curPath);
                    bw = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(curPath, true)));
                    sb = new StringBuilder();
                }
                // Blocks until a message arrives. Because of this, a quit call only takes effect
                // after the next message has been taken.
                String nextString = msgQueue.take();
                sb.delete(0, sb.length());
                sb.append(currentTimeText());
                sb.append("  ");
                sb.append(nextString);
                sb.append("\r\n");
                bufferQueue.offer(sb.toString());

                // Both request methods queue a line containing "start flush", so either one forces
                // the staged lines to disk right away, whatever the threshold.
                if (bufferQueue.size() >= flushThreshold || nextString.contains("start flush")||nextString.contains("crashInfo")) {
                    sb = new StringBuilder();
                    // s is read once, so lines added during the drain wait for the next batch.
                    for (int i = 0, s = bufferQueue.size(); i < s; i++) {
                        sb.append(bufferQueue.poll());
                    }
                    bw.write(sb.toString());
                    bw.flush();
                    // Always sourceLog, even while sourceLog2 is the file being written.
                    File f = new File(logPath);
                    // The marker from requestSdcardCopy contains "sdcard", so the same batch that
                    // flushed then copies sourceLog over /mnt/sdcard/castsdk.log.
                    if (nextString.contains("sdcard")) {
                        try {
                            File file = new File("/mnt/sdcard/castsdk.log");
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            copyFile(f, file);
                        } catch (Exception e) {
                            LogHelper.warn(TAG, e);
                        }

                    }
                    // Once sourceLog reaches 4 MiB, its contents overwrite the cache log and
                    // sourceLog is emptied.
                    if (f.length() >= maxFileSize) {
                        cacheLogPath = Preference.getInstance().get(KEY_CACHE_LOG_PATH);
                        if (TextUtils.isEmpty(cacheLogPath)) {
                            // If no cache path was ever stored, writeLoop returns here and the
                            // thread ends.
                            return;
                        }
                        copyFile(f, new File(cacheLogPath));
                        clearFile(logPath);
                    }
                }
            }
            closeWriter(bw);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化log文件。
     *
     * @param context
     * @param pathSuffix
     * @return 返回sourceLog的路径，sourceLog2跟sourceLog在同一个目录下。
     */
    public String initLogFiles(Context context, String pathSuffix) {
        // getFilesDir().getParent() is the app's data directory. With the default suffix the
        // result is that directory plus "/files/hplog/".
        logDir = context.getFilesDir().getParent() + pathSuffix;
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File log1 = new File(logDir, SOURCE_LOG_FILE_NAME);
        File log2 = new File(logDir, SOURCE_LOG2_FILE_NAME);
        File cacheFile = new File(logDir, "cacheLog.log");
        // The cache path is set and saved only when the file is created here. On later runs
        // getCacheLogPath returns null until writeLoop reads the path from Preference.
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
                cacheLogPath = cacheFile.getAbsolutePath();
                Preference.getInstance().put(KEY_CACHE_LOG_PATH, cacheLogPath);
            } catch (Exception e) {
            }
        }
        // Resets the saved current path to sourceLog only when sourceLog has just been created,
        // for example after the directory was wiped.
        if (!log1.exists()) {
            try {
                log1.createNewFile();
                Preference.getInstance().put(KEY_LOG_CUR_PATH, log1.getAbsolutePath());
            } catch (IOException e) {
            }
        }
        if (!log2.exists()) {
            try {
                log2.createNewFile();
            } catch (IOException e) {
            }
        }
        logPath = log1.getAbsolutePath();
        Preference.getInstance().put(KEY_LOG_PATH, logPath);
        log2Path = log2.getAbsolutePath();
        Preference.getInstance().put(KEY_LOG_PATH, logPath);
        Preference.getInstance().put(KEY_LOG2_PATH, log2Path);
        return log1.getAbsolutePath();
    }


    /**
     * The marker both forces a flush and triggers the copy to /mnt/sdcard.
     */
    public void requestSdcardCopy() {
        msgQueue.offer("---start flush copy to sdcard---");
    }

    /**
     * The loop sees this only after take returns, so one more message may still be written.
     */
    public void quit() {
        running = false;
    }

    public String getLogDir() {
        return logDir;
    }

    public String getLogPath() {
        return logPath;
    }

    public String getCacheLogPath() {
        return cacheLogPath;
    }

    @Override
    public void run() {
        // Thread.run with no Runnable does nothing, so all the work is in writeLoop.
        super.run();
        writeLoop();
    }

    /**
     * A FileWriter opened without append cuts the file to zero length. Writing "" leaves it empty.
     */
    public static void clearFile(String path) {
        File f = new File(path);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(f);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
        }
    }

    public void pushLog(String strLog) {
        // Pushes less than 100 ms apart raise the batch size to 5000. For example, pushes 30 ms
        // apart write every 5000 lines, while a push after a 2 s pause sets the size back to 1000.
        if (System.currentTimeMillis() - lastPushTime < 100) {
            flushThreshold = 5000;
        } else {
            flushThreshold = 1000;
        }
        // When the queue is full, the oldest message is removed so the newest one always gets in.
        if (!msgQueue.offer(strLog)) {
            msgQueue.poll();
            msgQueue.offer(strLog);
        }
        lastPushTime = System.currentTimeMillis();
    }

    public void requestMemoryFlush() {
        msgQueue.offer("--- start flush Memory to file---");
    }

    /**
     * Example: sourceLog is current and full while sourceLog2 holds 3 MiB, so writing moves to
     * sourceLog2 without clearing it. If sourceLog2 already held 4 MiB, it would be emptied first.
     */
    private String switchLogPath(String strPath, long size, long size2) {
        String path;
        if (strPath.equals(logPath)) {
            if (size2 >= maxFileSize) {
                clearFile(log2Path);
            }
            path = log2Path;
        } else {
            if (size >= maxFileSize) {
                clearFile(logPath);
            }
            path = logPath;
        }
        return path;
    }

    private void closeWriter(BufferedWriter bw) {
        if (bw != null) {
            try {
                bw.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies the given file byte for byte to a fixed path on /mnt/sdcard. The file is not
     * compressed.
     */
    public void exportToZip(File file) {
        try {
            File f = new File("/mnt/sdcard/castsdk.zip");
            if (!f.exists()) {
                f.createNewFile();
            }
            copyFile(file, f);
        } catch (Exception e) {
            LogHelper.warn(TAG, e);
        }
    }

    /**
     * The destination is opened without append, so it is overwritten. Errors while copying are
     * swallowed, but an IOException from close still reaches the caller.
     */
    private void copyFile(File origin, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(origin);
            os = new FileOutputStream(dest);
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
        } catch (Exception e) {
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }
}
