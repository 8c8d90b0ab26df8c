package com.calrezo.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a unit test (its name does not match surefire's includes): the app run that
 * {@link RunInRobolectric#main} drives. Launches the activity named by calrezo.launch.activity
 * (the launcher WelcomeIndexActivity by default), lets it route through the activities it starts,
 * and prints the screen it reaches: the activity and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLauncher {
	@Test
	public void launch() throws Exception {
		String name = System.getProperty("calrezo.launch.activity", "com.calrezo.activity.WelcomeIndexActivity");
		Intent intent = new Intent().setClassName("com.calrezo", name);
		Activity activity = null;
		// At most five starts are followed, so screens that keep starting one another cannot loop
		// forever; activity ends as the last one started.
		for (int hop = 0; intent != null && hop < 5; hop++) {
			// Only explicit intents can be followed, because the class is loaded by the name in
			// the intent's component.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("[start] " + activity.getClass().getName());
			// Each activity gets 1.5 s, with the main looper idled every 20 ms, to start another;
			// if none starts, it is the screen reached.
			long until = System.currentTimeMillis() + 1500;
			intent = null;
			while (intent == null && System.currentTimeMillis() < until) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		System.out.println("[start] reached " + activity.getClass().getName() + ", showing:");
		dump(activity.getWindow().getDecorView(), "  ");
	}

	private static void dump(View v, String indent) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("[start] " + indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
		}
	}
}
