/*
 * Supplies a ViewPager with one page per photo path. Each page loads its photo through Glide from
 * a base URL kept in shared preferences plus the path, and shows a position counter. Tapping a
 * photo opens FullScreenViewActivity with the tapped index and the images string, so the
 * full-screen view can start on the same photo.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.daldelia.swingers.app.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private Activity _activity;
	private List<String> _imagePaths;
	/**
	 * Passed unchanged to the full-screen activity; pages are built only from _imagePaths.
	 */
	private String _images;
	private LayoutInflater inflater;
    private final SharedPreferences sharedpreferences;   

	public ImagePagerAdapter(Activity activity, List<String> imagePaths, String images) {
		this._activity = activity;
		this._imagePaths = imagePaths;
		this._images = images;
        this.sharedpreferences  = activity.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root as the page key, so an identity check
		// suffices; the cast requires the layout root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgDisplay;

		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_list_image, container,
				false);
		
		imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		TextView count = (TextView) viewLayout.findViewById(R.id.photo_count);
        // The base comes from the PICTURES_URL_KEY preference, or the built-in default when unset,
        // and the path is appended as is, so the base must end with a slash; a Referer header goes
        // with each request.
        GlideUrl glideUrl = new GlideUrl(sharedpreferences.getString("PICTURES_URL_KEY","http://photos.datingsite.example/photos/") + _imagePaths.get(position), new LazyHeaders.Builder()
                .addHeader("Referer", "http://www.datingsite.example/")
                .build());
		Glide.with(_activity).load(glideUrl).into(imgDisplay);
		// 1-based counter: position 2 of 10 paths shows 3/10.
		count.setText((position+1)+"/"+getCount());
		imgDisplay.setOnClickListener(new OnImageClickListener(_activity, _images, position));
		((ViewPager) container).addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}
	
	/**
	 * Captures the page index when the page is built, so each page's click reports its own photo.
	 */
	class OnImageClickListener implements View.OnClickListener{

		int _position;
		String _imageList;
		Activity _activity;

		public OnImageClickListener(Activity activity, String imageList,int position){
			this._activity = activity;
			this._imageList = imageList;
			this._position = position;
		}	
		
		@Override
		public void onClick(View v) {
			// launch full screen activity
			Intent i = new Intent(_activity, FullScreenViewActivity.class);
			i.putExtra("position", _position);
			i.putExtra("imageList", _imageList);
			_activity.startActivity(i);
		}
		
	}
}
