/*
 * Drives MainActivity under Robolectric and checks what it speaks, shows, stores and starts. Each
 * test first calls an open overload, which stores Settings through DataStoreHelper, builds the
 * activity and fires the engine's init callback; the activity, tts, text and talk fields are only
 * set after that. The talk, click, favorites, press and clickRow helpers stand in for user taps.
 * Results are read back from the TTS shadow's spoken list, the latest toast, the latest alert
 * dialog and the stored favourites.
 */
package com.raldero.android.justtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.raldero.android.justtalk.dao.DataStoreHelper;
import com.raldero.android.justtalk.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private MainActivity activity;
	private TextToSpeech tts;
	private EditText text;
	private ToggleButton talk;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registered before any activity is built, so init finds a language in every test; tests
		// that need another locale add it themselves.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
	}

	/** Starts the main screen with these settings and plays the TTS service's part. */
	private void open(Settings settings, Intent intent) {
		// Stored before the build so the activity sees these settings when it starts; a second
		// open in one test rebuilds with the new values.
		DataStoreHelper.setSettings(app, settings);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Takes the engine this build just made, so after a second open, tts points at the new
		// activity's engine.
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		text = activity.findViewById(R.id.editText1);
		talk = activity.findViewById(R.id.buttonTalk);
	}

	private void open() {
		open(new Settings(), null);
	}

	/** Presses Talk on this text with the cursor at cursor, and returns what is spoken. */
	private List<String> talk(String str, int cursor) {
		text.setText(str);
		text.setSelection(cursor);
		// The spoken list grows across presses on one engine, so only the slice after this count
		// is returned: a second press of a two-sentence text returns positions 2 to 4.
		int before = shadowOf(tts).getSpokenTextList().size();
		talk.performClick();
		// Drains the main looper so work the click posted runs before the list is read.
		ShadowLooper.idleMainLooper();
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		return spoken.subList(before, spoken.size());
	}

	/** Clicks the screen's button that shows this label, as its android:onClick does. */
	private void click(int label) {
		// The search starts at the content root, so only the activity's own layout is searched.
		findButton((ViewGroup) activity.findViewById(android.R.id.content), activity.getString(label)).performClick();
	}

	/**
	 * Searches child order depth first and returns the first match. When a child group holds the
	 * button, the search runs again on that group to return it. null means no button here shows
	 * the label, and click would then throw.
	 */
	private static Button findButton(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
				return (Button) child;
			}
			if (child instanceof ViewGroup && findButton((ViewGroup) child, label) != null) {
				return findButton((ViewGroup) child, label);
			}
		}
		return null;
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private List<String> saved() {
		return new DataStoreHelper(app).getSavedTags();
	}

	@Test
	public void opensWithTextBoxTalkButtonAndReadyEngine() {
		open();
		assertNotNull(text);
		assertFalse(talk.isChecked());
		// The ad view reports that no ad loaded, and the screen hides it.
		assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
		assertNotNull(shadowOf(tts).getUtteranceProgressListener());
		assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
		click(R.string.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void talkReadsSentencesInOrderAndReadsAgainNextTime() {
		open();
		String str = "Hello there. How are you.";
		// With the cursor at the end, both sentences are still read, because reading from the
		// cursor is off by default. The second sentence keeps its leading space, since the text
		// splits just after each period.
		assertEquals(Arrays.asList("Hello there.", " How are you."), talk(str, str.length()));
		// At Talk, with default settings, the engine is switched to bare en, not the en_US set
		// during init.
		assertEquals(new Locale("en"), shadowOf(tts).getCurrentLanguage());
		assertFalse(talk.isChecked());
		assertEquals(0, text.getSelectionStart());
		assertEquals(Arrays.asList("Hello there.", " How are you."), talk(str, 0));
		assertFalse(talk.isChecked());
		// A language saved with its country, as Settings saves it.
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
		Settings settings = new Settings();
		settings.setLanguage("fr_FR");
		open(settings, null);
		assertEquals(Arrays.asList("Hello there.", " How are you."), talk(str, 0));
		assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
	}

	@Test
	public void cursorFollowsEachSpokenSentence() {
		open();
		text.setText("One. Two. Three");
		text.setSelection(0);
		talk.performClick();
		// Utterance ids are sentence indexes as strings. Done with "0" puts the cursor at 4, the
		// end of "One."; done with "1" puts it at 9, which is 4 plus the 5 characters of " Two.".
		// The toggle stays on while "Three" is unread.
		shadowOf(tts).getUtteranceProgressListener().onDone("0");
		assertEquals(4, text.getSelectionStart());
		shadowOf(tts).getUtteranceProgressListener().onDone("1");
		assertEquals(9, text.getSelectionStart());
		assertTrue(talk.isChecked());
	}

	@Test
	public void readFromCursorSettingPicksTheStart() {
		open();
		// Off: the cursor at 4 is ignored. On: reading starts at 4 and speaks only " Two.".
		assertEquals(Arrays.asList("One.", " Two."), talk("One. Two.", 4));
		Settings settings = new Settings();
		settings.setReadFromCursor(true);
		open(settings, null);
		assertEquals(Arrays.asList(" Two."), talk("One. Two.", 4));
	}

	@Test
	public void emptyTextIsNotReadAndTurnsTheToggleOff() {
		open();
		// Whitespace-only text counts as empty.
		assertTrue(talk("  ", 0).isEmpty());
		assertEquals(activity.getString(R.string.enter_text_to_play), toast());
		assertFalse(talk.isChecked());
	}

	@Test
	public void repeatCountReadsTheWholeTextThatManyTimes() {
		Settings settings = new Settings();
		settings.setRepeatCount(2);
		open(settings, null);
		assertEquals(Arrays.asList("One.", " Two.", "One.", " Two."), talk("One. Two.", 0));
		assertFalse(talk.isChecked());
		// Stopped in the second pass: the next Talk still reads it twice.
		text.setSelection(0);
		talk.performClick();
		// Id "1" ends the second sentence of the first pass; the next click stops mid-repeat, and
		// the pass count must start over at the following Talk.
		shadowOf(tts).getUtteranceProgressListener().onDone("1");
		talk.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("One.", " Two.", "One.", " Two."), talk("One. Two.", 0));
	}

	@Test
	public void talkPressedAgainStopsTheEngine() {
		open();
		text.setText("One. Two.");
		talk.performClick();
		talk.performClick();
		assertTrue(shadowOf(tts).isStopped());
		assertFalse(talk.isChecked());
	}

	@Test
	public void sharedTextFillsTheBox() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared text");
		open(new Settings(), send);
		assertEquals("Shared text", text.getText().toString());
	}

	@Test
	public void clearEmptiesTheBox() {
		open();
		text.setText("Some text");
		click(R.string.clear);
		assertEquals("", text.getText().toString());
	}

	@Test
	public void addToFavoritesStoresTrimmedTextOnce() {
		open();
		text.setText("  Read me  ");
		click(R.string.add_to_fav);
		assertTrue(saved().contains("Read me"));
		click(R.string.add_to_fav);
		assertEquals(activity.getString(R.string.already_added_to_fav), toast());
		// 3 is the two texts a fresh store holds plus "Read me"; the second add stored nothing.
		assertEquals(3, saved().size());
		text.setText(" ");
		click(R.string.add_to_fav);
		assertEquals(activity.getString(R.string.no_text_to_add_fav), toast());
	}

	/** Opens the favourites list and returns its dialog. */
	private AlertDialog favorites() {
		click(R.string.favorites);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private List<String> listed(AlertDialog dialog) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) adapter.getItem(i);
		}
		return Arrays.asList(items);
	}

	/** Presses a dialog button, and returns the dialog shown last after it. */
	private static AlertDialog press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button of the list row at position. */
	private void clickRow(AlertDialog dialog, int position, int button) {
		ListView list = dialog.getListView();
		// getView builds a fresh row for that position, so clicking its button runs the handler
		// the adapter set on it.
		list.getAdapter().getView(position, null, list).findViewById(button).performClick();
	}

	@Test
	public void favoritesListsStoredTextsAndPickingOneFillsTheBox() {
		open();
		AlertDialog dialog = favorites();
		assertEquals(Arrays.asList("How are you doing today?", "Good Morning"), listed(dialog));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("Good Morning", text.getText().toString());
	}

	@Test
	public void deleteRemovesTheFavoriteFromListAndDatabase() {
		open();
		AlertDialog dialog = favorites();
		clickRow(dialog, 0, R.id.delete);
		assertEquals(Arrays.asList("Good Morning"), listed(dialog));
		assertEquals(Arrays.asList("Good Morning"), saved());
	}

	@Test
	public void editReplacesTheFavoriteInListAndDatabase() {
		open();
		AlertDialog dialog = favorites();
		clickRow(dialog, 1, R.id.edit);
		AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = popup.findViewById(R.id.popupEdit);
		assertEquals("Good Morning", edit.getText().toString());
		edit.setText("Good Night");
		press(popup, DialogInterface.BUTTON_POSITIVE);
		assertTrue(listed(dialog).contains("Good Night"));
		// Checks both the open list and a freshly opened one, which is read back from the store.
		assertTrue(listed(favorites()).contains("Good Night"));
		assertFalse(saved().contains("Good Morning"));
	}

	@Test
	public void addButtonOfTheListStoresTypedTextAndBlankAddsNothing() {
		open();
		// The list's positive button opens the add popup, which becomes the latest dialog.
		AlertDialog popup = press(favorites(), DialogInterface.BUTTON_POSITIVE);
		((EditText) popup.findViewById(R.id.popupEdit)).setText(" New text ");
		// Confirming shows the list again as a new dialog, so the returned dialog is the refreshed
		// list, not popup.
		AlertDialog reopened = press(popup, DialogInterface.BUTTON_POSITIVE);
		assertTrue(listed(reopened).contains("New text"));
		assertTrue(saved().contains("New text"));

		popup = press(reopened, DialogInterface.BUTTON_POSITIVE);
		((EditText) popup.findViewById(R.id.popupEdit)).setText("   ");
		press(popup, DialogInterface.BUTTON_POSITIVE);
		// Still 3: the blank text was not stored.
		assertEquals(3, saved().size());
	}

	@Test
	public void shareSavesVoiceFileAndOpensChooser() {
		open();
		text.setText("Share me.");
		// Set before the click so the synthesis the share starts reports success.
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		click(R.string.share);
		// The progress dialog is gone once the file is written.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		File file = new File(android.os.Environment.getExternalStorageDirectory(), "justtalk/justtalkvoice.wav");
		assertEquals(file, shadowOf(tts).getLastSynthesizeToFile());
		assertTrue(file.exists());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", share.getType());
		assertEquals(file.getAbsolutePath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Share tapped while reading: a sentence read meanwhile leaves the dialog up.
		open();
		text.setText("Share me.");
		talk.performClick();
		click(R.string.share);
		// "0" is a sentence's id. The share's own utterance id is the text itself, and only its
		// completion closes the dialog and starts the chooser.
		shadowOf(tts).getUtteranceProgressListener().onDone("0");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(tts).getUtteranceProgressListener().onDone("Share me.");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void shareWithoutTextOrStorageOnlyToasts() {
		open();
		click(R.string.share);
		assertEquals(activity.getString(R.string.no_text_to_share), toast());
		text.setText("Share me.");
		// External storage now points at a folder that was never made, so the voice file can't be
		// written and no synthesis is started.
		ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "missing").toPath());
		click(R.string.share);
		assertEquals(activity.getString(R.string.fail_voice_file), toast());
		assertNull(shadowOf(tts).getLastSynthesizeToFile());
	}

	@Test
	public void menuOpensSettingsRateAndHelp() {
		open();
		shadowOf(activity).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.rate);
		assertEquals("market://details?id=com.raldero.android.justtalk", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.help);
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingLanguageOrFailedEngineOffersTtsInstall() {
		open();
		for (int status : new int[] {TextToSpeech.SUCCESS, TextToSpeech.ERROR}) {
			// Clears the languages registered in setUp, so even SUCCESS finds no language and gets
			// the same toast and install dialog as ERROR.
			ShadowTextToSpeech.reset();
			shadowOf(tts).getOnInitListener().onInit(status);
			assertEquals(activity.getString(R.string.TTS_not_available), toast());
			press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", shadowOf(app).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void phoneCallStopsTheReading() {
		open();
		for (String state : new String[] {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
			talk("One. Two.", 0);
			app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
			ShadowLooper.idleMainLooper();
			// The message is the state, so a failure names it. Only RINGING and OFFHOOK are
			// expected to stop the engine; IDLE leaves reading on.
			assertEquals(state, !TelephonyManager.EXTRA_STATE_IDLE.equals(state), shadowOf(tts).isStopped());
		}
	}
}
