/*
 * Records microphone audio to an MP3 file on external storage, then lets the user play it back or
 * hand it to the hosting ChatActivity for upload. The record, stop, play and upload buttons are
 * switched so that stop works only while recording, and play and upload only after recording ends.
 * Recording ends by the stop button or when the chronometer reaches the maximum length passed in
 * through newInstance. Recorder errors arrive as Handler messages and are shown as toasts, and
 * each play or upload tap builds its own MediaPlayer through getMediaPlayer.
 */
package com.daldelia.swingers.app.activities;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.helper.audiorecord.RecMicToMp3;

import java.io.File;
import java.io.IOException;

public class AudioRecordFragment extends Fragment  {
	
	private String TAG = AudioRecordFragment.class.getSimpleName();
	private Chronometer chronometer;
	private Button play,stop,upload,back,record;
	/**
	 * Fixed path, so every new recording replaces the previous one and play and upload always read
	 * the latest take.
	 */
	private String outputFile = Environment.getExternalStorageDirectory()+"/sdc/recording.mp3";
	private Utils utils = new Utils();
	private int duration = 0;
	private int app_max_duration = 0;
	/**
	 * Field initializers run in declaration order, so outputFile is already set when the recorder
	 * is built here with that path.
	 */
	private RecMicToMp3 mRecMicToMp3 = new RecMicToMp3(outputFile,8000);
	     
	 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {         
		View v = inflater.inflate(R.layout.fragment_record_audio, container, false);
		// The fragment must be created through newInstance, since getArguments() is null
		// otherwise; a missing key makes getInt return 0, and then the first chronometer tick ends
		// the recording.
		app_max_duration = this.getArguments().getInt("app_audio_max");
		// A Handler built with no looper argument binds to the current thread, which here is the
		// main thread, so the recorder's error messages are handled where toasts can be shown;
		// codes not listed fall to default and are ignored.
		mRecMicToMp3.setHandle(new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	// error codes reported by the recorder
            	switch(msg.what){
                case RecMicToMp3.MSG_ERROR_GET_MIN_BUFFERSIZE:
                	Toast.makeText(getActivity(),"MSG_ERROR_GET_MIN_BUFFERSIZE", Toast.LENGTH_LONG).show();
                    break;
                case RecMicToMp3.MSG_ERROR_CREATE_FILE:
                	Toast.makeText(getActivity(),"MSG_ERROR_CREATE_FILE", Toast.LENGTH_LONG).show();
                    break;
                case RecMicToMp3.MSG_ERROR_REC_START:
                	Toast.makeText(getActivity(),"MSG_ERROR_REC_START", Toast.LENGTH_LONG).show();
                    break;
                case RecMicToMp3.MSG_ERROR_AUDIO_RECORD:
                	Toast.makeText(getActivity(),"MSG_ERROR_AUDIO_RECORD", Toast.LENGTH_LONG).show();
                    break;
                case RecMicToMp3.MSG_ERROR_AUDIO_ENCODE:
                	Toast.makeText(getActivity(),"MSG_ERROR_AUDIO_ENCODE", Toast.LENGTH_LONG).show();
                    break;
                case RecMicToMp3.MSG_ERROR_WRITE_FILE:
                	Toast.makeText(getActivity(),"MSG_ERROR_WRITE_FILE", Toast.LENGTH_LONG).show();
                    break;
                case RecMicToMp3.MSG_ERROR_CLOSE_FILE:
                	Toast.makeText(getActivity(),"MSG_ERROR_CLOSE_FILE", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            }
        });
		
		
		upload = (Button) v.findViewById(R.id.upload);
		play = (Button) v.findViewById(R.id.play);
		stop = (Button) v.findViewById(R.id.stop);
		record = (Button) v.findViewById(R.id.record);
		back = (Button) v.findViewById(R.id.back);
		chronometer = (Chronometer) v.findViewById(R.id.chronometer);
		
		// Only record and back are usable until a recording exists.
		stop.setEnabled(false);
		play.setEnabled(false);
		upload.setEnabled(false);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host activity must be a ChatActivity, or the cast below throws.
				chronometer.setBase(SystemClock.elapsedRealtime());
				((ChatActivity) getActivity()).loadFragment(-1);
			}
		});
		
		record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				play.setEnabled(false);
				upload.setEnabled(false);
				// The old file is deleted before recording starts so nothing left from an earlier
				// take remains at the path.
				File file = new File(outputFile);
				file.delete();
				
				chronometer.setBase(SystemClock.elapsedRealtime());
	            chronometer.start();
	            
	            mRecMicToMp3.start();
	            
	            stop.setEnabled(true);
				
				utils.showToastMessage(getActivity(),getString(R.string.app_voice_recording));
			}
		});
		
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer cArg) {
				// Whole seconds since the chronometer base was reset on record: with a limit of
				// 30, the tick at 30000 ms gives s = 30 and stops recording; chronometer.stop()
				// halts further ticks, so this block runs once per recording.
				long time = SystemClock.elapsedRealtime() - cArg.getBase();
				int s = (int) (time / 1000);
				
				// stop automatically once the maximum length is reached
				if (s >= app_max_duration) {
					mRecMicToMp3.stop();
					stop.setEnabled(false);
					play.setEnabled(true);
					upload.setEnabled(true);
					chronometer.stop();
					// The message text carries a placeholder "XX" that is replaced by the limit in
					// seconds.
					utils.showToastMessage(getActivity(),getString(R.string.app_audio_max).replace("XX", String.valueOf(app_max_duration)));
					utils.showToastMessage(getActivity(),getString(R.string.app_voice_recorded));
				}
			}
		});
		
		
		stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRecMicToMp3.stop();
				stop.setEnabled(false);
				play.setEnabled(true);
				upload.setEnabled(true);
				chronometer.stop();
				utils.showToastMessage(getActivity(),getString(R.string.app_voice_recorded));
			}
		});
		
		
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) throws IllegalArgumentException,
					SecurityException, IllegalStateException {
				// Record stays disabled while the player is built and started, and is enabled
				// again on both the failure path and the success path.
				record.setEnabled(false);
				MediaPlayer mediaPlayer = getMediaPlayer();
				if (mediaPlayer == null) {
					record.setEnabled(true);
					utils.showToastMessage(getActivity(),getString(R.string.app_error));
					return;
				}
				// Each tap has its own player, let go once it has played.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
				
				// getDuration is in milliseconds and integer division truncates, so 4500 ms shows
				// as 4 seconds.
				duration = mediaPlayer.getDuration()/1000;
				
				utils.showToastMessage(getActivity(),getString(R.string.app_voice_playing));
				utils.showToastMessage(getActivity(),getString(R.string.app_voice_duration)+" "+duration);
				
				record.setEnabled(true);
			}
		});
		
		
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				record.setEnabled(false);
				MediaPlayer mediaPlayer = getMediaPlayer();
				if (mediaPlayer == null) {
					record.setEnabled(true);
					utils.showToastMessage(getActivity(),getString(R.string.app_error));
					return;
				}
				// The player only measures the length and is released at once; the duration field
				// keeps the value for the yes handler below, which runs later.
				duration = mediaPlayer.getDuration()/1000;
				mediaPlayer.release();
				chronometer.setBase(SystemClock.elapsedRealtime());
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(getString(R.string.app_warning));
				dialog.setMessage(getString(R.string.are_you_sure));
				
				// Yes passes the file path and length in seconds to the activity and leaves record
				// disabled.
				dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		     	    @Override
		     	    public void onClick(DialogInterface dialog, int which) {
		     	        ((ChatActivity) getActivity()).uploadAudioVolley(outputFile,duration);
		     	    }
		     	});
				
				// No gives control back by enabling record again.
				dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		     	    @Override
		     	    public void onClick(DialogInterface dialog, int which) {
		     	        record.setEnabled(true);
		     	    }
		     	});
				
				final AlertDialog alert = dialog.create();
				alert.show();
			}
		});
        
        
        return v;

    }
	
	/**
	 * A player prepared with the recording, or null when the file cannot be read; the failure is
	 * logged and the player released.
	 */
	private MediaPlayer getMediaPlayer() {
		MediaPlayer m = new MediaPlayer();
		try {
			m.setDataSource(outputFile);
		} catch (IOException e) {
			e.printStackTrace();
			m.release();
			return null;
		}
		try {
			// prepare() is synchronous, so the caller can read the duration or start playback as
			// soon as this returns; only IOException is caught here.
			m.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			m.release();
			return null;
		}
		return m;
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy(); 
		// Stops the recorder when the fragment is destroyed so capture does not go on without its
		// screen.
		mRecMicToMp3.stop();
	}
	
	/**
	 * Stores the limit under the key that onCreateView reads.
	 */
	public static AudioRecordFragment newInstance(int app_audio_max) {
		AudioRecordFragment f = new AudioRecordFragment();

        Bundle b = new Bundle();
        b.putInt("app_audio_max", app_audio_max);

        // Tie Bundle to the Fragment
        f.setArguments(b);

        return f;
    }
	
	
}
