// Stand-in for the site's API server: the data it keeps, in memory, for the life of the process.
// Written from the app's callers (see ApiServer). Every ApiServer handler runs while holding the
// lock of Store.get(), so handlers read and write these fields freely; other threads (the
// messenger server) take the same lock: synchronized (Store.get()) { ... }.
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    private static final Store INSTANCE = new Store();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static Store get() {
        return INSTANCE;
    }

    /** A member. Fields the app sends are kept as sent (Strings), ids as ints. */
    public static final class Account {
        public int dbId;
        public String name;                       // account_id, the user name
        public String email;
        byte[] passwordSalt;
        byte[] passwordHash;
        public int gender;                        // 0 male, 1 female, 2 couple (sign-up accounttype)
        public String lat = "0";                  // last known position, as the app sends it
        public String lon = "0";
        public String country = "";
        public String state = "";
        public String city = "";
        public String postalcode = "";
        public int language;                      // sign-up LG
        public String messengerConnId;            // credentials for the messenger server
        public String messengerId1;
        /** profile_update fields by parameter name as sent (swingst, slogan, description, hEyes, sFetish, ...). */
        public final Map<String, String> profile = new LinkedHashMap<String, String>();
        /** Own profile photo names (keys of Store.photos) in order: the first approved one is the primary photo. */
        public final List<String> photos = new ArrayList<String>();
        public final Set<Integer> friends = new LinkedHashSet<Integer>();
        public final Set<Integer> blocked = new LinkedHashSet<Integer>();
        public final Set<Integer> chatsClosed = new LinkedHashSet<Integer>();    // peers whose chat this member hid
        public final Set<Integer> chatsRejected = new LinkedHashSet<Integer>();  // peers whose chat this member blocked
        public int pushMail = 1;                  // settings: 1 on, 0 off
        public int pushMessenger = 1;
        public int gps = 1;
        public long created;                      // ms
        public long lastSeen;                     // ms, set on every call with a valid token
        public boolean staff;                     // a site account (Mail's), not a member: in no member list
    }

    /** A stored picture (profile photo, or a chat image), served under ApiServer.PHOTOS_URL. */
    public static final class Photo {
        public String name;
        public int ownerId;
        public String contentType;
        public byte[] data;
        public boolean approved;                  // profile photos stay pending until approved
        public long created;
    }

    public static final class Mail {
        public int id;
        public int fromId;
        public int toId;
        public String subject;
        public String message;
        public String date;
        public int status;                        // 0 new, 1 read, 2 replied, ... (as the inbox reads it)
    }

    public static final class ChatMessage {
        public int fromId;
        public int toId;
        public String message;                    // text, or "[2|<image>]", "[3|<voice file>]"
        public String date;
        public boolean read;                      // read by toId
    }

    /** A member vouching for another (listed by the app's validations screen). */
    public static final class Validation {
        public int validatorId;
        public int validatedId;
        public String subject;
        public String date;
    }

    public static final class ProfileView {
        public int viewerId;
        public int viewedId;
        public String date;
    }

    /** A member's speed-dating sign-up (one per member, kept by db_id in speedDating). */
    public static final class SpeedDatingSignup {
        public String lat;
        public String lon;
        public List<Integer> searchingFor = new ArrayList<Integer>();  // ids as SearchingForSelectActivity numbers them
        public List<String> days = new ArrayList<String>();           // "MM/dd/yyyy"
        public String personalText;
        public long created;
    }

    /** A trip of a member's travel calendar. */
    public static final class Trip {
        public int id;
        public int ownerId;
        public String lat;
        public String lon;
        public String location;                   // "city, state, country" of the fields sent
        public String dateFrom;                   // "MM/dd/yyyy"
        public String dateTo;
        public String details;
    }

    /** A line of a member's activity log: what the other member did, e.g. "viewed your profile". */
    public static final class ActivityEntry {
        public int accountId;                     // whose log it is
        public int otherId;                       // the member it names
        public String text;
        public String date;
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    public final Map<String, Photo> photos = new HashMap<String, Photo>();
    /** Voice messages' MP3 files by name, kept as a Photo record (name, owner, type, bytes). */
    public final Map<String, Photo> voices = new HashMap<String, Photo>();
    public final List<Mail> mails = new ArrayList<Mail>();
    public final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    public final List<ProfileView> views = new ArrayList<ProfileView>();
    public final List<Validation> validations = new ArrayList<Validation>();
    public final List<ActivityEntry> activities = new ArrayList<ActivityEntry>();
    public final List<String> errorReports = new ArrayList<String>();
    public final Map<Integer, SpeedDatingSignup> speedDating = new LinkedHashMap<Integer, SpeedDatingSignup>();
    public final List<Trip> trips = new ArrayList<Trip>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private int nextDbId = 100;
    private int nextFileId = 1;
    private int nextMailId = 1;
    private int nextTripId = 1;

    /** Gives the account a new db_id and messenger credentials, and keeps it. */
    public Account add(Account account) {
        while (accounts.containsKey(nextDbId)) {
            nextDbId++;
        }
        account.dbId = nextDbId++;
        account.messengerConnId = randomHex(8);
        account.messengerId1 = randomHex(8);
        account.created = System.currentTimeMillis();
        accounts.put(account.dbId, account);
        return account;
    }

    public Account account(int dbId) {
        return accounts.get(dbId);
    }

    public Account accountByName(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    public Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    public Account accountByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    public String newToken(Account account) {
        String token = randomHex(16);
        tokens.put(token, account.dbId);
        return token;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    /** Adds a line to account's activity log: other did text (a view, a friend request, a mail, a nudge...). */
    public void logActivity(Account account, Account other, String text) {
        ActivityEntry e = new ActivityEntry();
        e.accountId = account.dbId;
        e.otherId = other.dbId;
        e.text = text;
        e.date = now();
        activities.add(e);
    }

    /** A new, unused picture file name with the given extension, e.g. "12.jpg". */
    public String newFileName(String extension) {
        return (nextFileId++) + "." + extension;
    }

    public int newMailId() {
        return nextMailId++;
    }

    public int newTripId() {
        return nextTripId++;
    }

    /** Path of a picture relative to ApiServer.PHOTOS_URL, as the app appends it: "<owner db_id>/<name>". */
    public String photoPath(Photo photo) {
        return photo.ownerId + "/" + photo.name;
    }

    /** The member's approved photos in order: what others see. */
    public List<Photo> approvedPhotos(Account account) {
        List<Photo> approved = new ArrayList<Photo>();
        for (String name : account.photos) {
            Photo p = photos.get(name);
            if (p != null && p.approved) {
                approved.add(p);
            }
        }
        return approved;
    }

    /** The member's primary photo path (first approved photo), or "" when there is none. */
    public String primaryPhoto(Account account) {
        List<Photo> approved = approvedPhotos(account);
        return approved.isEmpty() ? "" : photoPath(approved.get(0));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    public static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
