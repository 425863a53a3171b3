/*
 * Points the update-server preference at a local HTTP server on a loopback port, opens home, fills
 * the email field of the latest alert dialog and presses its positive button. One test checks the
 * server's file and the stored flag after a successful save; the other stops the server first so
 * the request fails, and expects the failure toast and no flag.
 */
package com.ixveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.ixveria.android.Activities.MainActivity;
import com.sun.net.httpserver.HttpServer;
import stubs.UpdateServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

/** The New Version dialog's Save posts the email to the update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateWaitListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences, where the test writes the server address and reads back the
     * flag set after a successful save.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private void saveEmailInDialog(String email) throws Exception {
        // The test takes the latest alert dialog to be the one home opens once MainActivity is
        // built with the grants in place.
        TestSupport.grantHome(context);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 100 rounds of 50 ms, about five seconds, for either toast, idling the looper
        // so the result can post it; on timeout it just returns and the caller's asserts fail.
        for (int i = 0; i < 100 && !ShadowToast.showedToast("Email Saved Successfully") && !ShadowToast.showedToast("Failed, Try Again"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savedEmailReachesTheServerAndSetsTheFlag() throws Exception {
        Path list = folder.getRoot().toPath().resolve("waitlist.txt");
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = UpdateServer.start(0, list);
        try {
            prefs.edit().putString("update_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            saveEmailInDialog("reader@example.org");
        } finally {
            // Stopped in finally so the port is released even if the dialog steps throw.
            server.stop(0);
        }
        // The server appends one address per line, so one save yields the email followed by a
        // newline.
        assertEquals("reader@example.org\n", Files.readString(list));
        assertTrue(prefs.getBoolean("app_upgrade_email_alert", false));
    }

    @Test
    public void unreachableServerLeavesTheFlagUnset() throws Exception {
        HttpServer server = UpdateServer.start(0, folder.getRoot().toPath().resolve("unused.txt"));
        // Starting then stopping a server gives a port with nothing listening on it, so the app's
        // request fails to connect.
        int port = server.getAddress().getPort();
        server.stop(0);
        prefs.edit().putString("update_server", "http://127.0.0.1:" + port).commit();
        saveEmailInDialog("reader@example.org");
        assertTrue(ShadowToast.showedToast("Failed, Try Again"));
        assertFalse(prefs.getBoolean("app_upgrade_email_alert", false));
    }
}
