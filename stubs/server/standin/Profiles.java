// Stand-in for the site's API server: member profiles, written from the app's callers
// (ProfileActivity, FriendsHelper, BlockProfile, ValidationsActivity). Endpoints: profile,
// friend_add, friend_del, nudge, block_profile, validations. The profile is built from what
// sign-up stored (profile_update's fields, photos, place) and what the viewer did: a member is a
// friend when both asked (friend_add), pending when only the viewer asked; a nudge lands in the
// member's mail as status 7; a block stops the blocked member's chat, nudges and mail.
// /standin/validate?client_token=&DB_ID=&subject= is the stand-in's own call (not the app's): the
// site let members vouch for each other there; the app only lists validations.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Profiles {

    private static final int PAGE = 20;

    private Profiles() {
    }

    static void register() {
        ApiServer.route("profile", Profiles::profile);
        ApiServer.route("friend_add", Profiles::friendAdd);
        ApiServer.route("friend_del", Profiles::friendDel);
        ApiServer.route("nudge", Profiles::nudge);
        ApiServer.route("block_profile", Profiles::block);
        ApiServer.route("validations", Profiles::validations);
        ApiServer.route("standin/validate", Profiles::validate);
    }

    /** The member of DB_ID (else of AccountID); null if none. */
    static Store.Account member(ApiServer.Request req) {
        Store store = Store.get();
        int id = req.intParam("DB_ID", -1);
        if (id >= 0) {
            return store.account(id);
        }
        return req.param("AccountID") == null ? null : store.accountByName(req.param("AccountID"));
    }

    // profile?client_token=&DB_ID= | &AccountID=
    private static Object profile(ApiServer.Request req) {
        Store.Account me = req.account;
        Store.Account m = member(req);
        if (m == null) {
            return ApiServer.refused("This member does not exist.");
        }
        Store store = Store.get();
        Members.recordView(me, m);
        JsonObject p = new JsonObject();
        p.addProperty("db_id", m.dbId);
        p.addProperty("account_id", m.name);
        p.addProperty("gender", m.gender);
        p.addProperty("swing_status", field(m, "swingst"));
        p.addProperty("searching_for", field(m, "looking_for"));
        p.addProperty("age", both(m, "DBO", true));
        p.addProperty("body_type", both(m, "BodyType", false));
        p.addProperty("height", both(m, "Height", false));
        p.addProperty("weight", both(m, "Weight", false));
        p.addProperty("eyes", both(m, "Eyes", false));
        p.addProperty("hair_color", both(m, "HairColor", false));
        p.addProperty("race", both(m, "Race", false));
        p.addProperty("sexuality", both(m, "Sexuality", false));
        p.addProperty("relationship", "");
        p.addProperty("hope_to_find", field(m, "hopeToFind"));
        p.addProperty("bisexuality", "");
        p.addProperty("notes", "");
        p.addProperty("validations", validationsOf(m).size());
        p.addProperty("location", place(m));
        p.addProperty("location2", "");
        p.addProperty("profile_description", field(m, "description"));
        StringBuilder photos = new StringBuilder();
        for (Store.Photo photo : store.approvedPhotos(m)) {
            photos.append(photos.length() == 0 ? "" : "|").append(store.photoPath(photo));
        }
        p.addProperty("photo_list", photos.toString());
        p.addProperty("friend_status", me.friends.contains(m.dbId) ? (m.friends.contains(me.dbId) ? 1 : 2) : 0);
        p.addProperty("nudge_blocked", m.blocked.contains(me.dbId) ? 1 : 0);
        p.addProperty("messenger_blocked", blocks(m, me) ? 1 : 0);
        JsonObject speedDating = SpeedDating.details(me, m);
        p.addProperty("speeddating_active", speedDating == null ? 0 : 1);
        p.add("speeddating_details", speedDating);
        JsonObject answer = ApiServer.ok();
        ApiServer.info(answer).add("profile_user", p);
        return answer;
    }

    // friend_add?client_token=&DB_ID=
    private static Object friendAdd(ApiServer.Request req) {
        Store.Account m = member(req);
        if (m == null || m == req.account) {
            return ApiServer.refused("This member does not exist.");
        }
        req.account.friends.add(m.dbId);
        Store.get().logActivity(m, req.account, "sent you a friend request");
        return ApiServer.ok(m.friends.contains(req.account.dbId) ? "You are now friends with " + m.name + "."
                : "Your friend request is sent to " + m.name + ".");
    }

    // friend_del?client_token=&DB_ID=
    private static Object friendDel(ApiServer.Request req) {
        Store.Account m = member(req);
        if (m == null) {
            return ApiServer.refused("This member does not exist.");
        }
        req.account.friends.remove(m.dbId);
        m.friends.remove(req.account.dbId);
        return ApiServer.ok(m.name + " is no longer your friend.");
    }

    // nudge?client_token=&DB_ID=
    private static Object nudge(ApiServer.Request req) {
        Store.Account m = member(req);
        if (m == null || m == req.account) {
            return ApiServer.refused("This member does not exist.");
        }
        if (m.blocked.contains(req.account.dbId)) {
            return ApiServer.refused(m.name + " does not accept nudges from you.");
        }
        Mail.send(req.account, m, "Nudge", req.account.name + " nudged you.", 7);
        return ApiServer.ok("You nudged " + m.name + ".");
    }

    // block_profile?client_token=&DB_ID=
    private static Object block(ApiServer.Request req) {
        Store.Account m = member(req);
        if (m == null || m == req.account) {
            return ApiServer.refused("This member does not exist.");
        }
        req.account.blocked.add(m.dbId);
        return ApiServer.ok(m.name + " is blocked.");
    }

    // validations?client_token=&DB_ID= ; next pages validations?page=N&client_token=&DB_ID=
    private static Object validations(ApiServer.Request req) {
        Store.Account m = member(req);
        if (m == null) {
            return ApiServer.refused("This member does not exist.");
        }
        Store store = Store.get();
        List<Store.Validation> all = validationsOf(m);
        return ApiServer.page(req, all, PAGE, "users", v -> {
            Store.Account by = store.account(v.validatorId);
            JsonObject u = new JsonObject();
            u.addProperty("db_id", String.valueOf(by.dbId));
            u.addProperty("account_id", by.name);
            u.addProperty("timed", v.date);
            u.addProperty("subject", v.subject);
            u.addProperty("gender", by.gender);
            u.addProperty("how_far", miles(req.account, by));
            u.addProperty("speed_dating", 0);
            u.addProperty("photo_account", store.approvedPhotos(by).size());
            // the list loads this URL as it is (helper.CustomImageLoader), so it is absolute
            String photo = store.primaryPhoto(by);
            u.addProperty("primary_photo", photo.isEmpty() ? "" : ApiServer.PHOTOS_URL + photo);
            return u;
        });
    }

    // standin/validate?client_token=&DB_ID=&subject= (the stand-in's own call)
    private static Object validate(ApiServer.Request req) {
        Store.Account m = member(req);
        if (m == null || m == req.account) {
            return ApiServer.refused("This member does not exist.");
        }
        Store.Validation v = new Store.Validation();
        v.validatorId = req.account.dbId;
        v.validatedId = m.dbId;
        v.subject = req.param("subject", "");
        v.date = Store.now();
        Store.get().validations.add(v);
        return ApiServer.ok("Validation saved.");
    }

    private static List<Store.Validation> validationsOf(Store.Account m) {
        List<Store.Validation> list = new ArrayList<Store.Validation>();
        for (Store.Validation v : Store.get().validations) {
            if (v.validatedId == m.dbId) {
                list.add(v);
            }
        }
        return list;
    }

    /** Whether a's chat is closed to b: a blocked b, or a blocked their conversation. */
    static boolean blocks(Store.Account a, Store.Account b) {
        return a.blocked.contains(b.dbId) || a.chatsRejected.contains(b.dbId);
    }

    /** Distance between two members in whole miles. */
    static int miles(Store.Account a, Store.Account b) {
        double lat1 = Math.toRadians(number(a.lat)), lat2 = Math.toRadians(number(b.lat));
        double dLat = lat2 - lat1, dLon = Math.toRadians(number(b.lon) - number(a.lon));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String field(Store.Account m, String name) {
        String v = m.profile.get(name);
        return v == null ? "" : v;
    }

    /** A step-3 value: "h"+name for a man, "s"+name for a woman, "his|hers" for a couple. */
    private static String both(Store.Account m, String name, boolean age) {
        String his = age ? age(field(m, "h" + name)) : field(m, "h" + name);
        String hers = age ? age(field(m, "s" + name)) : field(m, "s" + name);
        if (m.gender == 2) {
            return (his.isEmpty() ? "-" : his) + "|" + (hers.isEmpty() ? "-" : hers);
        }
        return m.gender == 0 ? his : hers;
    }

    /** Years since the birthday's year ("" when it holds no year). */
    private static String age(String birthday) {
        Matcher year = Pattern.compile("\\d{4}").matcher(birthday);
        return year.find() ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year.group())) : "";
    }

    private static String place(Store.Account m) {
        StringBuilder s = new StringBuilder();
        for (String part : new String[]{m.city, m.state, m.country}) {
            if (part != null && !part.isEmpty()) {
                s.append(s.length() == 0 ? "" : ", ").append(part);
            }
        }
        return s.toString();
    }
}
