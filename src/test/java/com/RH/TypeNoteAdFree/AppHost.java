package com.RH.TypeNoteAdFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the device around the app under Robolectric. External storage is mounted, and
 * Android's data folder (ANDROID_DATA, set by surefire) gets data/<package> pointing at
 * Robolectric's data folder for the app, so paths built from Environment.getDataDirectory()
 * reach the app's databases as on a phone. The app is started through its launcher intent.
 */
public class AppHost {

    public static void prepareDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        File appData = new File(app.getApplicationInfo().dataDir);
        new File(appData, "databases").mkdirs();
        File link = new File(Environment.getDataDirectory(), "data/" + app.getPackageName());
        link.getParentFile().mkdirs();
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), appData.toPath());
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws Exception {
        prepareDevice();
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        main.setClassName(app, info.activityInfo.name);
        return Robolectric.buildActivity(launcher, main).setup();
    }

    /** Opens Settings from the main list's menu. */
    public static Preferences openSettings(Activity main) {
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(android.view.Menu.FIRST + 1);
        Intent intent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /** Taps a preference of the settings screen; returns the activity it starts, if any. */
    @SuppressWarnings("deprecation")
    public static Intent tapPreference(Preferences settings, String key) {
        android.preference.Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
