package com.drasaza.market;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drasaza.market.ui.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    void idle() { for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(10);} catch (Exception e) {} } }

    @Test
    public void am() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class).putExtra("extra_type", 1);
        AppManagerActivity a = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        idle();
        a.findViewById(R.id.tv_clear_ignore).performClick();
        idle();
        a.findViewById(R.id.rl_filexplorer).performClick();
        Intent fe = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + fe);
        FileExplorer f = Robolectric.buildActivity(FileExplorer.class, fe).setup().get();
        idle();
    }

    @Test
    public void fav() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavActivity.class);
        FavActivity a = Robolectric.buildActivity(FavActivity.class, intent).setup().get();
        idle();
    }

    @Test
    public void appeal() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppealAppActivity.class).putExtra("extra_app_id", 5L);
        AppealAppActivity a = Robolectric.buildActivity(AppealAppActivity.class, intent).setup().get();
        idle();
    }

    @Test
    public void dtcheck() throws Exception {
        com.drasaza.market.data.entity.AppEntity app = new com.drasaza.market.data.entity.AppEntity();
        app.setAppId(3);
        app.setNetDisk("百度#http://pan.example/x");
        app.setFileLink("普通下载#http://dl.example/a.apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTCheckActivity.class).putExtra("extra_app", app);
        DTCheckActivity a = Robolectric.buildActivity(DTCheckActivity.class, intent).setup().get();
        idle();
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(R.id.lv);
        System.out.println("LINKS " + lv.getAdapter().getCount());
    }
}
