/*
 * Drives SettingsActivity and HelpActivity under Robolectric, checking that each control stores
 * its value through DataStoreHelper and that a reopened screen shows the stored values. open
 * builds the screen, answers the engine's init with SUCCESS, then drains the main looper so
 * language checks made at init have run. Languages a test needs are registered with
 * addLanguageAvailability before open. Results are read back from storage with getSettings, not
 * from the views.
 */
package com.raldero.android.justtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldero.android.justtalk.dao.DataStoreHelper;
import com.raldero.android.justtalk.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Application app;
	private SettingsActivity activity;
	private TextToSpeech tts;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the settings screen and plays the TTS service's part. */
	private void open() {
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();
	}

	private Spinner spinner(int id) {
		return activity.findViewById(id);
	}

	private Settings saved() {
		return DataStoreHelper.getSettings(app);
	}

	@Test
	public void opensWithSavedSettingsAndTheSavedLanguageSelected() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
		Settings settings = new Settings();
		settings.setLanguage("fr");
		settings.setRepeatCount(3);
		settings.setSpeechRate(1.2f);
		settings.setSpeechPitch(0.4f);
		settings.setReadFromCursor(true);
		DataStoreHelper.setSettings(app, settings);
		open();
		// Repeat position is the count minus one (3 to 2); speed 1.2 sits at position 3 and pitch
		// 0.4 at position 0, matching the ends pinned below.
		assertEquals(2, spinner(R.id.caller_id_repeat).getSelectedItemPosition());
		assertEquals(3, spinner(R.id.speed_id).getSelectedItemPosition());
		assertEquals(0, spinner(R.id.pitch_id).getSelectedItemPosition());
		assertTrue(((CheckBox) activity.findViewById(R.id.check_box1)).isChecked());
		Spinner language = spinner(R.id.language);
		// One entry for each of the JVM's available locales, including those the engine lacks.
		assertEquals(Locale.getAvailableLocales().length, language.getCount());
		// Labels read "display language(locale)", so the stored "fr" is found by its "(fr)"
		// suffix.
		assertTrue(((String) language.getSelectedItem()).endsWith("(fr)"));
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	/** Selects the language spinner's entry for this locale. */
	private void selectLanguage(Locale locale) {
		Spinner language = spinner(R.id.language);
		// Built in the same label format, e.g. "German(de)" under an English default locale. The
		// loop doesn't stop at a match, and with no match the selection stays as it was.
		String label = locale.getDisplayLanguage() + "(" + locale + ")";
		for (int i = 0; i < language.getCount(); i++) {
			if (label.equals(language.getItemAtPosition(i))) {
				language.setSelection(i);
			}
		}
		// Drains the looper so the spinner's selection listener runs and stores the choice.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void languageTtsHasIsSavedAndAnotherOffersInstall() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
		open();
		// No missing-language dialog at open while a language is available.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		selectLanguage(Locale.GERMAN);
		// Plain de is accepted and stored though only Germany's German was registered.
		assertEquals("de", saved().getLanguage());
		selectLanguage(Locale.US);
		assertEquals("en_US", saved().getLanguage());
		selectLanguage(Locale.JAPANESE);
		// An unavailable language leaves the stored one in place and opens the missing-language
		// dialog instead.
		assertEquals("en_US", saved().getLanguage());
		assertEquals(activity.getString(R.string.missing_lang), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void spinnersSaveRepeatSpeedAndPitchAndReopenShowsThem() {
		open();
		assertEquals(5, spinner(R.id.speed_id).getCount());
		assertEquals(5, spinner(R.id.pitch_id).getCount());
		spinner(R.id.caller_id_repeat).setSelection(4);
		spinner(R.id.speed_id).setSelection(0);
		spinner(R.id.pitch_id).setSelection(4);
		ShadowLooper.idleMainLooper();
		assertEquals(5, saved().getRepeatCount());
		// Speed position 0 stores 0.6, and pitch position 4 stores 1.6; exact floats, delta 0.
		assertEquals(0.6f, saved().getSpeechRate(), 0f);
		assertEquals(1.6f, saved().getSpeechPitch(), 0f);
		open();
		assertEquals(4, spinner(R.id.caller_id_repeat).getSelectedItemPosition());
		assertEquals(0, spinner(R.id.speed_id).getSelectedItemPosition());
		assertEquals(4, spinner(R.id.pitch_id).getSelectedItemPosition());
	}

	@Test
	public void readFromCursorCheckBoxIsSaved() {
		open();
		((CheckBox) activity.findViewById(R.id.check_box1)).performClick();
		assertTrue(saved().isReadFromCursor());
	}

	/** Clicks the Play sample button, which follows the check box. */
	private void playSample() {
		View checkBox = activity.findViewById(R.id.check_box1);
		ViewGroup parent = (ViewGroup) checkBox.getParent();
		// The sample button is found as the check box's next sibling, so moving it in the layout
		// breaks this helper.
		parent.getChildAt(parent.indexOfChild(checkBox) + 1).performClick();
	}

	@Test
	public void sampleIsSpokenAndFallsBackToUsEnglish() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		open();
		playSample();
		assertEquals(activity.getString(R.string.read_sample_text), shadowOf(tts).getLastSpokenText());
		// With the default stored language, the sample switches the engine to bare en and shows no
		// toast.
		assertEquals(new Locale("en"), shadowOf(tts).getCurrentLanguage());
		assertNull(ShadowToast.getTextOfLatestToast());

		Settings settings = saved();
		settings.setLanguage("en_US");
		DataStoreHelper.setSettings(app, settings);
		open();
		playSample();
		assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
		assertNull(ShadowToast.getTextOfLatestToast());

		// An unknown code shows the fallback toast and the engine ends on US English.
		settings.setLanguage("xx");
		DataStoreHelper.setSettings(app, settings);
		open();
		playSample();
		assertEquals(activity.getString(R.string.lang_not_available_using_en), ShadowToast.getTextOfLatestToast());
		assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
	}

	@Test
	public void menuOpensHomeRateAndHelp() {
		open();
		shadowOf(activity).clickMenuItem(R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.rate);
		assertEquals("market://details?id=com.raldero.android.justtalk", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.help);
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpScreenShowsTheHelpText() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Expects the content root's first child to be a ScrollView whose first child is the help
		// TextView; another layout shape fails the casts.
		TextView text = (TextView) ((ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), text.getText().toString());
	}
}
