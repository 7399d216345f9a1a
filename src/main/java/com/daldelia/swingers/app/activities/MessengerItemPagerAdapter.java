/*
 * Builds one ViewPager page per conversation from the list it is given. Each page shows either the
 * conversation row or, when the conversation's option flag is set, hide and block buttons. The row
 * shows a preview of the last message, the date, an unread dot and a photo loaded through Glide.
 * Taps open the profile or the chat, and the buttons call back into MessengerFragment, whose
 * confirmation dialogs send the requests.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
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
import com.daldelia.swingers.app.models.Messenger.Conversation;

import java.util.List;

public class MessengerItemPagerAdapter extends PagerAdapter {
    private MessengerFragment _fragment;
    private Context context;
    private LayoutInflater inflater;
    private List<Conversation> _conversations;
    /**
     * Holds only the conversation of the most recently built page; every instantiateItem call
     * overwrites it.
     */
    private Conversation conversation;
    private SharedPreferences sharedpreferences;

    /**
     * Reads the activity at once, so the fragment must be attached; the list reference itself is
     * kept, so getCount follows changes the caller makes to it.
     */
    public MessengerItemPagerAdapter(MessengerFragment fragment, List<Conversation> conversations) {
        _fragment = fragment;
        this._conversations = conversations;
        this.context = fragment.getActivity();
        this.sharedpreferences = fragment.getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return this._conversations.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check suffices;
        // the cast assumes the layout's root is a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.fragment_messages_list, container,
                false);
        final LinearLayout item = (LinearLayout) viewLayout.findViewById(R.id.item_layout);
        final LinearLayout options = (LinearLayout) viewLayout.findViewById(R.id.swipe_options);
        this.conversation = this._conversations.get(position);
        // the click listeners below must use this page's conversation, not the shared field
        final Conversation current = this.conversation;
        // A conversation flagged as an option shows the button panel in place of the row.
        if (!conversation.isOption()) {
            item.setVisibility(View.VISIBLE);
            options.setVisibility(View.GONE);
            TextView textAccount_Id = (TextView) viewLayout.findViewById(R.id.account_id);
            TextView textDate = (TextView) viewLayout.findViewById(R.id.date);
            TextView textActivity = (TextView) viewLayout.findViewById(R.id.activity_text);
            ImageView imagePrimary_Photo = (ImageView) viewLayout.findViewById(R.id.primary_photo);
            ImageView notification = (ImageView) viewLayout.findViewById(R.id.notification);
            LinearLayout photo = (LinearLayout) viewLayout.findViewById(R.id.photo);
            LinearLayout content = (LinearLayout) viewLayout.findViewById(R.id.content);
            // "[1|" and "[2|" mark image attachments, "[3|" an audio attachment
            if(conversation.getLast_message().contains("[1|") || conversation.getLast_message().contains("[2|")) {
                textActivity.setText(context.getResources().getString(R.string.app_image));
            } else if(conversation.getLast_message().contains("[3|")) {
                textActivity.setText(context.getResources().getString(R.string.app_audio));
            }  else {
                textActivity.setText(conversation.getLast_message());
            }
            // The dot is only ever made visible here, for status 0; otherwise it keeps the
            // visibility the layout gives it.
            if (conversation.getMessage_status() == 0) {
                notification.setVisibility(View.VISIBLE);
            }
            textAccount_Id.setText(conversation.getAccount_id());
            textDate.setText(conversation.getDate());
            // The photo URL is the stored pictures prefix (or a default when none is stored)
            // followed by the photo name, and the request carries a Referer header.
            GlideUrl glideUrl = new GlideUrl(sharedpreferences.getString("PICTURES_URL_KEY","http://pictures.example/photos/") + conversation.getPrimary_photo(), new LazyHeaders.Builder()
                    .addHeader("Referer", "http://web.example/")
                    .build());
            // Genders 0, 1 and 2 choose the male, female or couple placeholder; any other value
            // starts no image load at all.
            switch (conversation.getGender()) {
                case 0:
                    Glide.with(context).load(glideUrl).placeholder(R.mipmap.default_male3x).into(imagePrimary_Photo);
                    break;
                case 1:
                    Glide.with(context).load(glideUrl).placeholder(R.mipmap.default_female3x).into(imagePrimary_Photo);
                    break;
                case 2:
                    Glide.with(context).load(glideUrl).placeholder(R.mipmap.default_couple3x).into(imagePrimary_Photo);
                    break;
            }
            // Opens the profile, passing both ids as strings.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context.getApplicationContext(), ProfileActivity.class);
                    intent.putExtra("db_id", String.valueOf(current.getDb_id()));
                    intent.putExtra("account_id", String.valueOf(current.getAccount_id()));
                    context.startActivity(intent);
                }
            });
            // Opens the chat with the same two ids; account_id is passed as returned, without
            // String.valueOf.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("account_id", current.getAccount_id());
                    intent.putExtra("db_id", String.valueOf(current.getDb_id()));
                    context.startActivity(intent);
                }
            });
        } else {
            options.setVisibility(View.VISIBLE);
            item.setVisibility(View.GONE);
            Button hide = (Button) viewLayout.findViewById(R.id.btn_hide);
            Button block = (Button) viewLayout.findViewById(R.id.btn_block);
            // The buttons only forward the conversation; the confirmation and the request are left
            // to the fragment.
            hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _fragment.onHideClickListener(current);
                }
            });
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _fragment.onBlockClickListener(current);
                }
            });
        }
        ((ViewPager) container).addView(viewLayout);
        // Returning the view as the page's key matches the identity check in isViewFromObject.
        return viewLayout;
    }

    /**
     * Removes the page's view; the cast again relies on the RelativeLayout root.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
