/*
 * Fills member list rows from CustomMarker objects. Each getView inflates a new row, and the
 * gender code chooses the default picture, the Glide placeholder and which age fields are shown.
 * The profile photo URL is the stored pictures base plus the marker's photo name, loaded with a
 * Referer header. Tapping the photo opens ProfileActivity with the marker's db id and name.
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
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Map.CustomMarker;

import java.util.List;

public class CustomAdapterCustomMarkerList extends BaseAdapter {
	private List<CustomMarker> result;
	private Context context;
	/**
	 * Static and overwritten by each new adapter, so all instances share the latest inflater.
	 */
	private static LayoutInflater inflater = null;
	public static final String TAG = CustomAdapterCustomMarkerList.class.getSimpleName();

	public static final String PRIMARY_PHOTO_KEY = "primary_photo";
	public static final String ACCOUNT_ID = "account_id";
	public static final String GENDER = "gender";
	private static final String AGE = "age";
	public static final String HOW_FAR = "how_far";
	public static final String PHOTO_COUNT = "photo_count";
	private CustomImageLoader imageLoader;
	private SharedPreferences sharedpreferences;

	public CustomAdapterCustomMarkerList(Activity mainActivity,
			List<CustomMarker> markerList) {
		result = markerList;
		context = mainActivity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read in getView for the pictures base URL under the literal key "PICTURES_URL_KEY".
		sharedpreferences = mainActivity.getSharedPreferences("myprefs",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the marker; callers use getItemDBID and getItemAccount_ID to
		// reach the marker's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getItemDBID(int position) {
		return result.get(position).dbId;
	}

	/**
	 * Returns the marker's name, which the click handler sends as the "account_id" extra.
	 */
	public String getItemAccount_ID(int position) {
		return result.get(position).name;
	}

	public class Holder {
		TextView how_far;
		TextView photo_count;
		TextView account_id;
		ImageView imagePrimary_Photo;
		TextView age_male;
		TextView age_female;
		TextView age_sep;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and row are made on every call, and the holder is never stored as a tag.
		Holder holder = new Holder();
		View rowView;

		// With a null parent the row's root layout_ attributes are ignored, and the list gives the
		// row default layout params.
		rowView = inflater.inflate(R.layout.lastestmembers_list, null);
		holder.how_far = (TextView) rowView.findViewById(R.id.how_far);
		holder.photo_count = (TextView) rowView.findViewById(R.id.photo_count);

		// The view with id gender is the one that shows the profile picture.
		holder.imagePrimary_Photo = (ImageView) rowView.findViewById(R.id.gender);
		holder.account_id = (TextView) rowView.findViewById(R.id.account_id);

		holder.age_female = (TextView) rowView.findViewById(R.id.age_female);
		holder.age_sep = (TextView) rowView.findViewById(R.id.age_sep);
		holder.age_male = (TextView) rowView.findViewById(R.id.age_male);

		final CustomMarker jsonMember = result.get(position);
		String[] values = null;
		final String ages = jsonMember.ages;

		// The brackets are stripped, so "[31,29]" reaches the helper as "31,29"; the branches
		// below read index 0 as the female age and index 1 as the male age.
		if (ages != null)
			values = Utils.separeteValues(ages.replace("[", "").replace("]", ""), "\\,");

		switch (jsonMember.gender) {
		// Male and couple rows show an age only when the list holds the second (male) value.
		case 0: // male
            holder.imagePrimary_Photo.setImageResource(R.mipmap.default_male2x);

            if (values != null && values.length > 1) {

                holder.age_female.setVisibility(View.GONE);
                holder.age_sep.setVisibility(View.GONE);

                holder.age_male.setVisibility(View.VISIBLE);
                holder.age_male.setText(String.valueOf(values[1]));
            }
			break;
		case 1: // female
            holder.imagePrimary_Photo.setImageResource(R.mipmap.default_female2x);
            // A female row needs only one value, while male and couple rows need two; with too few
            // values the age views keep the layout's own state.
            if (values != null && values.length != 0) {

                holder.age_male.setVisibility(View.GONE);
                holder.age_sep.setVisibility(View.GONE);

                holder.age_female.setVisibility(View.VISIBLE);
                holder.age_female.setText(String.valueOf(values[0]));
            }
			break;
		default: // couple
            holder.imagePrimary_Photo.setImageResource(R.mipmap.default_couple2x);
            if (values != null && values.length > 1) {

                holder.age_male.setVisibility(View.VISIBLE);
                holder.age_sep.setVisibility(View.VISIBLE);
                holder.age_female.setVisibility(View.VISIBLE);

                holder.age_male.setText(String.valueOf(values[1]));
                holder.age_female.setText(String.valueOf(values[0]));
            }

		}

		// Example: howFar "12" gives "12 " followed by the miles string.
		holder.how_far.setText(jsonMember.howFar + " "
				+ context.getString(R.string.miles));
		holder.photo_count.setText(jsonMember.photoCount);
		holder.account_id.setText(jsonMember.name);

		// The base comes from the "myprefs" file when it is set there, and falls back to a fixed
		// default otherwise.
		String pictures_url = sharedpreferences.getString("PICTURES_URL_KEY",
				"http://media.example/pictures/photos/") + result.get(position).profilePhoto;

        GlideUrl glideUrl = new GlideUrl( pictures_url , new LazyHeaders.Builder()
                .addHeader("Referer", "http://www.app.example/" )
                .build() );

		// The placeholder matches the gender's default picture, and thumbnail(0.1f) first shows
		// the image at a tenth of its size while the full image loads.
		switch(jsonMember.gender){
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
		holder.imagePrimary_Photo
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The Intent is built with the application context, but startActivity is
						// called on the Activity that was passed to the constructor.
						Intent intent = new Intent(context.getApplicationContext(),
								ProfileActivity.class);
						intent.putExtra("db_id", getItemDBID(position));
						intent.putExtra("account_id", getItemAccount_ID(position));
						context.startActivity(intent);
					}
				});
		return rowView;
	}
}
