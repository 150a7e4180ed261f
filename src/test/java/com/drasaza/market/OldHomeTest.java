/*
 * Drives HomeActivity under Robolectric to check which screen each menu button starts and that
 * revealing the menu asks the process to exit. Started screens are read back from the activity's
 * shadow, where getNextStartedActivity removes and returns the oldest recorded intent, so each
 * click is checked against the intent it produced. Backend.waitFor is used wherever a change
 * depends on a server reply. The second test swaps the JVM security manager so that System.exit
 * becomes a catchable SecurityException.
 */
package com.drasaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drasaza.market.ui.activity.AppManagerActivity;
import com.drasaza.market.ui.activity.ColorPickerActivity;
import com.drasaza.market.ui.activity.DownloadActivity;
import com.drasaza.market.ui.activity.FavActivity;
import com.drasaza.market.ui.activity.GiftActivity;
import com.drasaza.market.ui.activity.HomeActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.MipcaActivityCapture;
import com.drasaza.market.ui.activity.NewUCContentActivity;
import com.drasaza.market.ui.activity.SearchActivity;
import com.drasaza.market.ui.activity.SettingActivity;
import com.drasaza.market.ui.activity.SubjectActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.util.ui.widget.SlidingDoorLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        // Runs before any activity is built, since the home list and the customer-service entry
        // both depend on server replies.
        Backend.start();
    }

    /** The old home is declared in the manifest; with its menu shown, each entry opens its screen. */
    @Test
    public void menuEntriesOpenTheirScreens() {
        // With flags 0 the lookup returns null when no manifest entry matches, so a non-null
        // result proves HomeActivity is declared.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, HomeActivity.class), 0));

        // While the door covers the menu, its entries do nothing.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_setting).performClick();
        // A null here means the click recorded no start at all.
        assertNull(shadowOf(home).getNextStartedActivity());

        // extra_type 2 opens the app manager and leaves the menu shown.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("extra_type", 2)).setup().get();
        // Reading this intent also removes it from the queue, so the first click in the loop is
        // not compared against the app manager started by setup.
        assertEquals(AppManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Insertion order is kept, so buttons are clicked in the listed order.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.btn_setting, SettingActivity.class);
        entries.put(R.id.btn_app_manager, AppManagerActivity.class);
        entries.put(R.id.btn_login, LoginActivity.class);
        entries.put(R.id.btn_fav, FavActivity.class);
        entries.put(R.id.btn_dianbo, NewUCContentActivity.class);
        // 在线客服 shows once the home reply offers customer service.
        HomeActivity shown = home;
        // The entry is added only after the button becomes visible, so a click is never checked
        // before the home reply arrives. The copy in shown exists because home was reassigned, and
        // a lambda needs an effectively final variable.
        assertTrue(Backend.waitFor(() -> shown.findViewById(R.id.btn_CustomerService).getVisibility() == View.VISIBLE));
        entries.put(R.id.btn_CustomerService, WebActivity.class);
        entries.put(R.id.btn_gift, GiftActivity.class);
        entries.put(R.id.btn_skin, ColorPickerActivity.class);
        entries.put(R.id.btn_subject, SubjectActivity.class);
        entries.put(R.id.btn_download, DownloadActivity.class);
        entries.put(R.id.search_lab, SearchActivity.class);
        entries.put(R.id.iv_scan, MipcaActivityCapture.class);
        for (Map.Entry<Integer, Class<?>> e : entries.entrySet()) {
            home.findViewById(e.getKey()).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // The failure message is the button's resource entry name, for example "btn_fav", so a
            // failure names the broken entry. A click that starts nothing leaves next null and
            // fails with a NullPointerException instead.
            assertEquals(app.getResources().getResourceEntryName(e.getKey()), e.getValue().getName(),
                    next.getComponent().getClassName());
        }
    }

    /** Showing the menu asks the process to exit unless the base URL contains "71". */
    @Test
    public void showingTheMenuAsksForExitUnless71() {
        // Built without extras, so the door starts out covering the menu.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // Every permission check is allowed so that Robolectric keeps working. Only exit is
        // refused, with the status carried in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Clicking ll_pre reveals the menu. The exception escaping the click proves an exit
            // was asked for, and fail catches a click that returns normally.
            home.findViewById(R.id.ll_pre).performClick();
            fail("no exit asked");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so that later tests in this JVM run under the previous manager
            // even when an assertion fails.
            System.setSecurityManager(previous);
        }
        assertTrue(((SlidingDoorLayout) home.findViewById(R.id.sdl)).isOpened());
        // The home list still loads from the server.
        ListView list = home.findViewById(R.id.list_home);
        // The list passes only when the adapter holds more rows than its headers and footers
        // together, so an adapter holding only decorations does not count as loaded.
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }
}
