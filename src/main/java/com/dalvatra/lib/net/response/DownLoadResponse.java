/*
 * Downloads one url into a file as an RxJava subscriber and reports start, progress, success,
 * failure and cancel to a FileDownloadListener. startDownload hands itself, or a Relay once it has
 * unsubscribed, to NetClient.download. onStart registers this object with DownloadInterceptor,
 * which then calls onProgress. Start and progress events are posted to mHandler and delivered to
 * the listener in handleMessage. saveToFile writes the response body to mFile, and its result
 * arrives in onNext, which may also cache the file.
 */
package com.dalvatra.lib.net.response;

import android.content.Context;
import android.os.Message;

import com.dalvatra.lib.log.ILogger;
import com.dalvatra.lib.net.NetClient;
import com.dalvatra.lib.net.callback.FileDownloadListener;
import com.dalvatra.lib.net.callback.ProgressListener;
import com.dalvatra.lib.net.interceptor.DownloadInterceptor;
import com.dalvatra.lib.net.model.FileDownloadModel;
import com.dalvatra.lib.util.BaseHandler;
import com.dalvatra.lib.util.DiskCacheUtil;
import com.dalvatra.lib.util.IOUtils;
import com.dalvatra.lib.util.StorageUtil;
import com.dalvatra.lib.util.callbacks.HandlerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.Subscription;

/**
 * 下载返回事件
 */
public class DownLoadResponse extends Subscriber<File> implements ProgressListener, HandlerCallback {

    /**
     * Plain string concatenation with the storage cache path, so no separator is added between the
     * path and "temp_file".
     */
    private static final String defaultTarget = StorageUtil.getCachePath() + "temp_file";

    /**
     * The what codes of messages posted to mHandler and dispatched by handleMessage.
     */
    private static final int MSG_START = 0;
    private static final int MSG_PROGRESS = 1;

    /**
     * Built with this object as its HandlerCallback, so messages it sends arrive in handleMessage.
     */
    private BaseHandler mHandler = new BaseHandler(this);

    private File mFile;
    private String url;

    private FileDownloadListener downLoadListener;

    private Subscription downloadSubscription;

    private boolean inDownload;

    /**
     * Set only by the four-argument constructor; when false, saveToFile overwrites mFile instead
     * of appending to it.
     */
    private boolean isAppend;

    public DownLoadResponse(String url, Context context, FileDownloadListener downListener) {
        // mFile is null if getTemporaryFile fails to create the file.
        this.mFile = getTemporaryFile(context);
        this.url = url;
        this.downLoadListener = downListener;
    }

    public DownLoadResponse(String url, File file, FileDownloadListener downListener) {
        this.mFile = file;
        this.url = url;
        this.downLoadListener = downListener;
    }

    public DownLoadResponse(String url, FileDownloadListener downListener) {
        // All downloads built with this constructor share the same default target path.
        this(url, new File(defaultTarget), downListener);
    }

    public DownLoadResponse(String url, File file, FileDownloadListener downListener, boolean append) {
        this.mFile = file;
        this.url = url;
        this.downLoadListener = downListener;
        this.isAppend = append;
    }

    /**
     * Carries one progress update in Message.obj from onProgress to handleMessage.
     */
    public class ProgressState {

        public ProgressState(long current, long total, boolean done) {
            this.total = total;
            this.current = current;
            this.done = done;
        }

        public long current;
        public long total;
        public boolean done;
    }

    private void cacheFile(File file) {
        // Stored in DiskCacheUtil under the url string as its key.
        DiskCacheUtil.getInstance().putFile(url, file);
    }

    /**
     * get temporary file to store the downloaded data
     */
    private File getTemporaryFile(Context context) {
        try {
            // Creates a new empty file with the "temp_" prefix and "_handled" suffix in the
            // context's cache directory.
            return File.createTempFile("temp_", "_handled", context.getCacheDir());
        } catch (IOException e) {
            ILogger.getLogger(ILogger.HTTP_MODULE).error("Cannot create temporary file", e);
            return null;
        }
    }

