/*
 * Stand-in for the download request of com.downloader (what build() gives). start() queues it on
 * PRDownloader's threads, which fetch the URL into dirPath/fileName with HttpURLConnection.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * One file to fetch. Listeners are called on the main thread: start when the fetch begins,
 * progress as bytes arrive, then complete or error. Pause and cancel listeners are kept but never
 * called: there is no pause, and a cancelled request reports nothing.
 */
public class DownloadRequest implements Runnable {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private Status status = Status.RUNNING;
    /** Set by PRDownloader when queued; cancel interrupts it. */
    Future<?> future;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Queues the fetch and returns its id for {@link PRDownloader#getStatus}.
     */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        return PRDownloader.enqueue(this);
    }

    synchronized Status getStatus() {
        return status;
    }

    /**
     * A running request becomes CANCELLED: its thread is interrupted and nothing more is reported.
     */
    synchronized void cancel() {
        if (status == Status.RUNNING) {
            status = Status.CANCELLED;
            future.cancel(true);
        }
    }

    /**
     * Moves a running request to its end status; false if it was cancelled meanwhile.
     */
    private synchronized boolean end(Status end) {
        if (status != Status.RUNNING) {
            return false;
        }
        status = end;
        return true;
    }

    /**
     * Fetches into fileName + ".temp", renamed to fileName once complete, so a half file never
     * carries the final name; a failed or cancelled fetch deletes it. The status is set before
     * the listener is posted.
     */
    @Override
    public void run() {
        if (getStatus() != Status.RUNNING) {
            return;
        }
        if (onStartOrResumeListener != null) {
            post(onStartOrResumeListener::onStartOrResume);
        }
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (getStatus() != Status.RUNNING) {
                        throw new InterruptedIOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (onProgressListener != null) {
                        Progress progress = new Progress(done, total);
                        post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            if (end(Status.COMPLETED)) {
                post(onDownloadListener::onDownloadComplete);
            }
        } catch (IOException | RuntimeException e) {
            temp.delete();
            if (end(Status.FAILED)) {
                Error error = new Error(e.toString());
                post(() -> onDownloadListener.onError(error));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Runs event on the main thread unless the request is cancelled by then.
     */
    private void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getStatus() != Status.CANCELLED) {
                event.run();
            }
        });
    }
}
