/*
 * Pages through a list of closed or rejected conversation entries in a ViewPager, one entry per
 * page. Each page shows either a profile row (account id, distance in miles and a photo loaded
 * with Glide) or, for entries flagged as options, an add button. The constructor binds the adapter
 * to whichever fragment it is given, and that choice sets both the context used for preferences
 * and inflation and the fragment that receives add clicks. The inflated page root is treated as a
 * RelativeLayout when pages are matched and removed.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.MessengerClosed.CloseList;

import java.util.List;

public class ClosedRejectedItemPagerAdapter extends PagerAdapter {
    private Context context;
    private List<CloseList> _conversations;

    private final SharedPreferences sharedpreferences;
    private LayoutInflater inflater;
    private Utils utils = new Utils();
    /**
     * Shared by every page and reassigned on each instantiateItem call, so it holds the entry of
     * the most recently created page, not the one on screen.
     */
    private CloseList conversation;

    private MessengerCloseFragment _fragmentClose;
    private MessengerRejectFragment _fragmentReject;

    /**
     * If fragmentClose is non-null, fragmentReject is ignored. Otherwise fragmentReject must be
     * non-null or getActivity throws a NullPointerException. The fragment must be attached,
     * because its activity becomes the context for preferences and inflation.
     */
    public ClosedRejectedItemPagerAdapter(MessengerCloseFragment fragmentClose, MessengerRejectFragment fragmentReject, List<CloseList> conversations) {
        if (fragmentClose != null){
            this._fragmentClose = fragmentClose;
            this.context = fragmentClose.getActivity();
        }else{
            this._fragmentReject = fragmentReject;
            this.context = fragmentReject.getActivity();
        }

        this._conversations = conversations;
        // Read later for the picture base URL.
        sharedpreferences = context.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null.
        return this._conversations.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check against the page returned by instantiateItem; the cast requires the
        // inflated layout root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.fragment_messages_close_and_reject_list, container, false);

        LinearLayout item = (LinearLayout) viewLayout.findViewById(R.id.item_layout);
        LinearLayout options = (LinearLayout) viewLayout.findViewById(R.id.swipe_options);


        // The option flag decides the page: false shows the profile row and hides the swipe
        // options, true does the reverse.
        conversation = _conversations.get(position);
        if (!conversation.isOption()) {

            item.setVisibility(View.VISIBLE);
            options.setVisibility(View.GONE);

            TextView textAccount_Id = (TextView) viewLayout.findViewById(R.id.account_id);
            TextView distance = (TextView) viewLayout.findViewById(R.id.distance);
            ImageView imagePrimary_Photo = (ImageView) viewLayout.findViewById(R.id.primary_photo); // thumbnail image

            textAccount_Id.setText(conversation.getAccount_id());
            // Distance is printed as stored, followed by the localized miles label.
            distance.setText(conversation.getDistance() + " " + context.getString(R.string.miles));

            // The base URL comes from preferences, with a built-in default, and the photo path is
            // appended directly with no separator, so the base must end in a slash. The request
            // carries a Referer header.
            GlideUrl glideUrl = new GlideUrl(sharedpreferences.getString("PICTURES_URL_KEY", "http://images.example/photos/") + conversation.getPrimary_photo(),
                    new LazyHeaders.Builder()
                            .addHeader("Referer", "http://web.example/")
                            .build());

            // A gender value other than 0, 1 or 2 starts no image load and leaves the photo view
            // empty.
            switch (conversation.getGender()) {
                case 0: // male
                    Glide.with(context)
                            .load(glideUrl)
                            .placeholder(R.mipmap.default_male3x)
                            .into(imagePrimary_Photo);
                    break;

                case 1: // female
                    Glide.with(context)
                            .load(glideUrl)
                            .placeholder(R.mipmap.default_female3x)
                            .into(imagePrimary_Photo);
                    break;

                case 2: // couple
                    Glide.with(context)
                            .load(glideUrl)
                            .placeholder(R.mipmap.default_couple3x)
                            .into(imagePrimary_Photo);
                    break;
            }
        } else{

            options.setVisibility(View.VISIBLE);

            item.setVisibility(View.GONE);

            // Keep this page's item; the field is overwritten when neighbouring pages are created
            final CloseList pageConversation = conversation;
            // Only option pages wire this button. The click passes this page's own entry to the
            // fragment chosen in the constructor.
            Button addButton = (Button) viewLayout.findViewById(R.id.btn_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_fragmentClose != null){
                        _fragmentClose.onAddClickListener(pageConversation);
                    }else{
                        _fragmentReject.onAddClickListener(pageConversation);
                    }
                }
            });
        }

        ((ViewPager) container).addView(viewLayout);

        // This view is the key object that isViewFromObject and destroyItem receive back.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((RelativeLayout) view);
    }

}
