/*
 * Robolectric tests of the team screen and of the forms, dialogs and menus it opens. Each test
 * first sets up accounts, teams and invites by posting straight to the server, then drives
 * MainActivity with TeamFragment loaded. It checks either the views or the server's own team,
 * invite and roster maps, which the helpers read in place rather than through requests. A team is
 * made by its manager, players reach the roster through an invite that the other side accepts, and
 * the newest invite of a user is found by scanning the server's invites.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.flask.colorpicker.ColorPickerView;

import fragments.TeamFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamTest extends Harness {

    /**
     * Scans the server's teams for one whose managerID equals the user's id; a team the user only
     * plays on or coaches is not found, and null comes back when none matches. getInt gives an int
     * that is boxed to Integer for equals, which matches because the server keeps ids as Integer.
     */
    static Map<String, Object> teamOf(JSONObject manager) throws Exception {
        for (Map<String, Object> team : server.teams.values()) {
            if (team.get("managerID").equals(manager.getInt("userID"))) {
                return team;
            }
        }
        return null;
    }

    /**
     * Creates the team through the CreateTeam request and returns the server's own map for it, not
     * a copy, so later edits to the team show in the returned map. Each colour string holds three
     * comma-separated entries.
     */
    static Map<String, Object> newTeam(JSONObject manager) throws Exception {
        post("CreateTeam", "token", manager.getString("token"), "team_name", "Falcons", "team_name_ar", "الصقور",
                "team_abbr", "FAL", "team_colors", "#FF0000,#00FF00,#0000FF", "team_colors_alt", "#FFFFFF,#000000,#FFFF00");
        return teamOf(manager);
    }

    /**
     * Invites are walked in the insertion order of the server's invites map and the last match
     * wins, so this is the user's newest invite. 0 means none, and invites.get(0) then gives null.
     */
    static int lastInvite(JSONObject player) throws Exception {
        int last = 0;
        for (Map<String, Object> invite : server.invites.values()) {
            if (invite.get("userID").equals(player.getInt("userID"))) {
                last = (Integer) invite.get("inviteID");
            }
        }
        return last;
    }

    /**
     * The player asks to join with the team code, which leaves a pending invite, then the manager
     * accepts that newest invite; only the acceptance puts the player on the roster. The manager
     * must already have a team, or teamOf gives null and the get on it throws.
     */
    static void joinRoster(JSONObject manager, JSONObject player, String position) throws Exception {
        post("JoinTeam", "token", player.getString("token"), "code", (String) teamOf(manager).get("team_code"), "position", position, "main", "1");
        post("ChangeInviteStatus", "token", manager.getString("token"), "inviteID", String.valueOf(lastInvite(player)), "status", "A");
    }

    /**
     * The condition needs both checks, because a fragment can be found by its tag before its view
     * has been created, and the returned view would then be null.
     */
    static <T extends Fragment> View dialog(MainActivity main, final String tag) throws Exception {
        until(() -> main.getFragmentManager().findFragmentByTag(tag) != null && main.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Reads the ARGB colour of a plain colour background; any other background type fails the cast
     * with ClassCastException.
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Builds a team with a captain on the roster and an accepted coach, then checks the screen as
     * the manager, as a member and as an account with no team.
     */
    @Test
    public void teamScreenShowsTheTeamToItsManagerAndMembers() throws Exception {
        // The team takes its area from the manager's stored profile when it is created, which is
        // where the "301" checked on the screen comes from.
        JSONObject manager = register("I", "first_name", "Sami", "last_name", "Ali", "area", "301");
        Map<String, Object> team = newTeam(manager);
        JSONObject player = register("I", "first_name", "Omar", "last_name", "Isa");
        joinRoster(manager, player, "Forward");
        post("MakeCaptain", "token", manager.getString("token"), "playerID", player.getString("userID"));
        JSONObject coach = register("H", "first_name", "Hadi", "last_name", "Coach");
        post("InvitePlayer", "token", manager.getString("token"), "mobile", (String) server.users.get(coach.getInt("userID")).get("mobile"), "position", "Coach", "main", "1");
        // A coach who accepts becomes the team's coachID and is not added to the roster, so the
        // roster below still counts one player.
        post("ChangeInviteStatus", "token", coach.getString("token"), "inviteID", String.valueOf(lastInvite(coach)), "status", "A");

        signIn(manager);
        MainActivity main = main();
        View screen = loaded(main, TeamFragment.class);
        assertEquals("Falcons (FAL)", text(screen, R.id.tvTeamName));
        assertEquals(team.get("team_code"), text(screen, R.id.tvTeamCode));
        // The third primary colour #0000FF from newTeam gains full alpha: 0xFF0000FF; the third
        // alternate #FFFF00 likewise gives 0xFFFFFF00.
        assertEquals(0xFF0000FF, color(screen.findViewById(R.id.vColorPrimary3)));
        assertEquals(0xFFFFFF00, color(screen.findViewById(R.id.vColorSecondary3)));
        assertEquals("301", text(screen, R.id.tvArea));
        assertEquals(main.getString(R.string.wins_view) + "0", text(screen, R.id.tvWins));
        assertEquals(main.getString(R.string.loses_views) + "0", text(screen, R.id.tvLosses));
        assertEquals(main.getString(R.string.draws_view) + "0", text(screen, R.id.tvDraws));
        assertEquals(" - ", text(screen, R.id.tvGoals));
        // With yyy, SimpleDateFormat prints the full year rather than two digits; the team's
        // date_added is the time it was created, a moment ago.
        assertEquals(new SimpleDateFormat("MMM yyy").format(new Date()), text(screen, R.id.tvDateAdded));
        assertEquals("Omar Isa", text(screen, R.id.tvCaptain));
        assertEquals("Hadi Coach", text(screen, R.id.tvCoachName));
        // amount_owed starts at the server's fee of 50, held as a double.
        assertEquals("50.0", text(screen, R.id.tvAmountOwned));
        assertEquals(1, ((ListView) screen.findViewById(R.id.lvPlayers)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flPayment).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flAddMySelf).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.flLeaveTeam).getVisibility());

        signIn(player);
        screen = loaded(main(), TeamFragment.class);
        assertEquals("Omar Isa", text(screen, R.id.tvCaptain));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flLeaveTeam).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.flInvitePlayer).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ivInviteCoach).getVisibility());

        // The account signed in here belongs to no team, so only the no-team layout is expected.
        signedIn("I");
        screen = loaded(main(), TeamFragment.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyNoTeam).getVisibility());
    }

    @Test
    public void createTeamWithPickedColoursThenEditIt() throws Exception {
        // id is the signed-in user's id; it is compared with managerID below to find the team this
        // user creates.
        int id = signedIn("I");
        // The controller is kept so the same MainActivity can be paused and resumed after the form
        // finishes.
        ActivityController<MainActivity> returnsTo = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = returnsTo.get();
        View screen = loaded(main, TeamFragment.class);
        screen.findViewById(R.id.vCreateTeam).performClick();
        final CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View form = create.getWindow().getDecorView();
        // Only the abbreviation is filled, so the first create click must be refused with the
        // fill-all-fields message.
        type(form, R.id.etTeamAbbr, "HAW");
        create.findViewById(R.id.lloCreateTeam).performClick();
        until(() -> hasText(create.getWindow().getDecorView(), create.getString(R.string.message_fillAllTheField)));
        type(form, R.id.etTeamName, "Hawks");
        create.findViewById(R.id.ivColorSecondaryPicker2).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // The wheel is square and centred, so a touch at the right edge, half-way down, sits at dx
        // = radius, dy = 0: atan2 gives hue 0 and the distance gives saturation 1, so the pick is
        // HSV(0, 1, 1), pure red 0xFFFF0000.
        float right = wheel.getWidth();
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, wheel.getHeight() / 2f, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFFFF0000, color(create.findViewById(R.id.vColorSecondary2)));
        // After the pick the swatch must have a real laid-out width, more than half the picker
        // icon's width, rather than collapsing.
        assertTrue(create.findViewById(R.id.vColorSecondary2).getWidth() > create.findViewById(R.id.ivColorSecondaryPicker2).getWidth() / 2);
        create.findViewById(R.id.lloCreateTeam).performClick();
        until(create::isFinishing);
        Map<String, Object> team = null;
        // Keeps the last team whose manager is this user; if there is none, team stays null and
        // the next assertion throws.
        for (Map<String, Object> t : server.teams.values()) {
            team = t.get("managerID").equals(id) ? t : team;
        }
        assertEquals("Hawks", team.get("team_name"));
        // Only the middle alternate colour came from the pick, as #FF0000; the first and third are
        // what the form sent without a pick.
        assertEquals("#80eff3f5,#FF0000,#000000", team.get("team_colors_alt"));
        // The new team owes the server's fee of 50, kept as a double.
        assertEquals(50.0, team.get("amount_owed"));

        // Pausing and resuming the first MainActivity brings it back to the foreground, as when
        // the form closes, before the team screen is read again.
        returnsTo.pause().resume();
        screen = loaded(main, TeamFragment.class);
        assertEquals("Hawks (HAW)", text(screen, R.id.tvTeamName));
        assertEquals(View.GONE, screen.findViewById(R.id.lyNoTeam).getVisibility());
        // lloSubButton opens the same CreateTeamActivity, this time filled from the existing team.
        main.findViewById(R.id.lloSubButton).performClick();
        final CreateTeamActivity edit = Robolectric.buildActivity(CreateTeamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("HAW", text(edit.getWindow().getDecorView(), R.id.etTeamAbbr));
        idle();
        // The edit form must show the stored red swatch at a non-zero width.
        assertEquals(0xFFFF0000, color(edit.findViewById(R.id.vColorSecondary2)));
        assertTrue(edit.findViewById(R.id.vColorSecondary2).getWidth() > 0);
        type(edit.getWindow().getDecorView(), R.id.etTeamName, "Night Hawks");
        edit.findViewById(R.id.lloCreateTeam).performClick();
        until(edit::isFinishing);
        // team is the server's live map, so the edit shows here without another lookup; the
        // colours were not touched, so the alternate string is unchanged.
        assertEquals("Night Hawks", team.get("team_name"));
        assertEquals("#80eff3f5,#FF0000,#000000", team.get("team_colors_alt"));
    }

    @Test
    public void joinTeamByItsCode() throws Exception {
        JSONObject manager = register("I");
        String code = (String) newTeam(manager).get("team_code");
        int id = signedIn("I");
        MainActivity main = main();
        loaded(main, TeamFragment.class).findViewById(R.id.vJoinTeam).performClick();
        View join = dialog(main, "joinTeamDialog");
        // A code that matches no team gets the server's "No team has this code." answer, read back
        // from the dialog below.
        type(join, R.id.etTeamCode, "NOSUCH");
        join.findViewById(R.id.lloJoin).performClick();
        until(() -> "No team has this code.".equals(dialogText()));
        type(join, R.id.etTeamCode, code);
        join.findViewById(R.id.lloJoin).performClick();
        until(() -> main.getFragmentManager().findFragmentByTag("joinTeamDialog") == null);
        // lastInvite only reads userID, so a bare JSONObject carrying the id is enough; the
        // request stays pending (P) until the manager answers it.
        Map<String, Object> request = server.invites.get(lastInvite(new JSONObject().put("userID", id)));
        assertEquals("P", request.get("status"));
        // The manager's GetInvites lists the invites of his own team, so the join request is its
        // single entry.
        assertEquals(1, post("GetInvites", "token", manager.getString("token")).getJSONObject("data").getJSONArray("invites").length());
    }

    @Test
    public void invitePlayersByMobileAndAddAnother() throws Exception {
        JSONObject manager = register("I");
        newTeam(manager);
        JSONObject first = register("I"), second = register("I");
        signIn(manager);
        MainActivity main = main();
        loaded(main, TeamFragment.class).findViewById(R.id.lloInvite).performClick();
        final View invite = dialog(main, "InvitePlayerDialog");
        ((CheckBox) invite.findViewById(R.id.cbAddAnother)).setChecked(true);
        type(invite, R.id.etMobile, (String) server.users.get(first.getInt("userID")).get("mobile"));
        invite.findViewById(R.id.lloInvite).performClick();
        until(() -> text(invite, R.id.etMobile).isEmpty());
        // An invite sent by the manager has status I, invited, until the player answers it.
        assertEquals("I", server.invites.get(lastInvite(first)).get("status"));
        ((CheckBox) invite.findViewById(R.id.cbAddAnother)).setChecked(false);
        type(invite, R.id.etMobile, (String) server.users.get(second.getInt("userID")).get("mobile"));
        invite.findViewById(R.id.lloInvite).performClick();
        until(() -> main.getFragmentManager().findFragmentByTag("InvitePlayerDialog") == null);
        assertEquals("I", server.invites.get(lastInvite(second)).get("status"));
    }

    @Test
    public void managerAddsHimselfAndTheScreenRefreshes() throws Exception {
        JSONObject manager = register("I", "first_name", "Sami", "last_name", "Ali");
        newTeam(manager);
        signIn(manager);
        final MainActivity main = main();
        final View screen = loaded(main, TeamFragment.class);
        // A new team has an empty roster, no captain and no coach, so the placeholder texts show.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoResult).getVisibility());
        assertEquals(main.getString(R.string.no_captain), text(screen, R.id.tvCaptain));
        assertEquals(main.getString(R.string.no_coach), text(screen, R.id.tvCoachName));
        screen.findViewById(R.id.lloAddMySelf).performClick();
        // Adding himself goes through a dialog, and the roster list on the same screen must then
        // refill from the server.
        dialog(main, "inviteMySelfDialog").findViewById(R.id.lloInvite).performClick();
        final ListView roster = (ListView) screen.findViewById(R.id.lvPlayers);
        // The adapter can be null before the list is first filled, hence the null check.
        until(() -> roster.getAdapter() != null && roster.getAdapter().getCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.flAddMySelf).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoResult).getVisibility());
        assertTrue(hasText(roster, "Sami Ali"));
    }

    @Test
    public void coachMenuInvitesAndShowsTheCoach() throws Exception {
        JSONObject manager = register("I");
        newTeam(manager);
        JSONObject coach = register("H", "first_name", "Hadi", "last_name", "Coach");
        signIn(manager);
        MainActivity main = main();
        View screen = loaded(main, TeamFragment.class);
        screen.findViewById(R.id.ivInviteCoach).performClick();
        // With no coach yet, View coach answers with a dialog rather than a profile.
        chooseFromMenu(main.getString(R.string.view_coach));
        idle();
        assertEquals("The team does not have a coach.", dialogText());
        screen.findViewById(R.id.ivInviteCoach).performClick();
        chooseFromMenu(main.getString(R.string.invite_coach));
        View invite = dialog(main, "InviteCoachDialog");
        type(invite, R.id.etMobile, (String) server.users.get(coach.getInt("userID")).get("mobile"));
        invite.findViewById(R.id.lloInviteCoach).performClick();
        until(() -> main.getFragmentManager().findFragmentByTag("InviteCoachDialog") == null);
        Map<String, Object> sent = server.invites.get(lastInvite(coach));
        // A coach invite is an ordinary invite whose position is Coach; accepting it makes the
        // user the team's coach.
        assertEquals("Coach", sent.get("position"));
        post("ChangeInviteStatus", "token", coach.getString("token"), "inviteID", String.valueOf(lastInvite(coach)), "status", "A");

        // A new MainActivity loads the team again, now with the coach set.
        MainActivity again = main();
        loaded(again, TeamFragment.class).findViewById(R.id.ivInviteCoach).performClick();
        chooseFromMenu(again.getString(R.string.view_coach));
        idle();
        Intent profile = shadowOf(again).getNextStartedActivity();
        // The profile screen gets the coach's id in the userId extra; 0 is the fallback when the
        // extra is missing.
        assertEquals(coach.getInt("userID"), profile.getIntExtra("userId", 0));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        until(() -> hasText(info.getWindow().getDecorView(), "Hadi Coach"));
        // The CPR row must be hidden on this profile.
        assertEquals(View.GONE, info.findViewById(R.id.vCpr).getVisibility());
    }

    @Test
    public void memberLeavesTheTeam() throws Exception {
        JSONObject manager = register("I");
        Map<String, Object> team = newTeam(manager);
        JSONObject player = register("I");
        // Any position other than Coach puts the accepted player on the roster.
        joinRoster(manager, player, "Defender");
        signIn(player);
        MainActivity main = main();
        loaded(main, TeamFragment.class).findViewById(R.id.lloLeaveTeam).performClick();
        // The server refuses LeaveTeam only for the manager; for a member it removes the roster
        // entry and clears captain and coach if they were this user.
        until(() -> "You have left the team.".equals(dialogText()));
        // No roster entry may still pair this team with this player.
        for (Map<String, Object> entry : server.roster) {
            assertFalse(entry.get("teamID").equals(team.get("teamID")) && entry.get("userID").equals(player.getInt("userID")));
        }
        // Replacing the fragment loads the team screen afresh, and it must now show the no-team
        // layout in place, without starting any other activity.
        main.replaceFragment(new TeamFragment(), "", true);
        assertEquals(View.VISIBLE, loaded(main, TeamFragment.class).findViewById(R.id.lyNoTeam).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
