/*
 * Backs a list of conversations in which each row holds a ViewPager with two pages: the
 * conversation and an options copy of it. Rows are recycled: the holder with the pager is stored
 * in the view's tag on first inflate and fetched back on later binds. On every bind a new
 * MessengerItemPagerAdapter is built from the fragment and the two-page list and set on the pager,
 * so a reused row shows the current conversation.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CustomImageLoader;
import com.daldelia.swingers.app.helper.MessengerChatClose;
import com.daldelia.swingers.app.helper.MessengerChatReject;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Messenger.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterMessenger extends BaseAdapter {

    public class Holder {
        ViewPager viewPager;
    }

    private List<Conversation> result;
    private Context context;
    private static LayoutInflater inflater = null;
    private CustomImageLoader imageLoader;
    private MessengerChatReject messengerChatReject;
    private MessengerChatClose messengerChatClose;
    private Utils utils = new Utils();
    private MessengerFragment _messengerFragment;

    /**
     * The fragment's activity supplies the context, so the fragment must already be attached to an
     * activity when the adapter is built.
     */
    public CustomAdapterMessenger(MessengerFragment messengerFragment, List<Conversation> conversations) {
        result = conversations;
        context = messengerFragment.getActivity();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _messengerFragment = messengerFragment;
    }

    public int getCount() {
        return result.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Conversation conversation = result.get(position);

        Holder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.inbox_row_list, null);
            holder = new Holder();
            holder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);

            convertView.setTag(holder);
        } else {

            holder = (Holder) convertView.getTag();
        }

        // Each row pages between the conversation itself and a copy showing its options
        conversation.setIsOption(false);
        // The copy is built only from the fields passed here: db id, account id, gender, last
        // message, status, date, distance and photo.
        final Conversation conversationTemp = new Conversation(conversation.getDb_id(), conversation.getAccount_id(),
                conversation.getGender(), conversation.getLast_message(), conversation.getMessage_status(), conversation.getDate(), conversation.getDistance(), conversation.getPrimary_photo());
        conversationTemp.setIsOption(true);

        // The conversation goes first and its options copy second, giving the pager its two pages
        // in that order.
        List<Conversation> itemRow = new ArrayList<>();
        itemRow.add(conversation);
        itemRow.add(conversationTemp);

        // A fresh page adapter on every bind replaces the one left from the row's previous
        // conversation.
        final MessengerItemPagerAdapter itemsAdapter = new MessengerItemPagerAdapter(_messengerFragment, itemRow);
        holder.viewPager.setAdapter(itemsAdapter);

        return convertView;
    }
}
