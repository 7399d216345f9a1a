/*
 * Turns member JSONObjects into rows of the lastestmembers_list layout. Each getView inflates a
 * new row and reads the age, gender, how_far, photo_count, account_id and primary_photo keys. It
 * shows a gender avatar, the ages, the distance, the photo count and the account name, then hands
 * the photo name to a new CustomImageLoader for the row's image. Tapping the image opens
 * ProfileActivity with the db_id and account_id that the getters read from the same object. A JSON
 * error after the age step stops filling the row, and the partly filled row is still returned.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CustomImageLoader;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapterMarkerList extends BaseAdapter {

    public static final String TAG = CustomAdapterMarkerList.class.getSimpleName();
    public static final String ACCOUNT_ID = "account_id";
    public static final String HOW_FAR = "how_far";
    public static final String PRIMARY_PHOTO_KEY = "primary_photo";
    public static final String AGE = "age";
    public static final String PHOTO_COUNT = "photo_count";
    public static final String GENDER = "gender";
    public static final String CLIENT_TOKEN = "client_token";

    /**
     * Each element is a raw member JSONObject, and every field is read by key at bind time.
     */
    private List<JSONObject> result;
    private Context context;
    private static LayoutInflater inflater = null;
    /**
     * Replaced on each bind, so it ends up referring only to the loader of the last row bound.
     */
    private CustomImageLoader imageLoader;

    public CustomAdapterMarkerList(Activity mainActivity, List<JSONObject> prgmNameList) {

        result = prgmNameList;
        context = mainActivity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the db_id string, or "" if the key is missing or cannot be read as a string; the
     * JSON error is only logged.
     */
    public String getItemDBID(int position) {
        String db_id = "";
        try {
            db_id = result.get(position).getString("db_id");
        } catch (JSONException jsonEx) {
            Log.d(TAG, jsonEx.getMessage());
        }
        return db_id;
    }

    /**
     * Same pattern as getItemDBID: returns "" when account_id cannot be read, so the profile
     * intent still gets a non-null extra.
     */
    public String getItemAccount_ID(int position) {
        String account_id = "";
        try {
            account_id = result.get(position).getString("account_id");
        } catch (JSONException jsonEx) {
            Log.d(TAG, jsonEx.getMessage());
        }
        return account_id;
    }

    public class Holder {
        TextView how_far;
        TextView photo_count;
        ImageView imagePrimary_Photo;
        TextView account_id;
        TextView age_female;
        TextView age_sep;
        TextView age_male;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh Holder and row are created on every call, so age visibility never carries over
        // from another member.
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.lastestmembers_list, null);
        holder.how_far = (TextView) rowView.findViewById(R.id.how_far);
        holder.photo_count = (TextView) rowView.findViewById(R.id.photo_count);
        holder.imagePrimary_Photo = (ImageView) rowView
                .findViewById(R.id.gender);
        holder.account_id = (TextView) rowView.findViewById(R.id.account_id);
        holder.age_female = (TextView) rowView.findViewById(R.id.age_female);
        holder.age_sep = (TextView) rowView.findViewById(R.id.age_sep);
        holder.age_male = (TextView) rowView.findViewById(R.id.age_male);

        // member object
        try {

            final JSONObject jsonMember = result.get(position);
            String ages = null;
            String[] values = null;
            try {
                // A missing "age" key is caught here on its own, which leaves ages null so that
                // the rest of the row is still filled.
                ages = jsonMember.getString("age");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "[34,36]" has its brackets removed to "34,36" before it is split by
            // Utils.separeteValues on commas.
            if (ages != null) {
                ages = ages.replace("[", "");
                ages = ages.replace("]", "");
                values = Utils.separeteValues(ages, "\\,");
            }
            // getInt throws if "gender" is missing or not numeric, which jumps to the outer catch
            // with the avatar, ages, text and photo unset.
            switch (jsonMember.getInt("gender")) {
                case 0:
                    holder.imagePrimary_Photo.setImageResource(
                            R.mipmap.default_male2x);
                    // The male branch needs two values, since its age is at index 1.
                    if (values != null && values.length > 1) {
                        holder.age_female.setVisibility(View.GONE);
                        holder.age_sep.setVisibility(View.GONE);
                        holder.age_male.setVisibility(View.VISIBLE);
                        // Index 1 is the male age, so it is shown only when the string holds two
                        // values.
                        holder.age_male.setText(String.valueOf(values[1]));
                    }
                    break;
                case 1:
                    holder.imagePrimary_Photo.setImageResource(
                            R.mipmap.default_female2x);
                    // The female age is index 0, so one value is enough.
                    if (values != null && values.length != 0) {
                        holder.age_male.setVisibility(View.GONE);
                        holder.age_sep.setVisibility(View.GONE);
                        holder.age_female.setVisibility(View.VISIBLE);
                        holder.age_female.setText(String.valueOf(values[0]));
                    }
                    break;
                // Any gender code other than 0 or 1 is shown as a couple and needs both ages.
                default:
                    holder.imagePrimary_Photo.setImageResource(
                            R.mipmap.default_couple2x);
                    if (values != null && values.length > 1) {
                        holder.age_male.setVisibility(View.VISIBLE);
                        holder.age_sep.setVisibility(View.VISIBLE);
                        holder.age_female.setVisibility(View.VISIBLE);
                        holder.age_male.setText(String.valueOf(values[1]));
                        holder.age_female.setText(String.valueOf(values[0]));
                    }
                    break;
            }

            // Each getString here throws if its key is missing, so a missing how_far leaves the
            // photo count, name, photo and click listener unset.
            holder.how_far.setText(jsonMember.getString(HOW_FAR) + " " + context.getString(R.string.miles));
            holder.photo_count.setText(jsonMember.getString(PHOTO_COUNT));
            holder.account_id.setText(jsonMember.getString(ACCOUNT_ID));

            // A new loader is bound to this row's image view every time, so the photo request
            // belongs to this row only.
            imageLoader = new CustomImageLoader(
                    holder.imagePrimary_Photo);
            imageLoader.loadImage(
                    jsonMember.getString(PRIMARY_PHOTO_KEY));
            // The click listener is attached only after all the JSON reads above succeed, so a row
            // whose data failed cannot be tapped through to a profile.
            holder.imagePrimary_Photo
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(
                                    context.getApplicationContext(),
                                    ProfileActivity.class);
                            intent.putExtra("db_id", getItemDBID(position));
                            intent.putExtra("account_id",
                                    getItemAccount_ID(position));
                            context.startActivity(intent);

                        }
                    });
        } catch (JSONException jsonEx) {
            LoggerApiHelper.getInstance().logException(jsonEx, context);
        }

        return rowView;
    }

}
