/*
 * Adapts a list of Validation records into list rows that show account id, subject and time, plus
 * a photo. Each call to getView inflates a new row, puts a gender-based placeholder image in it
 * and then starts a CustomImageLoader for the record's primary photo. Tapping a row opens
 * ProfileActivity with that record's db id and account id. getItem and getItemId return the
 * position itself, so code that needs a record's data goes through getItemDBID and
 * getItemAccount_ID.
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
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Validation.Validation;

import java.util.List;

public class CustomAdapterValidations extends BaseAdapter {

    private List<Validation> result;
    private Context context;
    /**
     * Static, so all instances share one inflater, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private CustomImageLoader imageLoader;
    private Utils utils = new Utils();

    public CustomAdapterValidations(Activity mainActivity,List<Validation> users) {

        result = users;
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
        // Returns the position boxed as an Integer, not the Validation at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads from the list passed to the constructor, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public String getItemDBID(int pos){
        return result.get(pos).getDb_id();
    }

    public String getItemAccount_ID(int pos){
        return result.get(pos).getAccount_id();
    }

    public class Holder {

        ImageView imagePrimary_Photo;
        TextView textAccount_Id;
        TextView textDate;
        TextView textActivity;
    }

    @Override
    public View getView(final int position, View convertView,  ViewGroup parent) {

        Holder holder=new Holder();
        // A fresh row is inflated on every call and convertView is never used, so each Holder
        // lives only for this call.
        final View rowView= inflater.inflate(R.layout.validations_list, null);

        holder.textAccount_Id =(TextView) rowView.findViewById(R.id.account_id);
        holder.textDate =(TextView) rowView.findViewById(R.id.dateV);
        holder.textActivity = (TextView) rowView.findViewById(R.id.subject_text);
        holder.imagePrimary_Photo=(ImageView) rowView.findViewById(R.id.primary_photoV);

        Validation validation = result.get(position);

        holder.textAccount_Id.setText(result.get(position).getAccount_id());
        holder.textActivity.setText(result.get(position).getSubject());
        holder.textDate.setText(result.get(position).getTimed());

        // Logs the photo path that Utils builds from the record's primary photo value; the loader
        // below is given the raw value instead.
        Log.d("UrlImage",utils.getPrimaryPhotoAndProfilePath(result.get(position).getPrimary_photo()));

            // Gender 0, 1 and 2 choose the male, female and couple placeholder; any other value
            // leaves the image view as the layout defines it until the loader sets it.
            switch (result.get(position).getGender()) {
                case 0: holder.imagePrimary_Photo.setImageResource(R.mipmap.default_male3x); break; // male
                case 1: holder.imagePrimary_Photo.setImageResource(R.mipmap.default_female3x); break; // female
                case 2: holder.imagePrimary_Photo.setImageResource(R.mipmap.default_couple3x);break; // couple
            }

        // The field is overwritten on each row, so it only ever refers to the loader of the last
        // row built.
        imageLoader= new CustomImageLoader(holder.imagePrimary_Photo);
        imageLoader.loadImage(result.get(position).getPrimary_photo());

        rowView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Open the profile of the clicked row
                Intent intent = new Intent(context.getApplicationContext(), ProfileActivity.class);
                // position is captured as final, so a tap reports the index the row was built for,
                // which is looked up again in the list at click time.
                intent.putExtra("db_id", getItemDBID(position));
                intent.putExtra("account_id", getItemAccount_ID(position));
                context.startActivity(intent);
            }

        });

        return rowView;
    }

}
