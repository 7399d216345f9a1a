/*
 * Collects search filters for member profiles and turns them into a search request that a
 * SearchFragment displays. Six list categories are picked in separate select activities, launched
 * for result with request codes 1 to 6; each keeps its choices in a static list, which onStart and
 * the query read through static getters. Spinners, switches, two age range bars and a distance
 * seek bar are read directly when the search action runs. The search action and a submitted
 * member-name query each build a URL from the API base and the stored client token, then replace
 * the content frame with a SearchFragment given that URL and its parameter string.
 */
package com.daldelia.swingers.app.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.models.Item.Item;

import java.util.List;

public class FilterFragment extends Fragment {

    private View rootView;

    /**
     * Checkmark icons, one per list category, made visible when that category has any item
     * selected.
     */
    private ImageView swing_status_selected;
    private ImageView looking_for_selected;
    private ImageView gender_selected;
    private ImageView ethnics_selected;
    private ImageView language_selected;
    private ImageView fetishes_selected;

    private Spinner show_trial_member;
    private Spinner m_smokes;
    private Spinner f_smokes;

    private Switch has_pictures;
    private Switch speed_dating;
    private Switch validations;

    /**
     * Lists received from the select activities in onActivityResult; the query itself reads the
     * activities' static getters instead.
     */
    private List<Item> SwingStatus;
    private List<Item> LookingFor;
    private List<Item> Gender;
    private List<Item> Language;
    private List<Item> Ethnics;
    private List<Item> Fetishes;

    /**
     * Labels mirroring the pins of m_age; parametros reads the bounds from these labels, not from
     * the bar.
     */
    private TextView m_min_age;
    private TextView m_max_age;
    private RangeBar m_age;

    /**
     * Labels mirroring the pins of f_age, read the same way as the m_age labels.
     */
    private TextView f_min_age;
    private TextView f_max_age;
    private RangeBar f_age;

    /**
     * Distance in km; a value of 0 is left out of the query.
     */
    private SeekBar search_distance;
    private TextView lbl_search_distance;

    private RelativeLayout swing_status;
    private RelativeLayout looking_for;
    private RelativeLayout gender;
    private RelativeLayout language;
    private RelativeLayout ethnics;
    private RelativeLayout fetishes;

    /**
     * Created in onCreateOptionsMenu; closeSearchView and parametros use it, so both need the
     * options menu to exist first.
     */
    private SearchView searchView;
    private String member_name;
    /**
     * Parameter part of the last built URL, each parameter prefixed with '&'; rebuilt by
     * parametros and by a query submit, and handed to SearchFragment alongside the full URL.
     */
    private StringBuilder parameters;

    private SharedPreferences sharedpreferences;
    private LinearLayout linearLayout;

