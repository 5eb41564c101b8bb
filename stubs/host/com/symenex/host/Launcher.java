/*
 * Stand-in for a device starting the app: under Robolectric it runs the backend stand-in, fills
 * the contacts stand-in, opens the launcher activity named in the manifest, saves a screenshot and
 * prints the texts on screen. Run with:
 *   mvn -q -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 * (the class name matches none of surefire's default includes, so a plain test run skips it).
 */
package com.symenex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0, Collections.<String>emptyList(), 1, 1);
		try {
			System.setProperty("symenex.base_url", server.baseUrl());
			PhoneContacts.clear();
			PhoneContacts.add("Anna", "+7 (900) 111-22-33");
			PhoneContacts.add("Boris", "8 900 444-55-66");
			PhoneContacts.add("Vera", "79007778899");
			PhoneContacts.register();

			Application application = RuntimeEnvironment.getApplication();
			Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
			if (intent == null)
				throw new IllegalStateException("the manifest names no launcher activity");
			Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			View root = activity.getWindow().getDecorView();
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 480, 800);
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screenshots/start.png").getAbsoluteFile();
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}

			System.out.println("Started " + launcher.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
			System.out.println("Screenshot: " + file);
			System.out.println("On screen:");
			printTexts(root);
		} finally {
			System.clearProperty("symenex.base_url");
			server.stop();
		}
	}

	/** Prints the visible texts, hints and button labels of the tree, in drawing order. */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
			if (textView.getText().length() > 0)
				System.out.println("  " + kind + ": " + textView.getText());
			if (textView.getHint() != null && textView.getHint().length() > 0)
				System.out.println("  " + kind + " hint: " + textView.getHint());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}
}
