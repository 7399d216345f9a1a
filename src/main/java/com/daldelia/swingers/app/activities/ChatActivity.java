/*
 * Runs one conversation screen. It checks for a stored client token, then asks ServiceController
 * for the chat details. onResponse parses the reply with Gson: the message list goes into
 * CustomAdapterChat, and the session and token go to a new Streaming instance for the video call.
 * Outgoing images are uploaded with a multipart AsyncTask and audio through UploadAudio. Each
 * successful upload becomes a bracketed text such as "[2|id]" or "[3|name]" that is sent through
 * MessengerService with the conversation's db_id. loadChat must have finished before
 * displayMessage is called, because the adapter only exists after loadMessages. The fields image,
 * bitmap, request_code and fullStatus carry state between the picker, the confirm dialog, the
 * upload and the layout toggles.
 */
package com.daldelia.swingers.app.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.AndroidMultiPartEntity;
import com.daldelia.swingers.app.helper.ExceptionHandler;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.SoftKeyboard;
import com.daldelia.swingers.app.helper.Streaming;
import com.daldelia.swingers.app.helper.UploadAudio;
import com.daldelia.swingers.app.helper.UploadImage;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.helper.dialog.ChoiceDialogFragment;
import com.daldelia.swingers.app.models.MessageDetails.Message;
import com.daldelia.swingers.app.models.MessageDetails.RootObject;
import com.daldelia.swingers.app.models.UploadAudio.Info;
import com.daldelia.swingers.app.services.MessengerService;
import com.daldelia.swingers.app.services.NotificationsInsatanceManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Volley listener this activity handles only the chat-details request started by loadChat.
 * Image and audio uploads report back through the public OnResponse methods instead. The
 * YesNoListener callbacks answer the confirm dialog shown after a picture is picked or taken.
 */
