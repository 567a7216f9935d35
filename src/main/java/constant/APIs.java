/*
 * Holds the server endpoint addresses as constants, each being the base followed by the endpoint's
 * name. The base is read once, when the class first loads, so the property must be set before any
 * code touches these constants. Names are appended with no separator, so the base must end with a
 * slash.
 */
package constant;

/**
 * The server's endpoints, all on one base address: the system property "api.base", by default
 * the server on this machine.
 */
public class APIs {
    /**
     * Example: with a base ending in "/api/", Login becomes that base plus "Login". Without the
     * trailing slash, the name would run into the last path segment.
     */
    public static final String BASE = System.getProperty("api.base", "http://127.0.0.1:8080/api/");

    public static final String GetTerms = BASE + "GetTerms";
    public static final String GetRules = BASE + "GetRules";
    public static final String GetCashMessage = BASE + "GetCashMessage";
    public static final String CheckToken = BASE + "CheckToken";
    public static final String SetToken = BASE + "SetToken";
    public static final String Login = BASE + "Login";
    public static final String Logout = BASE + "Logout";
    public static final String RegisterIndividual = BASE + "RegisterIndividual";
    public static final String RegisterCorporate = BASE + "RegisterCorporate";
    public static final String RegisterEducational = BASE + "RegisterEducational";
    public static final String RegisterCoach = BASE + "RegisterCoach";
    public static final String SendForgetEmail = BASE + "SendForgetEmail";
    public static final String ResetPassword = BASE + "ResetPassword";
    public static final String GetUserProfile = BASE + "GetUserProfile";
    public static final String EditIndividualProfile = BASE + "EditIndividualProfile";
    public static final String EditOrganizationProfile = BASE + "EditOrganizationProfile";
    public static final String EditCoachProfile = BASE + "EditCoachProfile";
    public static final String GetTeamProfile = BASE + "GetTeamProfile";
    public static final String CreateTeam = BASE + "CreateTeam";
    public static final String EditTeam = BASE + "EditTeam";
    public static final String JoinTeam = BASE + "JoinTeam";
    public static final String LeaveTeam = BASE + "LeaveTeam";
    public static final String InvitePlayer = BASE + "InvitePlayer";
    public static final String AddSelf = BASE + "AddSelf";
    public static final String EditPlayer = BASE + "EditPlayer";
    public static final String MakeCaptain = BASE + "MakeCaptain";
    public static final String RemovePlayer = BASE + "RemovePlayer";
    public static final String GetInvites = BASE + "GetInvites";
    public static final String ChangeInviteStatus = BASE + "ChangeInviteStatus";
    public static final String NonceRequest = BASE + "NonceRequest";
    public static final String Payment = BASE + "Payment";
}
