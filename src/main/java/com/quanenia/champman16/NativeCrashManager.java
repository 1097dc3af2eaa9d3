/*
 * Finds the breakpad .dmp files in Constants.FILES_PATH and posts each one to a crash upload
 * endpoint built from sBaseUrl and the app identifier. handleDumpFiles takes the list from
 * searchForDumpFiles and starts one worker thread per file. Each thread calls uploadDump, which
 * sends the dump bytes and the device text from createLog as two parts of one multipart POST. Only
 * a 2xx answer leads to deletion, so a refused upload or an I/O failure leaves the file for a
 * later call.
 */
package com.quanenia.champman16;

import android.app.Activity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import net.hockeyapp.android.Constants;

/**
 * Sends the native crash dumps that the breakpad handler left in Constants.FILES_PATH to the
 * HockeyApp crash upload, off the UI thread; a dump is removed once the server accepted it.
 */
public class NativeCrashManager {
    /**
     * Not final and package-visible, so GameActivityTest can point uploads at a local server. It
     * must end in a slash, because uploadDump appends "api/2/..." straight after it.
     */
    static String sBaseUrl = Constants.BASE_URL;

    public static void handleDumpFiles(Activity activity, final String identifier) {
        // Starts one thread per dump and never joins it, so the method returns at once and several
        // uploads may run side by side.
        for (final File dump : searchForDumpFiles()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDump(identifier, dump)) {
                        dump.delete();
                    }
                }
            }).start();
        }
    }

    private static File[] searchForDumpFiles() {
        File[] dumps = null;
        if (Constants.FILES_PATH != null) {
            dumps = new File(Constants.FILES_PATH).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".dmp");
                }
            });
        }
        // listFiles gives null when the directory is missing or unreadable; returning an empty
        // array keeps the for-each loop in handleDumpFiles from failing.
        return dumps != null ? dumps : new File[0];
    }

    private static String createLog() {
        return "Package: " + Constants.APP_PACKAGE + "\n"
                + "Version: " + Constants.APP_VERSION + "\n"
                + "Android: " + Constants.ANDROID_VERSION + "\n"
                + "Manufacturer: " + Constants.PHONE_MANUFACTURER + "\n"
                + "Model: " + Constants.PHONE_MODEL + "\n";
    }

    private static boolean uploadDump(String identifier, File dump) {
        // A fresh random boundary for each request makes it unlikely to appear inside the binary
        // dump bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(sBaseUrl + "api/2/apps/" + identifier + "/crashes/upload").openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"attachment0\"; filename=\""
                    + dump.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(dump);
            byte[] buffer = new byte[4096];
            int read;
            // Copies the dump in 4096-byte chunks, so a large dump is never held in memory all at
            // once.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Closes the binary part, adds the log part, and ends the body with the boundary
            // followed by "--", which marks the last part.
            out.writeBytes("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"log\"; filename=\"crash.log\""
                    + "\r\nContent-Type: text/plain\r\n\r\n" + createLog() + "\r\n--" + boundary + "--\r\n");
            out.close();
            // getResponseCode finishes the request and waits for the answer. Only codes 200 to 299
            // count, so 201 leads to deletion while 500 keeps the file.
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
