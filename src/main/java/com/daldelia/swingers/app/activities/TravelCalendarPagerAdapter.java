/*
 * Builds the pages of a ViewPager from a list of travel calendar entries, one page per entry. Each
 * page inflates the same layout. Entries not flagged as options show a detail block, while flagged
 * entries show only a delete button that passes the entry's id to the owning activity's
 * deleteTravelCalendar. Detail pages combine entry data (details, ages, location, dates, distance)
 * with values read from the "myprefs" preferences: account id, gender, photo name and picture base
 * URL. The travelList field is shared across calls and overwritten for every page created.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.TravelCalendar.TravelList;

import java.util.List;

public class TravelCalendarPagerAdapter extends PagerAdapter {
    private Context context;
    private TravelCalendarListActivity activity;
    private LayoutInflater inflater;
    private List<TravelList> travelLists;
    private TravelList travelList;
    /**
     * Opened once in the constructor; every detail page reads its account id, gender and photo
     * values from here, so all detail pages show the same account id and photo.
     */
    private final SharedPreferences sharedpreferences;

    public TravelCalendarPagerAdapter(TravelCalendarListActivity activity, List<TravelList> travelLists) {
        this.context = activity;
        this.travelLists = travelLists;
        this.activity = activity;
        sharedpreferences = activity.getSharedPreferences("myprefs", activity.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return travelLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again on each call and stored in the field, but only its use
        // within this call matters.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.travel_calendar_item_list, container, false);
        LinearLayout item = (LinearLayout) viewLayout.findViewById(R.id.item_layout);
        LinearLayout options = (LinearLayout) viewLayout.findViewById(R.id.swipe_options);
        // Overwritten on every call, so the field holds the entry of whichever page was built
        // last.
        travelList = travelLists.get(position);
        if (!travelList.isOptions()) {
            item.setVisibility(View.VISIBLE);
            options.setVisibility(View.GONE);
            String ages = travelList.getAge().toString();
            String[] values = null;
            if (ages != null) {
                // Stripping square brackets turns a list-like form such as "[30, 35]" into "30,
                // 35" before Utils.separeteValues splits it on commas.
                ages = ages.replace("[", "").replace("]", "");
                values = Utils.separeteValues(ages, "\\,");
            }
            TextView textAccount_Id = (TextView) viewLayout.findViewById(R.id.account_id_speedDating);
            TextView textDate = (TextView) viewLayout.findViewById(R.id.days_speedDating);
            TextView howFar = (TextView) viewLayout.findViewById(R.id.howFar_speedDating);
            ExpandableTextView description = (ExpandableTextView) viewLayout.findViewById(R.id.expand_text_view);
            ImageView imagePrimary_Photo = (ImageView) viewLayout.findViewById(R.id.primary_photo_speedDating);
            // The account id comes from preferences, not from the entry.
            textAccount_Id.setText(sharedpreferences.getString("account_id", null));
            StringBuilder travel_descr = new StringBuilder();
            travel_descr.append(travelList.getTravel_details());
            travel_descr.append("<br/>");
            // Gender 0 shows the last age value (the second, or the only one), 1 the first, and any
            // other value shows both as second/first, or the only one.
            switch (sharedpreferences.getInt("gender", 0)) {
                case 0:
                    travel_descr.append(context.getString(R.string.age_group) + " " + values[values.length - 1]);
                    break;
                case 1:
                    travel_descr.append(context.getString(R.string.age_group) + " " + values[0]);
                    break;
                default:
                    // If the split gives "30" and "35", this prints "35/30"; with a single value
                    // only that value appears.
                    travel_descr.append(context.getString(R.string.age_group) + " " + (values.length > 1 ? values[1] + "/" : "") + values[0]);
                    break;
            }
            travel_descr.append("<br/>");
            travel_descr.append("Location " + travelList.getLocation());
            // Html.fromHtml turns the br markers into line breaks, giving three lines: details,
            // age group and location.
            description.setText(Html.fromHtml(travel_descr.toString()));
            textDate.setText(travelList.getDate_range());
            // The distance is printed as the number followed by the localized miles string.
            howFar.setText(String.valueOf(travelList.getHow_far()) + " " + context.getString(R.string.miles));
            // The photo URL joins the stored base with the stored primary photo name; the default
            // base applies only when the key is missing. The request also carries a fixed Referer
            // header.
            GlideUrl glideUrl = new GlideUrl(sharedpreferences.getString("PICTURES_URL_KEY", "http://pictures.example/photos/") +
                    sharedpreferences.getString("primary_photo", null),
                    new LazyHeaders.Builder()
                            .addHeader("Referer", "http://www.datingsite.example/")
                            .build());
            // The placeholder follows the stored gender: 0, 1 and 2 each get their own default
            // image, and any other value starts no image load, leaving the view empty.
            switch (sharedpreferences.getInt("gender", 0)) {
                case 0:
                    Glide.with(context).load(glideUrl)
                            .placeholder(R.mipmap.default_male3x)
                            .into(imagePrimary_Photo);
                    break;
                case 1:
                    Glide.with(context).load(glideUrl)
                            .placeholder(R.mipmap.default_female3x)
                            .into(imagePrimary_Photo);
                    break;
                case 2:
                    Glide.with(context).load(glideUrl)
                            .placeholder(R.mipmap.default_couple3x)
                            .into(imagePrimary_Photo);
                    break;
            }
            imagePrimary_Photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context.getApplicationContext(), ProfileActivity.class);
                    // Both extras come from preferences rather than the entry, so every detail
                    // page opens the same profile.
                    intent.putExtra("db_id", sharedpreferences.getString("db_id", null));
                    intent.putExtra("account_id", sharedpreferences.getString("account_id", null));

                    context.startActivity(intent);
                }
            });
        } else {
            // Options pages hide the detail block and show only the delete button.
            options.setVisibility(View.VISIBLE);
            item.setVisibility(View.GONE);
            Button delete = (Button) viewLayout.findViewById(R.id.btn_delete);
            // Keep the entry of this page; the field changes as neighbouring pages are created
            final TravelList selectedTravel = travelList;
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.deleteTravelCalendar(selectedTravel.getId());
                }
            });
        }
        ((ViewPager) container).addView(viewLayout);
        // PagerAdapter expects instantiateItem to attach the view itself, as done just above. The
        // returned view is also the key object that isViewFromObject compares by identity and
        // destroyItem removes.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
