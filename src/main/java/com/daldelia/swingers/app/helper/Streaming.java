/*
 * Runs a one-to-one OpenTok video call and places its two video views into layouts passed in by
 * the caller. The constructor starts connecting at once. The session then calls onConnected, which
 * creates the local Publisher, and onStreamReceived, which subscribes to the first remote stream
 * and keeps later ones as fallbacks. attachPublisherView must be called after onConnected to show
 * and publish the local video, and the subscriber view appears only when onVideoDataReceived
 * reports its first frame. normalScreen, fullPublisher and fullSuscriber move the same two views
 * between the back and front containers, and onDisconnected drops every view and reference.
 */
package com.daldelia.swingers.app.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.daldelia.swingers.app.R;

import java.util.ArrayList;

/**
 * This object is registered as its own session, publisher and subscriber video listener, so every
 * callback below reads and changes the same fields.
 */
public class Streaming implements Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.VideoListener {
    private final static String LOGTAG = "Streaming";
    /**
     * Bound to the looper of the thread that constructs this object, and resume's delayed reattach
     * runs there; constructing Streaming on a thread without a Looper makes this initializer
     * throw.
     */
    private Handler mHandler = new Handler();
	private Publisher mPublisher;
	private Subscriber mSubscriber;
	/**
	 * Holds every stream received and not yet removed, including the one currently subscribed;
	 * unsubscribeFromStream takes the next subscription from its head.
	 */
	private ArrayList<Stream> mStreams;
	private Session mSession;
	/**
	 * The back container holds the publisher in the normal layout and whichever view is
	 * full-screen in the enlarged layouts; the front container holds the other view.
	 */
	private RelativeLayout mBackViewContainer;
	private RelativeLayout mFrontViewContainer;
    private RelativeLayout mCallViewContainer;
	private ServiceConnection mConnection;
    private boolean resumeHasRun = false;
    private Context context;	
    private NotificationCompat.Builder mNotifyBuilder;
    private NotificationManager mNotificationManager;
    private String TOKEN;
    private String SESSION_ID;
    private ProgressBar mLoadingSub;
    private boolean mIsBound = false;
    private ImageView mute_pub;
    private ImageView mute_sub;

    /**
     * Connecting begins before the constructor returns, so every view, the session id and the
     * token must be passed here; nothing later changes the session id or token.
     */
    public Streaming(Context ctx, String SESSION_ID, String TOKEN, RelativeLayout callview, RelativeLayout backview, RelativeLayout frontview, ProgressBar loadingSpinner, ImageView mutePub, ImageView muteSub){
	    context = ctx;

		mBackViewContainer = backview;
		mFrontViewContainer = frontview;
        mCallViewContainer = callview;
        mLoadingSub = loadingSpinner;
        mute_pub = mutePub;
        mute_sub = muteSub;
		mStreams = new ArrayList<Stream>();
        this.TOKEN = TOKEN;
        this.SESSION_ID = SESSION_ID;

        sessionConnect();
	}

    public Publisher getmPublisher() {
        return mPublisher;
    }

    public void setmPublisher(Publisher mPublisher) {
        this.mPublisher = mPublisher;
    }

    public Subscriber getmSubscriber() {
        return mSubscriber;
    }

    public void setmSubscriber(Subscriber mSubscriber) {
        this.mSubscriber = mSubscriber;
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(LOGTAG, "onStreamReceived");
    }

    @Override
	public void onStreamDestroyed(PublisherKit publisher, Stream stream) {
	}

	@Override
	public void onError(PublisherKit publisher, OpentokError exception) {
		Log.i(LOGTAG, "Publisher exception: " + exception.getMessage());
	}

	@Override
	public void onConnected(Session session) {
		Log.i(LOGTAG, "Connected to the session.");
		// The guard keeps a repeated connection callback from replacing a publisher that already
		// exists, which may be attached and publishing.
		if (mPublisher == null) {
			// The publisher is only created and given a listener here; it is not shown or
			// published until attachPublisherView runs.
			mPublisher = new Publisher(context, "publisher");
			mPublisher.setPublisherListener(this);
		}
	}
	
