/*
 * Turns a list of CustomMarker travel entries into rows of the travel_calendar_item layout for a
 * list view. Each getView call inflates a new row and fills it with a default avatar and the ages
 * for the member's gender code, then the distance in miles, the photo count and the name. It then
 * loads the profile photo with Glide from a base address kept in the "myprefs" preferences plus
 * the marker's photo name. Tapping the photo opens ProfileActivity for that marker. Tapping the
 * travel details opens a dialog that shows the date range and the details as HTML.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.Html;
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
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Map.CustomMarker;

import java.util.List;

public class CustomAdapterCustomMarkerTravelCalendarList extends BaseAdapter {

    public static final String TAG = CustomAdapterCustomMarkerTravelCalendarList.class.getSimpleName();
    public static final String ACCOUNT_ID = "account_id";
    public static final String HOW_FAR = "how_far";
    public static final String PRIMARY_PHOTO_KEY = "primary_photo";
    private static final String AGE = "age";
    public static final String PHOTO_COUNT = "photo_count";
    public static final String GENDER = "gender";

    /**
     * The marker list passed to the constructor is kept as given, so getCount, getView and the id
     * getters all read its current contents by position.
     */
    private List<CustomMarker> result;
    private Context context;
    /**
     * The inflater is static, so every construction of this adapter replaces the one used by all
     * instances.
     */
    private static LayoutInflater inflater = null;
    private CustomImageLoader imageLoader;
    /**
     * Opened from the same "myprefs" file as the other adapters and read once per row for the
     * PICTURES_URL_KEY base address.
     */
    private SharedPreferences sharedpreferences;

    /**
     * The activity serves as the context for inflating rows, reading preferences, starting
     * ProfileActivity and building the details dialog.
     */
    public CustomAdapterCustomMarkerTravelCalendarList(Activity mainActivity, List<CustomMarker> markers) {

        result = markers;
        context = mainActivity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedpreferences = mainActivity.getSharedPreferences("myprefs",
                Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return result.size();
    }

    /**
     * Returns the position itself, not the marker, so callers that need marker data go through
     * getItemDBID instead.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads dbId from the marker at the position; like List.get, it throws for a position outside
     * 0 to getCount() - 1.
     */
    public String getItemDBID(int position) {
        return result.get(position).dbId;
    }

    public String getItemAccount_ID(int position) {
        return result.get(position).dbId;
    }

    /**
     * Groups the views of one row; getView builds a new one per call and never stores it as a view
     * tag.
     */
    public class Holder {
        TextView how_far;
        TextView photo_count;
        ImageView imagePrimary_Photo;
        TextView account_id;
        TextView travel_details;
        TextView age_female;
        TextView age_sep;
        TextView age_male;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;

        // convertView is ignored and a fresh row is inflated each time, so age views that an
        // earlier row hid or showed never carry over, and rows with too few ages get the layout's
        // default visibility.
        rowView = inflater.inflate(R.layout.travel_calendar_item, null);
        holder.how_far = (TextView) rowView.findViewById(R.id.how_far);
        holder.photo_count = (TextView) rowView.findViewById(R.id.photo_count);
        // The ImageView with id gender is the one that shows the avatar and later the loaded
        // profile photo.
        holder.imagePrimary_Photo = (ImageView) rowView
                .findViewById(R.id.gender);
        holder.account_id = (TextView) rowView.findViewById(R.id.account_id);
        holder.travel_details = (TextView) rowView
                .findViewById(R.id.travel_details);
        holder.age_female = (TextView) rowView.findViewById(R.id.age_female);
        holder.age_sep = (TextView) rowView.findViewById(R.id.age_sep);
        holder.age_male = (TextView) rowView.findViewById(R.id.age_male);

        // member object
        final CustomMarker jsonMember = result.get(position);
        // An ages value such as "[34,36]" has its brackets removed to "34,36" before it is passed
        // to Utils.separeteValues with a comma pattern; a null value leaves values null, so no
        // branch below touches the age views.
        String ages = jsonMember.ages;
        String[] values = null;
        if (ages != null) {
            ages = ages.replace("[", "");
            ages = ages.replace("]", "");
            values = Utils.separeteValues(ages, "\\,");
        }
        // Gender 0 takes the male default image and the age at index 1, gender 1 takes the female
        // image and index 0, and any other code takes the couple image and both ages, with the
        // separator shown between them.
        switch (jsonMember.gender) {
            case 0:
                holder.imagePrimary_Photo.setImageResource(R.mipmap.default_male2x);
                // Index 1 of "[female,male]" is the male age; with fewer values the age views keep
                // their layout defaults, as in the member lists.
                if (values != null && values.length > 1) {
                    holder.age_female.setVisibility(View.GONE);
                    holder.age_sep.setVisibility(View.GONE);
                    holder.age_male.setVisibility(View.VISIBLE);
                    holder.age_male.setText(String.valueOf(values[1]));
                }
                break;
            case 1:
                holder.imagePrimary_Photo.setImageResource(R.mipmap.default_female2x);
                // A single value is enough here, since the female age is index 0; "[29]" leaves
                // one value and shows 29.
                if (values != null && values.length != 0) {
                    holder.age_male.setVisibility(View.GONE);
                    holder.age_sep.setVisibility(View.GONE);
                    holder.age_female.setVisibility(View.VISIBLE);
                    holder.age_female.setText(String.valueOf(values[0]));
                }
                break;
            default:
                holder.imagePrimary_Photo.setImageResource(R.mipmap.default_couple2x);
                // Both ages are needed; with fewer the age views keep their layout defaults.
                if (values != null && values.length > 1) {
                    holder.age_male.setVisibility(View.VISIBLE);
                    holder.age_sep.setVisibility(View.VISIBLE);
                    holder.age_female.setVisibility(View.VISIBLE);
                    holder.age_male.setText(String.valueOf(values[1]));
                    holder.age_female.setText(String.valueOf(values[0]));
                }
                break;
        }

        // The distance is followed by a space and the localized miles string, so a howFar of 12
        // becomes "12 " plus that string.
        holder.how_far.setText(jsonMember.howFar + " " + context.getString(R.string.miles));
        holder.photo_count.setText(jsonMember.photoCount);
        holder.account_id.setText(jsonMember.name);

        // If the preference key is missing, the default base address is used; the photo name is
        // appended directly, so the base must end where the name begins.
        String url = sharedpreferences.getString("PICTURES_URL_KEY", "http://pictures.example/photos/")
                + result.get(position).profilePhoto;
        // The request carries a Referer header built into the GlideUrl, so every load for this row
        // sends it.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "http://web.example/")
                .build());

        // The placeholder is the same gender image set above, so the avatar stays unchanged until
        // the photo arrives; thumbnail(0.1f) asks Glide for a tenth-size preview first.
        switch (jsonMember.gender) {
            case 0:
                Glide.with(context)
                        .load(glideUrl)
                        .thumbnail(0.1f)
                        .placeholder(R.mipmap.default_male2x)
                        .into(holder.imagePrimary_Photo);
                break;
            case 1:
                Glide.with(context)
                        .load(glideUrl)
                        .thumbnail(0.1f)
                        .placeholder(R.mipmap.default_female2x)
                        .into(holder.imagePrimary_Photo);
                break;
            default:
                Glide.with(context)
                        .load(glideUrl)
                        .thumbnail(0.1f)
                        .placeholder(R.mipmap.default_couple2x)
                        .into(holder.imagePrimary_Photo);
                break;
        }

        // position is final, so each listener opens the profile of the row it was created for.
        holder.imagePrimary_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context.getApplicationContext(),
                        ProfileActivity.class);
                intent.putExtra("db_id", getItemDBID(position));
                intent.putExtra("account_id", getItemAccount_ID(position));
                context.startActivity(intent);

            }
        });

        holder.travel_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuilder details = new StringBuilder();
                // The dialog opens only when travel_details is not the empty string; otherwise the
                // tap does nothing.
                if (!"".equals(jsonMember.travel_details)) {
                    // The message is the date range, two HTML line breaks and then the details,
                    // which gives "range<br/><br/>details"; with an empty range it starts with the
                    // two breaks.
                    if (jsonMember.date_range.equals("") == false) {
                        details.append(jsonMember.date_range);
                    }
                    details.append("<br/>");
                    details.append("<br/>");
                    details.append(jsonMember.travel_details);

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(context.getString(R.string.travel_details));
                    // Html.fromHtml turns the br tags into line breaks, so the details show as a
                    // separate paragraph below the range.
                    alert.setMessage(Html.fromHtml(details.toString()));
                    // The only button dismisses the dialog and takes no other action.
                    alert.setNegativeButton(context.getString(R.string.app_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
                    alert.show();
                }
            }
        });

        return rowView;
    }

}
