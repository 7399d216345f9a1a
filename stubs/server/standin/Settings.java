// Stand-in for the site's API server: the member's settings, written from the app's callers
// (SettingsFragment, helper.UpdateNotificationStatusHelper). settings answers the three switches
// (push_email, push_messenger, gps: 1 on, 0 off); settings_update stores one of them.
package standin;

import com.google.gson.JsonObject;

final class Settings {

    private Settings() {
    }

    static void register() {
        ApiServer.route("settings", Settings::settings);
        ApiServer.route("settings_update", Settings::update);
    }

    // settings?client_token=
    private static Object settings(ApiServer.Request req) {
        JsonObject answer = ApiServer.ok();
        JsonObject info = ApiServer.info(answer);
        info.addProperty("push_email", req.account.pushMail);
        info.addProperty("push_messenger", req.account.pushMessenger);
        info.addProperty("gps", req.account.gps);
        return answer;
    }

    // settings_update?client_token=&cmd=email|messenger|gps&active=0|1
    private static Object update(ApiServer.Request req) {
        String active = req.param("active", "");
        if (!active.equals("0") && !active.equals("1")) {
            return ApiServer.refused("Unknown setting value.");
        }
        int value = Integer.parseInt(active);
        switch (req.param("cmd", "")) {
            case "email":
                req.account.pushMail = value;
                break;
            case "messenger":
                req.account.pushMessenger = value;
                break;
            case "gps":
                req.account.gps = value;
                break;
            default:
                return ApiServer.refused("Unknown setting.");
        }
        return ApiServer.ok();
    }
}
