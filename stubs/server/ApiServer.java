// Stand-in for the app's API server, which can't be had here: one small JDK-only HTTP server that
// keeps accounts, tokens, teams, rosters, invites and profile photos in memory. It reads the form
// posts the app sends, opens "packed" with the key the app shares, and answers
// {"flag", "info", "data"}. Its card-payment page is a billing stand-in: it always answers unpaid.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    private static final String KEY = "Footballization!";
    /** What a new team owes. */
    public static final double FEE = 50;
    private static final String[][] POSITIONS = {{"Goalkeeper", "حارس مرمى"}, {"Defender", "مدافع"},
            {"Midfielder", "لاعب وسط"}, {"Forward", "مهاجم"}, {"Coach", "مدرب"}};
    private static final String[] PROFILE_FIELDS = {"first_name", "first_name_ar", "last_name", "last_name_ar",
            "nationality", "nationality_ar", "dob", "gender", "cpr", "email", "mobile", "playing_pos", "shirt_size",
            "leg_dexterity", "area", "address", "sector", "sector_ar", "department", "department_ar", "position",
            "position_ar", "org_name", "org_name_ar", "highest_win", "highest_defeat", "tournament_participation"};

    public final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, Map<String, Object>> teams = new LinkedHashMap<>();
    /** One entry a player on a team: teamID, userID, position, player_number, main. */
    public final List<Map<String, Object>> roster = new ArrayList<>();
    public final Map<Integer, Map<String, Object>> invites = new LinkedHashMap<>();
    /** The codes mailed for a new password, by e-mail; no mail server is here to send them. */
    public final Map<String, String> resetCodes = new HashMap<>();
    public final Map<Integer, byte[]> photos = new HashMap<>();
    private final Map<Integer, String> nonces = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private int nextId = 1;

    public ApiServer(int port) throws IOException {
        start(port);
    }

    //serves on the port, again after stop() with what it holds
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::serve);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server on " + server.base());
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            if (name.startsWith("images/")) {
                answer = photos.get(Integer.valueOf(name.substring("images/".length())));
                type = "image/png";
            } else if (name.equals("Payment")) {
                answer = paymentPage(str(form(exchange.getRequestURI().getRawQuery()), "packed")).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, Object> in = new HashMap<>();
                if (contentType.startsWith("multipart/form-data")) {
                    multipart(body, contentType.replaceAll(".*boundary=([^;]*).*", "$1"), in);
                } else {
                    in.putAll(form(new String(body, StandardCharsets.UTF_8)));
                }
                if (in.containsKey("packed")) {
                    in.putAll(object(Json.parse(decrypt((String) in.remove("packed")))));
                }
                answer = Json.write(answer(name, in)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            answer = Json.write(fail("The request could not be read: " + e.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Map<String, Object> answer(String name, Map<String, Object> in) {
        switch (name) {
            case "GetTerms":
                return ok("", map("terms", "<h3>Terms and conditions</h3><p>Play fair, respect every player and pay your team's fee on time.</p>",
                        "terms_ar", "<h3>الشروط والأحكام</h3><p>العب بنزاهة واحترم كل لاعب وادفع رسوم فريقك في وقتها.</p>"));
            case "GetRules":
                return ok("", map("rules", "<p>Each team has up to 11 main players and 7 substitutes.</p>",
                        "rules_ar", "<p>لكل فريق حتى 11 لاعبا أساسيا و7 لاعبين احتياطيين.</p>"));
            case "GetCashMessage":
                return ok("", map("message", "Pay the fee in cash at the league office, Sunday to Thursday.",
                        "message_ar", "ادفع الرسوم نقدا في مكتب الدوري من الأحد إلى الخميس.", "open", true));
            case "CheckToken":
                return String.valueOf(tokens.get(str(in, "token"))).equals(str(in, "userID"))
                        ? ok("The session is valid.", null) : fail("Your session has ended, please sign in again.");
            case "Login":
                return login(in);
            case "RegisterIndividual":
                return register(in, "I");
            case "RegisterCorporate":
                return register(in, "C");
            case "RegisterEducational":
                return register(in, "E");
            case "RegisterCoach":
                return register(in, "H");
            case "SendForgetEmail":
                return sendForgetEmail(in);
            case "ResetPassword":
                return resetPassword(in);
            case "GetUserProfile":
                if (in.containsKey("userID")) {
                    Map<String, Object> user = users.get(Integer.valueOf(str(in, "userID")));
                    return user == null ? fail("No user has this id.") : ok("", profile(user));
                }
        }
        Integer uid = tokens.get(str(in, name.equals("SetToken") ? "apiToken" : "token"));
        if (name.equals("Logout")) {
            return logout(in);
        }
        if (uid == null) {
            Map<String, Object> refused = fail("Your session has ended, please sign in again.");
            refused.put("result", "Invalid token");
            return refused;
        }
        Map<String, Object> user = users.get(uid);
        switch (name) {
            case "SetToken":
                user.put("firebase_token", str(in, "firebaseToken"));
                Map<String, Object> set = ok("The device is registered.", null);
                set.put("result", "OK");
                return set;
            case "GetUserProfile":
                return ok("", profile(user));
            case "EditIndividualProfile":
            case "EditOrganizationProfile":
            case "EditCoachProfile":
                return editProfile(user, in);
            case "NonceRequest":
                int opId = nextId++;
                nonces.put(opId, Long.toHexString(random.nextLong()));
                return ok("", map("nonce", map("opID", opId, "token", nonces.get(opId))));
            case "GetInvites":
                return getInvites(uid);
            case "ChangeInviteStatus":
                return changeInviteStatus(uid, in);
            case "CreateTeam":
                return createTeam(uid, in);
            case "JoinTeam":
                return joinTeam(uid, in);
        }
        Map<String, Object> team = teamOf(uid);
        if (team == null) {
            return fail("You have no team yet.");
        }
        int teamId = (Integer) team.get("teamID");
        if (name.equals("GetTeamProfile")) {
            return getTeamProfile(uid, team);
        }
        if (name.equals("LeaveTeam")) {
            if (uid.equals(team.get("managerID"))) {
                return fail("The manager can't leave the team.");
            }
            roster.remove(entry(teamId, uid));
            if (uid.equals(team.get("captainID"))) {
                team.put("captainID", null);
            }
            if (uid.equals(team.get("coachID"))) {
                team.put("coachID", null);
            }
            return ok("You have left the team.", null);
        }
        if (!uid.equals(team.get("managerID"))) {
            return fail("Only the team's manager can do this.");
        }
        Map<String, Object> player = entry(teamId, in.containsKey("playerID") ? Integer.valueOf(str(in, "playerID")) : uid);
        switch (name) {
            case "EditTeam":
                putTeamFields(team, in);
                return ok("The team is saved.", null);
            case "InvitePlayer":
                return invitePlayer(team, in);
            case "AddSelf":
                if (player != null) {
                    return fail("You are already on the roster.");
                }
                addToRoster(teamId, uid, str(in, "position"), str(in, "main"));
                return ok("You are on the roster now.", null);
        }
        if (player == null) {
            return fail("This player is not on your team.");
        }
        switch (name) {
            case "EditPlayer":
                player.put("position", str(in, "position"));
                player.put("player_number", str(in, "player_number"));
                player.put("main", Integer.valueOf(str(in, "main")));
                return ok("The player is saved.", null);
            case "MakeCaptain":
                team.put("captainID", player.get("userID"));
                return ok("The team has a new captain.", null);
            case "RemovePlayer":
                roster.remove(player);
                if (player.get("userID").equals(team.get("captainID"))) {
                    team.put("captainID", null);
                }
                return ok("The player is removed from the team.", null);
        }
        return fail("Unknown request: " + name);
    }

    private Map<String, Object> login(Map<String, Object> in) {
        for (Map<String, Object> user : users.values()) {
            if (user.get("username").equals(str(in, "username")) && user.get("password").equals(str(in, "password"))) {
                return ok("Welcome back.", map("userID", user.get("userID"), "token", newToken((Integer) user.get("userID")),
                        "user_type", user.get("user_type")));
            }
        }
        return fail("The username or the password is wrong.");
    }

    private Map<String, Object> logout(Map<String, Object> in) {
        Map<String, Object> user = users.get(Integer.valueOf(str(in, "userID")));
        if (user == null || !user.get("username").equals(str(in, "username"))) {
            return fail("No user has this name.");
        }
        tokens.values().removeIf(user.get("userID")::equals);
        return ok("You are logged out.", null);
    }

    private Map<String, Object> register(Map<String, Object> in, String userType) {
        if (str(in, "username").isEmpty() || str(in, "password").isEmpty()) {
            return fail("A username and a password are needed.");
        }
        for (Map<String, Object> user : users.values()) {
            if (user.get("username").equals(str(in, "username"))) {
                return fail("This username is taken.");
            }
            if (str(user, "mobile").equals(str(in, "mobile"))) {
                return fail("This mobile number is taken.");
            }
        }
        int id = nextId++;
        Map<String, Object> user = new LinkedHashMap<>(in);
        user.put("userID", id);
        user.put("user_type", userType);
        users.put(id, user);
        return ok("Welcome to Footballization.", map("userID", id, "token", newToken(id)));
    }

    private Map<String, Object> sendForgetEmail(Map<String, Object> in) {
        for (Map<String, Object> user : users.values()) {
            if (str(user, "email").equalsIgnoreCase(str(in, "email"))) {
                resetCodes.put(str(in, "email"), String.valueOf(100000 + random.nextInt(900000)));
                return ok("A code has been sent to your e-mail.", null);
            }
        }
        return fail("No account has this e-mail.");
    }

    private Map<String, Object> resetPassword(Map<String, Object> in) {
        String code = resetCodes.get(str(in, "email"));
        if (code == null || !code.equals(str(in, "nonce"))) {
            return fail("The code is wrong.");
        }
        resetCodes.remove(str(in, "email"));
        for (Map<String, Object> user : users.values()) {
            if (str(user, "email").equalsIgnoreCase(str(in, "email"))) {
                user.put("password", str(in, "password"));
            }
        }
        return ok("Your password has been changed.", null);
    }

    private Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String field : PROFILE_FIELDS) {
            data.put(field, str(user, field));
        }
        data.put("playing_pos_ar", arabicPosition(str(user, "playing_pos")));
        data.put("fav_team", str(user, "fav_team").trim().isEmpty() ? null : user.get("fav_team"));
        data.put("user_type", user.get("user_type"));
        data.put("image", photos.containsKey(user.get("userID")) ? base() + "images/" + user.get("userID") : base() + "images/none");
        data.put("userID", user.get("userID"));
        return data;
    }

    private Map<String, Object> editProfile(Map<String, Object> user, Map<String, Object> in) {
        for (Map.Entry<String, Object> e : in.entrySet()) {
            if (e.getValue() instanceof byte[]) {
                photos.put((Integer) user.get("userID"), (byte[]) e.getValue());
            } else if (!e.getKey().equals("token") && !e.getKey().equals("upload_token")) {
                user.put(e.getKey(), e.getValue());
            }
        }
        return ok("Your profile is saved.", null);
    }

    private Map<String, Object> createTeam(int uid, Map<String, Object> in) {
        if (teamOf(uid) != null) {
            return fail("You are on a team already.");
        }
        if (str(in, "team_name").isEmpty() || str(in, "team_abbr").isEmpty()) {
            return fail("A team needs a name and an abbreviation.");
        }
        int id = nextId++;
        Map<String, Object> team = map("teamID", id, "managerID", uid, "captainID", null, "coachID", null,
                "team_code", Long.toString(Math.abs(random.nextLong()), 36).substring(0, 6).toUpperCase(),
                "amount_owed", FEE, "wins", 0, "loses", 0, "draws", 0, "goals_scored", 0,
                "area", str(users.get(uid), "area"), "date_added", now());
        putTeamFields(team, in);
        teams.put(id, team);
        return ok("Your team is created.", null);
    }

    private void putTeamFields(Map<String, Object> team, Map<String, Object> in) {
        for (String field : new String[]{"team_name", "team_name_ar", "team_abbr", "team_colors", "team_colors_alt"}) {
            team.put(field, str(in, field));
        }
    }

    private Map<String, Object> getTeamProfile(int uid, Map<String, Object> team) {
        Map<String, Object> shown = new LinkedHashMap<>(team);
        shown.put("captain", name(team.get("captainID"), ""));
        shown.put("coach", name(team.get("coachID"), ""));
        List<Object> players = new ArrayList<>();
        for (Map<String, Object> player : roster) {
            if (player.get("teamID").equals(team.get("teamID"))) {
                Map<String, Object> user = users.get(player.get("userID"));
                players.add(map("playerID", player.get("userID"), "image", profile(user).get("image"),
                        "name", name(player.get("userID"), ""), "name_ar", name(player.get("userID"), "_ar"),
                        "position", player.get("position"), "position_ar", arabicPosition(str(player, "position")),
                        "player_number", player.get("player_number"), "main", player.get("main")));
            }
        }
        return ok("", map("isManager", team.get("managerID").equals(uid), "team", shown, "roster", players));
    }

    private Map<String, Object> joinTeam(int uid, Map<String, Object> in) {
        if (teamOf(uid) != null) {
            return fail("You are on a team already.");
        }
        for (Map<String, Object> team : teams.values()) {
            if (team.get("team_code").equals(str(in, "code"))) {
                addInvite(team, uid, "P", in);
                return ok("Your request has been sent to the team's manager.", null);
            }
        }
        return fail("No team has this code.");
    }

    private Map<String, Object> invitePlayer(Map<String, Object> team, Map<String, Object> in) {
        for (Map<String, Object> user : users.values()) {
            if (str(user, "mobile").equals(str(in, "mobile"))) {
                addInvite(team, (Integer) user.get("userID"), "I", in);
                return ok("The invite has been sent.", null);
            }
        }
        return fail("No user has this mobile number.");
    }

    private void addInvite(Map<String, Object> team, int uid, String status, Map<String, Object> in) {
        int id = nextId++;
        invites.put(id, map("inviteID", id, "teamID", team.get("teamID"), "userID", uid, "mobile", str(users.get(uid), "mobile"),
                "status", status, "position", str(in, "position"), "main", Integer.valueOf(str(in, "main")), "date_added", now()));
    }

    private Map<String, Object> getInvites(int uid) {
        Map<String, Object> team = teamOf(uid);
        boolean isManager = team != null && team.get("managerID").equals(uid);
        List<Object> shown = new ArrayList<>();
        for (Map<String, Object> invite : invites.values()) {
            if (isManager ? invite.get("teamID").equals(team.get("teamID")) : invite.get("userID").equals(uid)) {
                Map<String, Object> row = new LinkedHashMap<>(invite);
                Map<String, Object> other = teams.get(invite.get("teamID"));
                row.put("title", isManager ? name(invite.get("userID"), "") : other.get("team_name"));
                row.put("title_ar", isManager ? name(invite.get("userID"), "_ar") : other.get("team_name_ar"));
                row.put("position_ar", arabicPosition(str(invite, "position")));
                shown.add(row);
            }
        }
        return ok("", map("isManager", isManager, "invites", shown));
    }

    private Map<String, Object> changeInviteStatus(int uid, Map<String, Object> in) {
        Map<String, Object> invite = invites.get(Integer.valueOf(str(in, "inviteID")));
        if (invite == null || !"PI".contains(str(invite, "status"))) {
            return fail("This invite is closed.");
        }
        Map<String, Object> team = teams.get(invite.get("teamID"));
        String side = team.get("managerID").equals(uid) ? "manager" : invite.get("userID").equals(uid) ? "player" : "";
        String move = side + str(invite, "status") + str(in, "status");
        if (!Arrays.asList("managerPA", "managerPB", "managerIC", "playerIA", "playerIR", "playerPR").contains(move)) {
            return fail("You can't change this invite.");
        }
        Map<String, Object> current = teamOf((Integer) invite.get("userID"));
        if (str(in, "status").equals("A") && current != null && current != team) {
            return fail("You are on a team already.");
        }
        invite.put("status", str(in, "status"));
        if (str(in, "status").equals("A")) {
            if (str(invite, "position").equals("Coach")) {
                team.put("coachID", invite.get("userID"));
            } else if (entry((Integer) team.get("teamID"), (Integer) invite.get("userID")) == null) {
                addToRoster((Integer) team.get("teamID"), (Integer) invite.get("userID"), str(invite, "position"), str(invite, "main"));
            }
        }
        return ok("The invite is updated.", null);
    }

    private String paymentPage(String packed) {
        String result;
        try {
            Map<String, Object> link = object(Json.parse(decrypt(packed)));
            Integer uid = tokens.get(str(link, "token"));
            Map<String, Object> team = teams.get(Integer.valueOf(str(link, "teamID")));
            boolean valid = uid != null && team != null && uid.equals(team.get("managerID"))
                    && str(link, "nonce").equals(nonces.remove(Integer.valueOf(str(link, "opID"))))
                    && Double.parseDouble(str(link, "amount")) == ((Number) team.get("amount_owed")).doubleValue();
            result = Json.write(fail(valid ? "The card was not charged: no payment was made." : "This payment link is not valid."));
        } catch (RuntimeException e) {
            result = Json.write(fail("This payment link is not valid."));
        }
        return "<html><body><h3>Card payment</h3><script>window.Payment.onResult('" + result.replace("'", "\\'")
                + "');</script></body></html>";
    }

    private Map<String, Object> teamOf(int uid) {
        for (Map<String, Object> team : teams.values()) {
            if (team.get("managerID").equals(uid) || Integer.valueOf(uid).equals(team.get("coachID"))
                    || entry((Integer) team.get("teamID"), uid) != null) {
                return team;
            }
        }
        return null;
    }

    private Map<String, Object> entry(int teamId, int uid) {
        for (Map<String, Object> player : roster) {
            if (player.get("teamID").equals(teamId) && player.get("userID").equals(uid)) {
                return player;
            }
        }
        return null;
    }

    private void addToRoster(int teamId, int uid, String position, String main) {
        int number = 1;
        while (numberTaken(teamId, number)) {
            number++;
        }
        roster.add(map("teamID", teamId, "userID", uid, "position", position, "player_number", String.valueOf(number),
                "main", Integer.valueOf(main)));
    }

    private boolean numberTaken(int teamId, int number) {
        for (Map<String, Object> player : roster) {
            if (player.get("teamID").equals(teamId) && player.get("player_number").equals(String.valueOf(number))) {
                return true;
            }
        }
        return false;
    }

    private Object name(Object uid, String language) {
        Map<String, Object> user = users.get(uid);
        return user == null ? null : (str(user, "first_name" + language) + " " + str(user, "last_name" + language)).trim();
    }

    private static String arabicPosition(String position) {
        for (String[] names : POSITIONS) {
            if (names[0].equals(position)) {
                return names[1];
            }
        }
        return position;
    }

    private String newToken(int uid) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, uid);
        return token;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String str(Map<String, Object> in, String key) {
        Object value = in.get(key);
        return value == null ? "" : value.toString();
    }

    private static Map<String, Object> ok(String info, Object data) {
        return map("flag", true, "info", info, "data", data == null ? map() : data);
    }

    private static Map<String, Object> fail(String info) {
        return map("flag", false, "info", info);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Object json) {
        return (Map<String, Object>) json;
    }

    private static Map<String, Object> form(String text) {
        Map<String, Object> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1].replace("+", kv[0].equals("packed") ? "%2B" : "+"), StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    //text parts as strings, file parts as their bytes
    private static void multipart(byte[] body, String boundary, Map<String, Object> in) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            in.put(name, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
        }
    }

    /** Opens a "packed" text: Base64 of the IV followed by the AES/CBC cipher text. */
    public static String decrypt(String packed) {
        try {
            byte[] bytes = Base64.getDecoder().decode(packed);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(bytes, 0, 16));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("packed can't be opened", e);
        }
    }
}
