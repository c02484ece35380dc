package net.mivivex.androidtranscoder;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.mivivex.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the transcoder library's MediaTranscoder: net.mivivex.androidtranscoder is not served anywhere,
 * and transcoding needs the device's codecs. It reads the input's track formats with MediaExtractor (under
 * Robolectric there may be none), asks the strategy for the output formats and, as it can't re-encode, writes
 * a copy of the input to the output path, so that the upload goes on. Progress and the result reach the
 * listener on the caller's looper (the main looper when the caller has none), as in the library.
 */
public class MediaTranscoder {

    private static final String TAG = "MediaTranscoder";
    private static final int BUFFER_SIZE = 128 * 1024;
    private static MediaTranscoder sMediaTranscoder;
    private final ExecutorService mExecutor;

    private MediaTranscoder() {
        mExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static synchronized MediaTranscoder getInstance() {
        if (sMediaTranscoder == null) {
            sMediaTranscoder = new MediaTranscoder();
        }
        return sMediaTranscoder;
    }

    /**
     * Transcodes the video file asynchronously; the listener is called on the caller's looper.
     *
     * @param inFileDescriptor  the input file, left open
     * @param outPath           the output file
     * @param outFormatStrategy the strategy for the output formats
     * @param listener          listener for progress, completion, cancel and failure
     * @return a Future that can cancel the transcode
     */
    public Future<Void> transcodeVideo(final FileDescriptor inFileDescriptor, final String outPath,
                                       final MediaFormatStrategy outFormatStrategy, final Listener listener) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        final Handler handler = new Handler(looper);
        final AtomicReference<Future<Void>> futureReference = new AtomicReference<>();
        Future<Void> future = mExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Exception caughtException = null;
                try {
                    createOutputFormats(inFileDescriptor, outFormatStrategy);
                    copy(inFileDescriptor, outPath, handler, listener);
                } catch (Exception e) {
                    Log.w(TAG, "transcodeVideo: failed, output: " + outPath, e);
                    caughtException = e;
                }
                final Exception exception = caughtException;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exception == null) {
                            listener.onTranscodeCompleted();
                        } else if (futureReference.get() != null && futureReference.get().isCancelled()) {
                            listener.onTranscodeCanceled();
                        } else {
                            listener.onTranscodeFailed(exception);
                        }
                    }
                });
                if (exception != null) {
                    throw exception;
                }
                return null;
            }
        });
        futureReference.set(future);
        return future;
    }

    private void createOutputFormats(FileDescriptor inFileDescriptor, MediaFormatStrategy strategy) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(inFileDescriptor);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat inputFormat = extractor.getTrackFormat(i);
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    // The format is only logged and never applied, whereas the library encodes the
                    // track to it.
                    Log.i(TAG, "video output format: " + strategy.createVideoOutputFormat(inputFormat));
                } else if (mime != null && mime.startsWith("audio/")) {
                    Log.i(TAG, "audio output format: " + strategy.createAudioOutputFormat(inputFormat));
                }
            }
        } finally {
            extractor.release();
        }
    }

    private void copy(FileDescriptor inFileDescriptor, String outPath, Handler handler, final Listener listener)
            throws IOException, InterruptedException {
        // positional reads: the descriptor stays the caller's and its offset is not moved
        FileChannel in = new FileInputStream(inFileDescriptor).getChannel();
        FileOutputStream out = new FileOutputStream(outPath);
        try {
            long size = in.size();
            long position = 0;
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            int read;
            while ((read = in.read(buffer, position)) > 0) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                out.write(buffer.array(), 0, read);
                buffer.clear();
                position += read;
                final double progress = (double) position / size;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTranscodeProgress(progress);
                    }
                });
            }
        } finally {
            out.close();
        }
    }

    public interface Listener {

        /**
         * Called to notify progress.
         *
         * @param progress progress between 0.0 and 1.0
         */
        void onTranscodeProgress(double progress);

        /**
         * Called when the transcode has completed.
         */
        void onTranscodeCompleted();

        /**
         * Called when the transcode was cancelled.
         */
        void onTranscodeCanceled();

        /**
         * Called when the transcode has failed.
         *
         * @param exception the exception thrown from the transcoder
         */
        void onTranscodeFailed(Exception exception);
    }

}
