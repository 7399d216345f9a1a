/*
 * Reads the pictures base URL from preferences and splits the '|'-joined path list from the
 * intent. A ViewPager then builds one ImageView per path, loading base plus path through Glide
 * with the Referer header. The pager opens at the requested page, and the close button ends the
 * activity.
 */
package com.daldelia.swingers.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.Utils;

/**
 * Shows the pictures of extra "imageList" ('|'-joined paths under the pictures base) full screen,
 * one a page, starting at extra "position".
 */
public class FullScreenViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        SharedPreferences sharedpreferences = getSharedPreferences(Utils.MyPREFERENCES, MODE_PRIVATE);
        // The stored base URL wins, and Utils.PICTURES_URL is used only when no value is saved
        // under PICTURES_URL_KEY.
        final String base = sharedpreferences.getString(Utils.PICTURES_URL_KEY, Utils.PICTURES_URL);
        // "\\|" is the regex form of a literal pipe, so "a.jpg|b.jpg" gives two pages.
        final String[] images = Utils.separeteValues(getIntent().getStringExtra("imageList"), "\\|");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view belongs
                // to a key only when they are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(FullScreenViewActivity.this);
                // The placeholder stays until Glide has the picture, and it is all that shows if
                // the load fails.
                image.setImageResource(R.drawable.profile_photo_placeholder);
                // The picture request carries the same Referer header that ServiceController adds
                // to API calls.
                Glide.with(FullScreenViewActivity.this).load(new GlideUrl(base + images[position], new LazyHeaders.Builder()
                        .addHeader(Utils.REFERER_KEY, Utils.REFERER_VAL)
                        .build())).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's range are removed from the container, so only
                // nearby pictures stay in memory.
                container.removeView((View) object);
            }
        });
        // A negative "position" extra is clamped to the first picture, and a missing one also
        // opens at 0.
        pager.setCurrentItem(Math.max(getIntent().getIntExtra("position", 0), 0));

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