    /**
     * Inflates the filter form, binds each control, seeds the distance and age labels from their
     * widgets' current values, and wires listeners that keep those labels in sync and open one
     * select activity per list category.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        // Same preferences file and private mode that hold "client_token", which is read back
        // when the search URL is built.
        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        linearLayout = (LinearLayout) rootView.findViewById(R.id.filter);
        // A touch reaching the form layout collapses the member-name search box; returning false
        // leaves the event unconsumed so the layout's normal touch handling still runs.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                closeSearchView();

                return false;
            }
        });

        // Spinners and switches get no listeners; their state is read only when the search action
        // runs.
        show_trial_member = (Spinner) rootView.findViewById(R.id.show_trial_member);

        has_pictures = (Switch) rootView.findViewById(R.id.has_pictures);
        speed_dating = (Switch) rootView.findViewById(R.id.speed_dating);
        validations = (Switch) rootView.findViewById(R.id.validations);

        m_smokes = (Spinner) rootView.findViewById(R.id.m_smokes);
        f_smokes = (Spinner) rootView.findViewById(R.id.f_smokes);

        search_distance = (SeekBar)rootView.findViewById(R.id.search_distance);

        swing_status_selected = (ImageView) rootView.findViewById(R.id.swing_status_selected);
        looking_for_selected = (ImageView) rootView.findViewById(R.id.looking_for_selected);
        gender_selected = (ImageView) rootView.findViewById(R.id.gender_selected);
        language_selected = (ImageView) rootView.findViewById(R.id.language_selected);
        ethnics_selected = (ImageView) rootView.findViewById(R.id.ethnics_selected);
        fetishes_selected = (ImageView) rootView.findViewById(R.id.fetishes_selected);

        lbl_search_distance = (TextView)rootView.findViewById(R.id.lbl_search_distance);
        // Shows the starting progress before the listener takes over, e.g. progress 0 gives '0
        // km'.
        lbl_search_distance.setText(search_distance.getProgress() + " km");

        m_min_age = (TextView)rootView.findViewById(R.id.m_min_age);
        m_max_age = (TextView)rootView.findViewById(R.id.m_max_age);
        m_age = (RangeBar)rootView.findViewById(R.id.m_age);
        m_age.setTickColor(229999999);

        // Labels start from the pins' current values so parametros has bounds even if the bar is
        // never moved.
        m_min_age.setText(m_age.getLeftPinValue());
        m_max_age.setText(m_age.getRightPinValue());

        // Copies each new pin value into the labels, which are what the query reads.
        m_age.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener (RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                m_min_age.setText(leftPinValue);
                m_max_age.setText(rightPinValue);

            }
        });

        f_min_age = (TextView)rootView.findViewById(R.id.f_min_age);
        f_max_age = (TextView)rootView.findViewById(R.id.f_max_age);
        f_age = (RangeBar)rootView.findViewById(R.id.f_age);
        f_age.setTickColor(229999999);

        f_min_age.setText(f_age.getLeftPinValue());
        f_max_age.setText(f_age.getRightPinValue());

        f_age.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                f_min_age.setText(f_age.getLeftPinValue());
                f_max_age.setText(f_age.getRightPinValue());

            }
        });

        // Each category row collapses the search box and launches its select activity; request
        // code 1 is what onActivityResult dispatches on for this row.
        swing_status = (RelativeLayout) rootView.findViewById(R.id.swing_status);
        swing_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeSearchView();

                // startActivityForResult on the fragment routes the result back to this fragment's
                // onActivityResult.
                Intent intent = new Intent(FilterFragment.this.getActivity().getApplicationContext(), SwingStatusSelectActivity.class);
                startActivityForResult(intent, 1);

            }
        });

        // Request code 2, matched by the second branch of onActivityResult.
        looking_for = (RelativeLayout) rootView.findViewById(R.id.looking_for);
        looking_for.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeSearchView();

                Intent intent = new Intent(FilterFragment.this.getActivity().getApplicationContext(), LookingForSelectActivity.class);
                startActivityForResult(intent, 2);

            }
        });

        // Request code 3, matched by the gender branch of onActivityResult.
        gender = (RelativeLayout) rootView.findViewById(R.id.gender);
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeSearchView();

                Intent intent = new Intent(FilterFragment.this.getActivity().getApplicationContext(), GenderSelectActivity.class);
                startActivityForResult(intent, 3);

            }
        });

        // Request code 4, for the language list.
        language = (RelativeLayout) rootView.findViewById(R.id.language);
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeSearchView();

                Intent intent = new Intent(FilterFragment.this.getActivity().getApplicationContext(), LanguageSelectActivity.class);
                startActivityForResult(intent, 4);

            }
        });

        // Request code 5, for the ethnics list.
        ethnics = (RelativeLayout) rootView.findViewById(R.id.ethnics);
        ethnics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeSearchView();

                Intent intent = new Intent(FilterFragment.this.getActivity().getApplicationContext(), EthnicsSelectActivity.class);
                startActivityForResult(intent, 5);

            }
        });

        // Request code 6, for the fetishes list.
        fetishes = (RelativeLayout) rootView.findViewById(R.id.fetishes);
        fetishes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeSearchView();

                Intent intent = new Intent(FilterFragment.this.getActivity().getApplicationContext(), FetishesSelectActivity.class);
                startActivityForResult(intent, 6);

            }
        });

        // Updates only the label; the distance value itself is read from the bar when the search
        // runs.
        search_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lbl_search_distance.setText(progress + " km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return rootView;
    }

    /**
     * Runs each time the fragment becomes visible, including after a select activity closes, and
     * sets the six checkmarks from the static list each select activity holds; a list not yet
     * built counts as nothing selected.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The checkmark depends on any item being flagged selected, not on the list being
        // non-empty, as in onActivityResult.
        if (isItemsSelected(SwingStatusSelectActivity.getSwingStatus())) {
            swing_status_selected.setVisibility(View.VISIBLE);
        } else {
            swing_status_selected.setVisibility(View.INVISIBLE);
        }

        if (isItemsSelected(LookingForSelectActivity.getLookingFor())) {
            looking_for_selected.setVisibility(View.VISIBLE);
        } else {
            looking_for_selected.setVisibility(View.INVISIBLE);
        }

        if (isItemsSelected(GenderSelectActivity.getGender())) {
            gender_selected.setVisibility(View.VISIBLE);
        } else {
            gender_selected.setVisibility(View.INVISIBLE);
        }

        if (isItemsSelected(LanguageSelectActivity.getLanguage())) {
            language_selected.setVisibility(View.VISIBLE);
        } else {
            language_selected.setVisibility(View.INVISIBLE);
        }

        if (isItemsSelected(EthnicsSelectActivity.getEthnics())) {
            ethnics_selected.setVisibility(View.VISIBLE);
        } else {
            ethnics_selected.setVisibility(View.INVISIBLE);
        }

        if (isItemsSelected(FetishesSelectActivity.getFetish())) {
            fetishes_selected.setVisibility(View.VISIBLE);
        } else {
            fetishes_selected.setVisibility(View.INVISIBLE);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Indicate that fragment should handle callbacks to onCreateOptionsMenu()
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the filter menu and sets up the member-name SearchView, which the form's touch and
     * click handlers and parametros depend on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_filter, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search_member_name).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Opens the search box expanded rather than as an icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a name searches by name alone: the URL carries only the token and,
                // when the text is non-empty, the trimmed, URI-encoded name, without the other
                // filters.
                member_name = query;

                StringBuilder url = new StringBuilder();

                // Base URL from resources plus the token from the shared preferences opened in
                // onCreateView.
                url.append(getString(R.string.api_url) + "search?client_token=" + sharedpreferences.getString("client_token", null));

                parameters = new StringBuilder();

                if (!member_name.equals("")) {
                    parameters.append("&member_name=" + Uri.encode(member_name.trim()));
                }

                url.append(parameters);

                String parametros = parameters.toString();

                // SearchFragment receives the full URL under 'url' and the bare parameter string
                // under 'parameters'.
                SearchFragment fragment = new SearchFragment();

                Bundle bundle = new Bundle();
                bundle.putString("url", url.toString());
                bundle.putString("parameters", parametros);

                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                // Replaces the content frame without adding to the back stack.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commit();

                // Returning false lets SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_search:

                // parametros must run first: it rebuilds the parameters field that the next line
                // reads.
                String url = parametros();

                String parametros = parameters.toString();

                SearchFragment fragment = new SearchFragment();

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("parameters", parametros);

                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commit();

                // true marks the item as handled so it goes no further.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the full search URL from every filter and, as a side effect, stores its parameter
     * part in parameters. Empty list categories and a zero distance are omitted; switches always
     * go in as 0 or 1, spinners as 0, 1 or 2, ages as label text. Example: couples ticked under
     * gender, switches off, distance 0, spinners unmatched give
     * '&gender=2&has_pictures=0&speed_dating=0&validations=0&m_smokes=0&f_smokes=0&show_trial_member=0'
     * then the age bounds.
     */
    private String parametros() {

        // Category selections come from each select activity's static list, so they reflect the
        // last ticks made there.
        String swing_status = getItemsSelected(SwingStatusSelectActivity.getSwingStatus());
        String looking_for = getItemsSelected(LookingForSelectActivity.getLookingFor());
        String gender = getItemsSelected(GenderSelectActivity.getGender());
        // Spinner text is mapped back to a numeric code by exact comparison with string resources.
        int show_trial_member = getCodeFullOrTrialMembers(this.show_trial_member.getSelectedItem().toString());

        int has_pictures = 0;
        if (this.has_pictures.isChecked()) {
            has_pictures = 1;
        }

        int speed_dating = 0;
        if (this.speed_dating.isChecked()) {
            speed_dating = 1;
        }

        int validations = 0;
        if (this.validations.isChecked()) {
            validations = 1;
        }

        // Age bounds come from the labels that the range bar listeners keep current.
        String his_age_min = m_min_age.getText().toString();
        String his_age_max = m_max_age.getText().toString();

        String her_age_min = f_min_age.getText().toString();
        String her_age_max = f_max_age.getText().toString();

        int m_smokes = getCodeHeSheSomokes(this.m_smokes.getSelectedItem().toString());
        int f_smokes = getCodeHeSheSomokes(this.f_smokes.getSelectedItem().toString());

        String language = getItemsSelected(LanguageSelectActivity.getLanguage());

        String ethnics = getItemsSelected(EthnicsSelectActivity.getEthnics());

        String fetishes = getItemsSelected(FetishesSelectActivity.getFetish());

        int search_distance = this.search_distance.getProgress();

        StringBuilder url = new StringBuilder();

        url.append(getString(R.string.api_url) + "search?client_token=" + sharedpreferences.getString("client_token", null));

        parameters = new StringBuilder();

        // The name comes from the SearchView text, trimmed and URI-encoded; the other values are
        // appended as they are.
        if (!searchView.getQuery().toString().equals("")) {
            parameters.append("&member_name=" + Uri.encode(searchView.getQuery().toString().trim()));
        }

        if (!gender.equals("")) {
            parameters.append("&gender=" + gender);
        }

        parameters.append("&has_pictures=" + has_pictures);
        parameters.append("&speed_dating=" + speed_dating);
        parameters.append("&validations=" + validations);

        if (search_distance != 0) {
            parameters.append("&search_distance=" + search_distance);
        }

        parameters.append("&m_smokes=" + m_smokes);
        parameters.append("&f_smokes=" + f_smokes);

        if (!language.equals("")) {
            parameters.append("&language=" + language);
        }

        parameters.append("&show_trial_member=" + show_trial_member);

        if (!ethnics.equals("")) {
            parameters.append("&ethnics=" + ethnics);
        }

        if (!fetishes.equals("")) {
            // Fetish ids go under the singular key 'fetish'.
            parameters.append("&fetish=" + fetishes);
        }

        if (!swing_status.equals("")) {
            parameters.append("&swing_status=" + swing_status);
        }

        if (!looking_for.equals("")) {
            parameters.append("&looking_for=" + looking_for);
        }

        // Age bounds are always sent, trimmed of surrounding spaces.
        parameters.append("&m_agef=" + his_age_min.trim());
        parameters.append("&m_ageu=" + his_age_max.trim());

        parameters.append("&f_agef=" + her_age_min.trim());
        parameters.append("&f_ageu=" + her_age_max.trim());

        url.append(parameters);

        return url.toString();
    }

