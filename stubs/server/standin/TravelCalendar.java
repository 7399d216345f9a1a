// Stand-in for the site's API server: the travel calendar, written from the app's callers
// (TravelCalendarListActivity, CreateTravelCalendarActivity, DeleteTravelCalendarHelper).
// Endpoints: travel_calendar_list (the member's own trips, paged), travel_calendar_add,
// travel_calendar_del. Trips are kept in Store.trips.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TravelCalendar {

    private TravelCalendar() {
    }

    static void register() {
        ApiServer.route("travel_calendar_list", TravelCalendar::list);
        ApiServer.route("travel_calendar_add", TravelCalendar::add);
        ApiServer.route("travel_calendar_del", TravelCalendar::delete);
    }

    // travel_calendar_list?client_token=  and  travel_calendar_list?page=N&client_token=
    private static Object list(ApiServer.Request req) {
        List<Store.Trip> mine = new ArrayList<Store.Trip>();
        for (Store.Trip t : Store.get().trips) {
            if (t.ownerId == req.account.dbId) {
                mine.add(t);
            }
        }
        // [her age, his age], 0 when the profile has no birthday
        JsonArray age = new JsonArray();
        age.add(age(req.account.profile.get("sDBO")));
        age.add(age(req.account.profile.get("hDBO")));
        return ApiServer.page(req, mine, SpeedDating.PAGE_SIZE, "travel_list", t -> {
            JsonObject row = new JsonObject();
            row.addProperty("travel_id", t.id);
            row.addProperty("lat", Double.parseDouble(t.lat));
            row.addProperty("lon", Double.parseDouble(t.lon));
            row.addProperty("location", t.location);
            row.add("age", age);
            row.addProperty("how_far", SpeedDating.miles(req.account.lat, req.account.lon, t.lat, t.lon));
            row.addProperty("travel_details", t.details);
            row.addProperty("date_range", t.dateFrom + " to " + t.dateTo);
            return row;
        });
    }

    // travel_calendar_add?client_token=&lat=&lon=&city=&state=&country=&date_from=&date_to=&travel_descr=
    private static Object add(ApiServer.Request req) {
        Store.Trip t = new Store.Trip();
        t.lat = req.param("lat", "");
        t.lon = req.param("lon", "");
        try {
            Double.parseDouble(t.lat);
            Double.parseDouble(t.lon);
        } catch (NumberFormatException e) {
            return ApiServer.refused("Please pick the place of the trip on the map.");
        }
        t.dateFrom = req.param("date_from", "").trim();
        t.dateTo = req.param("date_to", "").trim();
        Date from = SpeedDating.date(t.dateFrom);
        Date to = SpeedDating.date(t.dateTo);
        if (from == null || to == null) {
            return ApiServer.refused("Please pick the dates from and to.");
        }
        if (to.before(from)) {
            return ApiServer.refused("The trip cannot end before it starts.");
        }
        List<String> place = new ArrayList<String>();
        for (String name : new String[]{"city", "state", "country"}) {
            if (!req.param(name, "").trim().isEmpty()) {
                place.add(req.param(name).trim());
            }
        }
        t.location = String.join(", ", place);
        t.details = req.param("travel_descr", "");
        t.ownerId = req.account.dbId;
        t.id = Store.get().newTripId();
        Store.get().trips.add(t);
        return ApiServer.ok("Your trip is added.");
    }

    // travel_calendar_del?client_token=&travelID=
    private static Object delete(ApiServer.Request req) {
        int id = req.intParam("travelID", -1);
        if (!Store.get().trips.removeIf(t -> t.id == id && t.ownerId == req.account.dbId)) {
            return ApiServer.refused("This trip is not in your calendar.");
        }
        return ApiServer.ok("The trip is deleted.");
    }

    /** Whole years since a "YYYY-MM-DD" birthday, 0 when there is none. */
    private static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday.trim()), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
