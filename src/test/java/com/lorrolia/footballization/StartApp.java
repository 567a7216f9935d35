/*
 * Builds LauncherActivity from the package's own launch intent, then follows the activity the
 * launcher starts by loading that class by name and sets it up too. Once the terms view, if the
 * screen has one, holds text, it walks the visible view tree of the screen and of any showing
 * dialog, then paints the screen's decor view into a bitmap.
 */
package com.lorrolia.footballization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device would: the stand-in API server on this machine (Harness), then the
 * launcher and the screen it opens. Prints the screen's text and writes target/start.png. Run it with
 * mvn -B test -Dtest=StartApp -Dredirect.output=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Harness {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent carries the same main action and launcher category a
        // home screen would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // The launcher must start an activity while it is being set up; if it starts none, next is
        // null and the following line throws.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        final TextView terms = (TextView) activity.findViewById(R.id.tvTermAndCondition);
        // A screen without tvTermAndCondition makes terms null, so the condition holds at once;
        // otherwise it needs the terms text to have arrived.
        until(() -> terms == null || terms.getText().length() > 0);
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName());
        print(decor);
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // Width and height come from the layout done during setup(); with NATIVE graphics mode,
        // draw paints real pixels into the ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Depth-first walk, parents before children: isShown is false when the view or any ancestor is
     * not visible, so a hidden branch is skipped whole. Every TextView with text, buttons and edit
     * fields included, prints indented by two spaces.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