    /**
     * Joins the ids of selected items with commas, e.g. couples (2) then males (0) ticked gives
     * '2,0'; a null list or one with nothing selected gives an empty string, which parametros
     * treats as leaving the parameter out.
     */
    private String getItemsSelected(List<Item> list) {

        String itemSelected = "";

        if (list != null) {

            for (Item item : list) {

                if (item.getIsSelected()) {
                    itemSelected = itemSelected + item.getId() + ",";
                }

            }

            // Drops the trailing comma; the guard keeps an empty result from being cut.
            if (!itemSelected.equals("")) {
                itemSelected = itemSelected.substring(0, itemSelected.length() - 1);
            }

        }

        return itemSelected;

    }

    /**
     * Returns true at the first item flagged selected; a null or empty list gives false.
     */
    private Boolean isItemsSelected(List<Item> list) {

        Boolean isItemSelected = false;

        if (list != null) {

            for (Item item : list) {

                if (item.getIsSelected()) {
                    isItemSelected = true;
                    break;
                }

            }

        }

        return isItemSelected;

    }

    /**
     * Maps to 1 for full, 2 for trial and 0 for any other text.
     */
    private int getCodeFullOrTrialMembers(String str) {

        int code = 0;

        // The match is exact against the localized resource text.
        if (str.equals(getString(R.string.full))) {
            code = 1;
        }

        if (str.equals(getString(R.string.trial))) {
            code = 2;
        }

        return code;

    }

