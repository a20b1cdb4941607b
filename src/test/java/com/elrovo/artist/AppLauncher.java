/*
 * Runs the app once for a person to look at, rather than checking anything. It resolves the
 * manifest's launcher activity through the package manager, starts it, lets the splash timer run
 * out, and starts the screen the splash asked for. It then prints that screen's visible texts and
 * the launches the backend recorded, and saves a screenshot. The system properties
 * launch.qualifiers and launch.png optionally set the device configuration and the screenshot
 * path.
 */
package com.elrovo.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app for a person: the backend stand-in, then the manifest's launcher as Android
 * resolves it; lets the splash run out and prints the screen it lands on, with a screenshot.
 * Not a test (surefire's default includes skip it): mvn -q test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String qualifiers = System.getProperty("launch.qualifiers");
        // Qualifiers such as screen size or language apply only when the property is set and not
        // empty.
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // Limiting the intent to the app's own package makes resolveActivity return this app's
        // launcher.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        System.out.println("[launch] launcher: " + launcher.activityInfo.name);
        // The class comes from the manifest, so the launcher is not named in the code.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(screen, main).setup().get();
        settle();
        // Four seconds is past the three that AccountStartTest shows are enough for the splash to
        // hand over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity landed = startNext(splash);
        System.out.println("[launch] screen: " + landed.getClass().getName());
        for (String text : texts(landed.getWindow().getDecorView())) {
            System.out.println("[launch] TextView: " + text);
        }
        System.out.println("[launch] launches the backend recorded: " + BackendServer.store().launches());
        View decor = landed.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view; native graphics mode is what makes
        // draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File(System.getProperty("launch.png", "target/screenshots/launcher.png"));
        // Creates target/screenshots, or the chosen folder, before the file is written.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screenshot: " + png.getAbsolutePath());
    }
}
