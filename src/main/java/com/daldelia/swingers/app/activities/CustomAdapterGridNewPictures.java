/*
 * Shows a grid of Bitmap tiles for AddPictureActivity and recycles cell views through a Holder
 * stored as the view tag. Each bind sets the tile's bitmap and a click listener. The first cell
 * calls the activity's selectImage, and every other cell passes its position to showOptions.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CustomImageLoader;

import java.util.List;

public class CustomAdapterGridNewPictures extends BaseAdapter {

    public String TAG = CustomAdapterGridNewPictures.class.getSimpleName();

    private List<Bitmap> result;
    /**
     * Typed as AddPictureActivity rather than Context so that the click listeners can call its
     * selectImage and showOptions methods.
     */
    private AddPictureActivity context;
    private static LayoutInflater inflater = null;
    private CustomImageLoader imageLoader;


    public CustomAdapterGridNewPictures(AddPictureActivity mainActivity, List<Bitmap> bitmapList) {

        result = bitmapList;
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

    public class Holder {
        ImageView picture;
        LinearLayout loading;
        ProgressBar progressBar;
        TextView txtPercentage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A new cell is inflated only when there is no recycled view; otherwise the Holder saved
        // with setTag is reused, which avoids looking up the views again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_picture_item, null);
            holder = new Holder();
            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.txtPercentage = (TextView) convertView.findViewById(R.id.txtPercentage);
            // The loading container, progress bar and percentage text are looked up but not
            // changed here, so they keep whatever state the layout or earlier code gave them.
            holder.loading = (LinearLayout) convertView.findViewById(R.id.loading_template);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The bitmap is set on every bind because a recycled cell may still show the bitmap of
        // another position.
        holder.picture.setImageBitmap(result.get(position));

        // The listener is replaced on every bind, so a recycled cell that used to be position 0
        // stops calling selectImage once it shows another position.
        if (position == 0) {
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.selectImage();
                }
            });
        } else {
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.showOptions(position);
                }
            });
        }

        return convertView;
    }

}
