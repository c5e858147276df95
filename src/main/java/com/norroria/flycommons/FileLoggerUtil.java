/*
 * Appends timestamped lines to one text file per day and can empty the log directory. The
 * directory is computed once, when the class loads: below Android R it is external storage when
 * mounted, else the app's files directory, and from R on it is the first external media directory,
 * followed by the app name without spaces and then "Logger". For that path to be built, FlyCommons
 * must hold an application context before this class is first touched. Below R, write and
 * clearLogs both return early when storage write permission is missing.
 */
package com.norroria.flycommons;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.norroria.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class FileLoggerUtil {

    public static final FileLoggerUtil INSTANCE = new FileLoggerUtil();

    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Only the day goes into the file name, so every write on the same day in the default time
     * zone appends to the same file.
     */
    private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy_MM_dd");
    private static final String logDirectory = new StringBuilder()
            .append((Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ?
                    (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : FlyCommons.INSTANCE.getApplicationContext().getFilesDir()) :
                    FlyCommons.INSTANCE.getApplicationContext().getExternalMediaDirs()[0])
            .append(File.separator).append(FlyCommons.INSTANCE.getApplicationContext().getResources().getString(R.string.title_app_name)
                    .replace(" ", ""))
            .append(File.separator).append("Logger")
            .toString();

    private FileLoggerUtil() {
    }

    private void writeToFile(File file, String message) {
        // Opening with append set to true keeps earlier lines; an IOException is only printed, so
        // a failed line is lost without reaching the caller.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
            bw.write(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }

        // Children are deleted first because File.delete fails on a directory that is not empty;
        // only successful deletions are logged.
        if (file.delete()) {
            LogMessage.d("TAG", file.getName() + " is deleted");
        }
    }

    private String buildFileName() {
        StringBuilder sb = new StringBuilder();
        Date now = new Date();

        sb.append("ChatLog_")
                .append(fileDateFormat.format(now))
                .append(".txt");

        return sb.toString();
    }

    /**
     * Takes a Continuation so Kotlin can call it as a suspend function, yet it runs to completion
     * on the calling thread and returns Unit.INSTANCE.
     */
    public Object clearLogs(Continuation<? super Unit> continuation) {

        File file;
        if (ContextCompat.checkSelfPermission(FlyCommons.INSTANCE.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return Unit.INSTANCE;
        else file = new File(logDirectory);
        // Only the contents are removed; the Logger directory itself stays.
        if (file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        return Unit.INSTANCE;
    }

    public void write(String message) {
        if (ContextCompat.checkSelfPermission(FlyCommons.INSTANCE.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return;

        if (message == null || message.length() == 0) {
            return;
        }

        File directory = new File(logDirectory);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File logFile = new File(new StringBuilder()
                .append(logDirectory)
                .append(File.separator)
                .append(buildFileName())
                .toString());


        StringBuilder sb = new StringBuilder();
        // Each entry reads as the timestamp, then " : ", then the message, then a newline.
        sb.append(timestampFormat.format(new Date()))
                .append(" : ")
                .append(message)
                .append("\n");

        writeToFile(logFile, sb.toString());
    }
}
