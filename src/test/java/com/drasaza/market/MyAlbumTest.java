package com.drasaza.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.data.entity.SubjectListEntity;
import com.drasaza.market.http.request.AddAlbumRequest;
import com.drasaza.market.http.request.AlbumViewRequest;
import com.drasaza.market.http.request.EditAlbumAppsRequest;
import com.drasaza.market.http.request.EditAlbumTitleRequest;
import com.drasaza.market.http.request.MyAlbumRequest;
import com.drasaza.market.http.response.AddAlbumResponse;
import com.drasaza.market.http.response.EditAlbumAppResponse;
import com.drasaza.market.http.response.EditAlbumTitleResponse;
import com.drasaza.market.http.response.MyAlbumResponse;
import com.drasaza.market.http.response.MySubjectDetailResponse;
import com.drasaza.market.ui.activity.EditMySubjectActivity;
import com.drasaza.market.ui.activity.MySubjectActivity;
import com.drasaza.market.ui.activity.MySubjectDetailActivity;
import com.drasaza.market.ui.activity.SearchSubjectActivity;
import com.drasaza.market.ui.home.SearchSubjectController;
import com.drasaza.market.util.network.http.BaseEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My albums: server albums and local drafts, creating and submitting, adding and removing apps, editing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MyAlbumTest {

    private String user;

    @Before
    public void setUp() {
        Backend.start();
        // The add-apps screen keeps its chosen apps in a static field; the tests close the screen
        // so it no longer takes replies.
        ReflectionHelpers.setStaticField(SearchSubjectController.class, "albumEdited", false);
        AlbumTest.freshImageLoading();
        user = AlbumTest.login("albummaker", "album888");
    }

    /** A PNG of one colour, as the gallery or the crop screen would leave it. */
    static File image(String name, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(440, 220, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The signed-in user's album of this title, as the server lists it. */
    private SubjectEntity serverAlbum(String title) {
        SubjectListEntity mine = (SubjectListEntity) AlbumTest.send(new MyAlbumRequest(SubjectListEntity.class, user, 1, 1),
                new MyAlbumResponse()).getBaseEntity();
        for (SubjectEntity s : mine.getSubjects()) {
            if (s.getTitle().equals(title)) {
                return s;
            }
        }
        return null;
    }

    /** A new album of the user's with three apps, as a submitted draft leaves it. */
    private SubjectEntity newAlbum(String title) throws IOException {
        AlbumTest.send(new AddAlbumRequest(BaseEntity.class, title, "为测试准备的专题介绍文字", user, image("c.png", 0xFF3366CC), "Cover", "3|5|8", 1),
                new AddAlbumResponse());
        return serverAlbum(title);
    }

    private static AppListEntity albumApps(long id) {
        return (AppListEntity) AlbumTest.send(new AlbumViewRequest(AppListEntity.class, id, 1), new MySubjectDetailResponse()).getBaseEntity();
    }

    private static List<Long> ids(AppListEntity album) {
        List<Long> ids = new ArrayList<>();
        for (AppEntity a : album.getApps()) {
            ids.add(a.getAppId());
        }
        return ids;
    }

    private static GridView grid(MySubjectActivity screen, int page) {
        ViewPager pager = screen.findViewById(R.id.vp);
        return pager.getChildAt(page).findViewById(R.id.mysubject_gridview);
    }

    private static void touch(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** A finger tap on a row of a grid, through the grid. */
    private static void tap(GridView grid, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> true);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Drafts are made and swiped away on the local tab; the server's albums of the user are on the other tab. */
    @Test
    public void myAlbumsAndDrafts() {
        MySubjectActivity screen = Robolectric.buildActivity(MySubjectActivity.class).setup().get();
        GridView local = grid(screen, 0);
        assertEquals(0, local.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.addNewSubject).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_reply)).setText("我的草稿");
            dialog.findViewById(R.id.btn_check).performClick();
        }
        assertEquals("已有同名专题,请填写其他名称", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.waitFor(() -> local.getChildCount() == 1));
        View row = local.getChildAt(0);
        assertEquals("我的草稿", text(row, R.id.subjectTitle));
        assertEquals("【本地】", text(row, R.id.tv_status));
        int localId = JSON.parseArray(AppSettings.getMySubject(screen), SubjectEntity.class).get(0).getLocalId();

        tap(local, row);
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(123, open.requestCode);
        assertEquals(MySubjectDetailActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(localId, open.intent.getIntExtra("mysubject_localid", 0));

        touch(row, row.getWidth() - 10, 10);
        row.findViewById(R.id.mysubject_delete).performClick();
        confirm();
        assertEquals(0, local.getAdapter().getCount());
        assertEquals("[]", AppSettings.getMySubject(screen));

        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1);
        GridView uploaded = grid(screen, 1);
        assertTrue(Backend.waitFor(() -> uploaded.getChildCount() > 0));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < uploaded.getAdapter().getCount(); i++) {
            titles.add(((SubjectEntity) uploaded.getAdapter().getItem(i)).getTitle());
        }
        assertTrue(titles.containsAll(Arrays.asList("实用工具精选", "硬核动作游戏合集", "周末必玩的休闲小游戏")));
        SubjectEntity newest = (SubjectEntity) uploaded.getAdapter().getItem(0);
        View album = uploaded.getChildAt(0);
        assertEquals(newest.getTitle(), text(album, R.id.subjectTitle));
        assertEquals("【" + newest.getSubjectStatus() + "】", text(album, R.id.tv_status));
        tap(uploaded, album);
        open = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(newest.getAlbumId(), open.intent.getLongExtra("mysubject_albumid", 0));
    }

    /** A local draft with its cover, introduction and apps, as the draft editors leave it in the settings. */
    private SubjectEntity draft(String title, String content) throws IOException {
        SubjectEntity draft = new SubjectEntity();
        draft.setLocalId(4321);
        draft.setTitle(title);
        draft.setContent(content);
        draft.setIcon(image("draft.png", 0xFFCC6633).getPath());
        List<AppEntity> apps = new ArrayList<>();
        for (long id : new long[]{2, 7}) {
            AppEntity app = new AppEntity();
            app.setAppId(id);
            apps.add(app);
        }
        draft.setLocalSubjectApps(apps);
        List<SubjectEntity> drafts = new ArrayList<>();
        drafts.add(draft);
        AppSettings.setMySubject(RuntimeEnvironment.getApplication(), JSON.toJSONString(drafts));
        return draft;
    }

    private static MySubjectDetailActivity openMine(String extra, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySubjectDetailActivity.class);
        if (extra.equals("mysubject_localid")) {
            intent.putExtra(extra, (int) id);
        } else {
            intent.putExtra(extra, id);
        }
        return Robolectric.buildActivity(MySubjectDetailActivity.class, intent).setup().get();
    }

    /** A draft goes to the server with its cover as a file part; the screen hands back localUpLoad. */
    @Test
    public void uploadDraftAsAlbum() throws IOException {
        String title = "草稿" + System.nanoTime();
        draft(title, "一个完整的本地专题介绍内容");
        MySubjectDetailActivity detail = openMine("mysubject_localid", 4321);
        assertEquals(title, text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("当前游戏数:2/50", text(detail.getWindow().getDecorView(), R.id.tv_subjectCount));

        detail.findViewById(R.id.ll_more).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.rl_updateServer).performClick();
        assertTrue(Backend.waitFor(detail::isFinishing));
        assertEquals("专题提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("localUpLoad", false));
        assertEquals("[]", AppSettings.getMySubject(detail));

        SubjectEntity album = serverAlbum(title);
        assertEquals("待审核", album.getSubjectStatus());
        assertTrue(album.getCover(), album.getCover().contains("/upload/cover/"));
        assertEquals(Arrays.asList(2L, 7L), ids(albumApps(album.getAlbumId())));
    }

    /** A draft no longer in the settings (deleted meanwhile) is not opened: the screen says so and closes. */
    @Test
    public void missingDraftClosesTheScreen() throws IOException {
        draft("留下的草稿", "一个完整的本地专题介绍内容");
        MySubjectDetailActivity detail = openMine("mysubject_localid", 1234);
        assertTrue(detail.isFinishing());
        assertEquals("专题不存在请重新添加", ShadowToast.getTextOfLatestToast());
    }

    /** An album being edited goes for review from the sheet; one under review opens the editor instead. */
    @Test
    public void submitAlbumForReview() throws IOException {
        String title = "送审" + System.nanoTime();
        SubjectEntity album = newAlbum(title);
        AlbumTest.send(new EditAlbumTitleRequest(BaseEntity.class, album.getAlbumId(), user, title, 1), new EditAlbumTitleResponse());
        MySubjectDetailActivity detail = openMine("mysubject_albumid", album.getAlbumId());
        ListView list = detail.findViewById(R.id.list_mysubject_applist);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3));
        View head = list.getChildAt(0);
        assertEquals("编辑中", text(head, R.id.tv_title));

        detail.findViewById(R.id.ll_more).performClick();
        View appeal = ShadowAlertDialog.getLatestDialog().findViewById(R.id.rl_postToAppeal);
        assertEquals(View.VISIBLE, appeal.getVisibility());
        appeal.performClick();
        assertTrue(Backend.waitFor(() -> "审核中".equals(text(head, R.id.tv_title))));
        assertEquals("提交审核成功", ShadowToast.getTextOfLatestToast());
        assertEquals("审核中", serverAlbum(title).getSubjectStatus());

        detail.findViewById(R.id.ll_more).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditMySubjectActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(album.getAlbumId(), ((SubjectEntity) edit.getSerializableExtra("editsubjectdetail")).getAlbumId());
    }

    /** A draft whose introduction is under ten characters is not sent; the prompt offers the editor. */
    @Test
    public void draftNeedsFullIntroduction() throws IOException {
        draft("短介绍草稿", "太短了");
        MySubjectDetailActivity detail = openMine("mysubject_localid", 4321);
        detail.findViewById(R.id.ll_more).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.rl_updateServer).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该专题的介绍内容少于10个字，请填写后再提交审核，现在要填写吗", shadowOf(prompt).getMessage().toString());
        confirm();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditMySubjectActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(4321, ((SubjectEntity) edit.getSerializableExtra("editsubjectdetail")).getLocalId());
        assertFalse(detail.isFinishing());
        assertEquals(1, JSON.parseArray(AppSettings.getMySubject(detail), SubjectEntity.class).size());
    }

    /** The row of the app with this title in a list of apps, or null. */
    private static View appRow(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_title) != null && text(row, R.id.tv_title).equals(title)) {
                return row;
            }
        }
        return null;
    }

    private static View cell(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the album's screen: filter the apps by a type in the drawer, add one, and going back saves the album's apps. */
    @Test
    public void addAppsToAlbum() throws IOException {
        SubjectEntity album = newAlbum("加游戏" + System.nanoTime());
        MySubjectDetailActivity detail = openMine("mysubject_albumid", album.getAlbumId());
        ListView apps = detail.findViewById(R.id.list_mysubject_applist);
        assertTrue(Backend.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 4));
        apps.getChildAt(0).findViewById(R.id.rl_addnewgame).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(album.getAlbumId(), intent.getLongExtra("mysubject_serverid", 0));

        ActivityController<SearchSubjectActivity> controller = Robolectric.buildActivity(SearchSubjectActivity.class, intent).setup();
        SearchSubjectActivity search = controller.get();
        ListView list = search.findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() > 10));
        search.findViewById(R.id.btn_type).performClick();
        assertTrue(Backend.waitFor(() -> cell(search.findViewById(R.id.table3), "动作") != null));
        cell(search.findViewById(R.id.table3), "动作").performClick();
        search.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 3 && appRow(list, "荒原余烬") != null));
        assertEquals("已添加", text(appRow(list, "影刃"), R.id.btn_download));
        TextView add = appRow(list, "荒原余烬").findViewById(R.id.btn_download);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        assertEquals("已添加", add.getText().toString());

        search.findViewById(R.id.btn_back).performClick();
        assertTrue(Backend.waitFor(search::isFinishing));
        assertEquals(Arrays.asList(10L, 3L, 5L, 8L), ids(albumApps(album.getAlbumId())));
        assertEquals("编辑中", text(apps.getChildAt(0), R.id.tv_title));
        controller.destroy();
    }

    /** After one album's apps were saved, leaving the next album's screen without a change sends nothing to it. */
    @Test
    public void nextAlbumLeftUnchangedKeepsItsApps() throws IOException {
        SubjectEntity first = newAlbum("先改" + System.nanoTime());
        SubjectEntity next = newAlbum("后看" + System.nanoTime());
        ActivityController<SearchSubjectActivity> controller = Robolectric.buildActivity(SearchSubjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchSubjectActivity.class).putExtra("mysubject_serverid", first.getAlbumId())).setup();
        ListView list = controller.get().findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> appRow(list, "仙侠奇缘") != null));
        appRow(list, "仙侠奇缘").findViewById(R.id.btn_download).performClick();
        controller.get().findViewById(R.id.btn_back).performClick();
        assertTrue(Backend.waitFor(controller.get()::isFinishing));
        controller.destroy();

        controller = Robolectric.buildActivity(SearchSubjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchSubjectActivity.class).putExtra("mysubject_serverid", next.getAlbumId())).setup();
        ListView nextList = controller.get().findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> appRow(nextList, "仙侠奇缘") != null));
        controller.get().findViewById(R.id.btn_back).performClick();
        assertTrue(Backend.waitFor(controller.get()::isFinishing));
        assertEquals(Arrays.asList(3L, 5L, 8L), ids(albumApps(next.getAlbumId())));
        controller.destroy();
    }

    /** A draft's apps are chosen the same way and kept with the draft in the settings. */
    @Test
    public void addAppsToDraft() throws IOException {
        draft("选游戏草稿", "一个完整的本地专题介绍内容");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSubjectActivity.class).putExtra("mysubject_localid", 4321);
        ActivityController<SearchSubjectActivity> controller = Robolectric.buildActivity(SearchSubjectActivity.class, intent).setup();
        SearchSubjectActivity search = controller.get();
        ListView list = search.findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> appRow(list, "仙侠奇缘") != null));
        TextView add = appRow(list, "仙侠奇缘").findViewById(R.id.btn_download);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        assertEquals("已添加", add.getText().toString());
        SubjectEntity saved = JSON.parseArray(AppSettings.getMySubject(search), SubjectEntity.class).get(0);
        assertEquals(3, saved.getLocalSubjectApps().size());
        assertEquals(19, saved.getLocalSubjectApps().get(0).getAppId());
        search.findViewById(R.id.btn_back).performClick();
        assertTrue(search.isFinishing());
        controller.destroy();
    }

    /** On the album's screen each app has a delete button; the last app stays. */
    @Test
    public void removeAppsFromAlbum() throws IOException {
        SubjectEntity album = newAlbum("删游戏" + System.nanoTime());
        AlbumTest.send(new EditAlbumAppsRequest(BaseEntity.class, album.getAlbumId(), user, "3|5", 1),
                new EditAlbumAppResponse());
        MySubjectDetailActivity detail = openMine("mysubject_albumid", album.getAlbumId());
        ListView apps = detail.findViewById(R.id.list_mysubject_applist);
        assertTrue(Backend.waitFor(() -> apps.getChildCount() == 3));
        assertEquals("当前游戏数:2/50", text(detail.getWindow().getDecorView(), R.id.tv_subjectCount));
        TextView delete = appRow(apps, "龙脉传说").findViewById(R.id.btn_download);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        assertEquals("当前游戏数:1/50", text(detail.getWindow().getDecorView(), R.id.tv_subjectCount));
        assertTrue(Backend.waitFor(() -> ids(albumApps(album.getAlbumId())).equals(Collections.singletonList(5L))));

        assertTrue(Backend.waitFor(() -> apps.getChildCount() == 2));
        apps.getChildAt(1).findViewById(R.id.btn_download).performClick();
        assertEquals("至少要保留一个游戏。", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(5L), ids(albumApps(album.getAlbumId())));
    }

    private static void dialogInput(String text) {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reply)).setText(text);
        dialog.findViewById(R.id.btn_check).performClick();
    }

    /** The editor sends the title, the introduction and a picked and cropped cover of a server album. */
    @Test
    public void editAlbum() throws IOException {
        String title = "编辑" + System.nanoTime();
        SubjectEntity album = newAlbum(title);
        MySubjectDetailActivity detail = openMine("mysubject_albumid", album.getAlbumId());
        ListView apps = detail.findViewById(R.id.list_mysubject_applist);
        assertTrue(Backend.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 4));
        detail.findViewById(R.id.ll_more).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        EditMySubjectActivity edit = Robolectric.buildActivity(EditMySubjectActivity.class, intent).setup().get();
        View screen = edit.getWindow().getDecorView();
        assertEquals(title, text(screen, R.id.tv_name));

        edit.findViewById(R.id.rl_edit_name).performClick();
        dialogInput("改过的名字");
        assertTrue(Backend.waitFor(() -> "专题名称保存成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("改过的名字", text(screen, R.id.tv_name));

        edit.findViewById(R.id.rl_edit_content).performClick();
        dialogInput("太 短 了");
        assertEquals("介绍内容至少10个字", ShadowToast.getTextOfLatestToast());
        dialogInput("改过的专题介绍一共有十二个字");
        assertTrue(Backend.waitFor(() -> "介绍内容保存成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("改过的专题介绍一共有十二个字", text(screen, R.id.tv_content));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        edit.findViewById(R.id.rl_edit_icon).performClick();
        confirm();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("picked.png", 0xFF22AA44))));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(output.getPath());
        cropped.getParentFile().mkdirs();
        Files.copy(image("cropped.png", 0xFF22AA44).toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(Backend.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast())));

        AppListEntity saved = albumApps(album.getAlbumId());
        assertEquals("改过的名字", saved.getSubjectTitle());
        assertEquals("改过的专题介绍一共有十二个字", saved.getSubjectContent());
        assertTrue(saved.getSubjectCover().contains("/upload/cover/"));
    }
}
