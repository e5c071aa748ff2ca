package com.caltelix.warframe.foundry;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.caltelix.warframe.Home;
import com.caltelix.warframe.R;

/**
 * Started by the alarm Foundry sets for an item. It posts "<name> is ready" under the alarm's id,
 * the id Foundry cancels when the item is removed; tapping it opens Foundry over Home.
 */
public class FoundryService extends IntentService {

	public FoundryService() {
		super("FoundryService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		int id = intent.getIntExtra("id", 0);
		Intent open = new Intent(this, Home.class).putExtra("goto", Foundry.class.getName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.foundry)
				.setContentTitle("Foundry")
				.setContentText(intent.getStringExtra("name") + " is ready")
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