	@Override
	public void onDisconnected(Session session) {
		Log.i(LOGTAG, "Disconnected from the session.");
        // The views are removed, from both containers since the full-screen layouts swap them,
        // before the references are nulled, because afterwards there is no way to reach them.
        if (mPublisher != null) {
            mBackViewContainer.removeView(mPublisher.getView());
            mFrontViewContainer.removeView(mPublisher.getView());
        }
		if (mSubscriber != null) {
            mFrontViewContainer.removeView(mSubscriber.getView());
            mBackViewContainer.removeView(mSubscriber.getView());
		}
		mPublisher = null;
		mSubscriber = null;
		mStreams.clear();
		mSession = null;
	}

	@Override
	public void onStreamReceived(Session session, Stream stream) {
		
		Log.i(LOGTAG, "onStreamReceived");
		
		// Every stream is recorded, but a stream is subscribed only when no subscriber exists;
		// later arrivals wait in mStreams until the current one drops.
		mStreams.add(stream);
		if (mSubscriber == null) {
			subscribeToStream(stream);
            mCallViewContainer.setVisibility(View.VISIBLE);
		}		
	}


	@Override
	public void onStreamDropped(Session session, Stream stream) {
		if (mSubscriber != null) {
			unsubscribeFromStream(stream);
		}		
	}

	@Override
	public void onError(Session session, OpentokError exception) {
		Log.i(LOGTAG, "Publisher exception: " + exception.getMessage());
	}

	@Override
	public void onVideoDataReceived(SubscriberKit subscriber) {
		Log.i(LOGTAG, "First frame received");

        // The spinner shown by subscribeToStream is hidden and the view attached only now, so the
        // subscriber view enters the layout once it has video to draw.
        mLoadingSub.setVisibility(View.GONE);
        attachSubscriberView(mSubscriber);
	}

	@Override
	public void onVideoDisabled(SubscriberKit subscriber, String reason) {
		Log.i(LOGTAG, "Video disabled:" + reason);
	}

	@Override
	public void onVideoEnabled(SubscriberKit subscriber, String reason) {
		Log.i(LOGTAG, "Video enabled:" + reason);
	}

	@Override
	public void onVideoDisableWarning(SubscriberKit subscriber) {
		Log.i(LOGTAG, "Video may be disabled soon due to network quality degradation. Add UI handling here.");

	}

	@Override
	public void onVideoDisableWarningLifted(SubscriberKit subscriber) {		
		Log.i(LOGTAG, "Video may no longer be disabled as stream quality improved. Add UI handling here.");
	}

    /**
     * Converts dp to pixels and truncates the result: 8 dp at density 2.0 gives 16, and 3 dp at
     * density 1.5 gives 4.5, which is cast down to 4.
     */
    private int dpToPx(int dp) {
        double screenDensity = this.context.getResources().getDisplayMetrics().density;
        return (int) (dp * screenDensity);
    }

	/**
	 * Places mSubscriber, the field rather than the argument, full-size in the front container
	 * with fill scaling, and shows the subscriber mute icon with its unmuted image. It runs on the
	 * first frame and again from resume, and mSubscriber must be non-null.
	 */
	private void attachSubscriberView(Subscriber subscriber) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mute_sub.setImageResource(R.drawable.unmute_sub);

