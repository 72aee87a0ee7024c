/*
 * A started service that fetches the version info with a synchronous Retrofit call on a new
 * thread. It downloads the APK from the URL in that info into the app's external downloads folder,
 * or into internal files when that folder is unavailable, and reports progress in percent. The
 * downloading flag stops repeated start commands from launching a second thread. The flag is reset
 * on the main thread once the result has been handled, after which the service stops itself.
 */
package art.quanse.yincai.util;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import art.quanse.yincai.MainActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.bean.Hs;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;

/**
 * Downloads the new APK named by the version info (its versionAndroidUrl, read into UpdateInfo)
 * on a worker thread. Progress goes to MainActivity.handler (what 1, arg1 = percent; what 2 closes
 * the progress dialog); the finished file is handed to MainActivity.installApk.
 */
public class UpdateService extends Service {

    /** The version info request, read with the fields UpdateInfo maps. */
    interface VersionApi {
        @GET("api/version/info")
        Call<Hs<UpdateInfo>> versionInfo();
    }

    private static final String APK_NAME = "yincai.apk";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only on the main thread, where both onStartCommand and the final posted
     * Runnable run.
     */
    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!downloading) {
            downloading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }).start();
        }
        // The service is not restarted if it is killed, so an interrupted download has to be
        // started again.
        return START_NOT_STICKY;
    }

    private void download() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        // mkdirs returns false when the folder already exists; the result is not needed.
        dir.mkdirs();
        final File apk = new File(dir, APK_NAME);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            // execute() blocks, which is why download runs on its own thread; a null body throws
            // and is caught as a failure.
            Response<Hs<UpdateInfo>> response = HttpUtils.create(this).create(VersionApi.class).versionInfo().execute();
            String apkUrl = response.body().getBean().getApkUrl();
            connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            // The length is -1 when the server sends none; in that case the loop sends no
            // percentages and only the final 100 goes out.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long read = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (total > 0) {
                    // Multiplying before dividing keeps the result exact, and long arithmetic
                    // avoids overflow: 2,621,440 bytes of 10,485,760 gives 25.
                    int percent = (int) (read * 100 / total);
                    // A message goes out once per whole-percent step rather than once per 8 KB
                    // chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        sendToMain(1, percent);
                    }
                }
            }
            out.flush();
            // Makes sure the handler sees 100 even when the length was unknown.
            if (lastPercent != 100) {
                sendToMain(1, 100);
            }
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors on close are ignored; done is already set, so they cannot turn a finished
            // download into a failure.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Sent whether or not the download succeeded, so the progress dialog closes either way.
        sendToMain(2, 0);
        final boolean success = done;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloading = false;
                // When the activity is gone, a finished file is kept but not installed.
                if (success && MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.installApk(apk.getParent(), apk.getName());
                } else if (!success) {
                    // A partial or empty file is deleted so that a failed download leaves no APK
                    // behind.
                    apk.delete();
                    Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
                }
                stopSelf();
            }
        });
    }

    private void sendToMain(int what, int arg1) {
        // Message.obtain takes a pooled message addressed to MainActivity.handler, and
        // sendToTarget queues it on that handler from the worker thread.
        Message msg = Message.obtain(MainActivity.handler, what);
        msg.arg1 = arg1;
        msg.sendToTarget();
    }
}
