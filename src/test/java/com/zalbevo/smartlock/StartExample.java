/*
 * Runs under Robolectric's native graphics mode so views really draw into a bitmap. The test
 * expects MainActivity, started against an emptied Backend, to launch LoginActivity during setup;
 * that screen is then built from the very intent, and its view tree is walked depth first.
 */
package com.zalbevo.smartlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.standin.Backend;
import com.zalbevo.smartlock.ui.LoginActivity;
import com.zalbevo.smartlock.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, against the backend stand-in: the launcher activity, then the
 * screen it opens. Prints that screen's text and saves a screenshot of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Reset leaves the backend with no accounts before the app starts.
        Backend.start().reset();
        RemoteWebApi.setApiUrl("http://127.0.0.1%s");
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity started while being set up, or null if it started none.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opens a screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building from that intent keeps whatever extras MainActivity put in it.
        Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printText(root);
        saveScreenshot(root, new File("target/start.png"));
    }

    private static void printText(View view) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets instead, and a field with neither prints
            // "(null)" because the null hint is concatenated.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        // Buttons and EditTexts are TextViews too; groups recurse in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View root, File file) throws Exception {
        // A root never laid out has width 0 and createBitmap rejects a zero size, so it is
        // measured and laid out at 480 by 800 first.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target when absent; the path has a parent, so getParentFile is non-null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
