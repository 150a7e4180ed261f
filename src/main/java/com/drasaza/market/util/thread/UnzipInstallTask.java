/*
 * Extracts a downloaded zip on a background thread while an activity shows progress, then either
 * installs the extracted APK silently or hands it to the normal installer. onPreExecute must run
 * first: it reads the silent-install setting, binds the progress and status views, and creates the
 * listener that doInBackground passes to the ZipExtractor. Progress values from the extractor go
 * through publishProgress to onProgressUpdate on the UI thread. The silent-install code is stored
 * in a field during doInBackground and read in onPostExecute. The cancel button, the task and the
 * activity share the same extractor instance.
 */
package com.drasaza.market.util.thread;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.file.ProgressListener;
import com.drasaza.market.util.file.ZipExtractor;
import com.drasaza.market.util.tools.ApkInstaller;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.widget.CustomProgressBar;

public class UnzipInstallTask extends android.os.AsyncTask<Integer, Long, Boolean> {

    private final Activity activity;
    /**
     * Path of the archive, handed unchanged to the extractor together with the package name and
     * expected total size.
     */
    private String zipPath;
    private String packageName;
    private long totalSize;
    private long extractedSize;
    private boolean autoInstall;
    /**
     * Percentage shown last, from 0 to 100 for byte counts no larger than totalSize.
     */
    private int percent = 0;
    private CustomProgressBar progressBar;
    private TextView progressText;
    private TextView statusText;
    private Button cancelButton;
    private ZipExtractor extractor = new ZipExtractor();
    /**
     * Stays 0 unless a silent install ran, in which case it holds the code returned by
     * ApkInstaller.installSilently.
     */
    private int installResult = 0;
    /**
     * Stays null until onPreExecute runs, so the task must start through execute for the extractor
     * to receive a listener.
     */
    private ProgressListener progressListener;

    public UnzipInstallTask(Activity activity, String zipPath, String packageName, long totalSize) {
        this.activity = activity;
        this.zipPath = zipPath;
        this.packageName = packageName;
        this.totalSize = totalSize;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // Blocks until the whole archive is extracted, or the cancel button sets the extractor's
        // cancelled flag.
        boolean result = extractor.extract(zipPath, packageName, totalSize, progressListener);
        if (result && autoInstall) {
            // Sends a progress update from the background thread before the install call, which
            // blocks.
            publishProgress(100L, 100L);
            // The code is read on the UI thread by showInstallResult after doInBackground returns.
            installResult = ApkInstaller.installSilently(activity, extractor.getApkPath());
        }
        return result;
    }

