/*
 * Drives the SMS path and the speaking service under Robolectric. Some tests send SMS_RECEIVED
 * broadcasts carrying PDUs built by pdu(), collect the services that TextReceiver starts, and read
 * the text it put in them. Others build TTS directly with start(), play the engine's init
 * callback, and check the spoken text, the audio focus request and release, and shutdown.
 * PhoneContacts is registered before each test so that looking up PhoneContacts.NUMBER yields its
 * name. Car mode starts off, so each test that expects speech switches it on.
 */
package com.calvidor.useful.CarTextTalker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
	private final Application app=RuntimeEnvironment.getApplication();
	private final ShadowAudioManager audio=shadowOf(app.getSystemService(AudioManager.class));
	/**
	 * Holds the controller from the latest start(); the last test reuses it to send the service a
	 * second start command.
	 */
	private ServiceController<TTS> service;

	@Before
	public void setUpPhone() {
		Robolectric.setupContentProvider(PhoneContacts.class,ContactsContract.AUTHORITY);
	}

	@After
	public void restoreReading() {
		TextReceiver.enabled=true;
	}

	@Test
	public void readsAllPartsOnceAsTheContactOrTheNumberSaysIt() {
		app.getSystemService(UiModeManager.class).enableCarMode(0);
		// Two PDUs in one broadcast become a single service start whose text joins the bodies in
		// order, "Hi " plus "there". A known number is replaced by the contact name, while an
		// unknown one is spoken as sent.
		List<Intent> started=receive(pdu(PhoneContacts.NUMBER,"Hi "),pdu(PhoneContacts.NUMBER,"there"));
		assertEquals(1,started.size());
		assertEquals("Alice says: Hi there",text(started.get(0)));
		assertEquals("+15550000000 says: Hi",text(receive(pdu("+15550000000","Hi")).get(0)));
	}

	@Test
	public void ignoresMessagesOutsideCarModeOrWhileDisabled() {
		assertTrue(receive(pdu(PhoneContacts.NUMBER,"Hi")).isEmpty());
		app.getSystemService(UiModeManager.class).enableCarMode(0);
		TextReceiver.enabled=false;
		assertTrue(receive(pdu(PhoneContacts.NUMBER,"Hi")).isEmpty());
	}

	@Test
	public void speaksTheReceivedTextInFocusThenStopsAndShutsTheEngineDown() {
		app.getSystemService(UiModeManager.class).enableCarMode(0);
		Intent intent=receive(pdu(PhoneContacts.NUMBER,"Hi")).get(0);
		// Resolving the intent proves it names a service declared in the manifest.
		assertNotNull(app.getPackageManager().resolveService(intent,0));
		// Makes the US locale available so the engine's language check passes; without it, as in
		// the first start of the last test, nothing is spoken.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech engine=start(intent,TextToSpeech.SUCCESS);
		assertEquals("Alice says: Hi",engine.getLastSpokenText());
		assertEquals("TextMessage",ShadowTextToSpeech.getLastParams().getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
		assertEquals(AudioManager.STREAM_NOTIFICATION,audio.getLastAudioFocusRequest().streamType);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,audio.getLastAudioFocusRequest().durationHint);

		// A listener of the test's own is abandoned first, so that the service's abandon(null) shows.
		app.getSystemService(AudioManager.class).abandonAudioFocus(change -> {});
		// Finishing the utterance under the same ID the service used is what triggers its
		// clean-up.
		engine.getUtteranceProgressListener().onDone("TextMessage");
		assertNull(audio.getLastAbandonedAudioFocusListener());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertTrue(engine.isShutdown());
	}

	@Test
	public void speaksHelloWorldWithoutTextReleasesAReplacedEngineAndSpeaksNothingWhenInitVoiceOrFocusFails() {
		Intent bare=new Intent(app,TTS.class);
		// Order matters here: a missing language, then init ERROR, then refused focus each leave
		// the text unspoken. Only the fourth start, with all three in place, speaks the default
		// greeting for an intent without a text extra.
		assertNull(start(bare,TextToSpeech.SUCCESS).getLastSpokenText());
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		assertNull(start(bare,TextToSpeech.ERROR).getLastSpokenText());
		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		assertNull(start(bare,TextToSpeech.SUCCESS).getLastSpokenText());
		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		ShadowTextToSpeech first=start(bare,TextToSpeech.SUCCESS);
		assertEquals("Hello World!",first.getLastSpokenText());
		// A second start command with start ID 2 makes the service replace its engine, and the
		// first engine must be shut down.
		service.startCommand(0,2);
		assertTrue(first.isShutdown());
	}

	/** Starts TTS as the host does, then makes the engine's init callback, as a real engine does. */
	private ShadowTextToSpeech start(Intent intent,int status) {
		service=Robolectric.buildService(TTS.class,intent).create().startCommand(0,1);
		ShadowTextToSpeech engine=shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The shadow engine never reports init on its own, so the test delivers the status itself.
		engine.getOnInitListener().onInit(status);
		return engine;
	}

	/** Broadcasts SMS_RECEIVED as the phone does and returns the services that it started. */
	private List<Intent> receive(byte[]... pdus) {
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",pdus));
		// Runs the main looper until idle so the receiver has handled the broadcast before the
		// queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started=new ArrayList<Intent>();
		// Draining the started-service queue means each call sees only the services started since
		// the previous call.
		for(Intent i;(i=shadowOf(app).getNextStartedService())!=null;) started.add(i);
		return started;
	}

	private static String text(Intent intent) {
		return intent.getBundleExtra("text").getString("text");
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040): no SMSC, an international sender, a UCS-2 body. */
	private static byte[] pdu(String number,String body) {
		// The number must start with a plus sign, which is dropped. For "+15551234567" the digits
		// are "15551234567", 11 of them, so the length byte is 0B.
		String digits=number.substring(1);
		StringBuilder hex=new StringBuilder(String.format("0004%02X91",digits.length()));
		// Digits go in as swapped pairs, padded to even length with F: "15551234567F" becomes
		// "5155214365F7".
		if(digits.length()%2==1) digits+="F";
		for(int i=0;i<digits.length();i+=2) hex.append(digits.charAt(i+1)).append(digits.charAt(i));
		// The length byte counts body bytes at two per char, so "Hi " gives 06, and each char is
		// then written as four hex digits.
		hex.append(String.format("000862106121430000%02X",body.length()*2));
		for(char c:body.toCharArray()) hex.append(String.format("%04X",(int)c));
		return HexFormat.of().parseHex(hex);
	}
}
