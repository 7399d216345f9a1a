/*
 * Binds a list of chat messages to rows that all inflate one layout, choosing text, image or audio
 * by markers in the message body: "[3|" means audio, "[1|" or "[2|" means image, and anything else
 * is text with emoticon codes turned into emoji. Sender 0 shows the row's "mine" section and any
 * other sender shows the "other" section. Image keys gathered by the constructor and add() feed
 * showImage, which opens FullScreenViewActivity with the whole key list and the tapped index.
 * Audio rows play a file kept under external storage, downloading it first through
 * DownloadFileAsync and preparing a MediaPlayer, held on the row's AudioHolder, when the progress
 * dialog is dismissed.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CustomImageLoader;
import com.daldelia.swingers.app.helper.DownloadFileAsync;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.MessageDetails.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomAdapterChat extends ArrayAdapter<Message> {

	/**
	 * This is the same list handed to the superclass; add() appends to it directly, and getCount
	 * and getItem read it with a null guard.
	 */
	private final List<Message> chatMessages;
	/**
	 * Static, so every new adapter reassigns the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;
	private final static int MY_MESSAGE = 0, OTHER_MESSAGE = 1, MY_IMAGE = 2,
			OTHER_IMAGE = 3, MY_AUDIO = 4, OTHER_AUDIO = 4;
	private Activity context;

	/**
	 * The type values returned by getItemViewType stay in 0..2, inside the count reported by
	 * getViewTypeCount.
	 */
	private final static int TYPE_MESSAGE = 0;
	private final static int TYPE_IMAGE = 1;
	private final static int TYPE_AUDIO = 2;

	/**
	 * Replaced by a new loader for each image row bound without a bitmap, so it refers only to the
	 * latest one.
	 */
	private CustomImageLoader imageLoader;
	/**
	 * Keys of the form "dbId/fileName", in insertion order and without duplicates; showImage sends
	 * their positions on to the full-screen view.
	 */
	private List<String> images = new ArrayList<String>();

	/**
	 * Collects image paths from the initial messages before the inflater is set; addImage does
	 * not touch the inflater.
	 */
	public CustomAdapterChat(Activity context, List<Message> data) {
		super(context, R.layout.item_mine_message, data);
		this.chatMessages = data;
		this.context = context;

		// add all image urls to one image list
		if (!data.isEmpty()) {
			for (Message m : data) {
				addImage(m);
			}
		}
		// Set after addImage has run, which is possible because addImage only reads message text.
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getCount() {
		return chatMessages != null ? chatMessages.size() : 0;
	}

	@Override
	public Message getItem(int position) {
		return chatMessages != null ? chatMessages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each code is replaced at every occurrence, since String.replace swaps all literal matches,
	 * so ":) ok :)" ends up with two emoji and no colons left.
	 */
	public String validateEmoticon(String message) {
		if (message.contains(":)")) {
			final int unicode = 0x1F60A;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace(":)", emoji);
		}
		if (message.contains(":(")) {
			final int unicode = 0x1F61E;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace(":(", emoji);
		}
		if (message.contains(":D")) {
			final int unicode = 0x1F603;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace(":D", emoji);
		}
		if (message.contains(":O")) {
			final int unicode = 0x1F632;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace(":O", emoji);
		}
		if (message.contains(";)")) {
			final int unicode = 0x1F61C;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace(";)", emoji);
		}
		if (message.contains("(kiss)")) {
			final int unicode = 0x1F618;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace("(kiss)", emoji);
		}
		if (message.contains("(blush)")) {
			final int unicode = 0x1F633;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace("(blush)", emoji);
		}
		if (message.contains("(rofl)")) {
			final int unicode = 0x1F606;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace("(rofl)", emoji);
		}
		if (message.contains("(cool)")) {
			final int unicode = 0x1F60E;
			String emoji = getEmijoByUnicode(unicode);
			message = message.replace("(cool)", emoji);
		}
		return message;
	}

	/**
	 * Every code point used here is above 0xFFFF, so Character.toChars returns a surrogate pair
	 * and the resulting String has length 2.
	 */
	public String getEmijoByUnicode(int unicode) {
		return new String(Character.toChars(unicode));
	}

	@Override
	public int getItemViewType(int position) {

		Message message = getItem(position);
		int view_type;

		// The audio marker is tested first, so a body holding both "[3|" and "[1|" counts as
		// audio; getView repeats this exact test.
		if (message.getMessage().contains("[3|"))
			view_type = TYPE_AUDIO;
		else if (message.getMessage().contains("[1|")
				|| message.getMessage().contains("[2|"))
			view_type = TYPE_IMAGE;
		else
			view_type = TYPE_MESSAGE;
		return view_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Message chatMessage = chatMessages.get(position);
		int view_type;

		// Must stay in step with getItemViewType, because ListView recycles views by the type that
		// method reports.
		if (chatMessage.getMessage().contains("[3|"))
			view_type = TYPE_AUDIO;
		else if (chatMessage.getMessage().contains("[1|")
				|| chatMessage.getMessage().contains("[2|"))
			view_type = TYPE_IMAGE;
		else
			view_type = TYPE_MESSAGE;

		switch (view_type) {
		case TYPE_MESSAGE:
			MessageHolder messageHolder;
			// Text rows always inflate a fresh view and ignore convertView, so the holder stored
			// as the tag is never read back.
			convertView = inflater.inflate(R.layout.item_chat_message, parent,
					false);

			View item;

			// Only the chosen section is made visible; the other sections keep whatever visibility
			// the layout gives them.
			if (chatMessage.getSender() == 0) {
				item = convertView.findViewById(R.id.mine_message_layout);
			} else {
				item = convertView.findViewById(R.id.other_message_layout);
			}
			item.setVisibility(View.VISIBLE);

			messageHolder = new MessageHolder();
			messageHolder.message = (TextView) item.findViewById(R.id.text);
			messageHolder.info = (TextView) item.findViewById(R.id.txtInfo);
			convertView.setTag(messageHolder);
			messageHolder.message.setText(validateEmoticon(getItem(position)
					.getMessage()));
			messageHolder.info.setText(getItem(position).getDate());
			break;
		case TYPE_IMAGE:
			convertView = inflater.inflate(R.layout.item_chat_message, parent,
					false);
			ImageHolder imageHolder;
			View itemImg;

			if (chatMessage.getSender() == 0) {
				itemImg = convertView.findViewById(R.id.mine_image_layout);
			} else {
				itemImg = convertView.findViewById(R.id.other_image_layout);
			}

			itemImg.setVisibility(View.VISIBLE);

			imageHolder = new ImageHolder();
			imageHolder.image = (ImageView) itemImg
					.findViewById(R.id.image_view);
			imageHolder.info = (TextView) itemImg.findViewById(R.id.txtInfo);
			convertView.setTag(imageHolder);

			// The placeholder stays until the loader replaces it.
			imageHolder.image.setImageResource(R.drawable.three_dots);

			// Strips the markers and the closing bracket from the body, e.g. "[1|a.jpg]" becomes
			// "a.jpg", then prefixes the pictures address, the db id and "/thumbnail/" to load the
			// small version.
			final String msg = chatMessage.getMessage()
					.replace("[1|", "").replace("[2|", "")
					.replace("]", "");

			// Example: for db id 42 and body "[1|a.jpg]" the URL is the stored pictures base, or
			// the default base when none is stored, followed by "42/thumbnail/a.jpg".
			final String url = context.getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE)
					.getString(Utils.PICTURES_URL_KEY, Utils.PICTURES_URL) + chatMessage.getDb_id() + "/thumbnail/"
					+ msg;

			// A bitmap already on the message is shown directly at 250×250 pixels and skips the
			// network load.
			if (chatMessage.getBitmap() == null) {
				imageLoader = new CustomImageLoader(imageHolder.image);
				imageLoader.loadImage(url);
			} else {
				int width = 250;
				int height = 250;
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, height);
				imageHolder.image.setLayoutParams(parms);
				imageHolder.image.setImageBitmap(chatMessage.getBitmap());
			}

			imageHolder.info.setText(getItem(position).getDate());
			imageHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImage(chatMessage);
				}
			});
			break;
		case TYPE_AUDIO:
			// ListView only hands back a convertView of the same view type, so a non-null one here
			// carries an AudioHolder tag.
			AudioHolder audioHolder = null;

			// A recycled audio row keeps its holder, MediaPlayer and sender side only when it shows
			// this same message; another message gets a row of its own. Listeners are re-bound
			// every call so the buttons act on the current message.
			if (convertView == null || ((AudioHolder) convertView.getTag()).message != chatMessage) {
				convertView = inflater.inflate(R.layout.item_chat_message, parent,
						false);

				View item2;
				if (chatMessage.getSender() == 0) {
					item2 = convertView.findViewById(R.id.mine_audio_layout);
				} else {
					item2 = convertView.findViewById(R.id.other_audio_layout);
				}
				item2.setVisibility(View.VISIBLE);
				audioHolder = new AudioHolder();
				audioHolder.seekBar = (SeekBar) item2
						.findViewById(R.id.seekBar);
				audioHolder.play = (ImageButton) item2.findViewById(R.id.play);
				audioHolder.pause = (ImageButton) item2
						.findViewById(R.id.pause);
				audioHolder.info = (TextView) item2.findViewById(R.id.txtInfo);
				// The holder stays with its message; the player is made when that is first played.
				audioHolder.message = chatMessage;
				convertView.setTag(audioHolder);
			} else {
				audioHolder = (AudioHolder) convertView.getTag();
			}

			// Both buttons get their own ButtonClick, which decides by the clicked view's id
			// whether to play or pause.
			audioHolder.play.setOnClickListener(new ButtonClick(chatMessage,
					audioHolder));
			audioHolder.pause.setOnClickListener(new ButtonClick(chatMessage,
					audioHolder));

			audioHolder.seekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							if (seekBar.getMax() == progress) {
							}
							// seeking by the user is not supported, snap back
							if (fromUser) {
								seekBar.setProgress(0);
							}
						}
					});
			// The date is set on every bind, whether the row was reused or newly inflated.
			audioHolder.info.setText(getItem(position).getDate());
			break;
		default:
			convertView = inflater.inflate(R.layout.item_chat_message, parent,
					false);
			MessageHolder mH;
			View item2;

			if (chatMessage.getSender() == 0) {
				item2 = convertView.findViewById(R.id.mine_message_layout);
			} else {
				item2 = convertView.findViewById(R.id.other_message_layout);
			}
			item2.setVisibility(View.VISIBLE);

			mH = new MessageHolder();
			mH.message = (TextView) item2.findViewById(R.id.text);
			mH.info = (TextView) item2.findViewById(R.id.txtInfo);
			convertView.setTag(mH);
			mH.message.setText(validateEmoticon(getItem(position).getMessage()));
			mH.info.setText(getItem(position).getDate());
		}

		return convertView;
	}

	/**
	 * Builds the same "dbId/file" key that showImage looks up; for example db id 7 with
	 * "[2|b.png]" gives "7/b.png", and a repeated key is not added again.
	 */
	public void addImage(Message m) {
		if (m.getMessage().contains("[1|") || m.getMessage().contains("[2|")) {
			Log.d("Message", m.getMessage());
            String msg = m.getMessage()
                    .replace("[1|", "").replace("[2|", "")
                    .replace("]", "");

			String url = m.getDb_id() + "/" + msg;

			if (!images.contains(url)) {
				images.add(url);
			}
		}
	}

	/**
	 * Goes to the backing list instead of ArrayAdapter.add, so no change notification is sent; the
	 * caller must notify the adapter for the list to redraw.
	 */
	@Override
	public void add(Message object) {
		addImage(object);
		chatMessages.add(object);
	}

	/**
	 * Joins every key with a trailing "|", e.g. "7/a.jpg|7/b.png|", and passes the tapped key's
	 * index from indexOf, which is -1 when the key is absent.
	 */
	public void showImage(Message m) {

		String image = "";

		for (String img : images) {
			Log.d("Imagen", img);
			image = image + img + "|";
		}

        String selectImage = m.getDb_id() + "/"
                + m.getMessage().replace("[1|", "").replace("]", "").replace("[2|", "");

		Intent i = new Intent(this.context, FullScreenViewActivity.class);

		// sending data to new activity
		i.putExtra("position", images.indexOf(selectImage));
		i.putExtra("imageList", image);

		this.context.startActivity(i);
	}

	/**
	 * Handles the play and pause buttons of one audio row and captures the message and holder at
	 * bind time.
	 */
	private class ButtonClick implements View.OnClickListener {

		private final Message _message;
		private final AudioHolder _holder;

		public ButtonClick(Message m, AudioHolder h) {
			_message = m;
			_holder = h;
		}

		@Override
		public void onClick(View v) {
			// The two buttons have different ids, so at most one branch runs; pause does nothing
			// until a player exists.
			if (v.getId() == _holder.play.getId()) {
				_holder.play.setVisibility(View.GONE);
				_holder.pause.setVisibility(View.VISIBLE);
				playAudio(_message, _holder);
			}
			if (v.getId() == _holder.pause.getId()) {
				if (_holder.mediaPlayer != null) {
					_holder.pause.setVisibility(View.GONE);
					_holder.play.setVisibility(View.VISIBLE);
					_holder.mediaPlayer.pause();
				}
			}
		}
	}

	/**
	 * Example: db id 5 with body "[3|v.3gp]" is fetched from the api_url string followed by
	 * "voice/files/5/v.3gp" and is stored as "v.3gp" in the Audio folder.
	 */
	public void playAudio(final Message m, final AudioHolder holder) {

        final String url_prefix = context.getString(R.string.api_url) + "voice/files/";

        final String message = m.getMessage().replace("[3|", "").replace("]", "");
		final String url = url_prefix + m.getDb_id() + "/" + message;
		final String PATH = Environment.getExternalStorageDirectory().toString()
				+ "/sdc/Audio";

		final File file = new File(PATH);
		// The result of mkdirs is not checked; it returns false when the folder already exists as
		// well.
		file.mkdirs();

		final File outputFile = new File(file, message);

		// A name whose path resolves outside the folder, such as one containing "../", makes the
		// method return without playing or downloading.
		if (!isInsideFolder(file, outputFile)) {
			return;
		}

		if (outputFile.exists()) {
			initMediaPlayer(message, holder);
		} else {
			downloadAudio(url, message, holder);
		}
	}

	/**
	 * The separator is appended so that a sibling such as ".../Audio2/x" does not match the base
	 * ".../Audio"; an IOException while resolving either path counts as outside.
	 */
	private static boolean isInsideFolder(File base, File f) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

    /**
     * Replaced by each downloadAudio call; the dismiss listener reads this field when it runs.
     */
    ProgressDialog mProgressDialog;

	private void downloadAudio(String url, final String name,
			final AudioHolder holder) {

		mProgressDialog = new ProgressDialog(this.context);
		mProgressDialog.setMessage(this.context.getString(R.string.app_audio_download));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);

		// The task receives the dialog and the file name, and playback waits for that dialog to be
		// dismissed.
		final DownloadFileAsync doTask = new DownloadFileAsync(mProgressDialog, name);
		doTask.execute(url);

		// Cancelling the dialog also dismisses it, so initMediaPlayer is attempted after a cancel
		// as well as after a finished download.
		mProgressDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						mProgressDialog.setProgress(100);

						initMediaPlayer(name, holder);
					}
				});
	}

	/**
	 * Plays the row's message unless it is playing already: a paused or finished player of the row
	 * goes on or starts over, and a row without one prepares a new player for the file.
	 */
	private void initMediaPlayer(String file_name, final AudioHolder holder) {
		// The same folder and name that playAudio checks and downloads into.
		final String PATH = Environment.getExternalStorageDirectory()
				.toString() + "/sdc/Audio/" + file_name;

		if (holder.mediaPlayer == null || !holder.mediaPlayer.isPlaying()) {

			if (holder.mediaPlayer == null) {
				holder.mediaPlayer = new MediaPlayer();

				try {
					holder.mediaPlayer.setDataSource(PATH);
					holder.mediaPlayer.prepare();
				} catch (IOException e) {
					// An unreadable file is not played: the row shows play again.
					e.printStackTrace();
					holder.mediaPlayer.release();
					holder.mediaPlayer = null;
					holder.pause.setVisibility(View.GONE);
					holder.play.setVisibility(View.VISIBLE);
					new Utils().showToastMessage(context, R.string.app_error);
					return;
				}
			}
			holder.mediaPlayer.start();

			holder.seekBar.setProgress(0);
			// The maximum is the duration in milliseconds, so progress values are playback
			// positions in ms.
			holder.seekBar.setMax(holder.mediaPlayer.getDuration());

			// Updating progress bar
			new Thread(new Runnable() {
				// Polls every 100 ms while the player plays, until the position reaches the
				// duration, and stops on any exception such as the player entering an invalid
				// state. It sets the SeekBar from this background thread.
				public void run() {
					int currentPosition = 0;
					// The duration is read once; the loop also ends when the player stops playing
					// or the field is cleared.
					int total = holder.mediaPlayer.getDuration();
					while (holder.mediaPlayer != null
							&& currentPosition < total && holder.mediaPlayer.isPlaying()) {
						try {
							Thread.sleep(100);
							currentPosition = holder.mediaPlayer
									.getCurrentPosition();
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							return;
						}
						holder.seekBar.setProgress(currentPosition);
					}
				}
			}).start();

			// Re-registered on every start; on completion it resets the bar and shows play again.
			holder.mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							holder.seekBar.setProgress(0);
							holder.play.setVisibility(View.VISIBLE);
							holder.pause.setVisibility(View.GONE);
						}
					});
		}
	}

	private class MessageHolder {
		TextView message;
		TextView info;
	}

	/**
	 * The message field ties the row to one message, and mediaPlayer stays null until that message
	 * is first played.
	 */
	private class AudioHolder {
		TextView info;
		SeekBar seekBar;
		ImageButton play;
		ImageButton pause;
		MediaPlayer mediaPlayer;
		Message message;
	}

	private class ImageHolder {
		TextView info;
		ImageView image;
	}
}
