/*
 * Stand-in for com.downloader.PRDownloader, a small working one: download(url, dirPath,
 * fileName).build()...start(listener) really fetches the URL into that file on a background
 * thread and reports on the main thread. States are kept in memory for the life of the process.
 */
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point: queues downloads on three daemon threads and answers their status by id.
 */
public final class PRDownloader {

    private static final int THREADS = 3;
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static int lastId;
    /** Made by the first download after start or after shutDown. */
    private static ExecutorService executor;

    private PRDownloader() {
    }

    /**
     * Nothing to set up: the threads start with the first download.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static synchronized int enqueue(DownloadRequest request) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREADS, runnable -> {
                Thread thread = new Thread(runnable, "download");
                thread.setDaemon(true);
                return thread;
            });
        }
        int id = ++lastId;
        requests.put(id, request);
        request.future = executor.submit(request);
        return id;
    }

    /**
     * RUNNING, COMPLETED, FAILED or CANCELLED for a started id; UNKNOWN for any other.
     */
    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    /**
     * Cancels every running download; they report nothing more.
     */
    public static void cancelAll() {
        for (DownloadRequest request : requests.values()) {
            request.cancel();
        }
    }

    /**
     * Cancels everything and stops the threads; a later download starts new ones.
     */
    public static synchronized void shutDown() {
        cancelAll();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
