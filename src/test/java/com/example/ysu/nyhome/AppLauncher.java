package com.example.ysu.nyhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import campus.CampusServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command (mvn -B test -Dtest=AppLauncher): the host's part only. It starts the
 * campus stand-in (data from -Dcampus.data, stubs/data by default), launches the manifest's
 * launcher activity through Robolectric, follows the screens the app opens by itself,
 * and prints the screen it reaches: the activity and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        CampusServer server = CampusServer.start(18080, new File(System.getProperty("campus.data", "stubs/data")));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, intent).setup().get();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && text instanceof EditText && text.getHint() != null) shown = "[" + text.getHint() + "]";
            if (!shown.isEmpty()) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
