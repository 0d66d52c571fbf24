/*
 * An OkHttp request body that streams a file as application/octet-stream and reports progress as
 * it goes. writeTo reads the file in chunks of up to 2048 bytes straight into the sink's buffer
 * and flushes after each chunk. After every flush it gives the listener the total file length and
 * the bytes sent so far. contentLength reads the same file length, so the declared size matches
 * what is streamed as long as the file does not change meanwhile.
 */
package io.flutter.plugins.upload;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final ProgressListener listener;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        long uploaded = 0;

        Source source = null;
        try {
            source = Okio.source(file);
            long read;
            // read returns -1 at end of file. For a 5000-byte file the listener gets 2048, 4096
            // and then 5000. An empty file never enters the loop, so the listener is never called.
            while ((read = source.read(sink.getBuffer(), 2048)) != -1) {
                uploaded += read;
                sink.flush();
                listener.onProgress(fileLength, uploaded);
            }
        } finally {
            // Runs even if the flush or the listener throws, so the file source is closed on every
            // path.
            if (source != null) {
                source.close();
            }
        }
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    public interface ProgressListener {
        void onProgress(long total, long progress);
    }
}
