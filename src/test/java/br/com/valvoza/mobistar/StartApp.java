/*
 * Runs as a single Robolectric test that fixes the server port, builds the first intent from
 * system properties and opens it. It then repeatedly lets three seconds pass and opens whatever
 * activity the app started last, stopping when none was started or after ten hops. The screen
 * reached is reported through printText to stdout, and its decor view is drawn into a PNG file.
 */
package br.com.valvoza.mobistar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import br.com.valvoza.mobistar.activities.SplashActivity;

/**
 * The start command's host (README): Robolectric creates App from the manifest and opens the launcher activity, or
 * the screen given by -Dscreen=CLASS with -Dextras=key=value,..., against the stand-in game server in this JVM.
 * It follows the screens the app starts, then prints the visible text of the screen reached and writes its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Host.server reads server.port; defaulting it here puts the server on 8089 rather than a
        // random free port.
        System.setProperty("server.port", System.getProperty("server.port", "8089"));
        Host.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(System.getProperty("screen", SplashActivity.class.getName())));
        // Without -Dextras the split yields one empty string, which has no '=' and is skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                // Splits at the first '=', so "a=b=c" becomes key a with value "b=c"; every extra
                // is passed as a String.
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity screen = Host.open(intent);
        // Caps the chain at ten hops so a screen that keeps starting others cannot loop forever.
        for (int step = 0; step < 10; step++) {
            Host.idle(Duration.ofSeconds(3));
            Intent next = Host.nextStarted();
            if (next == null) {
                break;
            }
            screen = Host.open(next);
        }
        Host.idle(Duration.ofSeconds(1));
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printText(root);
        // Math.max keeps both sides at least 1, since a decor view that was never laid out reports
        // 0 and createBitmap rejects a zero size.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = System.getProperty("picture", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }

    private static void printText(View view) {
        // An invisible or gone view hides its whole subtree, so its children are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
