package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.android.volley.Request;
import com.daimajia.slider.library.SliderLayout;
import com.sun.net.httpserver.HttpServer;

import fragments.RulesFragment;
import fragments.TeamFragment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import utilities.CustomJSONArray;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends Harness {

    @Test
    public void oldHomeShowsThreeSlidesAndStopsCyclingWhenStopped() throws Exception {
        ActivityController<MainActivity_Old> controller = Robolectric.buildActivity(MainActivity_Old.class).setup();
        final SliderLayout slider = (SliderLayout) controller.get().findViewById(R.id.slider);
        assertSame(controller.get().findViewById(R.id.custom_indicator), slider.getPagerIndicator());
        String[] captions = {"Bahrain's \nChampions Cup", "South Gov \nChampions Cup", "Busaiteen Club"};
        for (int i = 0; i < captions.length; i++) {
            slider.setCurrentPosition(i, false);
            idle();
            assertEquals(captions[i], slider.getCurrentSlider().getDescription());
            final String caption = captions[i];
            until(() -> hasText(slider, caption));
        }
        until(() -> find(slider, ImageView.class).getDrawable() != null);
        final int shown = slider.getCurrentPosition();
        until(() -> slider.getCurrentPosition() != shown);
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
        main.replaceFragment(new RulesFragment(), main.getString(R.string.sm_rules), false);
        loaded(main, RulesFragment.class);
        main.onBackPressed();
        loaded(main, TeamFragment.class);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void jsonArrayRequestDeliversTheArray() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/teams", exchange -> {
            byte[] body = "[3, {\"team\": \"Falcons\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        final JSONArray[] delivered = new JSONArray[1];
        AppController.getInstance().addToRequestQueue(new CustomJSONArray(Request.Method.GET,
                "http://127.0.0.1:" + http.getAddress().getPort() + "/teams", null, response -> delivered[0] = response, null), "teams");
        until(() -> delivered[0] != null);
        http.stop(0);
        assertEquals(3, delivered[0].getInt(0));
        assertEquals("Falcons", delivered[0].getJSONObject(1).getString("team"));
    }
}
