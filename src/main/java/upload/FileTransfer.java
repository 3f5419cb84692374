/*
 * Uploads a file over HTTP with OkHttp as a multipart form and reports progress as the bytes go
 * out. sendFile wraps the file in ProgressRequestBody and builds a form with a single "file" part.
 * It POSTs that to the host's upload path and turns the reply, or any I/O or URL error, into an
 * UploadResponse. ProgressRequestBody streams the file through a counting sink that calls the
 * request's listener whenever the whole percent changes.
 */
package upload;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Uploads a file to the organizer server as the "file" part of a multipart POST to
 * "<host>/upload", telling the request's listener of the progress.
 */
public class FileTransfer {
    private final String host;
    private final OkHttpClient client;

    public FileTransfer(String host) {
        this.host = host;
        // Long write and read timeouts let large files pass over slow links, while connecting to
        // an unreachable host fails after 30 seconds.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }

    public String getHost() {
        return host;
    }

    /**
     * Sends the file and waits for the answer; runs on the calling thread. A failed connection
     * gives a response that is not ok.
     */
    public UploadResponse sendFile(UploadFileRequest request) {
        File file = request.getFile();
        RequestBody fileBody = new ProgressRequestBody(file, MediaType.parse(request.getMimeType()), request.getListener());
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        String url = host.endsWith("/") ? host + "upload" : host + "/upload";
        Request httpRequest = new Request.Builder().url(url).post(body).build();
        // execute blocks until the reply arrives; try-with-resources closes the response after its
        // body is read.
        try (Response response = client.newCall(httpRequest).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody != null ? responseBody.string() : "";
            // isSuccessful is true for codes 200 to 299; other codes still carry the server's body
            // text.
            return new UploadResponse(response.isSuccessful(), response.code(), text);
        } catch (IOException | IllegalArgumentException e) {
            // String.valueOf turns a null message into the text "null" rather than a null body.
            return new UploadResponse(false, -1, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The file's bytes, counted as they are written.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final File file;
        private final MediaType contentType;
        private final UploadFileRequest.UploadProgressListener listener;

        ProgressRequestBody(File file, MediaType contentType, UploadFileRequest.UploadProgressListener listener) {
            this.file = file;
            this.contentType = contentType;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public long contentLength() {
            // The known length lets OkHttp send a Content-Length header; File.length gives 0 for a
            // missing file, and opening it later throws.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                // The counters live in the anonymous sink, so every call to writeTo counts from
                // zero.
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Whole percent of bytes so far: 3,000 of 12,000 bytes gives 25; a total of 0
                    // maps to 100 instead of dividing by zero.
                    int percent = total > 0 ? (int) (written * 100 / total) : 100;
                    // Reporting only when the percent changes gives one call per percent step
                    // rather than one per written chunk.
                    if (listener != null && percent != lastPercent) {
                        lastPercent = percent;
                        // Kilobytes are whole 1024-byte units rounded down: 1,500 of 3,000 bytes
                        // gives 50 percent, 1 KB and 2 KB.
                        listener.onProgress(new UploadInfo(percent, written / 1024, total / 1024));
                    }
                }
            });
            try (okio.Source source = Okio.source(file)) {
                counting.writeAll(source);
            }
            // The wrapping buffer holds the last bytes until flushed; without this the end of the
            // file and its final progress call would never reach the request.
            counting.flush();
        }
    }
}
