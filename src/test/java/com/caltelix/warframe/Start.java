package com.caltelix.warframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.caltelix.warframe.views.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the Application from the manifest, then the launcher activity
 * Home, and optionally the activity named by -Dactivity=, started from Home as its buttons start
 * theirs. It prints the texts on screen and writes target/screen.png. Run by name only (see
 * README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Fixtures.server();
		Activity screen = Robolectric.buildActivity(Home.class).setup().get();
		String name = System.getProperty("activity", "");
		if (!name.isEmpty()) {
			// As a person would before tapping a button, wait until Home's update has stored the data.
			Wait.until(Fixtures::allUpdated);
			Wait.pause(300);
			Class<? extends Activity> cls = Class.forName(name.startsWith(".") ? "com.caltelix.warframe" + name : name).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, new Intent(screen, cls)).setup().get();
		}
		// Network threads post their results to the main looper: let them run, then draw.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = screen.getWindow().getDecorView();
		for (String text : ScreenText.of(decor)) System.out.println("screen: " + text);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
