/*
 * Shows picture names as images, each loaded by Glide from the stored photo base URL. The
 * constructor takes the activity and the "myprefs" preferences from the PicturesManagerInterface
 * it is given, and row views are recycled through a holder kept in the view tag. A long press on a
 * picture hands its name back to that interface's showActions.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CustomImageLoader;
import com.daldelia.swingers.app.helper.PicturesManagerInterface;

import java.util.List;

public class CustomAdapterPictures extends BaseAdapter{

    public class Holder
    {
        ImageView pic;
    }

    public String TAG = CustomAdapterMembers.class.getSimpleName();
    /**
     * Picture names, each appended to the base URL to form the load address; getItem returns the
     * name itself.
     */
    private List<String> result;
    private Context context;
    private static LayoutInflater inflater = null;
    private CustomImageLoader imageLoader;
    private PicturesManagerInterface _fragment;
    private String _images;
    private final SharedPreferences sharedpreferences;

    /**
     * The interface's activity must be available here, since both the inflater and the preferences
     * come from it.
     */
    public CustomAdapterPictures(PicturesManagerInterface pictureFragments, List<String> pictures, String images) {
        result=pictures;
        context= pictureFragments.getActivity();
        _fragment = pictureFragments;
        inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _images = images;
        sharedpreferences = pictureFragments.getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);

    }

    public int getCount() {
        return result.size();
    }

    public Object getItem(int position) {
        return result.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.picture_list, null);
            holder = new Holder();
            holder.pic = (ImageView) convertView.findViewById(R.id.picture);

            convertView.setTag(holder);
        } else {

            holder = (Holder) convertView.getTag();
        }

        // The address is the PICTURES_URL_KEY base, or the default when unset, plus the picture
        // name, e.g. "a.jpg" loads from that base followed by "a.jpg"; a Referer header is
        // attached.
        GlideUrl glideUrl = new GlideUrl(
                sharedpreferences.getString("PICTURES_URL_KEY", "http://pictures.example/photos/") + result.get(position),
                new LazyHeaders.Builder()
                        .addHeader("Referer", "http://www.site.example/")
                        .build()
        );

        // Glide binds the load to the ImageView, so on a recycled row this request replaces the
        // earlier one for that view.
        Glide.with(context)
                .load(glideUrl)
                .into(holder.pic);

            // A new listener is set on every bind, replacing the recycled row's old one, and it
            // looks the name up by position when pressed.
            holder.pic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    _fragment.showActions(result.get(position));

                    // Returning false reports the long press as not consumed by this listener.
                    return false;
                }
            });

        return convertView;
    }

}
