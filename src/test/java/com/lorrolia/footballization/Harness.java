/*
 * Creates one API server when the class is initialised and sets api.base to its address, then
 * gives the test classes helpers built around it. post and register create accounts by sending
 * encrypted JSON straight to the server. signIn stores such an account as the device session, and
 * main builds MainActivity and waits for its first screen. Every wait goes through until, which
 * advances the Robolectric main looper in 20 ms steps until a condition holds or 15 seconds pass.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import fragments.TeamFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import utilities.AESUtil;
import utilities.SharedPreferencesClass;

/**
 * What the tests share: the stand-in API server on a free port of this machine, handed to the
 * app through api.base before the app reads it, and ways to wait for and read the screens.
 */
public abstract class Harness {
    static final ApiServer server;
    private static int names;

    static {
        try {
            // A startup failure is rethrown unchecked, so class initialisation fails and with it
            // every test class extending Harness.
            server = new ApiServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("api.base", server.base());
    }

    //runs the main looper until the condition holds (answers arrive on it)
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Moves the paused main looper's clock on by 20 ms and runs every task due before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last pass still succeeds; fail throws and ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real sleep gives background threads time to work, since idleFor only moves
            // looper time.
            Thread.sleep(20);
        }
    }

    static void idle() throws Exception {
        until(() -> true);
    }

    static String unique(String name) {
        // Appends the counter and then nanoTime modulo 100000; for example, a third call made at a
        // nanoTime ending in 12345 gives "new312345".
        return name + (++names) + System.nanoTime() % 100000;
    }

    //the way another device would use the API
    static JSONObject post(String endpoint, String... pairs) throws Exception {
        JSONObject json = new JSONObject();
        // Arguments are read as key, value, key, value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is one form field, packed, holding the AESUtil-encrypted JSON URL-encoded,
            // while the answer is read back as plain JSON.
            out.write(("packed=" + URLEncoder.encode(AESUtil.encrypt(json.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    //an account made through the API: its userID, token and username
    static JSONObject register(String type, String... fields) throws Exception {
        String username = unique("user");
        // Five default pairs fill the first ten slots and the caller's pairs follow. Because
        // JSONObject.put replaces values, a caller's "mobile" overrides the default, and
        // register("I", "email", "a@b") yields 12 strings.
        String[] all = new String[fields.length + 10];
        System.arraycopy(new String[]{"username", username, "password", "secret", "first_name", username,
                "last_name", "Player", "mobile", unique("3")}, 0, all, 0, 10);
        System.arraycopy(fields, 0, all, 10, fields.length);
        // Only "I" and "H" have their own endpoints; every other type goes to RegisterCorporate.
        String endpoint = type.equals("I") ? "RegisterIndividual" : type.equals("H") ? "RegisterCoach" : "RegisterCorporate";
        // The answer's data is expected to hold userID and token. username and user_type are added
        // here because signIn reads all four.
        return post(endpoint, all).getJSONObject("data").put("username", username).put("user_type", type);
    }

    //an account stored as this device's session; returns its id
    static int signedIn(String type, String... fields) throws Exception {
        return signIn(register(type, fields));
    }

    static int signIn(JSONObject account) throws Exception {
        SharedPreferencesClass setting = new SharedPreferencesClass(RuntimeEnvironment.getApplication());
        setting.setAgreement();
        setting.seLogin(account.getInt("userID"), account.getString("username"), account.getString("user_type"), account.getString("token"));
        return account.getInt("userID");
    }

    //the main screen, once a stored session has been checked and the team screen has loaded
    static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored token, main returns right after setup and callers wait for the login tabs
        // themselves.
        if (!new SharedPreferencesClass(main).getAccessToken().isEmpty()) {
            loaded(main, TeamFragment.class);
        }
        return main;
    }

    //the page of the login/register tabs, or of any support fragment host
    static View page(Fragment host, Class<?> page) {
        for (Fragment child : host.getChildFragmentManager().getFragments()) {
            if (page.isInstance(child)) {
                return child.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    //waits until the screen is shown with its server answer in
    static View loaded(final FragmentActivity activity, final Class<?> screen) throws Exception {
        until(() -> {
            Fragment fragment = shown(activity);
            // A screen without a lyLoading view counts as loaded as soon as its view exists.
            View loading = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.lyLoading);
            return screen.isInstance(fragment) && fragment.getView() != null && (loading == null || loading.getVisibility() == View.GONE);
        });
        return shown(activity).getView();
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flMain);
    }

    //picks an item of the popup menu that is showing
    static void chooseFromMenu(String title) {
        // Popup menus get window roots of their own outside the activity's view tree, so the first
        // ListView of each root is searched.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) {
                    list.performItemClick(null, i, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Searches depth-first, checking the view itself before its children, and returns null
        // when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    //presses the positive button of the dialog on top
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle pass lets handlers posted by the click run before the caller checks the result.
        idle();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog; an AlertDialog with no
        // message yields the string "null".
        return dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }

    static boolean hasText(View view, String text) {
        // Only TextViews that are shown count, subclasses such as buttons and edit fields
        // included, and a substring match is enough.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
