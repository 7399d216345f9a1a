/*
 * Backs the closed or rejected conversations list, one ViewPager row per entry holding the entry
 * and an options copy of it. The adapter serves either a close fragment or a reject fragment: it
 * takes its context from whichever is non-null, preferring the close fragment, and passes both on
 * to ClosedRejectedItemPagerAdapter. Row views are recycled through a holder kept in the view's
 * tag.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.models.MessengerClosed.CloseList;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterMessengerClose extends BaseAdapter {

    private Context context;
    private MessengerCloseFragment _closeFragment;
    private MessengerRejectFragment _rejectFragment;
    private List<CloseList> result;
    private static LayoutInflater inflater = null;

    public class Holder {
        ViewPager viewPager;
    }


    /**
     * At least one fragment must be non-null and attached, since the context and inflater come
     * from its activity; when both are given, the close fragment supplies the context.
     */
    public CustomAdapterMessengerClose(MessengerCloseFragment closeFragment, MessengerRejectFragment rejectFragment, List<CloseList> closeLists) {
        result = closeLists;
        if (closeFragment != null)
            context = closeFragment.getActivity();
        else
            context = rejectFragment.getActivity();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _closeFragment = closeFragment;
        _rejectFragment = rejectFragment;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        final CloseList conversation = result.get(position);

        Holder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.inbox_row_list, null);
            holder = new Holder();
            holder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);

            convertView.setTag(holder);
        } else {

            holder = (Holder) convertView.getTag();
        }

        // Each row pages between the entry itself and a copy showing its options
        conversation.setIsOption(false);
        // The options copy carries only db id, account id, gender, distance and photo.
        final CloseList closeTemp = new CloseList(conversation.getDb_id(), conversation.getAccount_id(),
                conversation.getGender(), conversation.getDistance(), conversation.getPrimary_photo());
        closeTemp.setIsOption(true);

        // Entry first, options copy second; the pager shows them as two pages.
        final List<CloseList> itemRow = new ArrayList<>();
        itemRow.add(conversation);
        itemRow.add(closeTemp);

        // Both fragment references, one of which may be null, go to the page adapter, which is
        // rebuilt on every bind so a recycled row shows the current entry.
        final ClosedRejectedItemPagerAdapter itemsAdapter = new ClosedRejectedItemPagerAdapter(_closeFragment, _rejectFragment, itemRow);
        holder.viewPager.setAdapter(itemsAdapter);

        return convertView;
    }

}
