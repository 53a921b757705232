package com.raldero.android.justtalk.model;

import com.raldero.android.justtalk.util.Constants;

/**
 * Class to hold application settings/configuration
 *
 *
 */
public class Settings {

	private boolean eul;

	private float speechRate;

	private float speechPitch;

	private String language;

	private String uniqueKey;

	private int repeatCount;

	private boolean readFromCursor;

	/**
	 * Constructor
	 */
	public Settings() {
		// These defaults hold until other values are set: normal rate and pitch (1.0), the US
		// language code, one repetition, and eul and readFromCursor off.
		this.eul = false;
		this.speechRate = Constants.SPEECH_RATE_NORMAL;
		this.speechPitch = Constants.SPEECH_PITCH_NORMAL;
		this.language = Constants.LANGUAGE_DEFAULT;
		// This is a placeholder, not a real key.
		this.uniqueKey = "no_unique_key";
		this.repeatCount = 1;
		this.readFromCursor = false;
	}

	/**
	 * @return the eul
	 */
	public boolean isEul() {
		return eul;
	}

	/**
	 * @param eul
	 *            the eul to set
	 */
	public void setEul(boolean eul) {
		this.eul = eul;
	}

	/**
	 * @return the speechRate
	 */
	public float getSpeechRate() {
		return speechRate;
	}

	/**
	 * @param speechRate
	 *            the speechRate to set
	 */
	public void setSpeechRate(float speechRate) {
		// There is no range check. Constants offers presets from 0.3 to 2.0.
		this.speechRate = speechRate;
	}

	/**
	 * @return the speechPitch
	 */
	public float getSpeechPitch() {
		return speechPitch;
	}

	/**
	 * @param speechPitch
	 *            the speechPitch to set
	 */
	public void setSpeechPitch(float speechPitch) {
		this.speechPitch = speechPitch;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the uniqueKey
	 */
	public String getUniqueKey() {
		return uniqueKey;
	}

	/**
	 * @param uniqueKey
	 *            the uniqueKey to set
	 */
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each field goes on its own line, led by a newline, so the result starts with a line
		// break.
		sb.append("\n eul=").append(this.eul);
		sb.append("\n speechRate=").append(this.speechRate);
		sb.append("\n speectPitch=").append(this.speechPitch);
		// Language must be non-null here because a method is called on it.
		sb.append("\n language=").append(this.language.toString());
		sb.append("\n uniqueKey=").append(this.uniqueKey);
		sb.append("\n repeatCount=").append(this.repeatCount);
		return sb.toString();
	}

	/**
	 * @param repeatCount
	 *            the repeatCount to set
	 */
	public void setRepeatCount(int repeatCount) {
		// Any value is stored as given, including zero or negative counts.
		this.repeatCount = repeatCount;
	}

	/**
	 * @return the repeatCount
	 */
	public int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * @param readFromCursor
	 *            the readFromCursor to set
	 */
	public void setReadFromCursor(boolean readFromCursor) {
		this.readFromCursor = readFromCursor;
	}

	/**
	 * @return the readFromCursor
	 */
	public boolean isReadFromCursor() {
		return readFromCursor;
	}
}
