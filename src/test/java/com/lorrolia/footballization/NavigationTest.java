/*
 * Robolectric tests for screen navigation and the network layer under it: the old home slider's
 * captions, its auto-cycling and the halt of that cycling once the activity stops; back presses
 * from a side screen to the team screen and then out; screens swapped away before their server
 * answers arrive; and the custom Volley JSON requests against a local HTTP server. Each test
 * drives an activity or a request, then waits on view or callback state through the Harness
 * helpers before it asserts.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.SliderLayout;
import com.sun.net.httpserver.HttpServer;

import fragments.AboutFragment;
import fragments.InviteFragment;
import fragments.ProfileFragment;
import fragments.RulesFragment;
import fragments.TeamFragment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import utilities.CustomJSONArray;
import utilities.CustomJSONObject;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends Harness {

    @Test
    public void oldHomeShowsThreeSlidesAndStopsCyclingWhenStopped() throws Exception {
        // setup() takes the activity through create, start and resume, so the slider is laid out
        // and cycling before the first check.
        ActivityController<MainActivity_Old> controller = Robolectric.buildActivity(MainActivity_Old.class).setup();
        final SliderLayout slider = (SliderLayout) controller.get().findViewById(R.id.slider);
        // The slider must use the layout's own indicator view; assertSame checks that it is the
        // very same object, not an equal one.
        assertSame(controller.get().findViewById(R.id.custom_indicator), slider.getPagerIndicator());
        String[] captions = {"Bahrain's \nChampions Cup", "South Gov \nChampions Cup", "Busaiteen Club"};
        for (int i = 0; i < captions.length; i++) {
            // Jumping without animation (false) lets each caption be checked as soon as the looper
            // idles.
            slider.setCurrentPosition(i, false);
            idle();
            assertEquals(captions[i], slider.getCurrentSlider().getDescription());
            final String caption = captions[i];
            // The caption must also be rendered in the slider's views, not only held by the slide
            // object; the copy into a final local is what lets the lambda read it.
            until(() -> hasText(slider, caption));
        }
        // Waiting for a loaded image means the slider is past its setup before its auto-cycle is
        // timed.
        until(() -> find(slider, ImageView.class).getDrawable() != null);
        final int shown = slider.getCurrentPosition();
        // The position must change on its own while the activity is started, which shows that
        // cycling runs.
        until(() -> slider.getCurrentPosition() != shown);
        // Once the activity stops, the slide must stay put through 60 rounds of 100 ms idling,
        // about six seconds, which gives any remaining timer time to move it.
        controller.stop();
        int stopped = slider.getCurrentPosition();
        for (int i = 0; i < 60; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(stopped, slider.getCurrentPosition());
    }

    @Test
    public void backGoesToTheTeamScreenThenLeaves() throws Exception {
        signedIn("I");
        MainActivity main = main();
        // Rules is put in place directly; the first back must bring up the Team screen instead of
        // closing, and only the second back finishes the activity.
        main.replaceFragment(new RulesFragment(), main.getString(R.string.sm_rules), false);
        loaded(main, RulesFragment.class);
        main.onBackPressed();
        loaded(main, TeamFragment.class);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void screensLeftBeforeTheirAnswerIgnoreIt() throws Exception {
        // A manager with a team and a pending invite to a second, freshly registered user, so the
        // Profile, Team, Invite and Rules screens all have server data to fetch.
        JSONObject manager = register("I");
        TeamTest.newTeam(manager);
        post("InvitePlayer", "token", manager.getString("token"), "mobile", (String) server.users.get(register("I").getInt("userID")).get("mobile"),
                "position", "Forward", "main", "1");
        signIn(manager);
        final MainActivity main = main();
        // Each screen is committed and then replaced by About at once, with
        // executePendingTransactions forcing both swaps now, so each screen's request is still in
        // flight when it is detached.
        for (Fragment screen : new Fragment[]{new ProfileFragment(), new TeamFragment(), new InviteFragment(), new RulesFragment()}) {
            main.replaceFragment(screen, "", false);
            main.getSupportFragmentManager().executePendingTransactions();
            main.replaceFragment(new AboutFragment(), "", false);
            main.getSupportFragmentManager().executePendingTransactions();
        }
        //the answers to the screens left above come in too, and must not throw
        main.replaceFragment(new RulesFragment(), "", false);
        // Loading Rules fully gives the earlier answers time to land; the idle loop after it (10
        // rounds of 50 ms) drains any that are still queued.
        until(() -> hasText(shown(main).getView(), "11 main players"));
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void jsonRequestsDeliverTheirBodyOrAParseError() throws Exception {
        // Port 0 asks the OS for a free port, which is read back later through getAddress().
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/teams", exchange -> {
            // A request with no query gets a JSON array; any query string, such as ?down, gets an
            // HTML page that cannot be parsed as JSON.
            byte[] body = (exchange.getRequestURI().getQuery() == null ? "[3, {\"team\": \"Falcons\"}]" : "<html>down</html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        // One-element arrays serve as holders that the listener lambdas can write to.
        final JSONArray[] delivered = new JSONArray[1];
        AppController.getInstance().addToRequestQueue(new CustomJSONArray(Request.Method.GET,
                "http://127.0.0.1:" + http.getAddress().getPort() + "/teams", null, response -> delivered[0] = response, null), "teams");
        until(() -> delivered[0] != null);
        final VolleyError[] failed = new VolleyError[1];
        // The HTML reply is expected to reach the error listener as a ParseError, which is checked
        // after the server stops.
        AppController.getInstance().addToRequestQueue(new CustomJSONObject(Request.Method.POST,
                "http://127.0.0.1:" + http.getAddress().getPort() + "/teams?down", null, null, error -> failed[0] = error), "teams");
        until(() -> failed[0] != null);
        http.stop(0);
        assertTrue(failed[0] instanceof ParseError);
        assertEquals(3, delivered[0].getInt(0));
        assertEquals("Falcons", delivered[0].getJSONObject(1).getString("team"));
    }
}
