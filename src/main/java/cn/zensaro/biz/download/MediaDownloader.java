/*
 * Downloads chat message media (full images, thumbnails, voice clips and files) into per-user,
 * per-conversation storage under the app's files directory, and reports the outcome through a
 * DownloadCompletionCallback. Each public method first calls shouldDownload, which ends early when
 * the local copy already exists, then builds the destination with buildLocalFile, wraps it in an
 * inner Task and passes it to download, which turns the path's first segment into a request URL.
 * sendRequest fetches on the caller's thread or on a shared pool. Task takes the client's
 * progress, success and failure events, checks an optional checksum, retries with growing delays
 * and delivers the final result. The fields callback, url, retryCount and thumbnail are shared by
 * the outer call and its Task, so a second download on the same instance overwrites what the first
 * one's retries and result use.
 */
package cn.zensaro.biz.download;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.util.CallbackRegistry;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.broadcast.BitmapUtil;
import cn.zensaro.broadcast.FileUtil;
import cn.zensaro.log.Logger;
import cn.zensaro.network.nativehttp.client.FileDownloadHandler;
import cn.zensaro.network.nativehttp.client.NativeHttpClient;
import cn.zensaro.support.qiniu.android.utils.Crc32;
import cn.zensaro.support.qiniu.android.utils.Etag;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaDownloader {

    private final static String[] strings;
    // Decodes the XOR-obfuscated string table
    static {
        String[] tmp = new String[21];
        String src = "";
        int k = -1;
        int i = 0;
        decode:
        for (;;) {
            char[] dst = src.toCharArray();
            int dstlen = dst.length;
            int pos = 0;
            do {
                dst[pos] = (char) (dst[pos] ^ (pos % 5 == 0 ? 28 : (pos % 5 == 1 ? 52 : (pos % 5 == 2 ? 98 : (pos % 5 == 3 ? 112 : 89)))));
                pos++;
            } while (pos < dstlen);
            tmp[i] = new String(dst).intern();
            switch (k) {
                case 0: i = 2; src = ""; k = 1; break;
                case 1: i = 3; src = ""; k = 2; break;
                case 2: i = 4; src = ""; k = 3; break;
                case 3: i = 5; src = ""; k = 4; break;
                case 4: i = 6; src = ""; k = 5; break;
                case 5: i = 7; src = ""; k = 6; break;
                case 6: i = 8; src = ""; k = 7; break;
                case 7: i = 9; src = ""; k = 8; break;
                case 8: i = 10; src = ""; k = 9; break;
                case 9: i = 11; src = ""; k = 10; break;
                case 10: i = 12; src = ""; k = 11; break;
                case 11: i = 13; src = ""; k = 12; break;
                case 12: i = 14; src = ""; k = 13; break;
                case 13: i = 15; src = ""; k = 14; break;
                case 14: i = 16; src = ""; k = 15; break;
                case 15: i = 17; src = ""; k = 16; break;
                case 16: i = 18; src = ""; k = 17; break;
                case 17: i = 19; src = ""; k = 18; break;
                case 18: i = 20; src = ""; k = 19; break;
                case 19: break decode;
                default: i = 1; src = ""; k = 0; break;
            }
        }
        strings = tmp;
    }   
    
    /**
     * Set by each public download method just before download runs. Task.notifyResult reads it, so
     * the result goes to the callback of the most recent call on this instance.
     */
    private DownloadCompletionCallback callback;
    /**
     * Counts retries for this instance. It is raised only in Task.retry, and every Task created by
     * this instance shares it.
     */
    private int retryCount = 0;
    /**
     * The last URL built by download. retry reads it to send the same request again, and download
     * resets it to "" first so an earlier URL is not reused.
     */
    private String url;
    /**
     * Chooses the thumbnail directory in shouldDownload and the sized URL form in download. Only
     * downloadThumbnail sets it, and nothing shown clears it.
     */
    private boolean thumbnail = false;
    /**
     * Shared by all instances for async requests. At most two async downloads run at once, and
     * later ones wait in the pool's queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
    
    /**
     * Expected integrity value for a download. A crc of 0 means verifyChecksum compares the etag
     * instead.
     */
    public static final class Checksum {
        public long crc = 0;
        public String etag = "";
    }
    
    /**
     * Returns false and settles the callback itself in three cases: the callback check fails, msg
     * is null (error 871101), or the expected local file already exists (status 0 with that File,
     * dispatched async). Content types other than image, voice and file leave file null, so they
     * always proceed to download.
     */
    private boolean shouldDownload(ChatMessage msg, String path, DownloadCompletionCallback callback) {
        if (!CallbackUtils.checkAvailable(strings[1], callback)) return false;
        if (msg == null) {
            Logger.error(strings[4], strings[3]);
            CallbackUtils.dispatchResult(callback, 871101,
                    strings[2]);
            return false;
        }

        String file = null;
        switch (msg.getContentType()) {
            case image: 
                if (!thumbnail) file = FileUtil.buildImagePath(
                        BizContext.appContext.getFilesDir().getPath(), String.valueOf(BizSettings.getUserId()), 
                        msg.getTargetType().toString(), 
                        msg.getTargetID(),
                        msg.getTargetAppKey())
                        + File.separator
                        + StringUtils.lastPathSegment(path);
                else file = FileUtil.buildThumbPath(
                        BizContext.appContext.getFilesDir().getPath(), String.valueOf(BizSettings.getUserId()), 
                        msg.getTargetType().toString(), 
                        msg.getTargetID(),
                        msg.getTargetAppKey())
                        + File.separator
                        + StringUtils.lastPathSegment(path);break;
            case voice:                    
                file = FileUtil.buildDataPath(
                        BizContext.appContext.getFilesDir().getPath(), String.valueOf(BizSettings.getUserId()), 
                        msg.getTargetType().toString(), 
                        msg.getTargetID(),
                        msg.getTargetAppKey())
                        + File.separator
                        + StringUtils.lastPathSegment(path);break;
            case file:
                file = FileUtil.buildMediaPath(
                        BizContext.appContext.getFilesDir().getPath(), String.valueOf(BizSettings.getUserId()), 
                        msg.getTargetType().toString(), 
                        msg.getTargetID(),
                        msg.getTargetAppKey()) 
                        + File.separator
                        + StringUtils.lastPathSegment(path);break;
        }
        // Any existing file at the expected path counts as done. Neither its size nor its checksum
        // is checked here.
        if (file != null && new File(file).exists()) {
            CallbackUtils.dispatchResultAsync(true, 
                    callback,
                    0,
                    strings[0], 
                    new Object[] {new File(file)});
            return false;
        }
        return true;
    }
    
    /**
     * Computes a scaled target size from the display size, and passes the async flag through to
     * the request. Unlike the image and file methods, it takes no checksum.
     */
    public final void downloadThumbnail(ChatMessage msg, int displayWidth, int displayHeight, String path, DownloadCompletionCallback callback, boolean async) {
        if (!shouldDownload(msg, path, callback)) return;
        ContentType contentType = ContentType.image;
        this.callback = callback;
        thumbnail = true;
        BitmapFactory.Options options = new BitmapFactory.Options(); options.outWidth = displayWidth; options.outHeight = displayHeight;
        // Only outWidth and outHeight are set on options, so the sample size depends on the
        // display size and the two limits passed. For example, display 1200x900 with a scale of 4
        // gives a 300x225 request.
        int scale = BitmapUtil.calculateInSampleSize(options, BizContext.thumbnailSize, 150);
        int width = options.outWidth / scale, height = options.outHeight/scale;
        // buildLocalFile uses the full-image directory only when this argument equals strings[5],
        // which downloadImage passes. Any other value selects the thumbnail directory.
        File file = buildLocalFile(msg, contentType, path, strings[7]);
        Task task = new Task(file, msg, null);
        task.async = async;
        download(path, contentType, thumbnail, width, height, task);
    }

    /**
     * Always synchronous (task.async false), and the given checksum is verified on success. The
     * result is dispatched on the thread that delivers it.
     */
    public final void downloadImage(ChatMessage msg, String path, Checksum sum, DownloadCompletionCallback callback) {
        if (!shouldDownload(msg, path, callback)) return;
        ContentType contentType = ContentType.image;
        this.callback = callback;
        File file = buildLocalFile(msg, contentType, path, strings[5]);
        Task task = new Task(file, msg, sum);
        task.async = false;
        download(path, contentType, thumbnail, 0, 0, task);
    }

    public final void downloadVoice(ChatMessage msg, String path, DownloadCompletionCallback callback, boolean async) {
        if (!shouldDownload(msg, path, callback)) return;
        ContentType contentType = ContentType.voice;
        this.callback = callback;
        // The suffix is added after shouldDownload has run. The cache check therefore uses the
        // unsuffixed path, while the local file name and the URL use the suffixed one.
        path = path + strings[8];
        File file = buildLocalFile(msg, contentType, path,strings[9]);
        Task task = new Task(file, msg, null);
        task.async = async;
        download(path, contentType, thumbnail, 0, 0, task);
    }

    public final void downloadFile(ChatMessage msg, String path, Checksum sum, DownloadCompletionCallback callback) {
        if (!shouldDownload(msg, path, callback)) return;
        ContentType contentType = ContentType.file;
        this.callback = callback;
        // Like downloadImage, this forces synchronous delivery and checks the given checksum
        // before reporting success.
        File destFile = buildLocalFile(msg, contentType, path,strings[6]);
        Task task = new Task(destFile, msg, sum);
        task.async = false;
        download(path, contentType, thumbnail, 0, 0, task);
    }
    
    /**
     * Picks the URL form from the path's first segment, compared case-insensitively against three
     * tags. An empty first segment, an unknown tag, or a tag and type pair with no form all end in
     * error 871101 without sending a request.
     */
    private void download(String path, ContentType contentType, boolean thumbnail, int width, int height, Task task) {
        url = "";
        String tag = StringUtils.firstPathSegment(path);
        if (!TextUtils.isEmpty(tag)) {
            // For this tag, thumbnails get the width and height joined into the path. Full
            // downloads join no extra segments.
            if (tag.equalsIgnoreCase(strings[12])) url = 
                    thumbnail ? StringUtils.joinPath(path, new String[] {strings[16],"", "",String.valueOf(width), "",String.valueOf(height)}) : StringUtils.joinPath(path, new String[]{});
            else if (tag.equalsIgnoreCase(strings[11])) {
                // For this tag, each content type has its own tag for formatTagged, and only image
                // thumbnails pass a second argument. Any other content type leaves url empty,
                // which leads to the error branch.
                if (contentType.equals(ContentType.image)) {
                    if (thumbnail) url = StringUtils.formatTagged(path, strings[13], strings[20]); else url = StringUtils.formatTagged(path, strings[13], null);
                } else if (contentType.equals(ContentType.voice)) url = StringUtils.formatTagged(path, strings[17],  null);
                else if (contentType.equals(ContentType.file)) url = StringUtils.formatTagged(path, strings[14],  null);
            } else if (tag.equalsIgnoreCase(strings[18])) url = StringUtils.resolveImagePath(path, thumbnail);
            Logger.debug(strings[4], strings[10] + url);
            if (!StringUtils.isEmpty(url)) sendRequest(url, task);
            else {
                Logger.error(strings[4], strings[19]);
                CallbackUtils.dispatchResult(callback, 871101, strings[2]);   
            }
        } else {
            Logger.error(strings[4], strings[15]);
            CallbackUtils.dispatchResult(callback, 871101, strings[2]);
        }
    }
    
    /**
     * In async mode the request is queued on the shared executor and this returns at once.
     * Otherwise the caller blocks until NativeHttpClient.download returns. Both paths hand the
     * same Task to the client, so its callbacks drive the outcome.
     */
    private void sendRequest(final String url, final Task task) {
        if (task.async) cn.zensaro.common.task.Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                CallbackUtils.getClient();
                NativeHttpClient.download(url, task);
                return null;
            }
        }, executor); 
        else {
            CallbackUtils.getClient();
            NativeHttpClient.download(url, task);
        }
    }
    
    /**
     * Handler for one download: it writes into the File given to the superclass and holds the
     * message, the optional checksum, the delivery mode and the highest progress reported. Being
     * an inner class, it reads and updates the outer callback, url and retryCount.
     */
    final class Task extends FileDownloadHandler {
        private static final String[] taskStrings;
        // Decodes the XOR-obfuscated string table
        static {
            String[] tmp = new String[7];
            String src = "";
            int k = -1;
            int i = 0;
            decode:
            for (;;) {
                char[] dst = src.toCharArray();
                int dstlen = dst.length;
                int pos = 0;
                do {
                    dst[pos] = (char) (dst[pos] ^ (pos % 5 == 0 ? 60 : (pos % 5 == 1 ? 8 : (pos % 5 == 2 ? 95 : (pos % 5 == 3 ? 43 : 62)))));
                    pos++;
                } while (pos < dstlen);
                tmp[i] = new String(dst).intern();
                switch (k) {
                    case 0: i = 2; src = ""; k = 1; break;
                    case 1: i = 3; src = ""; k = 2; break;
                    case 2: i = 4; src = ""; k = 3; break;
                    case 3: i = 5; src = ""; k = 4; break;
                    case 4: i = 6; src = ""; k = 5; break;
                    case 5: break decode;
                    default: i = 1; src = ""; k = 0; break;
                }
            }
            taskStrings = tmp;
        }

        private ChatMessage msg;
        private Checksum checksum;
        boolean async;
        /**
         * Highest rate already sent to listeners. onProgress compares against it so listeners only
         * see rising values.
         */
        private double progress = 0.0;
        
        public Task(File file, ChatMessage msg, Checksum checksum) {
            super(file);
            this.msg = msg; this.checksum = checksum;
        }

        @Override
        public final void onSuccess(File file) {
            // A checksum mismatch is treated as a failed attempt and goes through the same retry
            // path as a network failure.
            if (checksum != null && !verifyChecksum(file)) {
                Logger.debug(taskStrings[2], taskStrings[3]);
                retry(); return;
            }
            Logger.info(taskStrings[2], taskStrings[0] + file);
            notifyResult(0,
                    taskStrings[1], file);
        }
        
        @Override
        public final void onProgress(long received, long total) {
            // A fraction of the whole, e.g. 512 of 2048 bytes gives 0.25. A total of 0 yields NaN
            // when nothing has arrived yet, which fails the comparison below and is never sent.
            double rate = (double)received / (double) total;
            // Listeners are keyed by the conversation target id, the app key and the message id. A
            // null result means no one is listening, and the loop is skipped.
            Collection<ProgressUpdateCallback> callbacks = CallbackRegistry.getProgressCallbacks(msg.getTargetID(), msg.getTargetAppKey(), msg.getId());
            if (callbacks != null)
                for (final ProgressUpdateCallback callback : callbacks) {
                    // Each listener states where it wants updates, so one progress event can fan
                    // out to both the UI and the background executor.
                    Executor taskExecutor = callback.isRunInUIThread() ? cn.zensaro.common.task.Task.UI_THREAD_EXECUTOR : cn.zensaro.common.task.Task.BACKGROUND_EXECUTOR;
                    cn.zensaro.common.task.Task.call(new Callable<Void>() {
                        private static final String[] progressStrings;
                        // Decodes the XOR-obfuscated string table
                        static {
                            String[] tmp = new String[3];
                            String src = "";
                            int k = -1;
                            int i = 0;
                            decode:
                            for (;;) {
                                char[] dst = src.toCharArray();
                                int dstlen = dst.length;
                                int pos = 0;
                                do {
                                    dst[pos] = (char) (dst[pos] ^ (pos % 5 == 0 ? 5 : (pos % 5 == 1 ? 50 : (pos % 5 == 2 ? 60 : (pos % 5 == 3 ? 29 : 9)))));
                                    pos++;
                                } while (pos < dstlen);
                                tmp[i] = new String(dst).intern();
                                switch (k) {
                                    case 0: i = 2; src = ""; k = 1; break;
                                    case 1: break decode;
                                    default: i = 1; src = ""; k = 0; break;
                                }
                            }
                            progressStrings = tmp;
                        }

                        @Override
                        public Void call() throws Exception {
                            try {
                                // Drops rates that are not above the last one sent. For example,
                                // after 0.25 has gone out, a later 0.20 is ignored. The stored
                                // value only rises.
                                if (progress < rate) {
                                    CallbackUtils.dispatchResultAsync(true,
                                            callback,
                                            0,
                                            progressStrings[1], 
                                            new Object[] { rate });
                                    progress = rate;
                                }
                            } catch(Throwable t) { Logger.logThrowable(progressStrings[0], progressStrings[2], t); 
                            } return null;
                        }
                    }, taskExecutor);
                }
        }
        
        /**
         * Raises the shared counter first, then waits 1000·2^n ms, which is 2 s, 4 s and 8 s for
         * retries 1 to 3. The fourth failure reports 871404 with a null file. An interrupt cuts
         * the wait short, and the retry still goes ahead.
         */
        private void retry() {
            Logger.warn(taskStrings[2], taskStrings[4] + retryCount);
            if (++retryCount <= 3) {
                try { Thread.sleep((long)(1000 * Math.pow(2, retryCount))); } catch (InterruptedException e) { e.printStackTrace();}
                // Resends with this same Task, so the file, checksum and async flag stay the same
                // for every attempt.
                sendRequest(url, this);
            } else 
                notifyResult(871404, taskStrings[5],
                        null);
        }
        
        /**
         * Clears the progress listeners before reporting, so they are dropped once the download
         * has a final result. Async tasks dispatch through dispatchResultAsync. Sync tasks call
         * dispatchResult directly on the current thread.
         */
        private void notifyResult(int status, String desc, File file) {
            CallbackRegistry.clearProgressCallbacks(msg.getTargetID(), msg.getTargetAppKey(), msg.getId());
            if (async) CallbackUtils.dispatchResultAsync(true,
                    callback,
                    status,
                    desc, 
                    new Object[] { file });
            else CallbackUtils.dispatchResult(callback,
                    status,
                    desc,
                    file);
        }
        
        @Override
        public final void onFailure(int status) {
            // Every failure status, whatever its value, is logged and handed to retry. Failure and
            // checksum mismatch share one retry budget.
            Logger.error(taskStrings[2], taskStrings[6] + status);
            retry();
        }
        
        /**
         * A crc of 0 selects an etag comparison, case-insensitive, where a null etag counts as a
         * mismatch. Otherwise the file's CRC32 must equal crc. An IOException yields false, which
         * sends the download to retry.
         */
        private boolean verifyChecksum(File file) {
            try {
                if (0 == checksum.crc) {
                    String etag = Etag.file(file);
                    return etag != null && etag.equalsIgnoreCase(checksum.etag);
                } else return checksum.crc == Crc32.file(file);
            } catch (IOException ignore) { } return false;
        }
    }
    
    /**
     * Picks the storage directory from the content type, with the same per-user and
     * per-conversation parts as shouldDownload. Types other than image, voice and file return null
     * without creating anything. Otherwise the file is named after the last segment of path.
     */
    private static File buildLocalFile(ChatMessage msg, ContentType contentType, String path, String dir) {
        String destDir = null;
        switch (contentType) {
        case image:
            if (dir.equals(strings[5]))
                destDir = FileUtil.buildImagePath(BizContext.appContext.getFilesDir().getPath(), String.valueOf(BizSettings.getUserId()), 
                        msg.getTargetType().toString(), msg.getTargetID(),
                        msg.getTargetAppKey());
            else destDir = FileUtil.buildThumbPath(BizContext.appContext.getFilesDir().getPath(), String.valueOf(BizSettings.getUserId()), 
                    msg.getTargetType().toString(), msg.getTargetID(),
                    msg.getTargetAppKey());
            break;
        case voice:
            destDir = FileUtil.buildDataPath(BizContext.appContext.getFilesDir().getPath(), String.valueOf(BizSettings.getUserId()), 
                    msg.getTargetType().toString(), msg.getTargetID(),
                    msg.getTargetAppKey());
            break;
        case file:
            destDir = FileUtil.buildMediaPath(BizContext.appContext.getFilesDir().getPath(), String.valueOf(BizSettings.getUserId()), 
                    msg.getTargetType().toString(), 
                    msg.getTargetID(),
                    msg.getTargetAppKey());
            break;
        default: return null;
     }
     return FileUtil.getOrCreateFile(destDir, StringUtils.lastPathSegment(path));
    }
}
