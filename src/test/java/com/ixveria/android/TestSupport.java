/*
 * Static helpers the Robolectric tests share to put the app and the emulated device into a known
 * state. forgetStaticState resets the database singleton by reflection and empties two static plan
 * lists; grantHome builds on it by enabling the accessibility service and allowing usage-stats
 * access. settle polls a condition while running the main looper, column reads one value from the
 * plans table, and installApp registers a launcher app with the shadow package manager.
 */
package com.ixveria.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.ixveria.android.Utils.DBHelper;
import com.ixveria.android.Utils.MyAccessibilityService;
import com.ixveria.android.Utils.PlanIntent;
import com.ixveria.android.Utils.ServiceMain;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Sets up the device state the tests start from, and forgets the app's static state between tests. */
final class TestSupport {
    private TestSupport() {
    }

    /** Robolectric gives each test a new database file; the app's singleton must open it anew. */
    static void forgetStaticState() throws ReflectiveOperationException {
        // getDeclaredField throws if the field is renamed, failing the test at reset rather than
        // leaving an old instance in place.
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // A static field is set with null as the receiver object.
        instance.set(null, null);
        // Both lists are static, so entries added in one test would otherwise remain in the next.
        PlanIntent.m_datas.clear();
        ServiceMain.mPlans.clear();
    }

    /** Forgets earlier tests' state and grants what home needs: the accessibility service and usage access. */
    static void grantHome(Context context) throws ReflectiveOperationException {
        // Resets static state itself, so callers of grantHome need no separate reset.
        forgetStaticState();
        enableAccessibilityService(context);
        setUsageAccess(context, AppOpsManager.MODE_ALLOWED);
    }

    static void enableAccessibilityService(Context context) {
        // The enabled flag alone is not enough; the service must also be listed in the
        // enabled-services setting.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The entry uses the package name, a slash and the full class name, the component form
        // this setting holds.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + MyAccessibilityService.class.getName());
    }

    static void setUsageAccess(Context context, int mode) {
        // Sets the usage-stats op for this app's own uid; MODE_ALLOWED grants access, other modes
        // let a test deny it.
        context.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), mode);
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    static void settle(BooleanSupplier done) {
        // At most 300 rounds of idling plus a 20 ms sleep, about six seconds, before giving up.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting the loop run on.
                throw new AssertionError(e);
            }
        }
        // One more idle after the loop runs callbacks posted as the condition turned true; the
        // assert then fails the test if it still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** One column of the plan of that name, as Table_groups holds it. */
    static String column(Context context, String name, String column) {
        // The plan name is passed as a query argument.
        Cursor c = DBHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM Table_groups WHERE name = ?", new String[]{name});
        // Gives the first matching row's value, or null when no plan has that name.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    static void installApp(Context context, String packageName, String label) {
        // Registers the package, then a ResolveInfo for the main launcher intent, so the app both
        // exists and appears in launcher queries with the given label.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        // The activity name is the package name plus ".Main"; for "com.x" it is "com.x.Main".
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }
}
