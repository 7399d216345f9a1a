// Stand-in for the site's API server: positions and the radar, written from the app's callers
// (LaidarFragment, helper.UpdateLocationApiHelper from the radar and from LocationService).
// location stores where a member is; radar answers the other members within RADIUS_MILES of a
// point, nearest first, with how far each is from the asking member's own stored position.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class Radar {

    static final double RADIUS_MILES = 100;
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private Radar() {
    }

    static void register() {
        ApiServer.route("location", Radar::location);
        ApiServer.route("radar", Radar::radar);
    }

    // location?client_token=&lat=&lon=[&country=][&city=][&zipcode=][&state=] (the answer is ignored)
    private static Object location(ApiServer.Request req) {
        Double lat = number(req.param("lat"));
        Double lon = number(req.param("lon"));
        if (lat == null || lon == null) {
            return ApiServer.refused("Unknown position.");
        }
        Store.Account a = req.account;
        a.lat = req.param("lat").trim();
        a.lon = req.param("lon").trim();
        a.country = req.param("country", a.country);
        a.city = req.param("city", a.city);
        a.postalcode = req.param("zipcode", a.postalcode);
        a.state = req.param("state", a.state);
        return ApiServer.ok();
    }

    // radar?client_token=&lat=&lon= -> info.radarmembers [{lat, lon, account_id, primary_photo, gender, db_id, age, how_far, photo_count}]
    private static Object radar(ApiServer.Request req) {
        Double lat = number(req.param("lat"));
        Double lon = number(req.param("lon"));
        if (lat == null || lon == null) {
            return ApiServer.refused("Unknown position.");
        }
        Store store = Store.get();
        final List<Store.Account> near = new ArrayList<Store.Account>();
        for (Store.Account a : store.accounts.values()) {
            if (a != req.account && miles(lat, lon, a) <= RADIUS_MILES) {
                near.add(a);
            }
        }
        near.sort((x, y) -> Double.compare(miles(lat, lon, x), miles(lat, lon, y)));

        // how far from the member's own position, or from the asked point while that is unknown
        boolean placed = miles(lat, lon, req.account) != Double.MAX_VALUE;
        Double myLat = placed ? number(req.account.lat) : lat;
        Double myLon = placed ? number(req.account.lon) : lon;
        JsonArray members = new JsonArray();
        for (Store.Account a : near) {
            JsonObject m = new JsonObject();
            m.addProperty("lat", a.lat);
            m.addProperty("lon", a.lon);
            m.addProperty("account_id", a.name);
            m.addProperty("primary_photo", store.primaryPhoto(a));
            m.addProperty("gender", a.gender);
            m.addProperty("db_id", a.dbId);
            m.add("age", ages(a));
            m.addProperty("how_far", Math.round(miles(myLat, myLon, a)));
            m.addProperty("photo_count", approvedPhotos(store, a));
            members.add(m);
        }
        JsonObject answer = ApiServer.ok();
        ApiServer.info(answer).add("radarmembers", members);
        return answer;
    }

    /** [her age, his age] from the birthdays of sign-up step 3 (sDBO, hDBO: YYYY-MM-DD); 0 where unknown. */
    static JsonArray ages(Store.Account a) {
        JsonArray ages = new JsonArray();
        ages.add(age(a.profile.get("sDBO")));
        ages.add(age(a.profile.get("hDBO")));
        return ages;
    }

    private static int age(String birthday) {
        try {
            String[] ymd = birthday.trim().split("-");
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
            int month = now.get(Calendar.MONTH) + 1;
            int monthOfBirth = Integer.parseInt(ymd[1]);
            if (month < monthOfBirth || (month == monthOfBirth && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(ymd[2]))) {
                years--;
            }
            return years;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int approvedPhotos(Store store, Store.Account a) {
        int n = 0;
        for (String name : a.photos) {
            Store.Photo p = store.photos.get(name);
            if (p != null && p.approved) {
                n++;
            }
        }
        return n;
    }

    /** Great-circle distance from a point to the member's stored position; MAX_VALUE if unknown (none, or 0,0 as the app sends when it has none). */
    static double miles(Double lat, Double lon, Store.Account a) {
        Double aLat = number(a.lat);
        Double aLon = number(a.lon);
        if (lat == null || lon == null || aLat == null || aLon == null || (aLat == 0 && aLon == 0)) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(aLat - lat);
        double dLon = Math.toRadians(aLon - lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(aLat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
