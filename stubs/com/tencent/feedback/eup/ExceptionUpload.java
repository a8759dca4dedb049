/*
 * Stand-in for the exception upload of Tencent's crash-upload (RQD/feedback) SDK, which is not
 * served. Uncaught crashes (once enabled) and reported exceptions are kept as records in the app's
 * files; doUploadExceptionDatas posts them to "/eup" on the stand-in server named by the system
 * property "zebra.server" and drops the ones the server took. Without a server they stay kept.
 */
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all records of the app in one file, each closed by a line holding the end marker, and
 * shares that file, the user and the limits through static fields. getInstance must set the file
 * first: until then handleCatchException keeps nothing and doUploadExceptionDatas sends nothing.
 * Each kept record rewrites the whole file and drops the oldest records once sMaxStoredNum is
 * passed. An upload rewrites the file without the sent oldest records only after a 200 reply.
 */
public class ExceptionUpload {

    private static final String TAG = "ExceptionUpload";
    private static final String RECORD_END = "--end--";

    private static boolean sDefaultEup = false;
    private static int sMaxStoredNum = 300;
    private static String sUserId = "";
    private static String sContract = "";
    private static File sRecordFile;
    private static ExceptionUpload sInstance;

    /** Where the records of one app are kept. */
    public static class Upload {
        final File recordFile;

        Upload(File recordFile) {
            this.recordFile = recordFile;
        }
    }

    private boolean mUseEup;

    private ExceptionUpload() {
    }

    public static void setDefaultEUP(boolean enabled) {
        sDefaultEup = enabled;
    }

    public static void setEupParams(Object strategy, int maxStoredNum) {
        sMaxStoredNum = maxStoredNum;
    }

    public static Upload getDefaultUpload(Context context) {
        return new Upload(new File(context.getFilesDir(), "eup_records"));
    }

    public static synchronized ExceptionUpload getInstance(Context context, String userId, boolean merge,
            Upload upload, boolean startAfterQuery) {
        if (sInstance == null) {
            sInstance = new ExceptionUpload();
        }
        sUserId = userId;
        sRecordFile = upload != null ? upload.recordFile : getDefaultUpload(context).recordFile;
        if (sDefaultEup) {
            sInstance.setIsUseEup(true);
        }
        return sInstance;
    }

    /** Turns the recording of uncaught crashes on; the previous handler still runs after it. */
    public synchronized void setIsUseEup(boolean use) {
        if (use && !mUseEup) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    if (mUseEup) {
                        handleCatchException(thread, ex);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, ex);
                    }
                }
            });
        }
        mUseEup = use;
    }

    public static void setUserID(String userId) {
        sUserId = userId;
    }

    public static void setDefaultContract(String contract) {
        sContract = contract;
    }

    /** Keeps one record: time, user, thread and stack trace. */
    public static synchronized boolean handleCatchException(Thread thread, Throwable ex) {
        if (sRecordFile == null || ex == null) {
            return false;
        }
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        List<String> records = readRecords();
        records.add(System.currentTimeMillis() + " user=" + sUserId + " contract=" + sContract
                + " thread=" + (thread != null ? thread.getName() : "") + "\n" + trace);
        while (records.size() > sMaxStoredNum) {
            records.remove(0);
        }
        return writeRecords(records);
    }

    /** Posts up to max kept records, oldest first; the ones sent are dropped on a 200 reply. */
    public static synchronized int doUploadExceptionDatas(int max) {
        String server = System.getProperty("zebra.server");
        String address = server != null ? server + "/eup" : null;
        List<String> records = readRecords();
        if (address == null || records.isEmpty()) {
            return 0;
        }
        int count = Math.min(max, records.size());
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < count; i++) {
            body.append(records.get(i)).append(RECORD_END).append('\n');
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                return 0;
            }
        } catch (IOException e) {
            Log.w(TAG, "upload failed: " + e);
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        writeRecords(new ArrayList<String>(records.subList(count, records.size())));
        return count;
    }

    private static List<String> readRecords() {
        List<String> records = new ArrayList<String>();
        if (sRecordFile == null || !sRecordFile.exists()) {
            return records;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(sRecordFile));
            StringBuilder record = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (RECORD_END.equals(line)) {
                    records.add(record.toString());
                    record.setLength(0);
                } else {
                    record.append(line).append('\n');
                }
            }
            reader.close();
        } catch (IOException e) {
            Log.w(TAG, "read failed: " + e);
        }
        return records;
    }

    private static boolean writeRecords(List<String> records) {
        try {
            FileWriter writer = new FileWriter(sRecordFile);
            for (String record : records) {
                writer.write(record);
                if (!record.endsWith("\n")) {
                    writer.write('\n');
                }
                writer.write(RECORD_END + "\n");
            }
            writer.close();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e);
            return false;
        }
    }
}