    /**
     * Maps spinner text to 1 for yes, 2 for no and 0 for anything else, matching exactly against
     * the localized strings.
     */
    private int getCodeHeSheSomokes(String str) {

        int code = 0;

        if (str.equals(getString(R.string.yes))) {
            code = 1;
        }

        if (str.equals(getString(R.string.no))) {
            code = 2;
        }

        return code;

    }

    /**
     * Collapses the search box to its icon; relies on searchView, so it works only once the
     * options menu has been created.
     */
    private void closeSearchView () {
        searchView.setIconified(true);
    }

    /**
     * Dispatches on the request codes 1 to 6 used by the category rows; only RESULT_OK, which
     * GenderSelectActivity sets on up navigation, updates a list and its checkmark, so any other
     * result leaves both unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if (resultCode == getActivity().RESULT_OK) {

                SwingStatus = (List<Item>) data.getSerializableExtra("LIST");

                // The select activity returns its whole list; the checkmark shows only when an
                // item in it is ticked, and a missing extra counts as none.
                if (isItemsSelected(SwingStatus)) {
                    swing_status_selected.setVisibility(View.VISIBLE);
                } else {
                    swing_status_selected.setVisibility(View.INVISIBLE);
                }

            }

        }

        if (requestCode == 2) {

            if (resultCode == getActivity().RESULT_OK) {

                LookingFor = (List<Item>) data.getSerializableExtra("LIST");

                if (isItemsSelected(LookingFor)) {
                    looking_for_selected.setVisibility(View.VISIBLE);
                } else {
                    looking_for_selected.setVisibility(View.INVISIBLE);
                }

            }

        }

        if (requestCode == 3) {

            if (resultCode == getActivity().RESULT_OK) {

                Gender = (List<Item>) data.getSerializableExtra("LIST");

                if (isItemsSelected(Gender)) {
                    gender_selected.setVisibility(View.VISIBLE);
                } else {
                    gender_selected.setVisibility(View.INVISIBLE);
                }

            }

        }

        if (requestCode == 4) {

            if (resultCode == getActivity().RESULT_OK) {

                Language = (List<Item>) data.getSerializableExtra("LIST");

                if (isItemsSelected(Language)) {
                    language_selected.setVisibility(View.VISIBLE);
                } else {
                    language_selected.setVisibility(View.INVISIBLE);
                }

            }

        }

        if (requestCode == 5) {

            if (resultCode == getActivity().RESULT_OK) {

                Ethnics = (List<Item>) data.getSerializableExtra("LIST");

                if (isItemsSelected(Ethnics)) {
                    ethnics_selected.setVisibility(View.VISIBLE);
                } else {
                    ethnics_selected.setVisibility(View.INVISIBLE);
                }

            }

        }

        if (requestCode == 6) {

            if (resultCode == getActivity().RESULT_OK) {

                Fetishes = (List<Item>) data.getSerializableExtra("LIST");

                if (isItemsSelected(Fetishes)) {
                    fetishes_selected.setVisibility(View.VISIBLE);
                } else {
                    fetishes_selected.setVisibility(View.INVISIBLE);
                }

            }

        }

    }

}
