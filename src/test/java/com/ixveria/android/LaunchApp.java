package com.ixveria.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test suite): opens the manifest's launcher
 * activity under Robolectric through the real application, and prints the screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = launch(context);
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Opened screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /** Starts the activity that the manifest names MAIN/LAUNCHER, as the home screen would. */
    static Activity launch(Context context) throws ClassNotFoundException {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        org.junit.Assert.assertNotNull(launcher);
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
