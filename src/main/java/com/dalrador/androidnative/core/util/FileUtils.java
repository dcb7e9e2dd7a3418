package com.dalrador.androidnative.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.DriveFileDownloadListener;
import com.dalrador.androidnative.core.models.DriveFile;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * Utility class for managing file operations in Dalrador
 */
public class FileUtils {

    private FileUtils() {
        throw new InstantiationError("Instances of this class are not allowed");
    }

    /**
     * Takes a file name and makes it unique based off of public download directory
     *
     * @param filename The name to make unique
     * @return File that is a legal file in the public downloads directory
     */
    public static File getValidFile(String filename) {
        // This is the public Downloads directory on external storage.
        return getValidFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
    }

    /**
     * Takes a file name and makes it unique based off of the supplied directory.
     *
     * @param directory The directory of the files to check against
     * @param filename  The name to make unique
     * @return File that is a legal file in the directory
     */
    public static File getValidFile(File directory, String filename) {
        // Only the last path segment is used so the file is created directly in the directory
        String baseName = new File(filename).getName();
        // Counting starts at 0 so the plain name is tried before any numbered variant.
        String validName = findValidFileName(directory, baseName, 0);
        // The file is only named here; nothing is created on disk.
        return new File(directory, validName);
    }

    /**
     * Used to find a valid file name in the given directory starting with a
     * given base name. This method will recursively look at next iteration for valid names.
     * The pattern for filenames will be {filename}({i}).{ext}
     *
     * @param directory The directory of the files to check against
     * @param filename  The name of the file to find a valid name for
     * @param i         The iteration that we are currently checking
     * @return A valid filename that is legal in the directory
     */
    private static String findValidFileName(File directory, String filename, int i) {
        // Return the base of the parameter if it is i == 0 and it is not already a valid file
        if (i == 0 && !new File(directory, filename).exists()) {
            return filename;
        }
        // Make sure i == 0 isn't passed in, then start with i == 1 instead
        if (i < 1) {
            i = 1;
        }
        // Formatting a string to match "{filename}({number}).{extension}
        String[] filenameParts = filename.split("\\.");
        // The name is split on every dot and the counter goes after the first part. For example,
        // "report.final.pdf" becomes "report(1).final.pdf", "notes" becomes "notes(1)" and
        // ".hidden" becomes "(1).hidden".
        filenameParts[0] += "(" + i + ")";
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < filenameParts.length; index++) {
            if (index != 0) builder.append(".");
            builder.append(filenameParts[index]);
        }
        String newPathname = builder.toString();

        // Check if new filename exists, otherwise do it again
        if (!new File(directory, newPathname).exists()) {
            return newPathname;
        } else {
            // Each taken name adds one recursive call. With a.txt and a(1).txt present, the third
            // call returns a(2).txt.
            return findValidFileName(directory, filename, i + 1);
        }
    }

    /**
     * Used to get a Uri for a file. Will ensure that file provider has been set up
     *
     * @param context The app context
     * @param file    The file to get the uri for
     * @return Uri of the file to edit the contents of
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority must match a FileProvider declared for the application package name plus
        // ".dalrador.androidnative.provider". Otherwise FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".dalrador.androidnative.provider", file);
    }

    /**
     * Responsible for downloading a drive file and opening it in an external app
     *
     * @param context  The app context
     * @param file     The DriveFile to download
     * @param listener The listener for completion event
     */
    public static void downloadAndOpenDriveFile(final Context context, final DriveFile file,
                                                final DriveFileDownloadListener listener) {
        // A missing file, URLs or download URL ends the flow here with a toast, and the listener
        // is still notified. The toast is shown directly, so the caller must be on a thread with a
        // Looper.
        if (file == null || file.urls == null || file.urls.download == null
                || file.urls.download.isEmpty()) {
            Toast.makeText(context, R.string.error_downloading_file, Toast.LENGTH_SHORT).show();
            listener.onDownloadComplete();
        } else {
            customDownloadFile(context, file.urls.download, file, listener);
        }
    }

    /**
     * Downloads the file data and writes it to a file in the public downloads folder. Once that
     * is complete, the file is opened in another app.
     *
     * @param context       Context to show toast messages if there is any errors
     * @param urlToDownload Url of the file to download
     * @param driveFile     The instance of the drive file
     * @param listener      The listener for completion event
     */
    private static void customDownloadFile(final Context context, String urlToDownload,
                                           final DriveFile driveFile,
                                           final DriveFileDownloadListener listener) {

        HttpUrl fullUrl = HttpUrl.parse(urlToDownload);
        // An unparseable URL ends the flow here with a toast, and the listener is still notified.
        if (fullUrl == null) {
            Toast.makeText(context, R.string.error_downloading_file, Toast.LENGTH_SHORT).show();
            listener.onDownloadComplete();
            return;
        }

        HttpUrl.Builder urlBuilder = fullUrl.newBuilder();

        Request baseRequest = com.dalrador.androidnative.core.request.Request.getBaseRequest(context,
                new Request.Builder()
                        .get()
                        .url(urlBuilder.build()));

        Call call = com.dalrador.androidnative.core.request.Request.client.newCall(baseRequest);

        // Going through FirebasePerfOkHttpClient lets Firebase Performance trace the call. The
        // callbacks run on an OkHttp background thread, not the main thread.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure a log line and a toast are posted, and the listener is
                // notified.
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DLog.i("OnFailure for downloadFile call.");
                        Toast.makeText(context, R.string.error_downloading_file,
                                Toast.LENGTH_SHORT).show();
                        listener.onDownloadComplete();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && !response.isSuccessful()) {
                    response.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.error_downloading_file,
                                    Toast.LENGTH_SHORT).show();
                            listener.onDownloadComplete();
                        }
                    });
                } else if (response != null && response.body() != null) {
                    // An unused name in the public Downloads folder is picked from the drive
                    // file's name.
                    final File downloadedFile = getValidFile(driveFile.name);
                    try {
                        try (ResponseBody body = response.body();
                             BufferedSink sink = Okio.buffer(Okio.sink(downloadedFile))) {
                            sink.writeAll(body.source());
                        }
                        // The sink is closed before the file is handed to another app, so all
                        // buffered bytes are written first.

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(getUriForFile(context, downloadedFile), driveFile.mimetype);
                        // This grants the receiving app read access to the content URI; without it
                        // the viewer cannot open the file.
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(i);
                        listener.onDownloadComplete();
                    } catch (final FileNotFoundException e) {
                        // This catch must come before the IOException one, since
                        // FileNotFoundException is a subclass of it.
                        e.printStackTrace();
                        // Toasts need the main looper, so error handling is posted there from the
                        // OkHttp thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.error_downloading_file,
                                        Toast.LENGTH_SHORT).show();
                                HashMap<String, String> t = new HashMap<>();
                                t.put("logical_error", "There was an error writing the file to local storage");
                                RavenUtils.reportError(e, t);
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (final IOException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.error_downloading_file,
                                        Toast.LENGTH_SHORT).show();
                                HashMap<String, String> t = new HashMap<>();
                                t.put("logical_error", "There was an IOException writing a file after download");
                                RavenUtils.reportError(e, t);
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (final ActivityNotFoundException e) {
                        // The file has already been saved at this point. The toast shows its path
                        // because no app could open the MIME type.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // error_opening_file must contain one format placeholder, which
                                // receives the saved path.
                                Toast.makeText(context, String.format(context.getResources()
                                                .getString(R.string.error_opening_file),
                                        downloadedFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                                listener.onDownloadComplete();
                            }
                        });
                    }
                }
            }
        });

    }

}
