/*
 * Shows activity-log entries, each inflated as a new row with the account id, activity text and
 * date. Each row's photo is loaded with Glide from the "myprefs" PICTURES_URL_KEY base address
 * plus the entry's primary photo name, using a placeholder that depends on the gender code.
 * Tapping anywhere in a row opens ProfileActivity with that entry's database id and account id.
 */
package com.daldelia.swingers.app.activities;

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
import com.daldelia.swingers.app.models.ActivityLog.Activity;

import java.util.List;

public class CustomAdapterLog extends BaseAdapter {

    /**
     * The element type is the app's ActivityLog model, whose name clashes with
     * android.app.Activity; this is why the constructor spells out the framework class in full.
     */
    private List<Activity> result;
    private Context context;
    private static LayoutInflater inflater = null;
    private CustomImageLoader imageLoader;
    /**
     * Opened once in the constructor and read on every bind for the picture base address.
     */
    private final SharedPreferences sharedpreferences;
    private Utils utils = new Utils();

    /**
     * The activity is the context for inflating rows, reading preferences and starting
     * ProfileActivity.
     */
    public CustomAdapterLog(android.app.Activity mainActivity, List<Activity> logList) {

        result = logList;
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

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The numeric db id is turned into a string for the intent extra, so a db id of 42 becomes
     * "42".
     */
    public String getItemDBID(int position) {
        return String.valueOf(result.get(position).getDb_id());
    }

    public String getItemAccount_ID(int position) {
        return result.get(position).getAccount_id();
    }

    public class Holder {
        TextView textAccount_Id;
        TextView textActivity;
        TextView textDate;
        ImageView imagePrimary_Photo;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The Holder is made per call and a new row is inflated every time; convertView is not
        // reused.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.log_activity_list, null);
        holder.textAccount_Id = (TextView) rowView
                .findViewById(R.id.account_id);
        holder.textDate = (TextView) rowView.findViewById(R.id.date);
        holder.textActivity = (TextView) rowView
                .findViewById(R.id.activity_text);
        holder.imagePrimary_Photo = (ImageView) rowView
                .findViewById(R.id.primary_photo);

        Activity log = result.get(position);
        holder.textAccount_Id.setText(result.get(position).getAccount_id());
        holder.textActivity.setText(result.get(position).getActivity_text());
        holder.textDate.setText(result.get(position).getDate());

        // Without a stored PICTURES_URL_KEY, the default base address is used, and the photo name
        // is appended directly.
        String url = sharedpreferences.getString("PICTURES_URL_KEY", "http://pictures.example/photos/")
                + result.get(position).getPrimary_photo();
        // The request carries a Referer header through the GlideUrl.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "http://web.example/")
                .build());

        // Only the codes 0, 1 and 2 start a load, each with its own placeholder; for any other
        // code no Glide request is made, and the image view keeps what the layout gives it.
        switch (result.get(position).getGender()) {
            case 0:
                Glide.with(context)
                        .load(glideUrl)
                        .placeholder(R.mipmap.default_male3x)
                        .into(holder.imagePrimary_Photo);
                break;
            case 1:
                Glide.with(context)
                        .load(glideUrl)
                        .placeholder(R.mipmap.default_female3x)
                        .into(holder.imagePrimary_Photo);
                break;
            case 2:
                Glide.with(context)
                        .load(glideUrl)
                        .placeholder(R.mipmap.default_couple3x)
                        .into(holder.imagePrimary_Photo);
                break;
        }

        // The listener is on the whole row rather than just the photo, and it captures the final
        // position, so it opens the profile of the entry that was bound.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The application context names the component, but the intent is started from the
                // stored activity context.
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
