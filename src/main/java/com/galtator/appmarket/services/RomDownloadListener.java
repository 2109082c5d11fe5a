/*
 * Adapts FileDownloader's callback class to a narrower interface that also carries a package name.
 * Each of the eight overridden callbacks forwards to the stored OnDownloadListener with
 * packageName appended as the last argument. When that listener is null, the callback does
 * nothing. The package name is set once in the constructor, so every event from an instance is
 * reported under that single name.
 */
package com.galtator.appmarket.services;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class RomDownloadListener extends FileDownloadListener {

    /**
     * Receives every forwarded event. If it is null, all events are dropped.
     */
    private OnDownloadListener listener;
    /**
     * Passed unchanged as the last argument of each forwarded call.
     */
    private String packageName;

    public RomDownloadListener(OnDownloadListener listener,String packageName){
        this.listener = listener;
        this.packageName = packageName;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (listener != null)
            listener.pending(task, soFarBytes, totalBytes,packageName);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        if (listener != null)
            listener.started(task,packageName);
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        if (listener != null)
            listener.connected(task, soFarBytes, totalBytes,packageName);
    }

    /**
     * Byte counts pass through as given: progress(task, 512, 2048) becomes listener.progress(task,
     * 512, 2048, packageName).
     */
    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (listener != null)
            listener.progress(task, soFarBytes, totalBytes,packageName);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        if (listener != null)
            listener.completed(task,packageName);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (listener != null)
            listener.paused(task, soFarBytes, totalBytes,packageName);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        if (listener != null)
            listener.error(task, e,packageName);

    }

    @Override
    protected void warn(BaseDownloadTask task) {
        if (listener != null)
            listener.warn(task,packageName);
    }

    /**
     * Mirrors FileDownloadListener's events, each with the package name as an extra last argument.
     * connected omits the etag and resume flag.
     */
    public interface OnDownloadListener {

        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes,String packageName);

        void started(BaseDownloadTask task,String packageName);

        void connected(BaseDownloadTask task, int soFarBytes, int totalBytes,String packageName);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes,String packageName);

        void completed(BaseDownloadTask task,String packageName);

        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes,String packageName);

        void error(BaseDownloadTask task, Throwable e,String packageName);

        void warn(BaseDownloadTask task,String packageName);

    }
}
