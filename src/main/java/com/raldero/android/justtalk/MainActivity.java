/*
 * Reads the text box aloud through a TextToSpeech engine. A Talk press splits the text into
 * sentences and queues each with its index as utterance id, and each completion moves the cursor
 * on and, after the last sentence, starts another pass until the configured repeat count is
 * reached. onInit registers the completion listener and checks the language, and settings are
 * reloaded on every resume so changes apply at the next Talk press. shareSocial also synthesizes
 * the whole text to a wav file, and its completion, told apart by the progress dialog and the id,
 * opens a share chooser. Favorites are kept through DataStoreHelper.
 */
package com.raldero.android.justtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.raldero.android.justtalk.dao.DataStoreHelper;
import com.raldero.android.justtalk.model.CustomeArrayAdapter;
import com.raldero.android.justtalk.model.Settings;
import com.raldero.android.justtalk.util.LogUtil;
import com.raldero.android.justtalk.util.ToastUtil;
import com.raldero.android.justtalk.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class MainActivity extends Activity implements TextToSpeech.OnInitListener {
	private AdView adView=null;
	private static final String LOG_TAG="MainActivity";
	/**
	 * Static so stopTTS can reach it without an instance; each onCreate replaces it with a new
	 * engine whose onInit arrives later.
	 */
	private static TextToSpeech mTts;
	/**
	 * Static for stopTTS as well; its checked state is the running flag that readText and
	 * onTTSCompleted test before queuing or advancing.
	 */
	private static ToggleButton talkButton;
	EditText editText=null;
	private ArrayAdapter arrayAdapter=null;
	private ArrayList<String> savedList=new ArrayList<String>();
	DataStoreHelper dbHelper=null;
	private Settings settings=null;
	/**
	 * Copied from settings at each Talk press and compared with currentRepeatCount when a pass
	 * ends.
	 */
	private int repeatCount=0;
	private int selectedText=-1;
	private ProgressDialog progress=null;
	/**
	 * Set by shareSocial and read by showShareDialog once the file synthesis completes.
	 */
	private String destFileName=null;
	private String lastUttranceId=null;
	/**
	 * Sentences of the current pass; the utterance id i indexes this list in onTTSCompleted.
	 */
	private List<String> textArray=null;
	private String readText=null;
	/**
	 * Counts passes over the text starting at 1, and is set back to 1 at each Talk and after the
	 * last repeat.
	 */
	private int currentRepeatCount=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setupAdView();
		setUpButton();
		setUpSelectBox();
		setUpSpeechObject();
		setUpTextBox();
		// Read at click time, not here, so the reload in onResume picks up changes made in
		// SettingsActivity.
		settings=DataStoreHelper.getSettings(getApplicationContext());
		dbHelper=new DataStoreHelper(getApplicationContext());
		// Must run after setUpTextBox because it writes into editText.
		handlerSharedContent();
		
	}

	private void handlerSharedContent() {
		Intent intent=getIntent();
		String action=intent.getAction();
		String type=intent.getType();
		// Only a text/plain ACTION_SEND fills the box; any other launch leaves it as it is.
		if (Intent.ACTION_SEND.equals(action) && type != null ) {
		    if ("text/plain".equals(type)) {
		        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		        if (sharedText != null) {
		        	editText.setText(sharedText);
		        }
		    }
		}
		
	}

	private void setUpTextBox() {
		editText=(EditText) findViewById(R.id.editText1);
		
	}

	private void setupAdView() {
		adView=(AdView) findViewById(R.id.ad_view);
		// Any exception from ad setup is logged, and the screen carries on without ads.
		try {
			MobileAds.initialize(this, getResources().getString(R.string.admob_unit_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			// The ad view is shown only after an ad loads and removed from layout when loading
			// fails.
			adView.setAdListener(new AdListener() {
				public void onAdLoaded() {
					adView.setVisibility(AdView.VISIBLE);
				}

				public void onAdFailedToLoad(int code) {
					adView.setVisibility(AdView.GONE);
				}
			});

			adView.loadAd(adRequest);
		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, e.getMessage());
		}
		
	}

	private void setUpSelectBox() {
	}

	private void setUpSpeechObject() {
		// The activity is both context and init listener, so onInit on this class is called once
		// the engine is ready.
		mTts=new TextToSpeech(this,this);
	}

	

	private void setUpButton() {
		LogUtil.debug(LOG_TAG, "setUpButton");
		talkButton=(ToggleButton) findViewById(R.id.buttonTalk);
		talkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// By the time the click is handled the toggle has already flipped: checked means
				// start reading, unchecked means stop.
				if(talkButton.isChecked()){
					EditText editText=(EditText) findViewById(R.id.editText1);
					repeatCount=settings.getRepeatCount();
					currentRepeatCount=1;
					int cursorPosition=editText.getSelectionStart();
					Editable text=editText.getText();
					String textToSpeak=text.toString();
					// Blank text shows a toast and flips the toggle back, so the button never
					// stays on with nothing queued.
					if(textToSpeak.trim().length()==0){
						ToastUtil.show(getApplicationContext(), getString(R.string.enter_text_to_play));
						talkButton.setChecked(false);
						return;
					}
					LogUtil.debug(LOG_TAG, "cursorPosition="+cursorPosition);
					// Reading starts at the cursor only when "read from cursor" is set. A cursor at
					// the very end restarts reading from the start too: with 20 characters and the
					// cursor at 20, reading starts at 0.
					if(cursorPosition==text.length() || !settings.isReadFromCursor()){
						cursorPosition=0;
						editText.setSelection(0);
					}
					// With "Hi. Bye." and the cursor at 4 under read-from-cursor, this is "Bye.".
					CharSequence cursorToEnd=text.subSequence(cursorPosition, text.length());
					LogUtil.debug(LOG_TAG,"cursorToEnd="+cursorToEnd.toString());
					readText=cursorToEnd.toString();
					readText(readText);
				}else{
					stopTTS();
				}
			}

			
		});
		
	}



	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if(mTts!=null){
			//For version above or equals to 15
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				// On API 15 and up the progress listener is used, below it the older completion
				// listener; both end in onTTSCompleted.
				mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
					
					@Override
					public void onStart(String utteranceId) {
						
						
					}
					
					@Override
					public void onError(String utteranceId) {
						
					}
					
					@Override
					public void onDone(String utteranceId) {
						onTTSCompleted(utteranceId);
					}
				});
			}else{
			//For version below 15
				mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {	
					@SuppressWarnings("deprecation")
					@Override
					public void onUtteranceCompleted(String utteranceId) {
						onTTSCompleted(utteranceId);
					}
				});
			}
			
		}
		// A missing or unsupported US English, or a failed init, shows a toast and asks to install
		// TTS data; readText later sets the configured language.
		if (status == TextToSpeech.SUCCESS) {
			// Set preferred language to US english.
			// Note that a language may not be available, and the result will
			// indicate this.
			Locale locale = Locale.US;
			int result = mTts.setLanguage(locale);
			if (result == TextToSpeech.LANG_MISSING_DATA ||
					result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language data is missing or the language is not supported.
				LogUtil.error(LOG_TAG, "TTS language is not available.");
				ToastUtil.show(getApplicationContext(), getString(R.string.TTS_not_available));
				Util.promtTTSInstall(getApplicationContext(), this);
			}
		} else {
			// Initialization failed.
			LogUtil.error(LOG_TAG, "Could not initialize TTS.");
			ToastUtil.show(getApplicationContext(), getString(R.string.TTS_not_available));
			Util.promtTTSInstall(getApplicationContext(), this);
			
		}
		
	}


	
	private void readText(String readText) {
		LogUtil.debug(LOG_TAG, "readText="+readText.length());
		try{
		// Nothing is queued while the engine is still speaking or the toggle is off.
		if(mTts.isSpeaking()==false&& talkButton.isChecked()){
			// Settings saves Locale.toString(), e.g. "en_US": language and country go in apart.
			String[] language=settings.getLanguage().split("_");
			// A setting without "_", e.g. "en", gives Locale("en", "").
			Locale locale = new Locale( language[0], language.length>1 ? language[1] : "");
			mTts.setLanguage(locale);
			mTts.setSpeechRate(settings.getSpeechRate());
			mTts.setPitch(settings.getSpeechPitch());
			textArray=getList(readText);
			LogUtil.debug(LOG_TAG,"textArray length="+textArray.size());
			LogUtil.debug(LOG_TAG,"textArray="+textArray.toString());
			lastUttranceId="utteranceId"+textArray.size();
			// Each sentence is added with QUEUE_ADD on the music stream, and its index as a string
			// becomes the utterance id that onTTSCompleted parses back.
			for(int i=0;i<textArray.size();i++){
				if(talkButton.isChecked()){
					HashMap<String,String > map=new HashMap<String, String>();
					map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
					map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""+i);
					LogUtil.debug(LOG_TAG,"speek["+i+"]"+textArray.get(i));
					mTts.speak(textArray.get(i), TextToSpeech.QUEUE_ADD, map);
				}
			}
		}
		}catch(Exception e){
			// Any failure is only logged and the toggle is left as it is.
			LogUtil.debug(LOG_TAG, e.toString());
		}
	}

	/**
	 * Splits on '.', drops blank pieces, and puts the '.' back on every piece but the last, which
	 * keeps it only when the text ends in '.'. "Hi.. Bye." gives ["Hi.", " Bye."], so the lengths
	 * can differ from the source text.
	 */
	private List<String> getList(String str){
		List<String> textArray=new ArrayList<String>();
		StringTokenizer stringTokenizer=new StringTokenizer(str,".");
		String token=null;
		while(stringTokenizer.hasMoreElements()){
			token=(String) stringTokenizer.nextElement();
			if(token.trim().length()>0){
				// countTokens() is not zero while more pieces follow: "Hi. Bye" gives ["Hi.", "
				// Bye"].
				if(stringTokenizer.countTokens()!=0 || str.endsWith(".")){
					textArray.add(token+".");
				}else{
					textArray.add(token);
				}
			}
		}
			
		return textArray;
	}
	
	@Override
	public void onResume() {
		// Reloaded before super so the stored settings apply at the next Talk press.
		settings=DataStoreHelper.getSettings(getApplicationContext());
		super.onResume();
	}
	

	@Override
	public void onDestroy() {
		// Don't forget to shutdown!
		if (mTts != null) {
			// stop empties the queue before shutdown releases the engine.
			mTts.stop();
			mTts.shutdown();
		}
		// A showing share progress dialog is dismissed before the activity goes away.
		if(progress!=null && progress.isShowing()){
			progress.dismiss();
		}
		super.onDestroy();
		
	}
	
	/**
	 * Static so it can be called without an instance; stop clears the queue, and unchecking the
	 * toggle makes any later completion skip the cursor and repeat steps. Exceptions are
	 * swallowed.
	 */
	public static void stopTTS(){
		LogUtil.debug(LOG_TAG, "stopTTS");
		try {
			if(mTts!=null){
				LogUtil.debug(LOG_TAG, "mTts.isSpeaking()="+mTts.isSpeaking());
				mTts.stop();
				if(talkButton!=null)
				talkButton.setChecked(false);
			}
		} catch (Exception e) {
			
		}
	}
	
	public void onTTSCompleted(final String utteranceId){
		LogUtil.debug(LOG_TAG,"onTTSCompleted called");
		// Completion callbacks may arrive off the UI thread, so view work is posted to it.
		MainActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.debug(LOG_TAG,"runOnUiThread called");
				
				// A showing progress dialog and an id that is the whole text mean this completion
				// comes from synthesizeToFile in shareSocial; a sentence read meanwhile goes on
				// below. This branch must come before the parseInt below.
				if(progress!=null && progress.isShowing() && utteranceId.equals(editText.getText().toString())){
					LogUtil.debug(LOG_TAG,"progress dialog was shown trying to stop.");
					progress.dismiss();
					showShareDialog();
				}else if(textArray!=null && textArray.size()!=0 && talkButton.isChecked()){
					EditText editText=(EditText) findViewById(R.id.editText1);
					int totalTextLen=editText.length();
					int currentCursorPos=MainActivity.this.editText.getSelectionStart();
					// Cursor advance, traced: "Hi. Bye." splits into "Hi." (3) and " Bye." (5).
					// Utterance 0 moves the cursor from 0 to 3, and utterance 1 reaches 8, the
					// full length, so the cursor goes back to 0.
					int sentenceLength=textArray.get(Integer.parseInt(utteranceId)).length();
					int newSelectionPos=currentCursorPos+sentenceLength;
					LogUtil.debug(LOG_TAG, "currentCursorPos="+currentCursorPos);
					LogUtil.debug(LOG_TAG, "sentenceLength="+sentenceLength);
					LogUtil.debug(LOG_TAG, " newSelectionPos moving cursor to="+newSelectionPos);
					LogUtil.debug(LOG_TAG, "totalTextLen="+totalTextLen);
					LogUtil.debug(LOG_TAG, "newSelectionPos==totalTextLen"+(newSelectionPos==totalTextLen));
					if(newSelectionPos==totalTextLen){
						editText.setSelection(0);
					}else{
						//TODO handling invalid index change 
						try{
							// Sentence lengths can differ from the source text, so the position
							// can fall outside it; setSelection then throws, and the cursor stays
							// where it was.
							editText.setSelection(newSelectionPos);
						}catch(Exception e){
							LogUtil.debug(LOG_TAG, "Invalid index");
						}
					}
					LogUtil.debug(LOG_TAG,"utteranceId="+utteranceId+" (textArray.size()-1)="+(textArray.size()-1));
					// The id of the last sentence marks the end of a pass.
					if(utteranceId.equals(""+(textArray.size()-1))){
						LogUtil.debug(LOG_TAG,"repeatCount="+repeatCount);
						LogUtil.debug(LOG_TAG,"currentRepeatCount="+currentRepeatCount);
						// With repeatCount 2, the first pass end raises currentRepeatCount to 2
						// and reads the whole box again, not just from the cursor; the second pass
						// end unchecks the toggle and resets the count to 1.
						if(repeatCount!=currentRepeatCount){
							currentRepeatCount++;
							String textToPlay=editText.getText().toString();
							readText(textToPlay);
						}else if(repeatCount==currentRepeatCount){
							talkButton.setChecked(false);
							currentRepeatCount=1;
						}
					}
				}
			}
		});
		
		
	}
	
	public void openSettings(View v){
		Intent settingsIntent=new Intent(this,SettingsActivity.class);
		startActivity(settingsIntent);
	}
	/**
	 * Reloads the saved texts on each call; tapping one replaces the box text and records its
	 * index, and Add opens addText.
	 */
	public void showFavorites(View v){
		LogUtil.debug(LOG_TAG,"showFavorites");
		// The cast needs getSavedTags to return an ArrayList at runtime.
		savedList=(ArrayList<String>) dbHelper.getSavedTags();
		arrayAdapter=new CustomeArrayAdapter(getApplicationContext(), this, R.layout.listview_item_row, savedList);
		LogUtil.debug(LOG_TAG, "Save Lsit Size="+savedList);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_text))
		.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				addText();
			}
		})
		.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.debug(LOG_TAG,"pos="+which);
				editText.setText(savedList.get(which));
				selectedText=which;
				
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				}
		});
		builder.create().show();
	}
	
	
	/**
	 * Synthesizes the whole text to a wav file under a justtalk folder on external storage;
	 * success is handled in onTTSCompleted, which dismisses the dialog and opens the share
	 * chooser.
	 */
	public void shareSocial(View v){
		LogUtil.debug(LOG_TAG,"shareSocial");
		if(editText.getText().toString().trim().length()==0){
			ToastUtil.show(getApplicationContext(), getString(R.string.no_text_to_share));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
        String textToSave = editText.getText().toString();
        File cacheDir=Environment.getExternalStorageDirectory();
		LogUtil.debug(LOG_TAG,"cacheDir="+cacheDir);
		// Verify that the destination is writable
		if (cacheDir != null && cacheDir.exists() && cacheDir.canWrite()) {
			//Create directory on external storage
			File parentDir=new File(cacheDir.getAbsolutePath()+File.separator+"justtalk");
			// Failing to create the folder is only logged; synthesis is still attempted.
			if (!parentDir.exists() && !parentDir.mkdirs()) {
				LogUtil.debug(LOG_TAG,"Failed to create missing directories.");
			}
			// The dest file location of the voice file.
			destFileName=cacheDir.getAbsolutePath()+File.separator+"justtalk"+File.separator+"justtalkvoice.wav";
			LogUtil.debug(LOG_TAG,"dest file="+destFileName);
			// The whole text serves as the utterance id. onTTSCompleted identifies this case by
			// the dialog and the id.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, textToSave);
			// A showing dialog is half of the test onTTSCompleted uses to tell this completion
			// apart from reading.
			progress=ProgressDialog.show(this, "", 
	                "Please wait...", true);
			int saveSynthesisResult=mTts.synthesizeToFile(textToSave, params, destFileName);
			// An ERROR returned right away closes the dialog, and no completion follows to open
			// the chooser.
			if(saveSynthesisResult==TextToSpeech.ERROR){
				LogUtil.debug(LOG_TAG,"fail_voice_file");
				progress.cancel();
				ToastUtil.show(getApplicationContext(), getString(R.string.fail_voice_file));
			}
		} else {
			LogUtil.debug(LOG_TAG,"Either cache dir does not exist or is not writable.");
			LogUtil.debug(LOG_TAG,"cacheDir.exists()="+cacheDir.exists() +" cacheDir.canWrite()= "+cacheDir.canWrite());
			ToastUtil.show(getApplicationContext(), getString(R.string.fail_voice_file));
		}
	}
	/**
	 * Shares the wav as a file Uri through a chooser, so the receiving app chooses how to send it.
	 */
	public void showShareDialog(){
		LogUtil.debug(LOG_TAG,"showShareDialog");
		Intent shareIntent=new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.setType("audio/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destFileName)));
		startActivity(Intent.createChooser(shareIntent, "How do you want to share?"));
	}
	public void removeSaveText(View v){
		LogUtil.debug(LOG_TAG,v.toString());
		// getId() returns an int, so this removes the entry at that position from the in-memory
		// list; the stored favorites are not changed here.
		savedList.remove(v.getId());
	}
	
	public void clearText(View v){
		LogUtil.debug(LOG_TAG,v.toString());
		editText.setText("");
		// selectedText goes back to -1, the value for no favorite chosen.
		selectedText=-1;
	}
	
	/**
	 * Trimmed text is stored only when isTagPresent reports it absent, so a repeated add only
	 * shows a toast.
	 */
	public void addToFavorites(View v){
		String newText=editText.getText().toString().trim();
		if(newText.length()==0){
			ToastUtil.show(getApplicationContext(), getString(R.string.no_text_to_add_fav));
			return;
		}
		if(dbHelper.isTagPresent(newText)==false){
			dbHelper.insertText(newText);
			ToastUtil.show(getApplicationContext(), getString(R.string.added_to_fav));
		}else{
			ToastUtil.show(getApplicationContext(), getString(R.string.already_added_to_fav));
		}
		
	}
	
	private void addText(){
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		View textEntryView = getLayoutInflater().inflate(R.layout.edit_text_popup, null);
		// This local editText shadows the field, so the popup's own text is what gets added.
		final EditText editText=(EditText) textEntryView.findViewById(R.id.popupEdit);
		editText.setText("");
		builder.setView(textEntryView);
		builder.setPositiveButton(getString(R.string.add), 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Non-blank input goes into the adapter and the store, then showFavorites
						// reopens with a list reloaded from the store; blank input closes the
						// popup without adding.
						if(editText.getText().toString().trim().length()!=0){
							arrayAdapter.add(editText.getText().toString().trim());
							dbHelper.insertText(editText.getText().toString().trim());
							showFavorites(null);
						}
					}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.cancel();
		    }
		});
		builder.show();
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_filters, menu);
		return true;
	}
	
	/**
	 * Settings, rate and help go to Util helpers; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.settings:
			//open settings
			Util.openSettingsView(this);
			return true;
		case R.id.rate:
			// open play store
			Util.openRatingURL(this);
			return true;
		case R.id.help:
			// Opens help window
			Util.openHelpView(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
			}
	}
	
	
}
