package com.calvidor.useful.CarTextTalker2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks the text handed over in the start intent, then stops itself once the utterance completes.
 */
public class TTS extends Service implements TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener {
	private TextToSpeech mTts;
	private String spokenText;

	public IBinder onBind(Intent intent) { 
		Log.v("CarTextTalker2","TTS Bound");
		return null;
	}

	public void onCreate() {
		//nothing to do
	}

	public void onDestroy() {
		Log.v("CarTextTalker2","TTS Destroyed");
		if(mTts!=null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start releases the previous engine and creates a new one. Nothing is spoken here;
		// speaking happens in onInit once the engine is ready.
		if(mTts!=null) {
			mTts.stop();
			mTts.shutdown();
		}
		mTts=new TextToSpeech(this,this);

		//this sets the words to be spoken
		spokenText="Hello World!";
		// a restart redelivers the intent, but guard against none
		Bundle extras=intent!=null ? intent.getExtras() : null;
		// The words come as a Bundle under "text" that holds a "text" string. If either is
		// missing, "Hello World!" is spoken.
		if(extras!=null) {
			Bundle msg=extras.getBundle("text");
			if(msg!=null) {
				spokenText=msg.getString("text");
				Log.v("CarTextTalker2","Text is "+spokenText);
			}
		}
		/* once we have our text, it's all onInit, speak, and onUtteranceCompleted */
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onInit(int status) {
		Log.v("CarTextTalker2","TTS Inited");
		// Nothing is spoken if init fails, the US locale is unavailable, or audio focus is
		// refused; the service then stops itself at once.
		if (status==TextToSpeech.SUCCESS) {
			//Setting speech language
			int result=mTts.setLanguage(Locale.US);
			//If your device doesn't support language and locale
			if (result!=TextToSpeech.LANG_MISSING_DATA&&result!=TextToSpeech.LANG_NOT_SUPPORTED) {
				AudioManager am=(AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				//Request audio focus for playback
				int response=am.requestAudioFocus(null,
						// Use the notification stream.
						AudioManager.STREAM_NOTIFICATION,
						// Request transient focus.
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

				if (response==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					HashMap<String,String> params=new HashMap<String,String>();
					// Without an utterance id the engine never calls onUtteranceCompleted.
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"TextMessage");
					//We need to know when the speaking is done. This event will notify us!
					mTts.setOnUtteranceCompletedListener(this);
					//Say text!
					mTts.speak(spokenText,TextToSpeech.QUEUE_FLUSH,params);
				} else stopSelf();
			} else stopSelf();
		} else stopSelf();
	}

	@Override
	public void onUtteranceCompleted(String uttId) {
		// Gives back the transient focus taken in onInit, then stops the service; onDestroy shuts
		// the engine down.
		AudioManager am=(AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// let the music resume
		am.abandonAudioFocus(null);
		Log.v("CarTextTalker2","Utterance Completed");
		stopSelf();
	}
}
