/*
 * Settings screen that loads the saved speech preferences, binds them to spinners and a checkbox,
 * and writes the whole Settings object back through DataStoreHelper each time the user changes one
 * control. onCreate sets up the ad banner, starts the text-to-speech engine and wires every
 * control. The language list stays empty until the engine calls onInit, which fills the adapter
 * and the parallel languageObjectList and then restores the saved language. Every listener changes
 * and saves the one shared settings field, and readSampleMessage applies that field to the engine
 * to speak a test sentence.
 */
package com.raldero.android.justtalk;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;

import com.raldero.android.justtalk.dao.DataStoreHelper;
import com.raldero.android.justtalk.model.Settings;
import com.raldero.android.justtalk.util.LogUtil;
import com.raldero.android.justtalk.util.ToastUtil;
import com.raldero.android.justtalk.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingsActivity extends Activity implements OnInitListener {

	// TTS object
	private TextToSpeech mTts = null;
	// Settings 
	private Settings settings = null;
	/**
	 * Holds the Locale behind each language spinner row, in the same order as languageAdapter, so
	 * a spinner position indexes straight into this list.
	 */
	ArrayList<Locale> languageObjectList = new ArrayList<Locale>();
	ArrayAdapter languageAdapter = null;
	// Spinner for Selecting the Language
	Spinner languageSpinner = null;
	
	/**
	 * Speed choices by spinner position: position 0 stores 0.6f, position 2 stores the normal rate
	 * 1.0f, position 4 stores 1.4f.
	 */
	float[] speedArray = new float[] {0.6f, 0.8f, 1.0f, 1.2f, 1.4f};
	/**
	 * Pitch choices by spinner position, from 0.4f at position 0 through 1.0f at position 2 to
	 * 1.6f at position 4.
	 */
	float[] pitchArray = new float[] {0.4f, 0.7f, 1.0f, 1.3f, 1.6f};
	
	private static final String LOG_TAG = "SettingsActivity";
	
	/**
	 * Settings are read before any control is wired, because each setup method below restores its
	 * control from this object and saves changes back into it from its listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// Get the Current Saved Settings
		settings = DataStoreHelper.getSettings(getApplicationContext());
		LogUtil.debug(LOG_TAG, "\n Settings:"+settings.toString());
        
        // The banner becomes visible only after an ad actually loads and is removed from the
        // layout on failure, so a failed request leaves no empty space.
        final AdView adView = (AdView) findViewById ( R.id.adView );
        AdListener adListener = new AdListener() {
          @Override
          public void onAdLoaded() {            
            adView.setVisibility(View.VISIBLE);
          }
          @Override
          public void onAdFailedToLoad(int errorCode) {
              adView.setVisibility(View.GONE);
          }
        };
        adView.setAdListener(adListener);
        
        // A failure while building or loading the ad request is swallowed so the rest of the
        // screen still gets set up.
        try
        {
          // Initiate a generic request to load it with an ad
            AdRequest request = new AdRequest.Builder().build(); // Build Ad Request
            adView.loadAd(request);
        }
        catch(Exception e)
        {
        }
						
		// Set up the TTS object
		setUpTextToSpeech();		
		// Set up the languages List
		setUpLanguageList();
		// Set up the Spinner
		setUpSpinner();
		// Set up the CheckBoxes
		checkBoxsSetUp();
	}
	
	/**
	 * Creates the TTS engine; onInit is called back when it is ready.
	 */
	private void setUpTextToSpeech() {
		// Until the onInit callback arrives the language adapter has no rows, so nothing here may
		// rely on languageObjectList being filled.
		mTts = new TextToSpeech(this, this);
	}
	
	/**
	 * Set up language list based on what is available on TTS.
	 */
	private void setUpLanguageList() {		
		LogUtil.debug(LOG_TAG, "setUpLanguageList");
		languageSpinner = (Spinner) findViewById(R.id.language);
        // The adapter starts empty; onInit adds one row per locale as display name plus locale
        // code, for example English(en_US).
        languageAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        // On Item selected
        languageSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
        	@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				LogUtil.debug(LOG_TAG, "Lang Selected="+languageObjectList.get(position).toString());
				// isLanguageAvailable returns zero or a positive value when the engine supports
				// the locale at least at language level, and a negative code when data is missing
				// or the language is unsupported. Only the supported case is saved, as the Locale
				// string such as en_US; otherwise the user is offered the voice data install.
				try
				{
					// If the language is available in TTS engine
					if(mTts.isLanguageAvailable(languageObjectList.get(position)) >= TextToSpeech.LANG_AVAILABLE) {
						settings.setLanguage(findLanguageByIndex(position));
						LogUtil.debug(LOG_TAG, "Saving Language");
						DataStoreHelper.setSettings(getApplicationContext(), settings);
					}
					else {					
						Util.promtTTSInstall(getApplicationContext(), SettingsActivity.this);				
					}
				}
				catch(Exception e)
				{
					LogUtil.debug(LOG_TAG, e.toString());
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				LogUtil.debug(LOG_TAG, "onNothingSelected");				
			}
        });
	}
	
	/**
	 * Set up spinners
	 */
	private void setUpSpinner() {
		
		// Repeat count is 1-based in the settings but 0-based in the adapter: picking the first
		// item (position 0) saves count 1, and a saved count of 3 is restored as position 2.
		Spinner repeatSpinner = (Spinner) findViewById(R.id.caller_id_repeat);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.repeat_count_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatSpinner.setAdapter(adapter);
        repeatSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
        	@Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
        		// Save the settings in shared preferences     
        		settings.setRepeatCount(position+1);
        		LogUtil.debug(LOG_TAG, "Saving ");
        		DataStoreHelper.setSettings(getApplicationContext(), settings);                 	
        		LogUtil.debug(LOG_TAG, " selection:"+1);
            }
        	
        	@Override
            public void onNothingSelected(AdapterView<?> parent) {
            	// Do nothing.
            }
        });
        
        repeatSpinner.setSelection(settings.getRepeatCount()-1);
        
        // Speed and pitch spinners save the float at the chosen position of speedArray or
        // pitchArray rather than the position itself, so the spinner rows must keep the same order
        // and count as those arrays.
        Spinner speedSpinner = (Spinner) findViewById(R.id.speed_id);
        speedSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Save the settings in shared preferences     
        		settings.setSpeechRate(speedArray[position]);
        		LogUtil.debug(LOG_TAG, "Saving ");
        		DataStoreHelper.setSettings(getApplicationContext(), settings); 
        		LogUtil.debug(LOG_TAG, " selection:"+position);		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}        	
        });
        
        // The saved float is mapped back to its array position by Util.getArrayIndex so the
        // spinner opens on the stored value.
        int index = Util.getArrayIndex(speedArray, settings.getSpeechRate());
        speedSpinner.setSelection(index);
        
        Spinner pitchSpinner = (Spinner) findViewById(R.id.pitch_id);
        pitchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Save the settings in shared preferences     
        		settings.setSpeechPitch(pitchArray[position]);
        		LogUtil.debug(LOG_TAG, "Saving ");
        		DataStoreHelper.setSettings(getApplicationContext(), settings); 
        		LogUtil.debug(LOG_TAG, " selection:"+position);		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}        	
        });
        
        index = Util.getArrayIndex(pitchArray, settings.getSpeechPitch());
        pitchSpinner.setSelection(index);
	}
	
	/** 
	 * Check boxs      
	 */
	private void checkBoxsSetUp() {
		// Read from cursor check box
		CheckBox checkBox = (CheckBox) findViewById(R.id.check_box1);
        // The listener is attached before setChecked, so if restoring changes the box's state the
        // listener runs and saves the same value back.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {                 	
                	@Override
                	public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                		// Save the settings in shared preferences     
                		settings.setReadFromCursor(isChecked);
                		LogUtil.debug(LOG_TAG, "Saving checkBox1");
                		DataStoreHelper.setSettings(getApplicationContext(), settings);                 		
                	}
                });
        checkBox.setChecked(settings.isReadFromCursor());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_filters2, menu);
		return true;
	}

	/**
	 * Each handled item returns true to mark the selection consumed; any other item goes to the
	 * default Activity handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {			
		case R.id.home:
		   Util.openHome(this);
		   return true;
		case R.id.rate:
			Util.openRatingURL(this);
			return true;
		case R.id.help:
			Util.openHelpView(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called once the engine has started. Every locale from Locale.getAvailableLocales is listed,
	 * not only those the engine supports; support is checked later, when the user picks one.
	 */
	@Override
	public void onInit(int status) {	
		if (status == TextToSpeech.SUCCESS) {
			LogUtil.debug(LOG_TAG, "**** OnInit TTS success");
			Locale[] localeList = Locale.getAvailableLocales();
			for(Locale lang : localeList) {
				try
				{
					// The adapter row is added before the Locale, so if adding the row fails the
					// Locale is skipped too and both lists keep matching indices.
					languageAdapter.add(lang.getDisplayLanguage()+"("+lang.toString()+")");
					languageObjectList.add(lang);						
				}
				catch(Exception e)
				{		
					//Do Nothing.
				}
			}
			// An empty list is handled like a failed engine start: the user is told speech is
			// unavailable and offered the install.
			if(languageObjectList.isEmpty()) {
				ToastUtil.show(getApplicationContext(), getString(R.string.TTS_not_available));
				Util.promtTTSInstall(getApplicationContext(), SettingsActivity.this);						
			}
			else {
				// Set the Language Spinner now only after making the list of languages
				int i = getLanguageSelectionIndex();
				// The saved language is restored only now that the list exists; passing false
				// jumps to the row without animation. findLanguageIndex gives -1 when the saved
				// code is not in the list.
				languageSpinner.setSelection(i,false);
			}
		} 
		else {	
			LogUtil.debug(LOG_TAG, "**** OnInit TTS fail");
			ToastUtil.show(getApplicationContext(), getString(R.string.TTS_not_available));			
			Util.promtTTSInstall(getApplicationContext(), this);			
		}
	}	
	
	
	
	private int getLanguageSelectionIndex() {
		String str = settings.getLanguage();	
		return findLanguageIndex(str);
	}
	
	/**
	 * Linear search comparing each Locale's toString with the saved code, for example en_US;
	 * returns the first matching position, or -1 when none matches.
	 */
	private Integer findLanguageIndex(String lang) {
		LogUtil.debug(LOG_TAG, "findLanguageIndex");
		for(int i=0; i<languageObjectList.size(); i++) {
			if(languageObjectList.get(i).toString().equals(lang)) {
				LogUtil.debug(LOG_TAG, languageObjectList.get(i).toString()+"=="+lang);
				return i;
			}
		}
		return -1;
	}
		
	/**
	 * Inverse of findLanguageIndex: turns a spinner position into the stored locale code.
	 */
	private String findLanguageByIndex(int i) {
		String lang = null;
		if(languageObjectList != null) {
			Locale loc = languageObjectList.get(i);
			lang = loc.toString();
		}		
		return lang;
	}
	
	/**
	 * Reads a sample message with the current Settings
	 * @param v
	 */
	public void readSampleMessage(View v) {
		// Nothing happens while the engine is still speaking, so repeated taps don't cut off a
		// sample that is playing.
		if(mTts != null && !mTts.isSpeaking()) {			
			// Set language
			// Saved as Locale.toString(), e.g. "en_US": language and country go in apart.
			String[] language = settings.getLanguage().split("_");
			// For en_US the split yields [en, US] and Locale(en, US); for fr it yields [fr] and an
			// empty country; a third part such as a variant is dropped.
			Locale loc = new Locale(language[0], language.length > 1 ? language[1] : "");
			LogUtil.debug(LOG_TAG, "Language:"+settings.getLanguage());
			int res = mTts.setLanguage(loc);
			// If language not found, set default to english.
			if(res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
				LogUtil.error(LOG_TAG, "TTS language is not available.");
				ToastUtil.show(getApplicationContext(), getResources().getString(R.string.lang_not_available_using_en));	
				loc = Locale.US;
			}			
			// After a missing or unsupported result loc has been replaced by US English, so this
			// call applies whichever locale was finally chosen.
			mTts.setLanguage(loc);
			// Speech Rate
			mTts.setSpeechRate(settings.getSpeechRate());
			mTts.setPitch(settings.getSpeechPitch()); 
			// Speak the message
			HashMap<String, String> params = new HashMap<String, String>();
	    	// Audio goes to the music stream, and the utterance id tags this request for the
	    	// engine's progress callbacks.
	    	params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
	        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId");	      
			String text = getResources().getString(R.string.read_sample_text);
			mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		}
	}
	
	/**
	 * Shutting down the engine releases its connection to the speech service opened in
	 * setUpTextToSpeech.
	 */
	@Override
	public void onDestroy() {
		// Don't forget to shutdown mTts!
		if (mTts != null) {
			mTts.shutdown();
		}	
		finish();
		super.onDestroy();
	}
}
