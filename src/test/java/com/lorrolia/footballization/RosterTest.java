/*
 * Robolectric tests for the team and invite lists. They cover a manager acting on roster rows
 * through their menus, paying the team fee in cash or through the card web page, a player
 * answering invites from two teams, and a manager answering join requests and cancelling an
 * invite. Each test seeds users and teams through post and the TeamTest helpers, then signs in and
 * waits for rows by their text. It then acts on a row and checks both the row's status text and
 * the test server's roster and invites maps.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;

import fragments.InviteFragment;
import fragments.TeamFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The tall 1000dp screen lets every seeded row be laid out, since row only scans the children the
 * list has attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RosterTest extends Harness {

    //the shown row of a list whose text has the given words
    static View row(ViewGroup list, String words) {
        // Returns the first attached child whose text contains the words, or null when none does,
        // so rows scrolled away or not yet bound are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), words)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the server roster entry for the player's userID, or null when the player is on no
     * roster; equals compares the stored value with the boxed getInt result.
     */
    static Map<String, Object> entry(JSONObject player) throws Exception {
        for (Map<String, Object> entry : server.roster) {
            if (entry.get("userID").equals(player.getInt("userID"))) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void managerActsOnRosterRows() throws Exception {
        JSONObject manager = register("I", "first_name", "Sami", "last_name", "Ali");
        // The team gets a Defender player and the manager himself as main Goalkeeper, so its
        // roster has two rows.
        Map<String, Object> team = TeamTest.newTeam(manager);
        JSONObject player = register("I", "first_name", "Omar", "last_name", "Isa");
        TeamTest.joinRoster(manager, player, "Defender");
        post("AddSelf", "token", manager.getString("token"), "position", "Goalkeeper", "main", "1");
        signIn(manager);
        final MainActivity main = main();
        final View screen = loaded(main, TeamFragment.class);
        final ViewGroup roster = (ViewGroup) screen.findViewById(R.id.lvPlayers);
        until(() -> row(roster, "Omar Isa") != null);

        row(roster, "Omar Isa").performClick();
        // Each action is taken by clicking the row and then choosing an item from its menu.
        chooseFromMenu(main.getString(R.string.player_profile));
        idle();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the player's id in the userId extra.
        assertEquals(player.getInt("userID"), profile.getIntExtra("userId", 0));

        row(roster, "Omar Isa").performClick();
        chooseFromMenu(main.getString(R.string.edit_player));
        View edit = TeamTest.dialog(main, "EditPlayerDialog");
        // Defender is expected at spinner index 1; index 3 is then chosen and shown as Forward,
        // and the sub radio button saves main as 0.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.sPlayingPosition)).getSelectedItemPosition());
        type(edit, R.id.etPlayerNo, "10");
        ((Spinner) edit.findViewById(R.id.sPlayingPosition)).setSelection(3);
        ((RadioButton) edit.findViewById(R.id.rbSub)).setChecked(true);
        // Saving the dialog must update the row's number and position and the server's roster
        // entry.
        edit.findViewById(R.id.lloEditPlayer).performClick();
        until(() -> hasText(row(roster, "Omar Isa"), "10") && hasText(row(roster, "Omar Isa"), "Forward"));
        assertEquals("10", entry(player).get("player_number"));
        assertEquals(0, entry(player).get("main"));

        row(roster, "Omar Isa").performClick();
        chooseFromMenu(main.getString(R.string.make_captain));
        until(() -> text(screen, R.id.tvCaptain).equals("Omar Isa"));
        // The server's team record must now name the player as captain.
        assertEquals(player.getInt("userID"), team.get("captainID"));

        row(roster, "Omar Isa").performClick();
        chooseFromMenu(main.getString(R.string.remove_player));
        confirm();
        until(() -> row(roster, "Omar Isa") == null);
        assertEquals(null, entry(player));
        // The manager's own row remains, so the empty text stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoResult).getVisibility());

        // Removing the last row, the manager himself, shows the empty text and the add-myself
        // button.
        row(roster, "Sami Ali").performClick();
        chooseFromMenu(main.getString(R.string.remove_player));
        confirm();
        until(() -> screen.findViewById(R.id.tvNoResult).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flAddMySelf).getVisibility());
        screen.findViewById(R.id.lloAddMySelf).performClick();
        TeamTest.dialog(main, "inviteMySelfDialog").findViewById(R.id.lloInvite).performClick();
        until(() -> entry(manager) != null);
        // The team screen is looked up again, and the test waits for the manager's row in that
        // view.
        final View refreshed = loaded(main, TeamFragment.class);
        until(() -> row((ViewGroup) refreshed.findViewById(R.id.lvPlayers), "Sami Ali") != null);
    }

    @Test
    public void payTheFeeInCashOrByCard() throws Exception {
        JSONObject manager = register("I");
        Map<String, Object> team = TeamTest.newTeam(manager);
        signIn(manager);
        final MainActivity main = main();
        View screen = loaded(main, TeamFragment.class);
        // A new team's fee is expected to read 50.0.
        assertTrue(text(screen, R.id.tvPayment).contains("50.0"));
        screen.findViewById(R.id.lloPayment).performClick();
        // The positive button of the payment dialog picks cash; the negative button, used next,
        // picks card.
        confirm();
        final View cash = TeamTest.dialog(main, "CashPaymentDialog");
        until(() -> text(cash, R.id.tvMessage).startsWith("Pay the fee in cash"));

        screen.findViewById(R.id.lloPayment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(50.0, card.getDoubleExtra("amount", 0), 0);
        // The card intent is built into the payment activity, whose web view loads the payment
        // page.
        final WebViewPaymentActivity pay = Robolectric.buildActivity(WebViewPaymentActivity.class, card).setup().get();
        final WebView page = (WebView) pay.findViewById(R.id.wbPreview);
        until(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL carries a packed= parameter; the 7 skips that prefix, and ApiServer.decrypt
        // turns the rest back into the JSON the app sent.
        JSONObject link = new JSONObject(ApiServer.decrypt(url.substring(url.indexOf("packed=") + 7)));
        assertEquals(manager.getString("token"), link.getString("token"));
        assertEquals(team.get("teamID"), link.getInt("teamID"));
        assertEquals(50.0, link.getDouble("amount"), 0);
        assertEquals("Android", link.getString("platform"));
        // opID and nonce are generated for each payment, so only their presence is checked.
        assertTrue(link.getInt("opID") > 0 && !link.getString("nonce").isEmpty());

        String html;
        // The page is fetched from the test server directly to read the result it would pass to
        // its Payment bridge.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher sent = Pattern.compile("Payment\\.onResult\\('(.*)'\\)").matcher(html);
        assertTrue(sent.find());
        // Calling the bridge by hand plays the page's part: the server's result must show the
        // failure message, and a result with flag true the success message.
        WebViewPaymentActivity.PaymentInterface payment = (WebViewPaymentActivity.PaymentInterface) shadowOf(page).getJavascriptInterface("Payment");
        payment.onResult(sent.group(1));
        idle();
        assertEquals("The card was not charged: no payment was made.", dialogText());
        payment.onResult("{\"flag\": true}");
        idle();
        assertEquals(pay.getString(R.string.payment_success), dialogText());
        confirm();
        // Confirming the success dialog finishes the payment screen.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void playerAnswersInvites() throws Exception {
        JSONObject falcons = register("I"), hawks = register("I");
        TeamTest.newTeam(falcons);
        // A second team, Hawks, so the player holds two pending invites.
        post("CreateTeam", "token", hawks.getString("token"), "team_name", "Hawks", "team_name_ar", "الصقور", "team_abbr", "HAW",
                "team_colors", "#FF0000,#00FF00,#0000FF", "team_colors_alt", "#FFFFFF,#000000,#FFFF00");
        JSONObject player = register("I");
        String mobile = (String) server.users.get(player.getInt("userID")).get("mobile");
        for (JSONObject manager : new JSONObject[]{falcons, hawks}) {
            post("InvitePlayer", "token", manager.getString("token"), "mobile", mobile, "position", "Forward", "main", "1");
        }
        signIn(player);
        final MainActivity main = main();
        main.replaceFragment(new InviteFragment(), "", false);
        final RecyclerView list = (RecyclerView) loaded(main, InviteFragment.class).findViewById(R.id.lvInvites);
        until(() -> row(list, "Hawks") != null && row(list, "Falcons") != null);
        // On the player's side an invite row has no cancel button.
        assertEquals(View.GONE, row(list, "Hawks").findViewById(R.id.tvCancel).getVisibility());
        row(list, "Falcons").findViewById(R.id.tvAccept).performClick();
        until(() -> row(list, "Falcons") != null && hasText(row(list, "Falcons"), main.getString(R.string.status_A)));
        assertNotNull(entry(player));
        // Once accepted, the invite offers no accept button any more.
        assertEquals(View.GONE, row(list, "Falcons").findViewById(R.id.tvAccept).getVisibility());
        row(list, "Hawks").findViewById(R.id.tvAccept).performClick();
        until(() -> "You are on a team already.".equals(dialogText()));
        assertEquals("I", server.invites.get(TeamTest.lastInvite(player)).get("status"));
        final int id = player.getInt("userID");
        assertEquals(1, server.roster.stream().filter(e -> e.get("userID").equals(id)).count());
        // Refusing the other invite is still allowed and sets its status to R.
        row(list, "Hawks").findViewById(R.id.tvRefuse).performClick();
        until(() -> row(list, "Hawks") != null && hasText(row(list, "Hawks"), main.getString(R.string.status_R)));
        assertEquals("R", server.invites.get(TeamTest.lastInvite(player)).get("status"));
    }

    @Test
    public void managerAnswersRequestsAndCancelsInvites() throws Exception {
        JSONObject manager = register("I");
        // The team code lets two players send join requests; the third user is invited by mobile
        // instead.
        String code = (String) TeamTest.newTeam(manager).get("team_code");
        JSONObject accepted = register("I"), blocked = register("I"), invited = register("I");
        for (JSONObject player : new JSONObject[]{accepted, blocked}) {
            post("JoinTeam", "token", player.getString("token"), "code", code, "position", "Midfielder", "main", "0");
        }
        post("InvitePlayer", "token", manager.getString("token"), "mobile", (String) server.users.get(invited.getInt("userID")).get("mobile"),
                "position", "Forward", "main", "1");
        signIn(manager);
        final MainActivity main = main();
        main.replaceFragment(new InviteFragment(), "", false);
        final RecyclerView list = (RecyclerView) loaded(main, InviteFragment.class).findViewById(R.id.lvInvites);
        final String[] names = {accepted.getString("username"), blocked.getString("username"), invited.getString("username")};
        until(() -> row(list, names[2]) != null);
        // A join request row has no refuse button; the manager blocks instead.
        assertEquals(View.GONE, row(list, names[0]).findViewById(R.id.tvRefuse).getVisibility());
        row(list, names[0]).findViewById(R.id.tvAccept).performClick();
        until(() -> row(list, names[0]) != null && hasText(row(list, names[0]), main.getString(R.string.status_A)));
        assertNotNull(entry(accepted));
        row(list, names[1]).findViewById(R.id.tvBlock).performClick();
        until(() -> row(list, names[1]) != null && hasText(row(list, names[1]), main.getString(R.string.status_B)));
        // Blocking must not add the player to the roster.
        assertFalse(entry(blocked) != null);
        row(list, names[2]).findViewById(R.id.tvCancel).performClick();
        until(() -> row(list, names[2]) != null && hasText(row(list, names[2]), main.getString(R.string.status_C)));
        // Cancelling the invite marks it C on the server.
        assertEquals("C", server.invites.get(TeamTest.lastInvite(invited)).get("status"));

        // A fresh user with no invites must see the empty text.
        signedIn("I");
        final MainActivity none = main();
        none.replaceFragment(new InviteFragment(), "", false);
        assertEquals(View.VISIBLE, loaded(none, InviteFragment.class).findViewById(R.id.tvNoResult).getVisibility());
    }
}