    /**
     * Clears the flag, drops the interceptor listener and ends both subscriptions before telling
     * the listener, so no further progress arrives after the cancel callback.
     */
    public void cancelDownload() {
        inDownload = false;
        DownloadInterceptor.forget(url);
        if (!this.isUnsubscribed())
            this.unsubscribe();
        if (this.downloadSubscription != null)
            downloadSubscription.unsubscribe();
        ILogger.getLogger(ILogger.HTTP_MODULE).warn("file down load canceled");
        this.downLoadListener.onFileDownLoadCancel();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                ILogger.getLogger(ILogger.HTTP_MODULE).debug("file down load started");
                downLoadListener.onFileDownLoadStart();
                break;
            case MSG_PROGRESS:
                // The obj was set by onProgress, so the cast matches.
                ProgressState state = (ProgressState) msg.obj;
                downLoadListener.onProgress(state.current, state.total, state.done);
                break;
        }
    }

    public boolean isInDownload() {
        return inDownload;
    }

    @Override
    public void onCompleted() {
        ILogger.getLogger(ILogger.HTTP_MODULE).info("download completed!");
        // Success was already reported in onNext, so completion only unregisters progress and
        // clears the in-download flag.
        DownloadInterceptor.forget(url);
        inDownload = false;
        if (!isUnsubscribed())
            this.unsubscribe();
    }

    @Override
    public void onError(Throwable e) {
        ILogger.getLogger(ILogger.HTTP_MODULE).error("file down load failed", e);
        DownloadInterceptor.forget(url);
        inDownload = false;
        downLoadListener.onFileDownLoadFailed(e);
        if (!isUnsubscribed())
            this.unsubscribe();
    }

    @Override
    public void onNext(File file) {
        // A null file comes from saveToFile failing and is reported as a failure with no
        // throwable.
        if (file != null) {
            ILogger.getLogger(ILogger.HTTP_MODULE).debug("file down load succeed");
            if (downLoadListener.isAutoCacheFile())
                cacheFile(file);
            downLoadListener.onFileDownLoadSuccess(file);
        } else {
            ILogger.getLogger(ILogger.HTTP_MODULE).error("file down load failed");
            inDownload = false;
            downLoadListener.onFileDownLoadFailed(null);
        }
    }

    @Override
    public void onProgress(long current, long total, boolean done) {
        // Progress is sent through mHandler rather than calling the listener directly, so the
        // listener receives it in handleMessage.
        Message msg = mHandler.obtainMessage();
        msg.what = DownLoadResponse.MSG_PROGRESS;
        msg.obj = new ProgressState(current, total, done);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onStart() {
        // Registers before the request runs. The key is the url string, so it must equal the
        // HttpUrl.toString() form the interceptor looks up.
        DownloadInterceptor.expect(url, this);
        mHandler.sendEmptyMessage(MSG_START);
    }

    public void startDownload() {
        // A null model is passed on to NetClient.download.
        startDownload(null);
    }

    public void startDownload(FileDownloadModel model) {
        // A running download is cancelled first, which unsubscribes this object and fires the
        // cancel callback.
        if (inDownload)
            cancelDownload();
        inDownload = true;
        // Kept so that cancelDownload can unsubscribe from it. A cancelled or finished instance
        // can't subscribe again, so later downloads subscribe a Relay that reports to it.
        this.downloadSubscription = NetClient.download(url, isUnsubscribed() ? new Relay() : this, model);
    }

    /**
     * Subscribes in place of this instance once it has unsubscribed, and hands every event to it.
     */
    private class Relay extends DownLoadResponse {
        /**
         * Copies url, file, listener and append flag from the enclosing instance, so saveToFile on
         * the Relay writes to the same file.
         */
        Relay() {
            super(url, mFile, downLoadListener, isAppend);
        }

        @Override
        public void onStart() {
            // Calls the outer onStart, so the interceptor registers the outer instance and
            // progress reaches its onProgress and handler.
            DownLoadResponse.this.onStart();
        }

        @Override
        public void onNext(File file) {
            DownLoadResponse.this.onNext(file);
        }

        @Override
        public void onError(Throwable e) {
            DownLoadResponse.this.onError(e);
        }

        @Override
        public void onCompleted() {
            DownLoadResponse.this.onCompleted();
        }
    }


    public File saveToFile(ResponseBody body) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // The body is copied in chunks of up to 8192 bytes until read returns -1.
            byte[] b = new byte[8192];
            int len = 0;
            in = body.byteStream();
            // With isAppend true, bytes are added to the end of an existing file instead of
            // replacing it.
            out = new FileOutputStream(mFile, isAppend);
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            ILogger.getLogger(ILogger.HTTP_MODULE).warn("save to file error", e);
            // null tells onNext that saving failed.
            return null;
        } finally {
            // Both streams are closed on success and on error.
            IOUtils.close(in);
            IOUtils.close(out);
        }
        return mFile;
    }
}
