/*
 * Runs the app's launcher activity under Robolectric from a plain main method, then prints the
 * visible view tree and the options menu to standard output. main hands this class to JUnitCore,
 * whose Robolectric runner runs start. start resolves the launcher activity, builds it, answers
 * the engine's init callback with SUCCESS, drains the main looper, and only then walks the decor
 * view and fills a RoboMenu.
 */
package com.raldero.android.justtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * The start: runs the app under Robolectric, its host here, as Android would start it from the
 * launcher, and prints what the screen shows. Not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		// Going through JUnitCore makes the Robolectric runner set up the Android environment that
		// start reads from RuntimeEnvironment.
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit code 0 only when start passed, so a script can test the run.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// If this package declares no launcher activity, this returns null and the next line
		// throws, ending the run with exit code 1.
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(context, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class), intent).setup().visible().get();
		// The TTS service's part: an engine that has US English, ready.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calls the listener the activity registered, as the engine would once ready; the US
		// availability must already be registered when it runs.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();

		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		Menu menu = new RoboMenu(activity);
		// Called directly into a RoboMenu so the items can be listed without any action bar being
		// drawn.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle());
		}
	}

	/**
	 * Prints depth first. An invisible or gone view returns before the recursion, so its whole
	 * subtree is skipped. Text views are printed with their text, other views only when they have
	 * an id, and an unnamed layout prints nothing but still has its children visited.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) {
			System.out.println(view.getClass().getSimpleName() + name + " \"" + ((TextView) view).getText() + "\"");
		} else if (!name.isEmpty()) {
			System.out.println(view.getClass().getSimpleName() + name);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
