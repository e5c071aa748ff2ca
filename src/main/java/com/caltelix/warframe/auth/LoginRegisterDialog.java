/*
 * Shows a two-tab dialog for logging in to or registering an account, and sends what was typed to
 * a web service. The positive button's click listener is replaced in onShow and again on each tab
 * change. One button therefore serves whichever tab is open, and the dialog stays up after a
 * click. A click first runs check(), and only if that passes does it start an Auth thread. Auth
 * posts the form fields to the login or register endpoint and reports the JSON reply as a Crouton
 * on the main thread.
 */
package com.caltelix.warframe.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterDialog extends AlertDialog {
	/**
	 * Cast to Activity for the Auth thread and the Croutons, so the dialog must be built with an
	 * Activity.
	 */
	Context ctx;
	/**
	 * Null until onShow runs; the tab listener uses it, so it relies on the dialog having been
	 * shown.
	 */
	Button actionButton;
	
	public LoginRegisterDialog(Context context) {
		super(context);
		ctx = context;

		this.setTitle("Northwind Account");
		View v = getLayoutInflater().inflate(R.layout.login_register_dialog, null);
		
		TabHost tabHost = (TabHost) v.findViewById(R.id.root);
		tabHost.setup();
		// The tab ids "0" and "1" are parsed as ints and also serve as the type code for check()
		// and Auth: 0 is login, 1 is register.
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator("Login", null).setContent(R.id.scrollView1));
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator("Register", null).setContent(R.id.scrollView2));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				switch(Integer.parseInt(tabId)) {
				case 0:
					actionButton.setText(Strings.get("login"));
					break;
				case 1:
					actionButton.setText(Strings.get("register"));
					break;
				}
				
				// The positive button acts on whichever tab is currently shown
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// tabId is the one from the latest tab change, so a click after switching
						// to Register ("1") validates the register fields and posts to the
						// register endpoint.
						if (check(Integer.parseInt(tabId))) new Auth((Activity) ctx, Integer.parseInt(tabId)).start();
					}
				});
			}
		});

		this.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// getButton only returns the button once the dialog is shown, hence this listener.
				// Setting a View.OnClickListener replaces the dialog's own handler, which would
				// otherwise dismiss the dialog after every click, even when validation fails.
				actionButton = getButton(BUTTON_POSITIVE);
				actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (check(0)) new Auth((Activity) ctx, 0).start();
					}
				});
			}
		});
		
		// Registers the positive button so that it exists with the login label; onShow replaces
		// its handler.
		this.setButton(BUTTON_POSITIVE, Strings.get("login"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (check(0)) new Auth((Activity) ctx, 0).start();
			}
		});
		
		this.setButton(BUTTON_NEGATIVE, Strings.get("cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
		
		this.setView(v);
	}

	/**
	 * Type 0 (login) is always valid. Type 1 needs at least 5 characters in each of name, email
	 * and password. All three are tested, with no stop at the first failure, so every short field
	 * shows its warning and every passing field hides it. For example, name "Ana" (3 characters)
	 * shows the name warning and returns false. Any other type returns false.
	 */
	private boolean check(int type) {
		boolean valid = false;
		switch (type) {
		case 0:
			valid = true;
			break;
		
		case 1:
			valid = true;
			
			if (((EditText) findViewById(R.id.register_name)).getEditableText().length() < 5) {
				findViewById(R.id.register_name_too_short).setVisibility(View.VISIBLE);
				valid = false;
			} else findViewById(R.id.register_name_too_short).setVisibility(View.GONE);
			
			if (((EditText) findViewById(R.id.register_email)).getEditableText().length() < 5) {
				findViewById(R.id.register_email_invalid).setVisibility(View.VISIBLE);
				valid = false;
			} else findViewById(R.id.register_email_invalid).setVisibility(View.GONE);
			
			if (((EditText) findViewById(R.id.register_password)).getEditableText().length() < 5) {
				findViewById(R.id.register_password_too_short).setVisibility(View.VISIBLE);
				valid = false;
			} else findViewById(R.id.register_password_too_short).setVisibility(View.GONE);
			
			break;
		}
		return valid;
	}
	
	/**
	 * Network thread that builds a form POST for the given type, sends it, and turns the JSON
	 * reply into an alert or a confirmation Crouton.
	 */
	class Auth extends Data.NetworkThread {
		int type;
		
		public Auth(Activity activity, int type) {
			super(activity);
			
			this.type = type;
		}
		
		@Override
		public void run() {
			super.run();
			
			// Does nothing unless the inherited okay flag is set after super.run().
			if (okay) {
				try {
					HttpPost post = new HttpPost();
					
					// The 2 is only the starting capacity; register adds three pairs and the list
					// grows.
					List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);
					
					switch (type) {
					case 0:
						post.setURI(new URI("https://api.northwind.example/login"));
						nvp.add(new BasicNameValuePair("email", ((EditText) LoginRegisterDialog.this.findViewById(R.id.login_email)).getEditableText().toString()));
						nvp.add(new BasicNameValuePair("password", ((EditText) LoginRegisterDialog.this.findViewById(R.id.login_password)).getEditableText().toString()));
						break;
						
					case 1:
						post.setURI(new URI("https://api.northwind.example/register"));
						nvp.add(new BasicNameValuePair("name", ((EditText) LoginRegisterDialog.this.findViewById(R.id.register_name)).getEditableText().toString()));
						nvp.add(new BasicNameValuePair("email", ((EditText) LoginRegisterDialog.this.findViewById(R.id.register_email)).getEditableText().toString()));
						nvp.add(new BasicNameValuePair("password", ((EditText) LoginRegisterDialog.this.findViewById(R.id.register_password)).getEditableText().toString()));
						break;
					}
					
					// Sends the pairs as a URL-encoded form body.
					post.setEntity(new UrlEncodedFormEntity(nvp));
					
					HttpResponse response = new DefaultHttpClient().execute(post);
					String data = EntityUtils.toString(response.getEntity(), "UTF-8");
					
					JSONObject json = new JSONObject(data);
					// A success value of 0 means failure, with the message in error_msg; any other
					// value counts as success. A missing key throws JSONException, which is only
					// logged below.
					if (json.getInt("success") == 0) {
						final String error_msg = json.getString("error_msg");
						
						// Croutons touch views, so they are posted to the main looper instead of
						// being shown from this thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Crouton.makeText((Activity) ctx, error_msg, Style.ALERT).show();
							}
						});
					} else {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
		
							@Override
							public void run() {
								Crouton.makeText((Activity) ctx, "Success!!", Style.CONFIRM).show();
							}
						});
					}
				} catch (IOException e) { Log.e("", "IOException: " + e.getMessage()); }
				catch (URISyntaxException e) { Log.e("", "URISyntaxException: " + e.getMessage()); }
				catch (JSONException e) { Log.e("", "JSONException: " + e.getMessage()); }
			}
		}
		
	}
}