public class ChatActivity extends AppCompatActivity implements Response.Listener<JSONObject>,
        Response.ErrorListener, ChoiceDialogFragment.YesNoListener {

	private ListView messagesContainer;
	/**
	 * Holds the account_id extra. onNewIntent reuses it as the title when the activity is brought
	 * back for another conversation.
	 */
	private String AccountID;
	/**
	 * Identifies the other side of the conversation. It is used in the details URL, the
	 * notification id, the DB_ID of every outgoing message, and as the id stamped on messages with
	 * a non-zero sender. onNewIntent replaces it.
	 */
	private String db_id;
	/**
	 * Stays null until loadMessages builds it, and each reload replaces it with a fresh adapter
	 * over the new list.
	 */
	private CustomAdapterChat adapter;
	private SoftKeyboard softKeyboard;
	private Streaming streaming;
	private Utils utils = new Utils();
	/**
	 * Field initializers run in textual order, so context already refers to this activity when the
	 * upload helpers below are built.
	 */
	private Context context = this;
    private Bitmap bitmap;
    private UploadImage uploadImage = new UploadImage(this, context);
	private UploadAudio uploadAudio = new UploadAudio(this, context);
    /**
     * Static, so it outlives the activity instance. createImageFile or the gallery path set it,
     * and the upload task and the size check read it.
     */
    private static File image;
	private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    /**
     * Keeps the result intent from onActivityResult until the user answers the confirm dialog in
     * onYes.
     */
    private static Intent image_data;
    private int request_code;
    /**
     * Preferences read by this class: client_token, the user's own db_id, messenger_max_photo_size
     * (in KB) and messenger_voice_max_secs.
     */
    private SharedPreferences sharedpreferences;
	private ProgressBar progressBar;
	private TextView txtPercentage;
	/**
	 * Full-screen loading overlay. loadChat and the uploads show it; loadMessages, the upload
	 * callbacks and the task's onPostExecute hide it.
	 */
	private LinearLayout loading;
	private LinearLayout mControlsView;
    private RelativeLayout mFrontView;
    private RelativeLayout mBackView;
    private RelativeLayout mVideocallView;
    private ProgressBar mLoadingSub;
	private ImageView mute_pub;
	private ImageView mute_sub;
	private ImageView fullScreen;
	private String TAG = ChatActivity.class.getSimpleName();
	/**
	 * Gives the anonymous and inner listeners, and the singletons set up in onStart, a direct
	 * reference to this activity.
	 */
	private ChatActivity instance = this;
	/**
	 * Content length of the multipart body, set in uploadFile before the request runs. The
	 * progress listener divides by it, so it must be set first.
	 */
	long totalSize = 0;
	private String filePath=null;
    /**
     * True while the local camera preview is shown. Only the streaming menu item changes it.
     */
    private boolean isCameraOpen = false;
    private String mToken;
    private String mSession;
    /**
     * Two pages from MyPagerAdapter: position 0 for text and position 1 for audio recording.
     */
    private ViewPager viewPager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default handler covers every thread in the process, so each time this activity is
		// created it replaces whatever handler was installed before.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.activity_chat);

		Intent intent = getIntent();

		// Uses the raw extra; a missing account_id leaves the title null.
		setTitle(intent.getStringExtra("account_id"));

        RelativeLayout mainLayout_relative;
		mainLayout_relative = (RelativeLayout) findViewById(R.id.activity_chat);
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The pager is set up before the token check, so its fragments exist even when the chat is
        // never loaded.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// The keyboard callbacks scroll this list, so it is found before the history arrives.
		messagesContainer = (ListView) findViewById(R.id.messagesContainer);

		mControlsView = (LinearLayout) findViewById(R.id.controlsView);
        mFrontView = (RelativeLayout) findViewById(R.id.frontView);

        mBackView = (RelativeLayout) findViewById(R.id.backView);
        mVideocallView = (RelativeLayout) findViewById(R.id.videocallview);

        mLoadingSub = (ProgressBar) findViewById(R.id.loadingSpinner);
        mute_sub = (ImageView) findViewById(R.id.mute_sub);
        mute_pub = (ImageView) findViewById(R.id.mute_pub);
        fullScreen = (ImageView) findViewById(R.id.fullScreen);
        // A tap on the front view toggles the subscriber feed to full screen, and a tap on the
        // back view does the same for the publisher. Both share fullStatus.
        mFrontView.setOnClickListener(fullScreenSuscriber);
        mBackView.setOnClickListener(fullScreenPublisher);
		// The same root view as mainLayout_relative. The drag listener invalidates it after moving
		// the mini view.
		rootLayout = (ViewGroup) findViewById(R.id.activity_chat);

		// The icon is chosen from the publisher audio status read after the toggle. A true status
		// shows unmute_pub. Nothing happens before a call exists.
		mute_pub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (streaming != null) {
					streaming.onMutePublisher();
					if (streaming.getPublisherAudioStatus())
						mute_pub.setImageResource(R.drawable.unmute_pub);
					else
						mute_pub.setImageResource(R.drawable.mute_pub);
				}
			}
		});

		// Same pattern for the remote feed: toggle first, then pick the icon from the subscriber
		// audio status.
		mute_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (streaming != null) {
					streaming.onMuteSuscriber();
					if (streaming.getSubscribeToAudioStatus())
						mute_sub.setImageResource(R.drawable.unmute_sub);
					else
						mute_sub.setImageResource(R.drawable.mute_sub);
				}
			}
		});

		// Watches the main layout so that both keyboard show and hide events scroll the list back
		// to the last message.
		softKeyboard = new SoftKeyboard(mainLayout_relative, im);

		softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
			@Override
			public void onSoftKeyboardHide() {
				Log.d(TAG, "Hide");
				scroll();
			}

			@Override
			public void onSoftKeyboardShow() {
				Log.d(TAG, "Show");
				scroll();
			}
		});

		softKeyboard.closeSoftKeyboard();

		// The db_id extra is required. If it is missing, calling toString on null throws before
		// anything is loaded.
		db_id = intent.getStringExtra("db_id").toString();
		setAccountID(intent.getStringExtra("account_id"));

		loading = (LinearLayout) findViewById(R.id.loading_template);
		// Hidden at start; loadChat makes it visible again when the request goes out.
		loading.setVisibility(View.GONE);

		txtPercentage = (TextView) findViewById(R.id.txtPercentage);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        // Without a token, the login screen is started and this activity is left open with no chat
        // loaded, since finish is not called.
        if (sharedpreferences.getString("client_token", null) != null) {
            loadChat();
        } else {
            Intent intent_log = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent_log);
        }
	}

    /**
     * Lets fragments switch the pager page with a smooth scroll, using the same positions as
     * MyPagerAdapter.
     */
    public void loadFragment(int position) {
        viewPager.setCurrentItem(position,true);
    }

	/**
	 * Brings an existing instance to another conversation. db_id and the account are replaced
	 * before loadChat, so the new request and every later outgoing message use the new ids. The
	 * stored intent returned by getIntent is not replaced.
	 */
	@Override
	public void onNewIntent(Intent newintent) {
		db_id = newintent.getStringExtra("db_id").toString();
		setAccountID(newintent.getStringExtra("account_id"));
		loadChat();
		setTitle(getAccountID());
	}

	/**
	 * Overridden methods
	 */

	@Override
	public void onStart()
	{
		// Marks the chat as running and hands this instance to NotificationsInsatanceManager and
		// MessengerService. onStop clears only the running flag and leaves both references in
		// place.
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		NotificationsInsatanceManager.getInstance().setIsChatRunning(true);
		NotificationsInsatanceManager.getInstance().setChatActivity(this.instance);
		MessengerService.setChatActivity(this.instance);

		// For example, a db_id of "42" cancels notification 421. A db_id long enough to overflow
		// an int makes Integer.parseInt throw as well.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The notification id for this conversation is db_id followed by the messenger type 1. A
		// non-numeric db_id throws NumberFormatException here.
		notificationManager.cancel(Integer.parseInt(db_id + "1"));

	}

	@Override
	public void onStop()
	{
		// The call is dropped every time the activity leaves the screen. onResume only calls
		// resume on the existing Streaming object.
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		NotificationsInsatanceManager.getInstance().setIsChatRunning(false);
		if (streaming != null)
			streaming.disconnect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The keyboard callback is unregistered because it holds the list reference through
		// scroll().
		softKeyboard.unRegisterSoftKeyboardCallback();
		if (streaming != null)
			streaming.disconnect();
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			boolean success = utils.checkErrorMessages(this, response);
			if (success) {

				Gson gson = new Gson();

				RootObject rootObject = gson.fromJson(response.toString(), RootObject.class);

				// Messages are loaded before the call is set up, so the history is already shown
				// if openStreaming then throws and the exception is caught.
				initControls(rootObject.getInfo().getMessage_list());
				openStreaming(rootObject.getInfo().getOt_session_id(), rootObject.getInfo().getOt_token());
			}
		} catch(Exception ex) {
			Log.e(TAG, ex.toString());
			LoggerApiHelper.getInstance().logException(ex, this);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A 401 goes to checkLocal and any other HTTP status shows a generic error. An error with
		// no network response at all is reported as a connection problem.
		utils.hideProgressBar(this);
		if (error.networkResponse != null) {
			if (error.networkResponse.statusCode == 401) {
				try {
					utils.checkLocal(getBaseContext());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
	            utils.showToastMessage(this, getString(R.string.app_error));
			}
		} else {
            utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
		}
	}

	/**
	 * Data loading
	 */

	private void loadChat(){
		// The request is a POST with no body and an empty header map. Token and id travel in the
		// query string, for example api_url + "messenger_chat_details?client_token=abc&DB_ID=42".
		loading.setVisibility(View.VISIBLE);

		HashMap<String, String> header = new HashMap<>();

        String Url = getString(R.string.api_url) + "messenger_chat_details?client_token="
                + sharedpreferences.getString("client_token", null) + "&DB_ID=" + db_id;

        ServiceController serviceController = new ServiceController(context);

		serviceController.jsonObjectRequest(Url, Request.Method.POST, null, header, this, this);
	}

	/**
	 * Chat Methods
	 */

	private void initControls(List<Message> messageList) {

		// The list is looked up again here. ALWAYS_SCROLL keeps the view pinned to the bottom
		// whenever the adapter grows.
		messagesContainer = (ListView) findViewById(R.id.messagesContainer);
		messagesContainer.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		// A null list skips loadMessages, so the adapter stays as it was and this path does not
		// hide the loading overlay.
		if (messageList != null) {
			loadMessages(messageList);
			scroll();
		}
    }

	/**
	 * Needs loadChat to have completed, because adapter.add is called on the field. Sender 0 gets
	 * the user's own db_id from preferences, and any other sender gets the conversation's db_id.
	 * When the bitmap field is set, it is replaced by a 200x200 scaled copy and attached to the
	 * message.
	 */
	public void displayMessage(Message message) {

		if (message.getSender() == 0) {
			if (bitmap == null) {
                message.setDb_id(sharedpreferences.getString("db_id", null));
            } else {
                message.setDb_id(sharedpreferences.getString("db_id", null));
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                message.setBitmap(bitmap);
            }
		} else {
			message.setDb_id(db_id);
		}

		adapter.add(message);
		adapter.notifyDataSetChanged();
		scroll();
	}

	/**
	 * Splits the screen into two halves of half the display width and the full height each. For
	 * example, a display 1080 pixels wide gives two 540-pixel views, front on the left and back on
	 * the right. The call is then set up in the video call container.
	 */
	public void openStreaming(String session, String token) {
		mToken = token;
		mSession = session;

        RelativeLayout.LayoutParams frontViewParams = new RelativeLayout.LayoutParams
                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
        frontViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mFrontView.setLayoutParams(frontViewParams);

        RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams
                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
        backViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mBackView.setLayoutParams(backViewParams);

        // A reloaded chat leaves the call it had before joining the new one.
        if (streaming != null)
            streaming.disconnect();
        // Streaming receives the layout views and both mute icons, and every later toggle, mute
        // and menu action goes through this object.
        streaming = new Streaming(this, session, token, mVideocallView, mBackView,
                                  mFrontView, mLoadingSub, mute_pub, mute_sub);
	}

	/**
	 * Restores the split layout with the sides swapped from openStreaming: front on the right,
	 * back on the left. The call area goes back to 200dp tall and the pager reappears.
	 * streaming.normalScreen is called without a null check, so streaming must already exist, as
	 * the menu handler checks before calling here.
	 */
	public void reStartViews() {
        LinearLayout.LayoutParams parametersCallView = (
                LinearLayout.LayoutParams) mVideocallView.getLayoutParams();
        RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) mBackView.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrontView.getLayoutParams();

        RelativeLayout.LayoutParams frontViewParams = new RelativeLayout.LayoutParams
                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
        frontViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mFrontView.setLayoutParams(frontViewParams);

        parameters = new RelativeLayout.LayoutParams
                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
        parameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mBackView.setLayoutParams(parameters);

        viewPager.setVisibility(View.VISIBLE);

        parametersCallView.height = utils.dpToPx(this, 200);
        parametersCallView.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideocallView.setLayoutParams(parametersCallView);

        streaming.normalScreen();

        // Tapping the front view from now on toggles full screen through fullStatus.
        mFrontView.setOnTouchListener(new ChoiceTouchListenerDontMove());
    }

	@Override
	public void onPause() {
		super.onPause();
		if (streaming != null) {
			// Only the subscriber view is removed on pause; the session itself is disconnected in
			// onStop.
			streaming.removeSuscriberView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (streaming != null) {
			streaming.resume();
		}
	}

	@Override
	public void onBackPressed() {
		// Disconnects before the default back handling so the call ends with this screen.
		if (streaming != null)
			streaming.disconnect();
		super.onBackPressed();
	}

	/**
	 * Applies the same sender-0 rule as displayMessage but without a bitmap. It changes the given
	 * message in place and returns that same object.
	 */
	public Message setSender(Message message) {
		if (message.getSender() == 0) {
            message.setDb_id(sharedpreferences.getString("db_id", null));
		} else {
			message.setDb_id(db_id);
		}

		return message;
	}

	private void scroll() {

		// Posting to the list's queue delays the selection until pending adapter and layout
		// changes are applied, so getCount includes newly added rows.
		messagesContainer.post(new Runnable() {

			@Override
			public void run() {
				messagesContainer.setSelection(messagesContainer.getCount() - 1);
			}
		});
	}

	/**
	 * Builds a new adapter on every load, which throws away messages displayed for a previous
	 * conversation. This is also where the loading overlay shown by loadChat is hidden.
	 */
	private void loadMessages(List<Message> messageList) {

		List<Message> formatedMessages = new ArrayList<>();

		// An empty list still produces an adapter, so displayMessage works for a conversation with
		// no history.
		if(!messageList.isEmpty()) {
			for (Message message : messageList) {
				Message formatedMessage = setSender(message);
				formatedMessages.add(formatedMessage);
			}
		}

		adapter = new CustomAdapterChat(this, formatedMessages);

		messagesContainer.setAdapter(adapter);

		scroll();

		loading.setVisibility(View.GONE);
    }

	/**
	 *
	 * Getters - Setters
	 *
	 */

	public String getAccountID() {
		return AccountID;
	}

	public void setAccountID(String accountID) {
		AccountID = accountID;
	}

	public String getDb_id() {
		return db_id;
	}

	public void setDb_id(String db_id) {
		this.db_id = db_id;
	}

    /**
     * CameraCapture Methods
     */

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The static image field keeps the File for the size check and the upload. filePath keeps
        // a "file:" form of the same path.
        filePath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * The camera writes to the file passed in EXTRA_OUTPUT, so onCaptureImageResult reads the
     * picture from the image field rather than from the result intent. If no camera app resolves
     * or the file cannot be created, nothing is started.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                LoggerApiHelper.getInstance().logException(ex, this);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * The chosen item is matched by comparing its label text with the same resources. Cancel only
     * dismisses the dialog.
     */
    public void selectImage() {
        final CharSequence[] items = { getString(R.string.app_take_photo),
                getString(R.string.app_photo_library), getString(R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.app_take_photo))) {
                    dispatchTakePictureIntent();
                } else if (items[item].equals(getString(R.string.app_photo_library))) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, getString(R.string.app_select_file)),
                            SELECT_FILE);
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker result is ignored. Otherwise the request code and data are
        // kept in fields because the confirm dialog answers later through onYes.
        if (resultCode == RESULT_OK) {
            request_code = requestCode;
            image_data = data;
            ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(getString(R.string.app_warning), getString(R.string.are_you_sure));
            dialog.show(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onYes() {
        // Every code other than SELECT_FILE is handled as a camera result.
        if (request_code == SELECT_FILE)
            onSelectFromGalleryResult(image_data);
        else
            onCaptureImageResult(image_data);
    }

    /**
     * Declining does nothing; the kept intent and file stay in their fields until the next pick.
     */
    @Override
    public void onNo() {

    }

    @SuppressWarnings("deprecation")
    private void onCaptureImageResult(Intent data) {

        // Integer division truncates to whole KB; for example, 1536000 bytes gives 1500. With the
        // default of 0 for the limit, no image passes the strict less-than check.
        long imageKb = image.length()/1024;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The whole file is decoded before the size check, so the decoding cost is paid even for
        // images that are then rejected.
        Bitmap thumbnail = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);

        if (imageKb < sharedpreferences.getInt("messenger_max_photo_size", 0)) {
            bitmap = thumbnail;

            uploadImageVolley(bitmap);
        } else {
            utils.showToastMessage(this, R.string.app_big_image);
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {

        // managedQuery resolves the picked URI to a filesystem path through the DATA column.
        // Content that has no such path gives null, which is reported below.
        Uri selectedImageUri = data.getData();
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
                null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        filePath = cursor.getString(column_index);

        if (filePath == null) {
            utils.showToastMessage(context, getString(R.string.app_image_validate));
            return;
        }

        image = new File(filePath);

        // The same KB truncation and strict limit as the camera path. Passing the check decodes
        // the file with default options.
        long imageKb = image.length()/1024;

        if (imageKb < sharedpreferences.getInt("messenger_max_photo_size", 0)) {
            bitmap = BitmapFactory.decodeFile(filePath);

            uploadImageVolley(bitmap);
        } else {
            utils.showToastMessage(this, R.string.app_big_image);
        }
    }

	/**
	 * Turns an upload reply into an image message. For example, image_id "77" becomes "[2|77]",
	 * which is emitted with this conversation's DB_ID. On success the loading overlay is not
	 * hidden here; onPostExecute does it after this call.
	 */
	public void saveImageIntoConversation(JSONObject response) {
		try {
			boolean success = utils.checkErrorMessages(this, response);
			if (success) {
				Gson gson = new Gson();

				com.daldelia.swingers.app.models.UploadImage.RootObject rootObject = gson.fromJson(response.toString(),
						com.daldelia.swingers.app.models.UploadImage.RootObject.class);

				String message = "[2|";
				try {
                    String image_id = rootObject.getInfo().getImage_data().getImage_id();

					message = message + image_id + "]";

					JSONObject obj = new JSONObject();
					obj.put("message", message);
					obj.put("DB_ID", db_id);

					MessengerService.getInstance().EmmitMessage(obj);

				} catch (JSONException e) {
					loading.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			loading.setVisibility(View.INVISIBLE);
			Log.e(TAG, ex.toString());
			LoggerApiHelper.getInstance().logException(ex, this);
		}
	}

	/**
	 * Only the "info" object is parsed. For example, file_name "v1.3gp" becomes "[3|v1.3gp]".
	 * Unlike the image path, the overlay is hidden here on success.
	 */
	public void saveAudioIntoConversation(JSONObject response) {
		try {
			boolean success = utils.checkErrorMessages(this, response);
			if (success) {
				Gson gson = new Gson();

				Info info = gson.fromJson(response.getJSONObject("info").toString(), Info.class);

				String message = "[3|";
				try {
					String file_name = info.getFile_name();

					message = message + file_name + "]";

					JSONObject obj = new JSONObject();
					obj.put("message", message);
					obj.put("DB_ID", db_id);

					MessengerService.getInstance().EmmitMessage(obj);

					loading.setVisibility(View.INVISIBLE);

				} catch (JSONException e) {
					loading.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			loading.setVisibility(View.INVISIBLE);
			Log.e(TAG, ex.toString());
			LoggerApiHelper.getInstance().logException(ex, this);
		}
	}

    /**
     * Shows the overlay and starts the multipart task. The task uploads the file held in the image
     * field.
     */
    private void uploadImageVolley(Bitmap bitmap) {
        loading.setVisibility(View.VISIBLE);

        new UploadFileToServer().execute();
    }

    /**
     * Reply callback for the image upload path; it goes to the same message-building step as the
     * multipart task.
     */
    public void OnResponseUploadImage(JSONObject response) {
        saveImageIntoConversation(response);
    }

    /**
     * Logs the error first, then applies the same 401, other-status and no-network handling as
     * onErrorResponse.
     */
    public void OnResponseErrorUploadImage(VolleyError error) {
        loading.setVisibility(View.INVISIBLE);
        LoggerApiHelper.getInstance().logException(error, context);
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
	                utils.checkLocal(getBaseContext());
                } catch (JSONException e) {
	                e.printStackTrace();
                }
            } else {
                utils.showToastMessage(this, getString(R.string.app_error));
            }
        } else {
            utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
        }
    }

	/**
	 * The MediaPlayer is given the file and released at once. A failure there only prints the
	 * stack trace and does not stop the upload.
	 */
	public void uploadAudioVolley(String outputFile, int seconds) {

		MediaPlayer m = new MediaPlayer();

		try {
			m.setDataSource(outputFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		m.release();

		// The limit is inclusive. With a limit of 60, a 60-second clip is uploaded and a 61-second
		// clip shows the too-long message. The default of 0 only lets zero-second recordings
		// through.
		if (seconds <= sharedpreferences.getInt("messenger_voice_max_secs", 0)) {
			loading.setVisibility(View.VISIBLE);
			uploadAudio.uploadAudio(getString(R.string.api_url)+"upload_voice?client_token="+
							sharedpreferences.getString("client_token", null), outputFile);
		} else {
			utils.showToastMessage(context, R.string.app_audio_max);
		}
	}

	/**
	 * Reply callback for the audio upload; it passes the reply on to saveAudioIntoConversation.
	 */
	public void OnResponseUploadAudio(JSONObject response) {
		saveAudioIntoConversation(response);
	}

	/**
	 * Hides the overlay and reports the failure with the same status rules as the other error
	 * callbacks.
	 */
	public void OnResponseErrorUploadAudio(VolleyError error) {
		loading.setVisibility(View.INVISIBLE);
		if (error.networkResponse != null) {
			if (error.networkResponse.statusCode == 401) {
				try {
					utils.checkLocal(getBaseContext());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				utils.showToastMessage(this, getString(R.string.app_error));
			}
		} else {
			utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
		}
	}

	/**
	 * Streaming Methods
	 */
    private int _xDelta;
    /**
     * Offset between the touch point and the view's margins, recorded on ACTION_DOWN and reused on
     * every ACTION_MOVE of the same drag.
     */
    private int _yDelta;
    private ViewGroup rootLayout;

    /**
     * Drags the mini view by rewriting its margins. For example, a touch at raw X 500 on a view
     * with leftMargin 200 stores a delta of 300, and moving to 540 sets leftMargin to 240.
     * Returning true consumes every event, so the front view's click listener stops firing while
     * this listener is installed.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();
                    _xDelta = X - lParams.leftMargin;
                    _yDelta = Y - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();
                    layoutParams.leftMargin = X - _xDelta;
                    layoutParams.topMargin = Y - _yDelta;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    view.setLayoutParams(layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }
            // Asks the root layout to redraw after the margins change.
            rootLayout.invalidate();
            // return the TRUE to denote it was handled!
            return true;
        }
    }

    /**
     * Runs its toggle on each touch event it receives, not just on taps. In the full-screen branch
     * it installs ChoiceTouchListener on the front view, so the rest of that gesture goes to the
     * drag listener.
     */
    private final class ChoiceTouchListenerDontMove implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent event) {
            if (streaming != null) {
                LinearLayout.LayoutParams parametersCallView = (
                        LinearLayout.LayoutParams) mVideocallView.getLayoutParams();
                RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) mBackView.getLayoutParams();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrontView.getLayoutParams();

                // The mini view size is in raw pixels, while its margins below are converted from
                // dp.
                RelativeLayout.LayoutParams paramsMini = new RelativeLayout.LayoutParams(320, 240);

                // fullStatus 0 means the split layout and 1 means one feed fills the screen with
                // the other as a mini view.
                switch (fullStatus) {
                    case 0:
                        paramsMini.addRule(RelativeLayout.ALIGN_BOTTOM);
                        paramsMini.addRule(RelativeLayout.ALIGN_RIGHT);
                        paramsMini.bottomMargin = utils.dpToPx(instance, 8);
                        paramsMini.rightMargin = utils.dpToPx(instance, 8);
                        paramsMini.topMargin = utils.dpToPx(instance, 350);
                        paramsMini.leftMargin = utils.dpToPx(instance, 200);
                        mFrontView.setLayoutParams(paramsMini);

                        // The back view and the call container grow to fill the screen, and the
                        // pager is hidden to make room.
                        parameters.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        parameters.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        mBackView.setLayoutParams(parameters);

                        viewPager.setVisibility((View.GONE));
                        parametersCallView.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        parametersCallView.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        mVideocallView.setLayoutParams(parametersCallView);

                        streaming.fullSuscriber();

                        mFrontView.setOnTouchListener(new ChoiceTouchListener());
                        fullStatus = 1;
                        break;
                    case 1:
                        // Rebuilds the split layout exactly as reStartViews does, with front on
                        // the right and back on the left, and sets the call area back to 200dp.
                        RelativeLayout.LayoutParams frontViewParams = new RelativeLayout.LayoutParams
                                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
                        frontViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        mFrontView.setLayoutParams(frontViewParams);

                        parameters = new RelativeLayout.LayoutParams
                                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
                        parameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        mBackView.setLayoutParams(parameters);

                        viewPager.setVisibility(View.VISIBLE);

                        parametersCallView.height = utils.dpToPx(instance, 200);
                        parametersCallView.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mVideocallView.setLayoutParams(parametersCallView);

                        streaming.normalScreen();

                        mFrontView.setOnTouchListener(new ChoiceTouchListenerDontMove());
                        fullStatus = 0;
                        break;
                }
            }
            // return the TRUE to denote it was handled!
            return true;
        }
    }

    /**
     * Shared by the touch listener and both click listeners, so full screen entered through one
     * handler is left through whichever handler fires next.
     */
    private int fullStatus = 0;

    /**
     * Attached to the back view. It matches the subscriber handler except that it calls
     * fullPublisher, and in full screen it also makes the front view draggable.
     */
    private View.OnClickListener fullScreenPublisher = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (streaming != null) {
                LinearLayout.LayoutParams parametersCallView = (
                        LinearLayout.LayoutParams) mVideocallView.getLayoutParams();
                RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) mBackView.getLayoutParams();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrontView.getLayoutParams();

                RelativeLayout.LayoutParams paramsMini = new RelativeLayout.LayoutParams(320, 240);

                switch (fullStatus) {
                    case 0:
                        paramsMini.addRule(RelativeLayout.ALIGN_BOTTOM);
                        paramsMini.addRule(RelativeLayout.ALIGN_RIGHT);
                        paramsMini.bottomMargin = utils.dpToPx(instance, 8);
                        paramsMini.rightMargin = utils.dpToPx(instance, 8);
                        paramsMini.topMargin = utils.dpToPx(instance, 350);
                        paramsMini.leftMargin = utils.dpToPx(instance, 200);
                        mFrontView.setLayoutParams(paramsMini);

                        parameters.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        parameters.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        mBackView.setLayoutParams(parameters);

                        viewPager.setVisibility((View.GONE));
                        parametersCallView.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        parametersCallView.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        mVideocallView.setLayoutParams(parametersCallView);

                        streaming.fullPublisher();

                        mFrontView.setOnTouchListener(new ChoiceTouchListener());
                        fullStatus = 1;
                        break;
                    case 1:
                        RelativeLayout.LayoutParams frontViewParams = new RelativeLayout.LayoutParams
                                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
                        frontViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        mFrontView.setLayoutParams(frontViewParams);

                        parameters = new RelativeLayout.LayoutParams
                                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
                        parameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        mBackView.setLayoutParams(parameters);

                        viewPager.setVisibility(View.VISIBLE);

                        parametersCallView.height = utils.dpToPx(instance, 200);
                        parametersCallView.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mVideocallView.setLayoutParams(parametersCallView);

                        streaming.normalScreen();

                        mFrontView.setOnTouchListener(new ChoiceTouchListenerDontMove());
                        fullStatus = 0;
                        break;
                }
            }
        }
    };

    /**
     * Attached to the front view. It makes the remote feed full screen and shrinks the front view
     * into the draggable mini view.
     */
    private View.OnClickListener fullScreenSuscriber = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (streaming != null) {
                LinearLayout.LayoutParams parametersCallView = (
                        LinearLayout.LayoutParams) mVideocallView.getLayoutParams();
                RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) mBackView.getLayoutParams();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrontView.getLayoutParams();

                RelativeLayout.LayoutParams paramsMini = new RelativeLayout.LayoutParams(320, 240);

                switch (fullStatus) {
                    case 0:
                        paramsMini.addRule(RelativeLayout.ALIGN_BOTTOM);
                        paramsMini.addRule(RelativeLayout.ALIGN_RIGHT);
                        paramsMini.bottomMargin = utils.dpToPx(instance, 8);
                        paramsMini.rightMargin = utils.dpToPx(instance, 8);
                        paramsMini.topMargin = utils.dpToPx(instance, 350);
                        paramsMini.leftMargin = utils.dpToPx(instance, 200);

                        mFrontView.setLayoutParams(paramsMini);

                        parameters.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        parameters.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        mBackView.setLayoutParams(parameters);

                        viewPager.setVisibility((View.GONE));
                        parametersCallView.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        parametersCallView.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        mVideocallView.setLayoutParams(parametersCallView);

                        streaming.fullSuscriber();

                        mFrontView.setOnTouchListener(new ChoiceTouchListener());
                        fullStatus = 1;
                        break;
                    case 1:
                        RelativeLayout.LayoutParams frontViewParams = new RelativeLayout.LayoutParams
                                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
                        frontViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        mFrontView.setLayoutParams(frontViewParams);

                        parameters = new RelativeLayout.LayoutParams
                                (context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels);
                        parameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        mBackView.setLayoutParams(parameters);

                        viewPager.setVisibility(View.VISIBLE);

                        parametersCallView.height = utils.dpToPx(instance, 200);
                        parametersCallView.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mVideocallView.setLayoutParams(parametersCallView);

                        streaming.normalScreen();

                        mFrontView.setOnTouchListener(new ChoiceTouchListenerDontMove());
                        fullStatus = 0;
                        break;
                }
            }
        }
    };

    /**
     * FragmentPagerAdapter only calls getItem when no fragment exists yet for a position. A db_id
     * changed later by onNewIntent therefore does not reach a text page that was already created.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            switch (pos) {
                case 0:
                    fragment = TextMessageFragment.newInstance(db_id);
                    break;
                case 1:
                    // The audio page gets the same seconds limit that uploadAudioVolley enforces,
                    // defaulting to 0.
                    fragment = AudioRecordFragment.newInstance(sharedpreferences.getInt("messenger_voice_max_secs", 0));
                    break;
                // Not reachable while getCount returns 2; it falls back to the text page.
                default:
                    fragment = TextMessageFragment.newInstance(db_id);
                    break;
            }
            return fragment;
        }
        @Override
        public int getCount() {
            return 2;
        }
    }

	//region MENU

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chat, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggles the local camera preview of the video call
		switch (item.getItemId()) {
			case R.id.action_streaming:
                // Until openStreaming has run there is no call, and the item does nothing.
                if (streaming == null)
                    return true;
                // Closing removes only the local view when a remote subscriber is present;
                // otherwise it hides the whole call area. Either way publishing stops.
                if (isCameraOpen) {
                    if (streaming.getmSubscriber() != null)
                        streaming.removePublisherView();
                    else
                        mVideocallView.setVisibility(View.GONE);

                    streaming.unPublish();
                    isCameraOpen = false;
                } else {
                    // Opening needs an existing publisher. reStartViews resets the layout to the
                    // split view before the local view is attached.
                    if (streaming.getmPublisher() != null) {
                        reStartViews();

                        mVideocallView.setVisibility(View.VISIBLE);

                        streaming.attachPublisherView(null);
                        isCameraOpen = true;
                    }
                }
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//endregion

	//region Multipart for JSONs
	/**
	 * Uploading the file to server
	 * */

	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		/**
		 * Clears the bar left over from any previous upload.
		 */
		@Override
		protected void onPreExecute() {
			// setting progress bar to zero
			progressBar.setProgress(0);
			super.onPreExecute();
		}

		/**
		 * The "0%" text is overwritten in the same call, so only the visibility change and the
		 * final percentage show.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Making percentage text visible
			txtPercentage.setText("0%");
			txtPercentage.setVisibility(View.VISIBLE);

			// updating progress bar value
			progressBar.setProgress(progress[0]);

			// updating percentage value
			txtPercentage.setText(progress[0] + "%");
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(getString(R.string.api_url)+"upload_image?client_token="+
					sharedpreferences.getString("client_token", null));

			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Float division keeps fractions; for example, 250000 of 1000000
								// bytes gives 25. Integer division would stay at 0 until the end.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				File sourceFile = image;

				// Adding file data to http body
				entity.addPart("image", new FileBody(sourceFile));

				// Read after the part is added so the length covers the file, and before execute
				// so progress callbacks see it.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				}

			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}

			return responseString;
		}

		/**
		 * A null result reloads the chat. Any other result is parsed as JSON, and failure shows a
		 * generic error. The parsed response, or null, is then handed to
		 * saveImageIntoConversation, whose own catch handles bad input, and the overlay is hidden
		 * afterwards.
		 */
		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, "Response from server: " + result);

			txtPercentage.setVisibility(View.INVISIBLE);

			JSONObject response = null;

			try {
				if (result == null)
					loadChat();
				else
					response = new JSONObject(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				utils.showToastMessage(context, getString(R.string.app_error));
			}

			saveImageIntoConversation(response);
			loading.setVisibility(View.INVISIBLE);

			super.onPostExecute(result);
		}
	}
	//endregion
}
