package com.prinodor.freemusic.mp3downloader;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app as a device would, against the stand-in server: the process (BasicApp, and the
 * manifest providers Android creates), the launcher activity with "Allow" on the storage prompt,
 * then MainActivity once the splash opens it. Prints the texts on the screen and saves it as
 * app-screen.png in the build folder. Not a test: mvn -B test -Dtest=AppHost
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost extends AppTestBase {

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(splash).getLastRequestedPermission();
        if (ask != null) {
            Shadows.shadowOf(app()).grantPermissions(ask.requestedPermissions);
            splash.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = Shadows.shadowOf(splash).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Lets the pages load their content from the server.
        long end = System.currentTimeMillis() + 5000;
        waitFor(() -> System.currentTimeMillis() > end);

        // Moves the paused clock on, so time-based drawing ends (Picasso's fade-in of the guide
        // picture, the tab animations) instead of being caught half way.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = main.getWindow().getDecorView();
        System.out.println("==== " + main.getClass().getSimpleName());
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View over = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (over != null) {
            System.out.println("==== dialog");
            printTexts(over);
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (over != null) {
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - over.getWidth()) / 2f, (screen.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        // test-classes/robolectric.properties lies in the build folder.
        File png = new File(new File(AppHost.class.getResource("/robolectric.properties").toURI())
                .getParentFile().getParentFile(), "app-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== screen " + bitmap.getWidth() + "x" + bitmap.getHeight() + ": " + png);
        assertNotNull(main);
    }

    /** Every shown TextView with text that lies at least partly on the screen. */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
