// Stand-in for the site's API server: accounts, written from the app's callers (SignUpActivity,
// LoginHelper, ForgotPasswordHelper, LogoutHelper, SignUpStepOne/Two/ThreeActivity,
// LoggerApiHelper). Endpoints: signup, login, forgot_password, logout, profile_update (step 1-3),
// report_error. Passwords are kept as salted PBKDF2 hashes. Sign-up and login open a session
// (a client_token) and answer what LoginActivity/SignUpActivity store (models.Login.Info).
// forgot_password only answers: no mail leaves this machine.
package standin;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class Accounts {

    private Accounts() {
    }

    static void register() {
        ApiServer.routePublic("signup", Accounts::signup);
        ApiServer.routePublic("login", Accounts::login);
        ApiServer.routePublic("forgot_password", Accounts::forgotPassword);
        ApiServer.route("logout", Accounts::logout);
        ApiServer.route("profile_update", Accounts::profileUpdate);
        ApiServer.routePublic("report_error", Accounts::reportError);
    }

    // signup?LG=&promo=&accounttype=&name=&nemail=&cnemail=&country=&city=&state=&lon=&lat=&postalcode=
    // (the app sends password in the form body)
    private static Object signup(ApiServer.Request req) throws Exception {
        Store store = Store.get();
        String name = req.param("name", "").trim();
        String email = req.param("nemail", "").trim();
        String password = req.param("password", "");
        int gender = req.intParam("accounttype", -1);
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return ApiServer.refused("Please fill in user name, e-mail address and password.");
        }
        if (store.accountByName(name) != null) {
            return ApiServer.refused("This user name is taken.");
        }
        if (!email.contains("@")) {
            return ApiServer.refused("The e-mail address is not valid.");
        }
        if (!email.equalsIgnoreCase(req.param("cnemail", "").trim())) {
            return ApiServer.refused("The e-mail addresses do not match.");
        }
        if (store.accountByEmail(email) != null) {
            return ApiServer.refused("An account with this e-mail address exists already.");
        }
        if (gender < 0 || gender > 2) {
            return ApiServer.refused("Please choose an account type.");
        }
        Store.Account a = new Store.Account();
        a.name = name;
        a.email = email;
        setPassword(a, password);
        a.gender = gender;
        a.language = req.intParam("LG", 0);
        a.lat = req.param("lat", "").isEmpty() ? "0" : req.param("lat");
        a.lon = req.param("lon", "").isEmpty() ? "0" : req.param("lon");
        a.country = req.param("country", "");
        a.state = req.param("state", "");
        a.city = req.param("city", "");
        a.postalcode = req.param("postalcode", "");
        store.add(a);
        return session(a);
    }

    // login?name=&...&lat=&lon=&... (the app sends password in the form body)
    private static Object login(ApiServer.Request req) throws Exception {
        Store.Account a = Store.get().accountByName(req.param("name", "").trim());
        if (a == null || !checkPassword(a, req.param("password", ""))) {
            return ApiServer.refused("Wrong user name or password.");
        }
        double lat = parse(req.param("lat"));
        double lon = parse(req.param("lon"));
        if (lat != 0 || lon != 0) {
            a.lat = String.valueOf(lat);
            a.lon = String.valueOf(lon);
        }
        a.lastSeen = System.currentTimeMillis();
        return session(a);
    }

    // forgot_password?email=
    private static Object forgotPassword(ApiServer.Request req) {
        Store.Account a = Store.get().accountByEmail(req.param("email", "").trim());
        if (a == null) {
            return ApiServer.refused("No account has this e-mail address.");
        }
        return ApiServer.ok("We have sent password reset instructions to " + a.email + ".");
    }

    // logout?client_token=
    private static Object logout(ApiServer.Request req) {
        Store.get().dropToken(req.param("client_token"));
        return ApiServer.ok("You are logged out.");
    }

    // profile_update?step=1|2|3&client_token=&<the step's fields>; every field is kept as sent
    private static Object profileUpdate(ApiServer.Request req) {
        String step = req.param("step", "");
        if (!step.equals("1") && !step.equals("2") && !step.equals("3")) {
            return ApiServer.refused("Unknown profile step.");
        }
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!e.getKey().equals("client_token") && !e.getKey().equals("step")) {
                req.account.profile.put(e.getKey(), e.getValue());
            }
        }
        return ApiServer.ok("Your profile is saved.");
    }

    // report_error?error=<exception text> (no token; the answer is ignored)
    private static Object reportError(ApiServer.Request req) {
        String text = Store.now() + " " + req.param("error", "");
        Store.get().errorReports.add(text);
        System.err.println("standin report_error: " + text);
        return ApiServer.ok();
    }

    /** A new client_token and everything LoginActivity / SignUpActivity store from models.Login.Info. */
    private static JsonObject session(Store.Account a) {
        Store store = Store.get();
        JsonObject answer = ApiServer.ok();
        JsonObject info = ApiServer.info(answer);
        info.addProperty("client_token", store.newToken(a));
        info.addProperty("interval_gps_app", 60);           // s between LocationService uploads
        info.addProperty("interval_gps_radar", 60);
        info.addProperty("gm_maxzoom", 18);
        info.addProperty("gm_distance_reload", 10);
        info.addProperty("gm_zoom_reload", 10);
        info.addProperty("gm_zoom_initial", 10);
        info.addProperty("messenger_max_photo_size", 5120);  // KB
        info.addProperty("messenger_voice_max_secs", 60);
        info.addProperty("laidar_cluster_show_max", 25);
        info.addProperty("first_view", 0);
        info.addProperty("profile_photo_path", ApiServer.PHOTOS_URL);

        JsonObject user = new JsonObject();
        user.addProperty("db_id", a.dbId);
        user.addProperty("account_id", a.name);
        user.addProperty("messenger_server", MessengerServer.URL);
        user.addProperty("messenger_conn_id", a.messengerConnId);
        user.addProperty("messenger_id1", a.messengerId1);
        user.addProperty("messenger_version", MessengerServer.VERSION);
        user.addProperty("swingstatus", a.profile.containsKey("swingst") ? a.profile.get("swingst") : "");
        user.addProperty("primary_photo", store.primaryPhoto(a));
        user.addProperty("gender", a.gender);
        user.addProperty("lat", a.lat);
        user.addProperty("lon", a.lon);
        user.addProperty("app_pic_counter", a.photos.size());
        user.addProperty("country_code", 0);                  // an int in the app's model; sign-up sends ISO text
        user.addProperty("country_name", a.country);
        user.addProperty("city", a.city);
        user.addProperty("unit", "mi");
        user.addProperty("trial", 0);                         // membership: unpaid
        user.addProperty("expired", 1);
        info.add("user", user);
        return answer;
    }

    private static double parse(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void setPassword(Store.Account a, String password) throws Exception {
        a.passwordSalt = Store.randomBytes(16);
        a.passwordHash = hash(password, a.passwordSalt);
    }

    private static boolean checkPassword(Store.Account a, String password) throws Exception {
        return MessageDigest.isEqual(a.passwordHash, hash(password, a.passwordSalt));
    }

    private static byte[] hash(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }
}
