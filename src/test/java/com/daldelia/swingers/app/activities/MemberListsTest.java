/*
 * Exercises the member lists MainActivity shows for drawer sections 3 to 6, how a fragment answers
 * a failed request after it was left, and how CustomAdapterMembers draws rows with unusual age
 * data. Each test sets up accounts and profile views through the API, opens a section with open(),
 * and polls with waitUntil until the adapter holds the expected names. names() reads names from
 * whichever adapter a list uses, so the same checks fit the grids and the activity log. Paging is
 * driven by selecting the last item, and a pull by calling the refresh layout's private listener.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.models.Members.Members;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberListsTest {

    /**
     * The logged-in account; it must never appear in its own list of online members.
     */
    private JSONObject me;

    @Before
    public void logIn() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        me = TestSupport.newAccount(0, 52.37, 4.89);
        TestSupport.actAs(me);
    }

    @Test
    public void onlineMembersArePagedAndATapOpensTheProfile() throws Exception {
        Map<String, String> online = new HashMap<String, String>();     // name -> db_id
        for (int i = 0; i < 11; i++) {           // one more than a page
            // i % 3 cycles newAccount's first argument through 0, 1 and 2 across the eleven
            // accounts.
            JSONObject user = TestSupport.newAccount(i % 3, 52.4, 4.9).getJSONObject("user");
            online.put(user.getString("account_id"), user.getString("db_id"));
        }
        MainActivity activity = open(4);
        AbsListView grid = (AbsListView) activity.findViewById(R.id.gridview);
        // Waits for at least ten names, the first page.
        waitUntil("the first page", () -> names(grid).size() >= 10);
        grid.setSelection(names(grid).size() - 1);           // scrolls to the end
        // The second page is complete once every created account's name is shown.
        waitUntil("the second page", () -> names(grid).containsAll(online.keySet()));
        assertFalse(names(grid).contains(name(me)));

        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View first = grid.getChildAt(0);
        String firstName = ((TextView) first.findViewById(R.id.account_id)).getText().toString();
        // A tap on the gender view opens the profile; its extras must carry the shown name and the
        // db_id recorded for it.
        first.findViewById(R.id.gender).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(firstName, profile.getStringExtra("account_id"));
        assertEquals(online.get(firstName), profile.getStringExtra("db_id"));
    }

    @Test
    public void latestMembersShowTheNewestFirstAndAPullReloads() throws Exception {
        // An account made before opening must be first; one made afterwards shows only after a
        // pull.
        String first = name(TestSupport.newAccount(1, 52.4, 4.9));
        MainActivity activity = open(5);
        AbsListView grid = (AbsListView) activity.findViewById(R.id.gridview);
        waitUntil("the latest members", () -> first.equals(nameAt(grid, 0)));

        String next = name(TestSupport.newAccount(2, 52.4, 4.9));
        pull((SwipeRefreshLayout) activity.findViewById(R.id.new_members));
        waitUntil("the reload", () -> next.equals(nameAt(grid, 0)));
        // The reload puts the newer account first and moves the earlier one to position 1.
        assertEquals(first, nameAt(grid, 1));
    }

    @Test
    public void viewedProfileListsEachViewerOnceTheLatestFirst() throws Exception {
        JSONObject anna = TestSupport.newAccount(1, 52.4, 4.9);
        JSONObject pair = TestSupport.newAccount(2, 52.4, 4.9);
        // Anna views twice with Pair in between, so each viewer must appear once, ordered by
        // latest view: Anna, then Pair.
        view(anna, me);
        view(pair, me);
        view(anna, me);
        MainActivity activity = open(6);
        AbsListView grid = (AbsListView) activity.findViewById(R.id.gridview);
        waitUntil("the viewers", () -> names(grid).size() == 2);
        assertEquals(Arrays.asList(name(anna), name(pair)), names(grid));
    }

    @Test
    public void activityLogListsTheViewsPagedAndARowOpensTheProfile() throws Exception {
        List<String> viewers = new ArrayList<String>();
        JSONObject last = null;
        for (int i = 0; i < 11; i++) {           // one more than a page
            last = TestSupport.newAccount(i % 3, 52.4, 4.9);
            view(last, me);
            // Inserting at 0 builds the expected order newest first, so the last viewer ends up at
            // index 0.
            viewers.add(0, name(last));
        }
        MainActivity activity = open(3);
        AbsListView list = (AbsListView) activity.findViewById(R.id.listView);
        waitUntil("the first page", () -> names(list).size() >= 10);
        list.setSelection(names(list).size() - 1);           // scrolls to the end
        waitUntil("the second page", () -> names(list).size() == 11);
        assertEquals(viewers, names(list));
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // A profile view shows the same fixed text in every row.
        assertEquals("viewed your profile", ((TextView) row.findViewById(R.id.activity_text)).getText().toString());

        // The row itself opens the profile, here of the newest viewer, last.
        row.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(name(last), profile.getStringExtra("account_id"));
        assertEquals(last.getJSONObject("user").getString("db_id"), profile.getStringExtra("db_id"));
    }

    @Test
    public void aStaleTokenLogsOut() throws Exception {
        // A token the server doesn't know must clear client_token in myprefs and bring up the
        // login screen.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        prefs.edit().putString("client_token", "stale").commit();
        MainActivity activity = open(4);
        waitUntil("the log-out", () -> prefs.getString("client_token", null) == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailureAfterLeavingAListIsIgnored() throws Exception {
        MainActivity activity = open(3);           // the activity log, the latest and the viewed members, then the search form
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Each round waits for the current list's adapter, remembers its fragment, moves on to the
        // next section, then calls the left fragment's error callback as a late failed request
        // would; the test passes if nothing throws.
        for (int next : new int[] {5, 6, 7}) {
            // When next is 5 the current section is still the activity log, which uses listView;
            // sections 5 and 6 use gridview.
            AbsListView list = (AbsListView) activity.findViewById(next == 5 ? R.id.listView : R.id.gridview);
            waitUntil("the list", () -> list.getAdapter() != null);
            // Read before switching, so this is the fragment being left.
            Fragment left = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            activity.onNavigationItemSelected(nav.getMenu().getItem(next));
            // Idling runs the pending fragment replacement before the error callbacks are called.
            shadowOf(Looper.getMainLooper()).idle();
            ((Response.ErrorListener) left).onErrorResponse(new NoConnectionError());
            ((Response.ErrorListener) left).onErrorResponse(new ServerError(
                    new NetworkResponse(500, new byte[0], new HashMap<String, String>(), false)));
        }
    }

    @Test
    public void rowsWithOneAgeOrNoneAreDrawn() throws Exception {
        MainActivity activity = open(7);           // the search form: no list of its own
        // Rows with one age, no ages, and two ages where the second is 0.
        String rows = "[{\"gender\":0,\"age\":[34]},{\"gender\":2,\"age\":[30]},{\"gender\":1,\"age\":[]},{\"gender\":1,\"age\":[31,0]}]";
        // Gson builds the Members; they are copied into an ArrayList because Arrays.asList is
        // fixed-size.
        CustomAdapterMembers grid = new CustomAdapterMembers(activity, new ArrayList<Members>(Arrays.asList(new Gson().fromJson(rows, Members[].class))));
        // The first three rows only have to draw without throwing.
        for (int i = 0; i < 3; i++) {
            grid.getView(i, null, null);
        }
        // The fourth row, ages [31, 0], must show 31 in age_female.
        assertEquals("31", ((TextView) grid.getView(3, null, null).findViewById(R.id.age_female)).getText().toString());
    }

    /** viewer opens viewed's profile, as ProfileActivity asks for it. */
    private static void view(JSONObject viewer, JSONObject viewed) throws Exception {
        // The profile request carries the viewer's token and the viewed account's db_id, which
        // records the view.
        TestSupport.api("profile?client_token=" + viewer.getString("client_token") + "&DB_ID="
                + viewed.getJSONObject("user").getString("db_id"));
    }

    /** The user pulls the list down: the layout calls its refresh listener; the app reloads 5 s later. */
    private static void pull(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        // Five seconds of looper time run the delayed reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private MainActivity open(int index) {
        // INDEX picks the drawer section shown first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("INDEX", index);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String name(JSONObject info) throws Exception {
        return info.getJSONObject("user").getString("account_id");
    }

    private static String nameAt(AbsListView list, int position) {
        List<String> names = names(list);
        // Returns null, not an exception, while the list is still shorter than position, so it can
        // be polled.
        return position < names.size() ? names.get(position) : null;
    }

    /** The names the list shows, from its adapter. */
    private static List<String> names(AbsListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list, so names can be polled before the first answer.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Any adapter other than the log's is cast to CustomAdapterMembers.
            names.add(adapter instanceof CustomAdapterLog ? ((CustomAdapterLog) adapter).getItemAccount_ID(i)
                    : ((CustomAdapterMembers) adapter).getItemAccount_ID(i));
        }
        return names;
    }
}
