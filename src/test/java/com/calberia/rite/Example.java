/*
 * Runs the app as an interactive script. Each input line is either a directive, acted on and
 * echoed with ==, or text typed into the other app's field, followed by what the service did. One
 * ServiceHarness and one GeminiStandIn serve the whole run, and before the first line the settings
 * point the service at it with screen context on. For typed text, the toast count and the vibrator
 * are taken first, so only what that line caused gets printed: the field, a new toast, a vibration
 * and any activities started.
 */
package com.calberia.rite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import unnamed.GeminiStandIn;

/**
 * Starts the app as Android would, under Robolectric: prints the settings screen, connects the
 * service, then types each input line into a text field of another app and prints what follows.
 * Input (-Dexample.input=file, else standard input): text to type ("hello world /upper", "\n" for a
 * line break), ":command name = value" to store a command, ":set key = value" to change a setting,
 * ":grant NAME" to allow android.permission.NAME, ":screen" to open MainActivity again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenshotBitmapShadow.class)
public class Example {
    @Test
    public void run() throws Exception {
        String file = System.getProperty("example.input");
        BufferedReader input = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
        printScreen();
        ServiceHarness rite = new ServiceHarness();
        // Started with the same key that is stored as api_key below, so the service's requests are
        // accepted.
        GeminiStandIn gemini = new GeminiStandIn("example-key").start();
        rite.settings(new Pair<>("provider", "custom"), new Pair<>("endpoint", gemini.getUrl()), new Pair<>("api_key", "example-key"),
                new Pair<>("model", "gemini-2.5-flash"), new Pair<>("screen_context", true));
        System.out.println("== Service connected; Gemini stand-in at " + gemini.getUrl());
        for (String line; (line = input.readLine()) != null; ) {
            if (line.startsWith(":command ") || line.startsWith(":set ")) {
                // Splits at the first equals sign only, so a value may contain more of them; a
                // line with no equals sign gives an empty value.
                String[] entry = line.substring(line.indexOf(' ') + 1).split("=", 2);
                String key = entry[0].trim(), value = entry.length > 1 ? entry[1].trim() : "";
                // Settings take true and false as booleans and temperature as a float, and a
                // non-number throws. Commands always keep the raw string.
                Object typed = value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : key.equals("temperature") ? (Object) Float.valueOf(value) : value;
                if (line.startsWith(":command ")) rite.commands(new Pair<>(key, value)); else rite.settings(new Pair<>(key, typed));
                System.out.println("== " + line.substring(1));
                continue;
            }
            if (line.startsWith(":grant ")) {
                // Skips the seven characters of ":grant ".
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + line.substring(7).trim());
                System.out.println("== " + line.substring(1));
                continue;
            }
            if (line.equals(":screen")) {
                printScreen();
                continue;
            }
            // Takes the toast count and clears the vibrator before typing, so only a new toast and
            // this line's vibration are printed.
            int toasts = ShadowToast.shownToastCount();
            ShadowVibrator.reset();
            System.out.println("> " + line);
            // A literal backslash-n in the input becomes a line break, and line breaks in the
            // result are indented under the field text.
            System.out.println("  field: " + rite.type(line.replace("\\n", "\n"), ServiceHarness.OTHER_APP).replace("\n", "\n         "));
            if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            if (rite.lastVibration() != null) System.out.println("  vibration: " + rite.lastVibration());
            // Drains every activity the service started for this line.
            for (Intent intent; (intent = shadowOf(rite.getService()).getNextStartedActivity()) != null; )
                System.out.println("  intent: " + intent.getAction() + " " + intent.getData());
        }
        gemini.stop();
    }

    /** Opens MainActivity and prints its screen, a line per view. */
    private static void printScreen() {
        // setup takes MainActivity through its lifecycle to resumed; its screen is the first child
        // of the content view.
        ViewGroup content = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
        ViewGroup screen = (ViewGroup) content.getChildAt(0);
        System.out.println("== Screen");
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            System.out.println(view instanceof TextView ? ((TextView) view).getText() : view instanceof ProgressBar ? "(progress)" : "");
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // its permission request
    }
}
