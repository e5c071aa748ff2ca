/*
 * Checks that the manifest's Application is in use and that Home opens with its title followed by
 * its eleven buttons, in order.
 */
package com.caltelix.warframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.warframe.views.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	// A tall screen, so that the whole grid is laid out.
	@Test
	@Config(qualifiers = "h1000dp")
	public void homeShowsItsTitleAndItsButtons() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		// setup runs the lifecycle up to resume, so the views are laid out before their texts are
		// read.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		List<String> texts = ScreenText.of(home.getWindow().getDecorView());
		// Only the first twelve texts are compared, so any text after them does not affect the
		// test.
		assertEquals(Arrays.asList("WARFRAME UTILITY", "Alerts / Invasions", "Codex", "Damage Calc (beta)", "Warframe Calc (beta)", "Forums",
				"Foundry", "Hacking", "Development", "Settings", "Rate This App", "Contact the Dev"), texts.subList(0, 12));
	}
}
