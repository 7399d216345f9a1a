/*
 * Builds ViewPager pages for a list of inbox mail, one page per MailBox. The owning InboxFragment
 * supplies context, shared preferences and the mail actions. A mail whose options flag is set is
 * drawn as a delete panel that asks the fragment to delete it by mail id. Any other mail shows
 * sender, date, subject, a status label and the sender's photo. Tapping the photo opens
 * ProfileActivity for that sender; tapping the content calls the fragment's readMail.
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
import com.daldelia.swingers.app.models.Inbox.MailBox;

import java.util.List;

public class InboxPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Reassigned on each instantiateItem call, so it holds whichever mail was built last, not the
     * visible one.
     */
    private MailBox mail;
    private List<MailBox> _mails;
    private InboxFragment _fragment;
    private final SharedPreferences sharedpreferences;

    public InboxPagerAdapter(InboxFragment fragment, List<MailBox> mails) {
        // Context and preferences come from the fragment's activity at construction, so the
        // fragment must be attached then.
        this.context = fragment.getActivity();
        this._mails = mails;
        this._fragment = fragment;
        this.sharedpreferences = fragment.getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return this._mails.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view; the cast requires the inflated layout root to be
        // a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One layout holds both the mail row and the swipe options panel; only one of them is made
        // visible below.
        View viewLayout = inflater.inflate(R.layout.inbox_item_list, container,false);

        LinearLayout item = (LinearLayout) viewLayout.findViewById(R.id.item_layout);
        LinearLayout options = (LinearLayout) viewLayout.findViewById(R.id.swipe_options);

        this.mail = _mails.get(position);
        // the field is overwritten for every page, so listeners keep their own mail
        final MailBox currentMail = this.mail;

        // The options flag comes from the model, so whatever sets it switches this page between
        // the mail row and the delete panel.
        if(!mail.isOptions()) {
            item.setVisibility(View.VISIBLE);
            options.setVisibility(View.GONE);
            TextView account_id = (TextView) viewLayout.findViewById(R.id.account_id);
            TextView date = (TextView) viewLayout.findViewById(R.id.date);
            TextView txtMessage = (TextView) viewLayout.findViewById(R.id.txtMessage);
            ImageView primary_photo = (ImageView) viewLayout.findViewById(R.id.primary_photo);
            RelativeLayout content = (RelativeLayout) viewLayout.findViewById(R.id.content);

            TextView status = (TextView) viewLayout.findViewById(R.id.status);
            TextView status_gray = (TextView) viewLayout.findViewById(R.id.status_gray);

            account_id.setText(mail.getAccount_id());
            date.setText(mail.getMail_date());
            txtMessage.setText(mail.getSubject());
            // Status 0 shows the highlighted new label and hides the gray one. Codes 1 to 8 and
            // unknown codes show the gray label with matching text; 1, 8 and the default all read
            // as read. Code 9 touches neither view, leaving both as inflated.
            switch (mail.getMail_status()) {
                case 0:
                    status.setText(R.string.new_mail);
                    status.setVisibility(View.VISIBLE);
                    status_gray.setVisibility(View.GONE);
                    break;
                case 1:
                    status_gray.setText(R.string.read);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case 2:
                    status_gray.setText(R.string.replied);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case 3:
                    status_gray.setText(R.string.news);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case 4:
                    status_gray.setText(R.string.party);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case 5:
                    status_gray.setText(R.string.deleted_mail);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case 6:
                    status_gray.setText(R.string.saved);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case 7:
                    status_gray.setText(R.string.nudge);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case 8:
                    status_gray.setText(R.string.read);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case 9:
                    break;
                default:
                    status_gray.setText(R.string.read);
                    status_gray.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
            }

            // Photo URL is the PICTURES_URL_KEY base, or the default when unset, with the primary
            // photo name appended; a Referer header is attached.
            GlideUrl glideUrl = new GlideUrl(sharedpreferences.getString("PICTURES_URL_KEY","http://photos.datingsite.example/photos/") + mail.getPrimary_photo(), new LazyHeaders.Builder()
                            .addHeader("Referer", "http://www.datingsite.example/")
                            .build());
            // Gender picks the placeholder shown while the photo loads: 0 male, 1 female, anything
            // else couple.
            switch (mail.getGender()) {
                case 0:
                    Glide.with(context).load(glideUrl).placeholder(R.mipmap.default_male2x).into(primary_photo);
                    break;
                case 1:
                    Glide.with(context).load(glideUrl).placeholder(R.mipmap.default_female2x).into(primary_photo);
                    break;
                default:
                    Glide.with(context).load(glideUrl).placeholder(R.mipmap.default_couple2x).into(primary_photo);
                    break;
            }

            primary_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context.getApplicationContext(), ProfileActivity.class);
                    // Both ids are sent as strings converted with String.valueOf, so the receiver
                    // must read string extras.
                    intent.putExtra("db_id", String.valueOf(currentMail.getDb_id()));
                    intent.putExtra("account_id", String.valueOf(currentMail.getAccount_id()));
                    context.startActivity(intent);
                }
            });

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the mail is left to the fragment, which starts ReadMailActivity and
                    // reloads when a delete is reported back.
                    _fragment.readMail(currentMail);
                }
            });
        } else {
            options.setVisibility(View.VISIBLE);
            item.setVisibility(View.GONE);

            Button delete = (Button) viewLayout.findViewById(R.id.btn_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the mail id; the fragment's helper carries out the delete.
                    _fragment.deleteMail(currentMail.getMail_id());
                }
            });
        }
        ((ViewPager) container).addView(viewLayout);
        // Returning the root makes it the page key that isViewFromObject and destroyItem expect.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
