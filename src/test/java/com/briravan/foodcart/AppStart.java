/*
 * Drives the real launch flow in Robolectric by keeping a stack of live activities and, beside it,
 * a stack of the intents that started them. Each pass runs the main looper, follows at most one
 * new start by building that activity, and pops finished activities while handing their results
 * down. The loop stops once nothing has changed for QUIET_MS or LIMIT_MS has passed. It then
 * reports the top screen's texts, any showing dialog, the last toast and a PNG of the window.
 */
package com.briravan.foodcart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import backend.FoodServer;

/**
 * The start command (README): the app the way its host runs it. The replacement server starts,
 * Robolectric launches the manifest's launcher (SplashActivity), and the app runs on its own,
 * each activity it starts being launched in turn and results handed back, until nothing more
 * happens. The reached screen's text is printed and its picture saved as target/start.png.
 * Not part of `mvn test` (the name matches no test pattern):
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Three seconds without a new start or finish counts as settled, and sixty seconds caps the
     * whole run.
     */
    private static final long QUIET_MS = 3000, LIMIT_MS = 60000;

    @Test
    public void start() throws Exception {
        FoodServer.ensureStarted();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Deque<Activity> stack = new ArrayDeque<>();
        Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        // The launcher gets a matching entry so the two stacks stay the same size. Its request
        // code -1 marks it as not started for a result, and the splash at the bottom is never
        // popped anyway.
        starts.push(new ShadowActivity.IntentForResult(launcher, -1, null));

        long end = System.currentTimeMillis() + LIMIT_MS, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MS) {
            // Running the main looper delivers whatever background work posted, which is what lets
            // the app start its next screen.
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowActivity.IntentForResult next = shadowOf(stack.peek()).getNextStartedActivityForResult();
            if (next != null) {
                // Taking the same start off the plain started-activity queue as well keeps the
                // shadow's two queues in step, so the start is not seen again.
                shadowOf(stack.peek()).getNextStartedActivity();
                changed = true;
                // An intent with no component, such as a view of a web page, names no app class to
                // build, so it is only printed.
                if (next.intent.getComponent() == null) {
                    System.out.println("[start] not followed (outside the app): " + next.intent);
                } else {
                    Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("[start] " + stack.peek().getClass().getSimpleName() + " -> " + type.getSimpleName());
                    stack.push(Robolectric.buildActivity(type, next.intent).setup().get());
                    starts.push(next);
                }
            }
            // A finished screen leaves; the one below gets its result when it asked for one.
            while (stack.size() > 1 && stack.peek().isFinishing()) {
                Activity done = stack.pop();
                ShadowActivity.IntentForResult start = starts.pop();
                // A plain startActivity leaves the request code at -1, so only screens started for
                // a result pass their result code and data down.
                if (start.requestCode >= 0) {
                    shadowOf(stack.peek()).receiveResult(start.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                changed = true;
            }
            if (changed) {
                quietSince = System.currentTimeMillis();
            }
            // The pause lets work on other threads progress between looper passes.
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Activity screen = stack.peek();
        System.out.println("[screen] " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        View root = screen.getWindow().getDecorView();
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("[screenshot] " + screenshot(root, new File("target/start.png")).getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static File screenshot(View root, File file) throws Exception {
        // Both sides are at least 1 because createBitmap rejects a zero width or height, which a
        // window that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory when it does not exist yet, so the output stream can open.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
