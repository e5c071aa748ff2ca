/*
 * Contact form screen. It checks the email address as it is typed, checks the other fields on
 * send, and posts the form on a background thread. Each edit of the email field cancels any
 * running Validator and starts a new one; the Validator asks Mailgun's address validation service
 * and writes a valid or not valid verdict into the status text. The send button reads that text
 * back to decide whether to post. SendEmail reports the result in a dialog on the main thread, and
 * the button stays disabled until that dialog's Okay is pressed.
 */
package com.caltelix.warframe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Contact extends Activity {

	/**
	 * The activity itself, used for dialogs built inside listeners and on the background thread.
	 */
	private Context ctx;
	private EditText name;
	private EditText email;
	private Spinner type;
	private Spinner platform;
	private EditText details;
	private Button send;
	/**
	 * The address check for the latest text, if one has started.
	 */
	private Validator validator;
	private LinearLayout validatingEmail;
	private TextView validatingEmailText;
	private ProgressBar validatingEmailSpinner;
	/**
	 * The result dialog, kept so that its Okay button can cancel it.
	 */
	private AlertDialog ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle("Contact Example Studio");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.contact);

		ctx = this;

		name = (EditText) findViewById(R.id.name);
		validatingEmail = (LinearLayout) findViewById(R.id.validatingEmail);
		validatingEmailText = (TextView) findViewById(R.id.validatingEmailText);
		validatingEmailSpinner = (ProgressBar) findViewById(R.id.validatingEmailSpinner);
		email = (EditText) findViewById(R.id.email);
		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A cancelled AsyncTask skips onPostExecute, so only the check for the newest text
				// updates the status.
				if (validator != null) validator.cancel(true);
				if (s.length() > 0) {
					validatingEmail.setVisibility(View.VISIBLE);
					validatingEmailText.setText("Validating email...");
					validatingEmailText.setTextColor(Color.WHITE);
					validatingEmailSpinner.setVisibility(View.VISIBLE);
					validator = new Validator(validatingEmailText, validatingEmailSpinner);
					validator.execute(s.toString());
				} else {
					// An empty field hides the status row and starts no check.
					validatingEmail.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		type = (Spinner) findViewById(R.id.type);
		platform = (Spinner) findViewById(R.id.platform);
		details = (EditText) findViewById(R.id.details);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All checks run, and their messages are joined so one toast lists every problem.
				int errors = 0;
				String error = "";
				if (name.getEditableText().toString().matches("^\\s*$")) {
					errors++;
					error += "Field 'name' cannot be left empty\n";
				}
				if (email.getEditableText().toString().matches("^\\s*$")) {
					errors++;
					error += "Field 'email' cannot be left empty\n";
				}
				if (details.getEditableText().toString().matches("^\\s*$")) {
					errors++;
					error += "Field 'details' cannot be left empty\n";
				}
				// The length counts whitespace. Ten spaces pass this check but fail the empty
				// check above, and an empty field fails both, giving 2 errors.
				if (details.getEditableText().length() < 10) {
					errors++;
					error += "Field 'details' is too short   ";
				}

				if (errors != 0) {
					Toast.makeText(getApplicationContext(), error.trim(), Toast.LENGTH_LONG)
							.show();
				} else {
					// Only the not valid verdict contains "not", so a check that is still running
					// does not block sending.
					if (validatingEmailText.getText().toString().contains("not")) {
						// Instead of sending, a dialog offers an email link; LinkMovementMethod
						// makes the link clickable.
						TextView msg = (TextView) new AlertDialogBuilder(ctx).setMessage(Html.fromHtml("Invalid email address - if error persists then please click <a href=\"mailto:contact@studio.example\">here</a> to manually message Example Studio")).show().findViewById(android.R.id.message);
						msg.setMovementMethod(new LinkMovementMethod());
					} else {
						// Stays disabled until the result dialog's Okay is pressed, so one message
						// cannot be sent twice.
						send.setEnabled(false);
						HttpPost httppost = new HttpPost("https://studio.example/scripts/send_form_email.php");
						List<NameValuePair> nameValuePairs = new ArrayList<>(2);
						// Sends the form entries and spinner choices, plus the device model, the
						// OS release, and the app version name with its code in brackets.
						nameValuePairs.add(new BasicNameValuePair("name", name.getEditableText().toString()));
						nameValuePairs.add(new BasicNameValuePair("email", email.getEditableText().toString()));
						nameValuePairs.add(new BasicNameValuePair("type", type.getSelectedItem().toString()));
						nameValuePairs.add(new BasicNameValuePair("details", details.getEditableText().toString()));
						nameValuePairs.add(new BasicNameValuePair("device", Build.MODEL));
						nameValuePairs.add(new BasicNameValuePair("version", Build.VERSION.RELEASE));
						PackageInfo info = null;
						try {
							info = getPackageManager().getPackageInfo(getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException ignored) {

						}
						nameValuePairs
								.add(new BasicNameValuePair("appversion", info.versionName + " (" + info.versionCode + ")"));
						nameValuePairs.add(new BasicNameValuePair("platform", platform.getSelectedItem().toString()));
						try {
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						} catch (UnsupportedEncodingException ignored) {

						}

						// The post runs off the main thread, as Android requires for network
						// calls.
						new SendEmail(httppost).start();
						// When the screen was opened with the required extra, adCode is saved once
						// the post starts, without waiting for its result.
						if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("required")) {
							PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("adCode", getIntent().getExtras().getInt("adCode")).commit();
						}
					}
				}
			}
		});
		findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio")));
			}
		});
		findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStudio")));
			}
		});
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the home item is acted on, by closing the screen; every item is reported as
		// handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}

	/**
	 * Posts the form on its own thread; each outcome's dialog is posted to the main looper because
	 * views can only be touched there.
	 */
	class SendEmail extends Thread {

		final HttpPost httppost;

		public SendEmail(HttpPost httppost) {
			this.httppost = httppost;
		}

		@Override
		public void run() {
			try {
				// The body of the response is not read; an error status is reported as a failure.
				StatusLine status = new DefaultHttpClient().execute(httppost).getStatusLine();
				// Any code below 300 counts as sent, so 200 reports success and 404 reports a
				// failure with its reason phrase.
				final String message = status.getStatusCode() < 300 ? "Message successfully sent"
						: "Message failed to send - " + status.getReasonPhrase();
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						ad = new AlertDialogBuilder(ctx).setMessage(message)
								.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										ad.cancel();
										send.setEnabled(true);
									}
								}).create();
						ad.show();
					}
				});
			} catch (final ClientProtocolException e) {
				// ClientProtocolException extends IOException and is caught first; both paths show
				// the exception's message.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						ad = new AlertDialogBuilder(ctx).setMessage("Message failed to send - " + e.getMessage())
								.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										ad.cancel();
										send.setEnabled(true);
									}
								}).create();
						ad.show();
					}
				});
			} catch (final IOException e) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						ad = new AlertDialogBuilder(ctx).setMessage("Message failed to send - " + e.getMessage())
								.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										ad.cancel();
										send.setEnabled(true);
									}
								}).create();
						ad.show();
					}
				});
			}
		}
	}

	/**
	 * Checks one address in the background; execute takes the address as its only parameter.
	 */
	class Validator extends AsyncTask<String, Void, Boolean> {

		final TextView text;
		final ProgressBar spinner;

		public Validator(TextView text, ProgressBar spinner) {
			this.text = text;
			this.spinner = spinner;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JsonReader jr = null;
			try {
				// The address is URL-encoded so characters such as + and @ survive the query
				// string.
				String url = "https://api.mailgun.net/v2/address/validate?address=" + URLEncoder
						.encode(params[0], "UTF-8") + "&api_key=pubkey-YOUR_MAILGUN_PUBLIC_KEY";
				BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
				String temp, data = "";
				while ((temp = reader.readLine()) != null) {
					data += temp;
				}
				reader.close();
				jr = new JsonReader(new StringReader(data));
				// Lenient mode accepts JSON that strict parsing would reject.
				jr.setLenient(true);
				boolean done = false;
				boolean valid = false;
				// Walk the response until the "is_valid" flag is found
				while (jr.hasNext()) {
					// Every token except a name is consumed and skipped. The loop ends once
					// is_valid is read, the document ends, or the current object or array has no
					// more entries; valid stays false unless the flag was read first.
					switch (jr.peek()) {
						case BEGIN_ARRAY:
							jr.beginArray();
							break;
						case END_ARRAY:
							jr.endArray();
							break;
						case BEGIN_OBJECT:
							jr.beginObject();
							break;
						case END_OBJECT:
							jr.endObject();
							break;
						case BOOLEAN:
							jr.nextBoolean();
							break;
						case NULL:
							jr.nextNull();
							break;
						case NUMBER:
							jr.nextDouble();
							break;
						case STRING:
							jr.nextString();
							break;
						case NAME:
							String name = jr.nextName();
							if (name.equals("is_valid")) {
								valid = jr.nextBoolean();
								done = true;
							}
							break;
						case END_DOCUMENT:
							done = true;
							break;
					}
					if (done) break;
				}
				return valid;
			} catch (IOException e) {
				// A network or read failure falls through to return false, the same verdict as an
				// invalid address.
				e.printStackTrace();
			} finally {
				if (jr != null) {
					try {
						jr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Shows the verdict in green or red and hides the spinner; the send button later reads
			// this text.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (result) {
						text.setText("Email address is valid");
						text.setTextColor(Color.GREEN);
					} else {
						text.setText("Email address is not valid");
						text.setTextColor(Color.RED);
					}
					if (spinner != null) spinner.setVisibility(View.GONE);
				}
			});
		}
	}
}
