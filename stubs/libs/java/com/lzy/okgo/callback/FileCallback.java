/* Stand-in for OkGo 3's FileCallback (library not served): saves the body to a file and reports
 * download progress on the main thread. */
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileName;

    public FileCallback() {
        this(null);
    }

    /** An absolute path is used as it is; a bare name goes in the public Downloads folder. */
    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    public void downloadProgress(Progress progress) {
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            // In this stub only the URL's last path segment names the file; OkGo first takes the
            // name from a Content-Disposition header.
            List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
            if (name.isEmpty()) name = "download_" + System.currentTimeMillis();
        }
        File file = new File(name);
        if (!file.isAbsolute()) {
            // OkGo's default folder is a download folder under the external storage root, not this
            // public Downloads directory.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        }
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();

        ResponseBody body = response.body();
        long total = body.contentLength();
        long current = 0;
        long start = System.nanoTime();
        long last = start;
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.nanoTime();
                if (now - last >= 300_000_000L) {
                    last = now;
                    report(main, current, total, now - start);
                }
            }
        }
        report(main, current, total, System.nanoTime() - start);
        return file;
    }

    private void report(Handler main, long current, long total, long elapsedNanos) {
        final Progress progress = new Progress();
        progress.currentSize = current;
        progress.totalSize = Math.max(total, current);
        progress.speed = (long) (current * 1e9 / Math.max(1L, elapsedNanos));
        main.post(() -> downloadProgress(progress));
    }
}
