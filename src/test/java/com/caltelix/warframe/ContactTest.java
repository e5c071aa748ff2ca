/*
 * Drives the contact screen from Home. It covers the live email check, the send checks that gather
 * every missing or short field into one toast, the mail that a successful send writes to
 * target/outbox, and the intents the social buttons start. The tall screen qualifier lets the
 * screen lay out all of its fields.
 */
package com.caltelix.warframe;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltelix.warframe.views.ScreenText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactTest {

	@Before
	public void setUp() throws Exception {
		// Starts the server and waits for downloads that earlier tests left running.
		Fixtures.server();
	}

	static String validation(Contact c) {
		return ((TextView) c.findViewById(R.id.validatingEmailText)).getText().toString();
	}

	@Test
	public void theFormChecksTheEmailAndItsFieldsThenSends() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Counting HomeTest's button labels from zero after the title, index 10 is Contact the
		// Dev; the cast on the next line needs that screen.
		ScreenText.tapHomeButton(home.getWindow().getDecorView(), 10);
		Contact contact = (Contact) Wait.next(home);

		((EditText) contact.findViewById(R.id.email)).setText("tenno@");
		// The check runs asynchronously: the text reads Validating at once and the verdict arrives
		// later, so Wait.until polls for it.
		assertEquals("Validating email...", validation(contact));
		Wait.until(() -> validation(contact).equals("Email address is not valid"));
		((EditText) contact.findViewById(R.id.email)).setText("tenno@example.org");
		Wait.until(() -> validation(contact).equals("Email address is valid"));

		// Every problem in one toast, none cut short.
		((EditText) contact.findViewById(R.id.details)).setText("");
		// name was never filled, and an empty details field fails both the empty rule and the
		// length rule, which gives three lines.
		contact.findViewById(R.id.send).performClick();
		assertEquals("Field 'name' cannot be left empty\nField 'details' cannot be left empty\nField 'details' is too short",
				ShadowToast.getTextOfLatestToast());
		((EditText) contact.findViewById(R.id.details)).setText("long enough");
		contact.findViewById(R.id.send).performClick();
		// With details long enough, only the name line is left.
		assertEquals("Field 'name' cannot be left empty", ShadowToast.getTextOfLatestToast());

		File[] before = new File("target/outbox").listFiles();
		// listFiles returns null while target/outbox does not exist, so the count then starts at
		// zero.
		int sent = before == null ? 0 : before.length;
		((EditText) contact.findViewById(R.id.name)).setText("Tenno");
		((EditText) contact.findViewById(R.id.details)).setText("The alerts list is great.");
		contact.findViewById(R.id.send).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ScreenText.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Message successfully sent"));
		File[] after = new File("target/outbox").listFiles();
		assertEquals(sent + 1, after.length);
		Arrays.sort(after);
		String mail = new String(Files.readAllBytes(after[after.length - 1].toPath()));
		// device and version are checked by label only, with no value.
		for (String field : new String[]{"name: Tenno", "email: tenno@example.org", "type: Bug report", "details: The alerts list is great.",
				"device: ", "version: ", "appversion: 1.0 (1)", "platform: PC"})
			assertTrue(field + " in " + mail, mail.contains(field));

		contact.findViewById(R.id.facebook).performClick();
		// getNextStartedActivity removes the start it returns, so the Twitter check reads the next
		// one.
		Intent facebook = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("https://www.facebook.com/examplestudio", facebook.getDataString());
		contact.findViewById(R.id.twitter).performClick();
		assertEquals("https://twitter.com/ExampleStudio", shadowOf(contact).getNextStartedActivity().getDataString());
	}
}
