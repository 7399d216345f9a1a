/*
 * Fills a list of member rows, one per entry of the supplied Members list, each showing distance,
 * photo count, account id, a speed-dating marker, ages and a primary photo. The constructor keeps
 * the activity as context, looks up the layout inflater and opens the private "myprefs"
 * preferences, which getView reads for the photo base URL. getView inflates and binds a fresh row
 * for every position, picking the placeholder image and the age layout by gender code. Tapping a
 * row's photo opens ProfileActivity with the member's database id and account id, read through
 * getItemDBID and getItemAccount_ID.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CustomImageLoader;
import com.daldelia.swingers.app.models.Members.Members;

import java.util.List;

public class CustomAdapterMembers extends BaseAdapter {

    /**
     * Groups the row's child views looked up in getView; a new one is made on each call and is not
     * stored on the row.
     */
    public class Holder {
        TextView how_far;
        TextView photo_count;
        ImageView imagePrimary_Photo;
        ImageView speed_dating;
        TextView account_id;
        TextView age_female;
        TextView age_male;
        TextView age_sep;
    }

    public String TAG = CustomAdapterMembers.class.getSimpleName();
    /**
     * Backing list: getCount, getView and the id getters index straight into it, so a position
     * past its end throws IndexOutOfBoundsException.
     */
    private List<Members> result;
    private Context context;
    private static LayoutInflater inflater = null;
    private CustomImageLoader imageLoader;
    private SharedPreferences sharedpreferences;

    public CustomAdapterMembers(Activity mainActivity, List<Members> members) {
        result = members;
        context = mainActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same "myprefs" file the other adapters read; getView takes the photo base URL from it.
        sharedpreferences = mainActivity.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    }

    public int getCount() {
        return result.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Turns the numeric database id into text so it can go into the profile Intent as a string
     * extra; a db_id of 42 gives "42".
     */
    public String getItemDBID(int position) {
        return String.valueOf(result.get(position).getDb_id());
    }

    public String getItemAccount_ID(int position) {
        return result.get(position).getAccount_id();
    }

    /**
     * Ignores convertView and inflates a new row on each call, so every row starts from the
     * layout's default visibilities and nothing from an earlier member carries over.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.lastestmembers_list, null);
        holder.how_far = (TextView) rowView.findViewById(R.id.how_far);
        holder.photo_count = (TextView) rowView.findViewById(R.id.photo_count);
        holder.imagePrimary_Photo = (ImageView) rowView.findViewById(R.id.gender);
        holder.speed_dating = (ImageView) rowView.findViewById(R.id.speeddating);
        holder.account_id = (TextView) rowView.findViewById(R.id.account_id);
        holder.age_female = (TextView) rowView.findViewById(R.id.age_female);
        holder.age_sep = (TextView) rowView.findViewById(R.id.age_sep);
        holder.age_male = (TextView) rowView.findViewById(R.id.age_male);

        Members item = result.get(position);


        // The speed-dating icon is only made visible here; any value other than 1 leaves it as the
        // layout defines it.
        if (result.get(position).getSpeed_dating() == 1)
            holder.speed_dating.setVisibility(View.VISIBLE);

        holder.account_id.setText(result.get(position).getAccount_id());

        // Shows the distance as a whole number followed by the localized miles word, e.g. how_far
        // 12 gives "12 " plus that string.
        holder.how_far.setText(Integer.toString(result.get(position).getHow_far()) + " " + context.getResources().getString(R.string.miles));
        holder.photo_count.setText(Integer.toString(result.get(position).getPhoto_count()));


        // The photo address is the base URL stored under PICTURES_URL_KEY, or a built-in default
        // when the key is absent, with the member's primary photo name appended; a Referer header
        // goes with the request.
        GlideUrl glideUrl = new GlideUrl(sharedpreferences.getString("PICTURES_URL_KEY", "http://pictures.example/photos/") + result.get(position).getPrimary_photo(), new LazyHeaders.Builder()
                .addHeader("Referer", "http://www.site.example/")
                .build());


        // Gender codes 0, 1 and 2 choose the placeholder and how the ages show; any other code
        // matches no case, so no photo is requested and the age views keep their layout state.
        switch (result.get(position).getGender()) {
            case 0: //male
                // thumbnail(0.1f) first loads the image at a tenth of its size as a quick preview
                // while the full image loads, and the placeholder shows until either arrives.
                Glide.with(context)
                        .load(glideUrl)
                        .thumbnail(0.1f)
                        .placeholder(R.mipmap.default_male3x)
                        .into(holder.imagePrimary_Photo);

                if (result.get(position).getAge() != null && result.get(position).getAge().size() > 1) {
                    holder.age_female.setVisibility(View.GONE);
                    holder.age_sep.setVisibility(View.GONE);
                    holder.age_male.setVisibility(View.VISIBLE);
                    // Age list index 1 holds the male age and index 0 the female age, so a male
                    // row shows an age only when the list has both entries.
                    holder.age_male.setText(String.valueOf(result.get(position).getAge().get(1)));
                }

                break;
            case 1: //female
                Glide.with(context)
                        .load(glideUrl)
                        .thumbnail(0.1f)
                        .placeholder(R.mipmap.default_female3x)
                        .into(holder.imagePrimary_Photo);

                // A female row needs only index 0, so one entry is enough; a null or empty list
                // leaves the age views as inflated.
                if (result.get(position).getAge() != null && !result.get(position).getAge().isEmpty()) {
                    holder.age_male.setVisibility(View.GONE);
                    holder.age_sep.setVisibility(View.GONE);
                    holder.age_female.setVisibility(View.VISIBLE);
                    holder.age_female.setText(String.valueOf(result.get(position).getAge().get(0)));
                }

                break;
            case 2: //couple
                Glide.with(context)
                        .load(glideUrl)
                        .thumbnail(0.1f)
                        .placeholder(R.mipmap.default_couple3x)
                        .into(holder.imagePrimary_Photo);

                // For a couple both ages show with the separator between them, e.g. ages [34, 38]
                // display male 38 and female 34; fewer than two entries shows neither.
                if (result.get(position).getAge() != null && result.get(position).getAge().size() > 1) {
                    holder.age_male.setVisibility(View.VISIBLE);
                    holder.age_sep.setVisibility(View.VISIBLE);
                    holder.age_female.setVisibility(View.VISIBLE);
                    holder.age_male.setText(String.valueOf(result.get(position).getAge().get(1)));
                    holder.age_female.setText(String.valueOf(result.get(position).getAge().get(0)));
                }

                break;
        }

        // The listener reads the ids through position at tap time, so it uses whatever member sits
        // at that index in the list when tapped.
        holder.imagePrimary_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent names ProfileActivity through the application context but is started
                // from the activity context held by the adapter.
                Intent i = new Intent(context.getApplicationContext(), ProfileActivity.class);
                i.putExtra("db_id", getItemDBID(position));
                i.putExtra("account_id", getItemAccount_ID(position));
                context.startActivity(i);
            }
        });

        return rowView;
    }
}
