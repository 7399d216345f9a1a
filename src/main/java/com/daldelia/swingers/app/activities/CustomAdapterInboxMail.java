/*
 * Builds inbox rows that each hold a ViewPager, with rows recycled through a Holder tag. For every
 * bind, the row's MailBox is flagged as a normal page and a field-by-field copy flagged as an
 * options page. Both go to a new InboxPagerAdapter, which also receives the owning InboxFragment.
 * Paging within a row moves between the mail and its options.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.models.Inbox.MailBox;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterInboxMail extends BaseAdapter {

    private List<MailBox> _result;
    private Context context;
    private InboxFragment _fragment;
    private static LayoutInflater inflater = null;

    public CustomAdapterInboxMail(InboxFragment fragment,
                                  List<MailBox> result) {

        _fragment = fragment;
        // The context comes from the fragment's activity, so the fragment must already be attached
        // when the adapter is created, or getActivity returns null.
        context = _fragment.getActivity();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _result = result;

    }

    public class Holder {
        ViewPager viewPager;
    }

    @Override
    public int getCount() {
        return _result.size();
    }

    /**
     * Every row reports a null item and an id of 0, so item lookups through this adapter give no
     * mail data.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MailBox mail = _result.get(position);
        Holder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inbox_row_list, null);
            holder = new Holder();
            holder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // This sets the flag on the list's own MailBox object, so the first page always shows the
        // mail and not the options.
        mail.setIsOptions(false);
        // The copy holds the same field values but is a separate object, so setting isOptions to
        // true on it leaves the original's flag false.
        MailBox temp = new MailBox();
        temp.setMail_id(mail.getMail_id());
        temp.setDb_id(mail.getDb_id());
        temp.setSubject(mail.getSubject());
        temp.setAccount_id(mail.getAccount_id());
        temp.setGender(mail.getGender());
        temp.setMail_date(mail.getMail_date());
        temp.setPrimary_photo(mail.getPrimary_photo());
        temp.setMail_status(mail.getMail_status());
        temp.setIsOptions(true);
        List<MailBox> itemRow = new ArrayList<MailBox>();
        itemRow.add(mail);
        itemRow.add(temp);

        // A new pager adapter is made on each bind, so a recycled row's pager is pointed at the
        // current mail and never keeps pages from its last one.
        InboxPagerAdapter adapter = new InboxPagerAdapter(_fragment, itemRow);
        holder.viewPager.setAdapter(adapter);

        return convertView;
    }


}