        mute_sub.setVisibility(View.VISIBLE);
        // Removing it from both containers first keeps addView from failing whichever one holds
        // it (the full-subscriber layout puts it in the back one).
        mFrontViewContainer.removeView(mSubscriber.getView());
        mBackViewContainer.removeView(mSubscriber.getView());
		mFrontViewContainer.addView(mSubscriber.getView(), layoutParams);
		mSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
				BaseVideoRenderer.STYLE_VIDEO_FILL);
	}

	/**
	 * Puts the local camera view full-size in the back container, shows the publisher mute icon
	 * and publishes to the session. It reads mPublisher and mSession, so it must run after
	 * onConnected and before a disconnect clears them.
	 */
	public void attachPublisherView(Publisher publisher) {

        mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);


        // A view can have only one parent, and addView throws if it already has one, so the
        // publisher and subscriber views are first taken out of the back container.
        mBackViewContainer.removeView(mPublisher.getView());
        if (mSubscriber!=null) {
            mBackViewContainer.removeView(mSubscriber.getView());
        }

		mBackViewContainer.addView(mPublisher.getView(), layoutParams);

        mute_pub.setImageResource(R.drawable.unmute_pub);

        mute_pub.setVisibility(View.VISIBLE);

        // Publishing is the last step and needs a connected mSession.
        mSession.publish(mPublisher);
	}


	/**
	 * Restores the default layout, with the publisher filling the back container and the
	 * subscriber filling the front one. mPublisher is required, while each subscriber step is
	 * skipped when there is no subscriber.
	 */
	public void normalScreen(){

        mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);

        if (mSubscriber != null) {
            mSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL);
        }


        RelativeLayout.LayoutParams suscriberlayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        suscriberlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams publisherlayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        publisherlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);


        // Both views are detached from both containers first, because either enlarged layout may
        // have left them in the other container.
        mBackViewContainer.removeView(mPublisher.getView());
        if (mSubscriber != null) {
            mBackViewContainer.removeView(mSubscriber.getView());
        }
        if (mSubscriber != null) {
            mFrontViewContainer.removeView(mSubscriber.getView());
        }
        mFrontViewContainer.removeView(mPublisher.getView());

        mBackViewContainer.addView(mPublisher.getView(), publisherlayoutParams);
        if (mSubscriber != null) {
            mFrontViewContainer.addView(mSubscriber.getView(), suscriberlayoutParams);
        }
    }

    /**
     * Enlarges the local video. The publisher fills the back container at the display's full pixel
     * size, and the subscriber shrinks to a 320 by 240 pixel thumbnail at the bottom-right of the
     * front container, with 8 dp margins (16 px at density 2.0).
     */
    public void fullPublisher() {

        mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);

        if (mSubscriber != null) {
            mSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL);
        }

        // The thumbnail size is in raw pixels while the margins are in dp, so on a denser screen
        // the thumbnail takes a smaller share of the display.
        RelativeLayout.LayoutParams minLayoutParams = new RelativeLayout.LayoutParams(320, 240);

        minLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        minLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        minLayoutParams.bottomMargin = dpToPx(8);
        minLayoutParams.rightMargin = dpToPx(8);

        // Requests the screen's width and height in pixels rather than MATCH_PARENT.
        RelativeLayout.LayoutParams fullLayoutParams = new RelativeLayout.LayoutParams(this.context.getResources().getDisplayMetrics().widthPixels, this.context.getResources().getDisplayMetrics().heightPixels);


        mBackViewContainer.removeView(mPublisher.getView());
        if (mSubscriber != null) {
            mBackViewContainer.removeView(mSubscriber.getView());
        }
        if (mSubscriber != null) {
            mFrontViewContainer.removeView(mSubscriber.getView());
        }
        mFrontViewContainer.removeView(mPublisher.getView());

        if (mSubscriber != null) {
            mFrontViewContainer.addView(mSubscriber.getView(), minLayoutParams);
        }
        mBackViewContainer.addView(mPublisher.getView(), fullLayoutParams);
    }

    /**
     * Mirrors fullPublisher: the remote video fills the back container and the local preview
     * becomes the 320 by 240 thumbnail in the front container; with no subscriber only the
     * thumbnail is shown.
     */
    public void fullSuscriber(){
        mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);

        if (mSubscriber != null) {
            mSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL);
        }

        RelativeLayout.LayoutParams minLayoutParams = new RelativeLayout.LayoutParams(320, 240);
        minLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        minLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        minLayoutParams.bottomMargin = dpToPx(8);
        minLayoutParams.rightMargin = dpToPx(8);

        RelativeLayout.LayoutParams fullLayoutParams = new RelativeLayout.LayoutParams(this.context.getResources().getDisplayMetrics().widthPixels, this.context.getResources().getDisplayMetrics().heightPixels);

        mBackViewContainer.removeView(mPublisher.getView());
        if (mSubscriber != null) {
            mBackViewContainer.removeView(mSubscriber.getView());
        }
        if (mSubscriber != null) {
            mFrontViewContainer.removeView(mSubscriber.getView());
        }
        mFrontViewContainer.removeView(mPublisher.getView());

        mFrontViewContainer.addView(mPublisher.getView(), minLayoutParams);
        if (mSubscriber != null) {
            mBackViewContainer.addView(mSubscriber.getView(), fullLayoutParams);
        }
    }

	/**
	 * Needs a connected mSession. When video is being received, the spinner and the subscriber
	 * mute icon appear here, and the spinner stays until onVideoDataReceived hides it.
	 */
	private void subscribeToStream(Stream stream) {

		mSubscriber = new Subscriber(context, stream);
		mSubscriber.setVideoListener(this);
		mSession.subscribe(mSubscriber);        
		if (mSubscriber.getSubscribeToVideo()) {

            mLoadingSub.setVisibility(View.VISIBLE);
            mute_sub.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the stream from the list. If it was the subscribed one, the view and the mute icon
	 * go away and the oldest remaining stream is subscribed. For example, with [A, B] and A
	 * subscribed, dropping A leaves [B] and subscribes B, while dropping B changes only the list.
	 */
	private void unsubscribeFromStream(Stream stream) {
		
		mStreams.remove(stream);
		if (mSubscriber.getStream().equals(stream)) {
            mFrontViewContainer.removeView(mSubscriber.getView());
            mBackViewContainer.removeView(mSubscriber.getView());
            mute_sub.setVisibility(View.INVISIBLE);
			mSubscriber = null;
			if (!mStreams.isEmpty()) {
				subscribeToStream(mStreams.get(0));
			}
		}
 		
	}

    /**
     * Stops publishing and removes the local view and its mute icon, but mPublisher stays
     * referenced; mSession must be non-null.
     */
    public void unPublish(){
        mSession.unpublish(mPublisher);
        removePublisherView();
    }

    /**
     * Connects only when no session exists, so a repeated call does nothing; the result comes back
     * through onConnected or onError.
     */
    private void sessionConnect(){

		if (mSession == null) {
			mSession = new Session(context, "YOUR_OPENTOK_API_KEY", SESSION_ID);
			mSession.setSessionListener(this);
			mSession.connect(TOKEN);
		}

	}


    /**
     * The views are removed and the references nulled later, in onDisconnected, when the session
     * reports the disconnect.
     */
    public void disconnect(){
        if(mSession != null)
            mSession.disconnect();
    }

	/**
	 * Pauses the session and removes the subscriber view from the front container only, keeping
	 * mSubscriber so that resume can reattach it; nothing happens without a session.
	 */
	public void removeSuscriberView(){

        if(mSession != null) {

            mSession.onPause();

            if (mSubscriber != null) {
                mFrontViewContainer.removeView(mSubscriber.getView());
                mute_sub.setVisibility(View.INVISIBLE);
            }
        }
	}

    public void removePublisherView(){

        if (mPublisher != null) {
            mBackViewContainer.removeView(mPublisher.getView());
            mFrontViewContainer.removeView(mPublisher.getView());
            mute_pub.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Resumes the session, then 500 ms later on mHandler's thread reattaches the subscriber; the
	 * null check runs when the delay ends, so a subscriber cleared in between is skipped.
	 */
	public void resume() {


		if (mSession != null) {
			mSession.onResume();
		}


        mHandler.postDelayed(new Runnable(){
            public void run() {
                if (mSubscriber != null) {

                    attachSubscriberView(mSubscriber);
                }
            }
        }, 500);

	}

	/**
	 * Does nothing before onConnected has created a publisher or after a disconnect has cleared
	 * it.
	 */
	public void turnOnAudio(boolean mToggleState){
		if(mPublisher != null){
			mPublisher.setPublishAudio(mToggleState);
		}
	}
	
	/**
	 * Both this and getPublisherAudioStatus return false when there is no publisher, so a caller
	 * cannot tell that case from a muted publisher.
	 */
	public boolean getAudioStatus(){
	
		return mPublisher!=null?mPublisher.getPublishAudio():false;	
	}

    public boolean getPublisherAudioStatus(){
		
		return mPublisher!=null?mPublisher.getPublishAudio():false;	
	}

    public boolean getSubscribeToAudioStatus(){

        return mSubscriber!=null?mSubscriber.getSubscribeToAudio():false;
    }

    /**
     * Flips the current setting, so two calls restore the original; nothing happens without a
     * subscriber.
     */
    public void onMuteSuscriber(){

        if(mSubscriber!=null){
            mSubscriber.setSubscribeToAudio(!mSubscriber.getSubscribeToAudio());
        }

    }

    public void onMutePublisher(){
        if(mPublisher!=null){
            mPublisher.setPublishAudio(!mPublisher.getPublishAudio());
        }
    }
}
