/*
 * Static helpers used across the screens, with no shared state. The dialog helpers build and show
 * an AlertDialog at once; the loading helpers swap two views found by id under a given root.
 * setLocale changes the resources of both the app and the given context. The image helpers
 * downscale on decode and rotate by the EXIF angle, and the rest start intents for dialing, mail,
 * links and app settings.
 */
package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolia.footballization.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Helpers shared by the screens: dialogs and messages, the loading view, fonts, language, images
 * and the links to other apps.
 */
public class MyMethods {

    /**
     * A null onOk makes OK just close the dialog, which is how the adapters call it.
     */
    public static void showGeneralDialogMessage(Context context, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, onOk).show();
    }

    /**
     * Cancel has no listener, so it only closes the dialog and onOk never runs.
     */
    public static void showDecisionDialogMessage(Context context, int message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, onOk)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Retry hands control back to the caller through onRetry; cancel drops the request.
     */
    public static void showNetworkErrorDialog(Context context, DialogInterface.OnClickListener onRetry) {
        new AlertDialog.Builder(context).setMessage(R.string.network_error).setPositiveButton(R.string.retry, onRetry)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The snackbar attaches to a parent found from the given view.
     */
    public static void showSnackMessage(Context context, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    //to hide the screen's main view behind the loading view
    public static void showLoading(View view) {
        // The root must contain both ids, or findViewById returns null and this throws.
        view.findViewById(R.id.lyLoading).setVisibility(View.VISIBLE);
        view.findViewById(R.id.main).setVisibility(View.GONE);
    }

    public static void showMainView(View view) {
        view.findViewById(R.id.lyLoading).setVisibility(View.GONE);
        view.findViewById(R.id.main).setVisibility(View.VISIBLE);
    }

    /**
     * The context is not read; each font getter returns a platform typeface, so every caller gets
     * the same font.
     */
    public static Typeface getRegularFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getTitleFont(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getEnglishRegular(Context context) {
        return Typeface.SANS_SERIF;
    }

    public static Typeface getEnglishTitle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    //to set the font of every text under the group
    public static void setFont(ViewGroup group, Typeface font) {
        // Recurses into nested groups, so every TextView at any depth gets the font, buttons and
        // edit texts included, since they are TextViews.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            } else if (child instanceof ViewGroup) {
                setFont((ViewGroup) child, font);
            }
        }
    }

    //to show the app and this context in the given language ("en" or "ar")
    public static void setLocale(Context context, String language) {
        // Sets the process default locale, then updates the configuration of both the application
        // context and the given one, so strings loaded through either come in the new language.
        // Views already shown keep their text.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Context c : new Context[]{context.getApplicationContext(), context}) {
            Resources resources = c.getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Starts a new instance of the same activity class with no extras, then finishes this one.
     */
    public static void reloadActivity(Activity activity) {
        activity.startActivity(new Intent(activity, activity.getClass()));
        activity.finish();
    }

    //to decode an image no larger than needed on screen
    public static Bitmap decodeFile(File file) {
        // The first decode reads only the size. The scale doubles until both sides are 1024 or
        // less: a 3000x2000 image tries 2 (1500x1000, still too wide), then 4 (750x500), so each
        // side decodes at a quarter. If the file cannot be read, the bounds stay at -1, the loop
        // never runs and the final decode returns null.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int scale = 1;
        while (bounds.outWidth / scale > 1024 || bounds.outHeight / scale > 1024) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    //to read how many degrees the picture must turn to stand upright
    public static int getImageFileOrientation(String path) {
        try {
            // A missing tag counts as normal. Flips and any other orientation give 0, and a read
            // error prints its trace and also gives 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * At 90 or 270 degrees the result's width and height swap; filter true smooths the scaled
     * pixels.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it places no call.
     */
    public static void dailCall(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * A mailto URI limits the choice to mail apps and fills in the recipient.
     */
    public static void sendEmail(Context context, String email) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public static void openLink(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    //to tell why a permission is asked before asking again
    public static void rationalDialog(Activity activity, int message, DialogInterface.OnClickListener onOk) {
        showDecisionDialogMessage(activity, message, onOk);
    }

    //to send the user to the app's settings when the permission can no longer be asked
    public static void rationalDialogAppSetting(final Activity activity, int message) {
        // Opens this app's details page in system settings, where the user can grant the
        // permission by hand.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    //to show every row of a list that sits in a scroll view
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // The spec uses the list's current width but is UNSPECIFIED, so each row is measured at
        // its natural height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        // Each row is measured with a fresh view from the adapter. Example: three rows of 100px
        // with a 2px divider give 300 + 2*2 = 304. Math.max keeps an empty list at height zero.
        // The height is fixed, so this must run again after each change to the adapter.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
