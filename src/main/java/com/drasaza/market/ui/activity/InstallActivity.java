/*
 * Starts an UnzipInstallTask as soon as the screen is shown. It passes along the archive path, the
 * destination path and the unzipped size taken from the launching intent's extras. The screen
 * itself only shows its layout while the task runs.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;

import com.drasaza.market.R;
import com.drasaza.market.util.thread.UnzipInstallTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * 解压并安装的Activity
 *
 */
public class InstallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_install);
        setupColorArea();
        startUnzip();
    }

    private void startUnzip() {
        // The caller must attach extras. getExtras gives no bundle when there are none.
        Bundle bundle = this.getIntent().getExtras();
        String importFilePath = bundle.getString("ImportFilePath");
        String exportPath = bundle.getString("ExportPath");
        // Read as 0 when the extra is absent.
        long unZipSize = bundle.getLong("unZipSize");
        new UnzipInstallTask(this, importFilePath, exportPath, unZipSize).execute();
    }

}
