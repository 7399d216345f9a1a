// Stand-in for the site's API server: member lists, the activity log and search, written from the
// app's callers (OnlineFragment, LatestMembersFragment, ViewedProfileFragment, LogActivityFragment,
// FilterFragment + SearchFragment). Endpoints: online, latestmembers, viewed, activity, search.
// Each list is computed from the stored accounts; a member never sees itself, nor the staff accounts,
// and a photo count counts approved photos only. Paged lists answer
// url_more "?page=<next>", or "?page=-1" on the last page, as the app appends it after the endpoint.
// recordView is what the profile endpoint calls when a member opens another's profile: the view
// shows in the other's "viewed" list and activity log. Other areas add lines to a member's
// activity log with Store.logActivity.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Members {

    static final int PAGE = 10;
    /** A member counts as online this long after its last call (or its sign-up). */
    static final long ONLINE_MS = 15 * 60 * 1000L;
    static final int LATEST = 30;

    private Members() {
    }

    static void register() {
        ApiServer.route("online", Members::online);
        ApiServer.route("latestmembers", Members::latest);
        ApiServer.route("viewed", Members::viewed);
        ApiServer.route("activity", Members::activity);
        ApiServer.route("search", Members::search);
    }

    /** viewer opened viewed's profile. */
    static void recordView(Store.Account viewer, Store.Account viewed) {
        if (viewer.dbId == viewed.dbId) {
            return;
        }
        Store.ProfileView v = new Store.ProfileView();
        v.viewerId = viewer.dbId;
        v.viewedId = viewed.dbId;
        v.date = Store.now();
        Store.get().views.add(v);
        Store.get().logActivity(viewed, viewer, "viewed your profile");
    }

    // online?client_token=[&page=]: members seen lately, the latest first
    private static Object online(ApiServer.Request req) {
        long since = System.currentTimeMillis() - ONLINE_MS;
        List<Store.Account> found = new ArrayList<Store.Account>();
        for (Store.Account a : Store.get().accounts.values()) {
            if (a != req.account && !a.staff && lastActive(a) >= since) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparingLong(Members::lastActive).reversed());
        return ApiServer.page(req, found, PAGE, "onlinemembers", a -> member(req.account, a));
    }

    // latestmembers?client_token=: the newest members, one list
    private static Object latest(ApiServer.Request req) {
        List<Store.Account> found = new ArrayList<Store.Account>(Store.get().accounts.values());
        found.removeIf(a -> a == req.account || a.staff);
        found.sort(Comparator.comparingLong((Store.Account a) -> a.created).reversed());
        JsonArray members = new JsonArray();
        for (Store.Account a : found.subList(0, Math.min(LATEST, found.size()))) {
            members.add(member(req.account, a));
        }
        JsonObject answer = ApiServer.ok();
        ApiServer.info(answer).add("latestmembers", members);
        return answer;
    }

    // viewed?client_token=[&page=]: who viewed my profile, the latest view first, each viewer once
    private static Object viewed(ApiServer.Request req) {
        Store store = Store.get();
        List<Store.Account> found = new ArrayList<Store.Account>();
        for (int i = store.views.size() - 1; i >= 0; i--) {
            Store.ProfileView v = store.views.get(i);
            Store.Account viewer = store.account(v.viewerId);
            if (v.viewedId == req.account.dbId && !found.contains(viewer)) {
                found.add(viewer);
            }
        }
        return ApiServer.page(req, found, PAGE, "viewedmembers", a -> member(req.account, a));
    }

    // activity?client_token=[&page=]: my activity log, the latest first
    private static Object activity(ApiServer.Request req) {
        Store store = Store.get();
        List<Store.ActivityEntry> mine = new ArrayList<Store.ActivityEntry>();
        for (Store.ActivityEntry e : store.activities) {
            if (e.accountId == req.account.dbId) {
                mine.add(e);
            }
        }
        Collections.reverse(mine);
        return ApiServer.page(req, mine, PAGE, "activities", e -> {
            Store.Account other = store.account(e.otherId);
            JsonObject o = new JsonObject();
            o.addProperty("db_id", other.dbId);
            o.addProperty("account_id", other.name);
            o.addProperty("gender", other.gender);
            o.addProperty("activity_text", e.text);
            o.addProperty("date", e.date);
            o.addProperty("primary_photo", store.primaryPhoto(other));
            return o;
        });
    }

    // search?client_token=[&page=][&member_name=][&gender=ids][&has_pictures=][&speed_dating=][&validations=]
    //   [&search_distance=km][&m_smokes=][&f_smokes=][&language=ids][&show_trial_member=][&ethnics=ids]
    //   [&fetish=ids][&swing_status=ids][&looking_for=ids][&m_agef=&m_ageu=&f_agef=&f_ageu=]
    // The nearest first. A criterion on "him" (m_*) or "her" (f_*) binds only members that have one
    // (men and couples, women and couples); an unknown age passes the age ranges (always sent).
    private static Object search(ApiServer.Request req) {
        List<Store.Account> found = new ArrayList<Store.Account>();
        for (Store.Account a : Store.get().accounts.values()) {
            if (a != req.account && !a.staff && matches(req, a)) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparingDouble((Store.Account a) -> km(req.account, a)));
        return ApiServer.page(req, found, PAGE, "searchmembers", a -> member(req.account, a));
    }

    private static boolean matches(ApiServer.Request req, Store.Account a) {
        boolean him = a.gender == 0 || a.gender == 2;
        boolean her = a.gender == 1 || a.gender == 2;
        String name = req.param("member_name", "").trim().toLowerCase();
        if (!name.isEmpty() && !a.name.toLowerCase().contains(name)) {
            return false;
        }
        if (!anyOf(req.param("gender"), String.valueOf(a.gender))) {
            return false;
        }
        if (req.intParam("has_pictures", 0) == 1 && Store.get().primaryPhoto(a).isEmpty()) {
            return false;
        }
        // The stand-in keeps no speed dates, validations nor paid or trial memberships (every
        // account answers unpaid), so asking for any of them finds no one.
        if (req.intParam("speed_dating", 0) == 1 || req.intParam("validations", 0) == 1
                || req.intParam("show_trial_member", 0) != 0) {
            return false;
        }
        int distance = req.intParam("search_distance", 0);
        if (distance > 0 && km(req.account, a) > distance) {
            return false;
        }
        if (him && !smokes(req.intParam("m_smokes", 0), a.profile.get("hSmoke"))
                || her && !smokes(req.intParam("f_smokes", 0), a.profile.get("sSmoke"))) {
            return false;
        }
        if (!anyOf(req.param("language"), a.profile.get("languages"))
                || !anyOf(req.param("swing_status"), a.profile.get("swingst"))
                || !anyOf(req.param("looking_for"), a.profile.get("looking_for"))) {
            return false;
        }
        String races = (him ? a.profile.get("hRace") + "," : "") + (her ? a.profile.get("sRace") : "");
        String fetishes = (him ? a.profile.get("hFetish") + "," : "") + (her ? a.profile.get("sFetish") : "");
        if (!anyOf(req.param("ethnics"), races) || !anyOf(req.param("fetish"), fetishes)) {
            return false;
        }
        return !(him && !inRange(age(a.profile.get("hDBO")), req.intParam("m_agef", 0), req.intParam("m_ageu", 999))
                || her && !inRange(age(a.profile.get("sDBO")), req.intParam("f_agef", 0), req.intParam("f_ageu", 999)));
    }

    /** No criterion, or one of its comma-separated ids is among the member's comma-separated values. */
    private static boolean anyOf(String wanted, String values) {
        if (wanted == null || wanted.trim().isEmpty()) {
            return true;
        }
        if (values == null) {
            return false;
        }
        Set<String> have = new HashSet<String>(Arrays.asList(values.replace(" ", "").split(",")));
        for (String id : wanted.replace(" ", "").split(",")) {
            if (have.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** wanted: 0 any, 1 smokes, 2 does not; the profile keeps 1 or 0. */
    private static boolean smokes(int wanted, String value) {
        return wanted == 0 || wanted == 1 && "1".equals(value) || wanted == 2 && "0".equals(value);
    }

    private static boolean inRange(int age, int from, int upTo) {
        return age < 0 || age >= from && age <= upTo;
    }

    /** Age in years of a "YYYY-MM-DD" birthday, -1 if unknown. */
    static int age(String birthday) {
        try {
            String[] p = birthday.trim().split("-");
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - Integer.parseInt(p[0]);
            int month = now.get(Calendar.MONTH) + 1;
            if (month < Integer.parseInt(p[1]) || month == Integer.parseInt(p[1]) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(p[2])) {
                age--;
            }
            return age;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long lastActive(Store.Account a) {
        return Math.max(a.lastSeen, a.created);
    }

    /** A member as the app's models.Members.Members reads it, seen from viewer. */
    private static JsonObject member(Store.Account viewer, Store.Account a) {
        JsonObject m = new JsonObject();
        m.addProperty("db_id", a.dbId);
        m.addProperty("account_id", a.name);
        m.addProperty("gender", a.gender);
        m.addProperty("how_far", Math.round(km(viewer, a) / 1.609344));   // miles
        m.addProperty("speed_dating", 0);
        m.addProperty("photo_count", Store.get().approvedPhotos(a).size());
        m.addProperty("primary_photo", Store.get().primaryPhoto(a));
        // [her age, his age], 0 for a partner the member does not have
        int his = age(a.profile.get("hDBO"));
        int hers = age(a.profile.get("sDBO"));
        if (his >= 0 || hers >= 0) {
            JsonArray age = new JsonArray();
            age.add(Math.max(hers, 0));
            age.add(Math.max(his, 0));
            m.add("age", age);
        }
        return m;
    }

    /** Great-circle distance in km between two members' last known positions. */
    static double km(Store.Account a, Store.Account b) {
        double lat1 = Math.toRadians(parse(a.lat));
        double lat2 = Math.toRadians(parse(b.lat));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(parse(b.lon) - parse(a.lon));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