    /**
     * Wraps publishProgress so the extractor can report bytes from its worker thread without
     * knowing about AsyncTask.
     */
    private ProgressListener createProgressListener() {
        return new ProgressListener() {

            @Override
            public void onProgress(long value) {
                publishProgress(value);
            }
        };
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // Only the first value is used; the extractor reports one cumulative byte count per call.
        extractedSize = values[0];
        String size = FileUtils.formatSize(extractedSize) + "/" + FileUtils.formatSize(totalSize);
        progressText.setText(size);
        // The size text is blanked and the status line changes only when the count equals
        // totalSize exactly and silent install is on.
        if (totalSize == extractedSize && autoInstall) {
            progressText.setText(" ");
            statusText.setText("正在安装中..");
        }
        // Multiplies before dividing so the integer result is not truncated to zero, e.g. 512 of
        // 2048 bytes gives 51200 / 2048 = 25, so the bar is split 25 and 75.
        percent = (int) ((extractedSize * 100) / totalSize);
        progressBar.setProgresses(percent, 100 - percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // When the task was cancelled, AsyncTask calls onCancelled instead, so none of this runs.
        if (result) {
            ToastUtil.showToast(activity, "解压成功！");
            if (autoInstall) {
                showInstallResult();
            } else {
                ApkInstaller.install(activity, extractor.getApkPath());
            }
        } else {
            ToastUtil.showToast(activity, "解压失败,如果多次解压失败请重启手机再试！");
        }
        // The activity is closed after every outcome, success or failure, once the toast is
        // queued.
        activity.finish();
    }

    @Override
    protected void onPreExecute() {
        // The setting is read once per run, so changing it during an extraction has no effect
        // until the next task.
        autoInstall = AppSettings.isJingmoInstall(activity);
        cancelButton = (Button) activity.findViewById(R.id.CancelBtn);
        cancelButton.setOnClickListener(cancelListener);

        progressBar = (CustomProgressBar) activity.findViewById(R.id.Zip_progressBar);
        progressText = (TextView) activity.findViewById(R.id.ZipProgress);
        statusText = (TextView) activity.findViewById(R.id.ZipStatus);
        // Created here rather than in a field initializer, so it exists before doInBackground
        // reads the field.
        progressListener = createProgressListener();
    }

    /**
     * The switch only acts on the cancel button's id; clicks from any other view are ignored.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.CancelBtn:
                    // The extractor is flagged first so its copy loop stops, then the task is
                    // cancelled with interruption, then the screen closes.
                    extractor.setCancelled(true);
                    UnzipInstallTask.this.cancel(true);
                    activity.finish();
                    break;
            }
        }
    };

    /**
     * Maps each silent-install code to its own string resource shown for 5000 ms; codes not
     * listed, including the initial 0, show nothing.
     */
    private void showInstallResult() {
        switch (installResult) {
            case 1:
                ToastUtil.showFor(activity, R.string.install_success, 5000);
                break;
            case -1:
                ToastUtil.showFor(activity, R.string.install_err1, 5000);
                break;
            case -2:
                ToastUtil.showFor(activity, R.string.install_err2, 5000);
                break;
            case -3:
                ToastUtil.showFor(activity, R.string.install_err3, 5000);
                break;
            case -4:
                ToastUtil.showFor(activity, R.string.install_err4, 5000);
                break;
            case -5:
                ToastUtil.showFor(activity, R.string.install_err5, 5000);
                break;
            case -6:
                ToastUtil.showFor(activity, R.string.install_err6, 5000);
                break;
            case -7:
                ToastUtil.showFor(activity, R.string.install_err7, 5000);
                break;
            case -8:
                ToastUtil.showFor(activity, R.string.install_err8, 5000);
                break;
            case -9:
                ToastUtil.showFor(activity, R.string.install_err9, 5000);
                break;
            case -10:
                ToastUtil.showFor(activity, R.string.install_err10, 5000);
                break;
            case -11:
                ToastUtil.showFor(activity, R.string.install_err11, 5000);
                break;
            case -12:
                ToastUtil.showFor(activity, R.string.install_err12, 5000);
                break;
            case -13:
                ToastUtil.showFor(activity, R.string.install_err13, 5000);
                break;
            case -14:
                ToastUtil.showFor(activity, R.string.install_err14, 5000);
                break;
            case -15:
                ToastUtil.showFor(activity, R.string.install_err15, 5000);
                break;
            case -16:
                ToastUtil.showFor(activity, R.string.install_err16, 5000);
                break;
            case -17:
                ToastUtil.showFor(activity, R.string.install_err17, 5000);
                break;
            case -18:
                ToastUtil.showFor(activity, R.string.install_err18, 5000);
                break;
            case -19:
                ToastUtil.showFor(activity, R.string.install_err19, 5000);
                break;
            case -20:
                ToastUtil.showFor(activity, R.string.install_err20, 5000);
                break;
            case -21:
                ToastUtil.showFor(activity, R.string.install_err21, 5000);
                break;
            case -22:
                ToastUtil.showFor(activity, R.string.install_err22, 5000);
                break;
            case -23:
                ToastUtil.showFor(activity, R.string.install_err23, 5000);
                break;
            case -24:
                ToastUtil.showFor(activity, R.string.install_err24, 5000);
                break;
            case -100:
                ToastUtil.showFor(activity, R.string.install_err100, 5000);
                break;
            case -101:
                ToastUtil.showFor(activity, R.string.install_err101, 5000);
                break;
            case -102:
                ToastUtil.showFor(activity, R.string.install_err102, 5000);
                break;
            case -103:
                ToastUtil.showFor(activity, R.string.install_err103, 5000);
                break;
            case -104:
                ToastUtil.showFor(activity, R.string.install_err104, 5000);
                break;
            case -105:
                ToastUtil.showFor(activity, R.string.install_err105, 5000);
                break;
            case -106:
                ToastUtil.showFor(activity, R.string.install_err106, 5000);
                break;
            case -107:
                ToastUtil.showFor(activity, R.string.install_err107, 5000);
                break;
            case -108:
                ToastUtil.showFor(activity, R.string.install_err108, 5000);
                break;
            case -109:
                ToastUtil.showFor(activity, R.string.install_err109, 5000);
                break;
            case -110:
                ToastUtil.showFor(activity, R.string.install_err110, 5000);
                break;
        }
    }
}
