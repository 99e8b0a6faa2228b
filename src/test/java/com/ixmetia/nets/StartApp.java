/*
 * Runs one test that walks the first-run path, can feed one push message to the messaging service,
 * then prints the visible texts and saves a full-window PNG. Each stage idles the main looper so
 * queued and delayed work from the previous stage has run before the next one reads the views.
 * MainActivity is built from the very intent the disclaimer started, so it gets whatever extras
 * that intent carries.
 */
package com.ixmetia.nets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here: the launcher activity as Android starts it, the
 * first-run disclaimer (Accept, Accept), then MainActivity. Prints the texts on screen and writes
 * target/start.png. -Dnets.standin.data names the stand-ins' JSON file; -Dnets.push names a push
 * message (a JSON object of strings, "from" and the data fields) handed to the messaging service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the disclaimer's views exist before the first
        // print.
        ActivityController<DisclaimerActivity> disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup();
        print(disclaimer.get().getWindow().getDecorView());
        // Texts are printed between the two accept clicks, showing the screen after the first one.
        disclaimer.get().findViewById(R.id.accept).performClick();
        print(disclaimer.get().getWindow().getDecorView());
        disclaimer.get().findViewById(R.id.accept).performClick();
        // The activity started by the second accept; it is null if no activity was started.
        Intent next = shadowOf(disclaimer.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Two seconds of looper time let delayed startup work run before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        // An empty default means no push; otherwise the property must name a readable JSON file in
        // UTF-8.
        String push = System.getProperty("nets.push", "");
        if (!push.isEmpty()) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(push)), "UTF-8"));
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, json.getString(key));
            }
            // Every key, "from" included, goes into the bundle as a string; the service is created
            // fresh and its handler is called directly.
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        }

        View root = main.get().getWindow().getDecorView();
        print(root);
        // The root keeps the size from the layout pass in setup(); createBitmap throws if either
        // side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory, or the stream
        // cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks depth-first with children in index order; a view that is not VISIBLE hides its whole
     * subtree, and empty texts are skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
