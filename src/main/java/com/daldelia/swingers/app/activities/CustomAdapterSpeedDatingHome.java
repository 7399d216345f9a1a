/*
 * Fills the speed-dating list: each row shows the poster's account id, days, distance, photo and
 * an expandable description that may carry a searching-for section. getView inflates a fresh row
 * for every position, builds the description as HTML and renders it through Html.fromHtml. The
 * photo is loaded from the stored base URL with a placeholder chosen by gender code. Tapping it
 * opens ProfileActivity with the entry's database id and account id from getItemDBID and
 * getItemAccount_ID.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CustomImageLoader;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.SpeedDating.SpeedDating;

import java.util.List;

public class CustomAdapterSpeedDatingHome extends BaseAdapter {

    public class Holder {
        TextView textAccount_Id;
        ExpandableTextView description;
        TextView textDate;
        TextView howFar;
        ImageView imagePrimary_Photo;
    }

    private List<SpeedDating> result;
    private Context context;
    private static LayoutInflater inflater = null;
    private CustomImageLoader imageLoader;
    private Utils utils = new Utils();
    private final SharedPreferences sharedpreferences;

    private final SparseBooleanArray mCollapsedStatus;

    public CustomAdapterSpeedDatingHome(Activity mainActivity, List<SpeedDating> speedDatings) {
        result = speedDatings;
        context = mainActivity;
        mCollapsedStatus = new SparseBooleanArray();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * db_id is already a string here, so it goes into the profile Intent unchanged.
     */
    public String getItemDBID(int position) {
        return result.get(position).getDb_id();
    }

    public String getItemAccount_ID(int position) {
        return result.get(position).getAccount_id();
    }

    /**
     * A new row is inflated on every call and convertView is not reused.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.speed_dating_list, null);

        holder.textAccount_Id = (TextView) rowView.findViewById(R.id.account_id_speedDating);
        holder.textDate = (TextView) rowView.findViewById(R.id.days_speedDating);
        holder.howFar = (TextView) rowView.findViewById(R.id.howFar_speedDating);
        holder.description = (ExpandableTextView) rowView.findViewById(R.id.expand_text_view);
        holder.imagePrimary_Photo = (ImageView) rowView.findViewById(R.id.primary_photo_speedDating);

        SpeedDating item = result.get(position);

        holder.textAccount_Id.setText(result.get(position).getAccount_id());

        // The description text comes first; the searching-for part is added only when that field
        // is not exactly the empty string.
        StringBuilder description = new StringBuilder();

        description.append(result.get(position).getDescription());

        // Four checks of the same condition append, in order, a double line break, the bold
        // searching-for label from resources, another double break and the list, e.g. "Beach|Club"
        // ends the text with the label, breaks and "Beach<br/>Club".
        if (!"".equals(result.get(position).getSearching_for()))
            description.append("<br/> <br/> ");

        if (!"".equals(result.get(position).getSearching_for()))
            description.append("<b>" + context.getString(R.string.searching_for) + "</b>");

        if (!"".equals(result.get(position).getSearching_for()))
            description.append("<br/> <br/>");

        if (!"".equals(result.get(position).getSearching_for()))
            description.append(listOfSearchingFor(result.get(position).getSearching_for()));

        // Html.fromHtml turns the tags into styled text, so <b> shows as bold and <br/> as line
        // breaks.
        holder.description.setText(Html.fromHtml(description.toString()));

        holder.textDate.setText(result.get(position).getDays());

        // Distance text, e.g. how_far 5 gives "5 " followed by the miles string.
        holder.howFar.setText(String.valueOf(result.get(position).getHow_far()) + " " + context.getString(R.string.miles));

        // The photo address is the PICTURES_URL_KEY base, or the default when unset, plus the
        // primary photo name, sent with a Referer header.
        GlideUrl glideUrl = new GlideUrl(
                sharedpreferences.getString("PICTURES_URL_KEY", "http://pictures.example/photos/") + result.get(position).getPrimary_photo(),
                new LazyHeaders.Builder()
                        .addHeader("Referer", "http://www.site.example/")
                        .build()
        );

        // Only codes 0, 1 and 2 start a load, each with its own placeholder; any other gender
        // leaves the photo view as inflated.
        switch (result.get(position).getGender()) {
            case 0: //male
                Glide.with(context)
                        .load(glideUrl)
                        .placeholder(R.mipmap.default_male3x)
                        .into(holder.imagePrimary_Photo);
                break;
            case 1: //female
                Glide.with(context)
                        .load(glideUrl)
                        .placeholder(R.mipmap.default_female3x)
                        .into(holder.imagePrimary_Photo);
                break;
            case 2: //couple
                Glide.with(context)
                        .load(glideUrl)
                        .placeholder(R.mipmap.default_couple3x)
                        .into(holder.imagePrimary_Photo);
                break;
        }

        // The ids are read through position at tap time and sent as string extras to
        // ProfileActivity.
        holder.imagePrimary_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context.getApplicationContext(), ProfileActivity.class);
                i.putExtra("db_id", getItemDBID(position));
                i.putExtra("account_id", getItemAccount_ID(position));
                context.startActivity(i);
            }
        });

        return rowView;
    }

    // Turns a "|"-separated list into HTML lines
    public String listOfSearchingFor(String text) {
        // Every "|" becomes a break, e.g. "a|b|c" gives "a<br/>b<br/>c"; text without "|" comes
        // back unchanged.
        return text.replace("|", "<br/>");
    }
}
