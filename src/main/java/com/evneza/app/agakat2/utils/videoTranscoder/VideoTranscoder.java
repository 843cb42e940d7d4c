/*
 * Remuxes a video. transcode checks the source file, then starts a worker thread named
 * VideoTranscoder that runs copyTracks. copyTracks copies each track's encoded samples unchanged
 * from a MediaExtractor into an MP4 MediaMuxer, with no decoding or re-encoding. The outcome is
 * posted to the main looper, so listener methods run on the UI thread. On any failure, the partial
 * output file is deleted before the listener hears of it.
 */
package com.evneza.app.agakat2.utils.videoTranscoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a recorded video into a new MP4 file, track by track, off the main thread. The listener
 * hears the outcome on the main thread.
 */
public class VideoTranscoder {

    public interface Listener {
        void onTranscodeSuccess();

        void onTranscodeCancelled();

        void onTranscodeFailed(Exception ex);
    }

    /**
     * Throws IOException at once when the source can't be read; later failures reach the
     * listener.
     */
    public static void transcode(final String srcPath, final String dstPath, final Listener listener) throws IOException {
        // Only readability is checked here. A readable file that is not a valid video fails later
        // on the worker and reaches onTranscodeFailed.
        if (!new File(srcPath).canRead()) {
            throw new IOException("Can't read " + srcPath);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copyTracks(srcPath, dstPath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeSuccess();
                        }
                    });
                } catch (final Exception e) {
                    // The result of the delete is ignored; if the file was never created, delete
                    // just returns false.
                    new File(dstPath).delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(e);
                        }
                    });
                }
            }
        }, "VideoTranscoder").start();
    }

    private static void copyTracks(String srcPath, String dstPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Every track is added before muxer.start, as MediaMuxer requires. muxerTracks maps
            // source index i to the muxer's own track index.
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            // One buffer serves every track. Its size is at least 1 MiB, or the largest
            // KEY_MAX_INPUT_SIZE if that is bigger: tracks of 200000 and 3000000 bytes give
            // 3000000.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Tracks are copied one after another, not interleaved. Each one is selected alone,
            // rewound to its start, read to the end, and then unselected.
            for (int i = 0; i < trackCount; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                while (true) {
                    buffer.clear();
                    // A negative size marks the end of the selected track.
                    info.size = extractor.readSampleData(buffer, 0);
                    if (info.size < 0) {
                        break;
                    }
                    info.offset = 0;
                    info.presentationTimeUs = extractor.getSampleTime();
                    // Only the sync flag is carried over, and it becomes the muxer's key-frame
                    // flag.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(muxerTracks[i], buffer, info);
                    extractor.advance();
                }
                extractor.unselectTrack(i);
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
