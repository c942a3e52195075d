package com.drararia.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drararia.push.notifycation.SendNotifycation;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start's example, not a test: ./run hands it a push message (-Dpush.message) and the stub
 * server (-Dhttp.proxyHost/Port). It does the push service's part, delivering the message to
 * SendNotifycation.startAppActivity, then opens the screen that this starts, lets its requests
 * finish, prints the texts on it and saves it as target/push-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushExample {

    @Test
    public void deliverPush() throws Exception {
        String message = new String(Files.readAllBytes(Paths.get(System.getProperty("push.message"))), StandardCharsets.UTF_8);
        Application app = RuntimeEnvironment.getApplication();
        SendNotifycation.startAppActivity(app, message);

        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("push opens " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        Activity activity = PushTestBase.open(intent);
        Thread.sleep(1000); // the images load on ImageLoader's own threads
        PushTestBase.settle();

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/push-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/push-screen.png");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
