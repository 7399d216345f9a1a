// Stand-in for the site's API server: speed dating, written from the app's callers
// (SpeedDatingHomeFragment, CreateSpeedDatingActivity, DeleteSpeedDatingHelper, and the
// speed-dating details of ProfileActivity). Endpoints: speeddating (the members signed up,
// paged), speeddating_signup, speeddating_delete. A member has at most one sign-up
// (Store.speedDating); signing up again replaces it.
package standin;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SpeedDating {

    static final int PAGE_SIZE = 10;

    /** Labels of the searching-for ids, as SearchingForSelectActivity shows them (R.string.sdc_swingst*). */
    private static final String[] LABELS = {"", "Single man", "Bi-curious couple", "Couple (man and woman)",
            "Soft swap couple", "New to the scene", "Single woman", "Couple (two women)", "Couple (two men)",
            "Full swap couple", "Group play", "Open relationship", "Transgender", "Friends only"};

    private SpeedDating() {
    }

    static void register() {
        ApiServer.route("speeddating", SpeedDating::list);
        ApiServer.route("speeddating_signup", SpeedDating::signup);
        ApiServer.route("speeddating_delete", SpeedDating::delete);
    }

    // speeddating?client_token=  and  speeddating?page=N&client_token=
    private static Object list(ApiServer.Request req) {
        Store store = Store.get();
        List<Map.Entry<Integer, Store.SpeedDatingSignup>> all =
                new ArrayList<Map.Entry<Integer, Store.SpeedDatingSignup>>(store.speedDating.entrySet());
        all.sort((a, b) -> Long.compare(b.getValue().created, a.getValue().created));
        JsonObject answer = ApiServer.page(req, all, PAGE_SIZE, "speeddating", e -> {
            Store.Account member = store.account(e.getKey());
            Store.SpeedDatingSignup s = e.getValue();
            JsonObject row = new JsonObject();
            row.addProperty("db_id", String.valueOf(member.dbId));
            row.addProperty("account_id", member.name);
            row.addProperty("days", String.join(", ", s.days));
            row.addProperty("personal_text", s.personalText);
            row.addProperty("searching_for", labels(s));
            row.addProperty("gender", member.gender);
            row.addProperty("how_far", miles(req.account.lat, req.account.lon, s.lat, s.lon));
            row.addProperty("photo_account", store.approvedPhotos(member).size());
            row.addProperty("primary_photo", store.primaryPhoto(member));
            return row;
        });
        ApiServer.info(answer).addProperty("active", store.speedDating.containsKey(req.account.dbId) ? 1 : 0);
        return answer;
    }

    // speeddating_signup?client_token=&lat=&lon=&city=&state=&country=&can_entertain=&searching_for=3,7
    //   &days=MM/dd/yyyy,...&personal_text=
    private static Object signup(ApiServer.Request req) {
        Store.SpeedDatingSignup s = new Store.SpeedDatingSignup();
        s.lat = req.param("lat", "");
        s.lon = req.param("lon", "");
        if (s.lat.isEmpty() || s.lon.isEmpty()) {
            return ApiServer.refused("Please pick your location on the map.");
        }
        for (String day : req.param("days", "").split(",")) {
            if (!day.trim().isEmpty()) {
                if (date(day.trim()) == null) {
                    return ApiServer.refused("A day is not valid.");
                }
                s.days.add(day.trim());
            }
        }
        if (s.days.isEmpty() || s.days.size() > 4) {
            return ApiServer.refused("Please pick one to four days.");
        }
        for (String id : req.param("searching_for", "").split(",")) {
            try {
                int n = Integer.parseInt(id.trim());
                if (n > 0 && n < LABELS.length) {
                    s.searchingFor.add(n);
                }
            } catch (NumberFormatException e) {
                // an empty selection
            }
        }
        s.personalText = req.param("personal_text", "");
        s.created = System.currentTimeMillis();
        Store.get().speedDating.put(req.account.dbId, s);
        return ApiServer.ok("You are signed up for speed dating.");
    }

    // speeddating_delete?client_token=
    private static Object delete(ApiServer.Request req) {
        if (Store.get().speedDating.remove(req.account.dbId) == null) {
            return ApiServer.refused("You have no speed-dating sign-up.");
        }
        return ApiServer.ok("Your speed-dating sign-up is cancelled.");
    }

    /**
     * The member's sign-up as a profile shows it to the viewer (models.Profile.SpeedDatingDetails):
     * {"date_list","how_far","personal_text","searching_for"}; null when the member has none.
     */
    static JsonObject details(Store.Account viewer, Store.Account member) {
        Store.SpeedDatingSignup s = Store.get().speedDating.get(member.dbId);
        if (s == null) {
            return null;
        }
        JsonObject details = new JsonObject();
        details.addProperty("date_list", String.join(", ", s.days));
        details.addProperty("how_far", String.valueOf(miles(viewer.lat, viewer.lon, s.lat, s.lon)));
        details.addProperty("personal_text", s.personalText);
        details.addProperty("searching_for", labels(s));
        return details;
    }

    /** The searching-for labels joined by "|", as the app splits them. */
    private static String labels(Store.SpeedDatingSignup s) {
        List<String> labels = new ArrayList<String>();
        for (int id : s.searchingFor) {
            labels.add(LABELS[id]);
        }
        return String.join("|", labels);
    }

    /** A "MM/dd/yyyy" day as the app's calendar writes it, or null. */
    static Date date(String day) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Great-circle distance in whole miles between two positions as the app sends them (0 for "" or junk). */
    static int miles(String lat1, String lon1, String lat2, String lon2) {
        double p1 = Math.toRadians(number(lat1));
        double p2 = Math.toRadians(number(lat2));
        double dl = Math.toRadians(number(lon2) - number(lon1));
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return (int) Math.round(3958.8 * 2 * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
