/*
 * Stand-ins for the services behind the development board and the contact form: the vote
 * collector (vote-server.example, one vote per device and item), the address-check service
 * (api.mailgun.net, judging an address by its form) and the form mailer (studio.example), which
 * writes each message it is sent to target/outbox.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Feedback implements StandIn.Host {
	static final File OUTBOX = new File("target/outbox");
	/** The devices that voted for each item. */
	static final Map<String, Set<String>> VOTES = new HashMap<>();

	@Override
	public StandIn.Response answer(StandIn.Request request) throws IOException {
		switch (request.path) {
			case "/warframe/vote.php":
				synchronized (VOTES) {
					VOTES.computeIfAbsent(request.get("choice"), k -> new HashSet<>()).add(request.get("imei"));
				}
				return StandIn.Response.text("text/plain", "OK");
			case "/v2/address/validate":
				String address = String.valueOf(request.get("address"));
				boolean valid = address.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
				String[] parts = address.split("@", 2);
				return StandIn.Response.text("application/json", "{\"address\":\"" + json(address) + "\",\"did_you_mean\":null,\"is_valid\":" + valid
						+ ",\"parts\":{\"display_name\":null,\"domain\":" + (valid ? "\"" + json(parts[1]) + "\"" : "null")
						+ ",\"local_part\":" + (valid ? "\"" + json(parts[0]) + "\"" : "null") + "}}");
			case "/scripts/send_form_email.php":
				OUTBOX.mkdirs();
				StringBuilder mail = new StringBuilder();
				for (Map.Entry<String, String> field : request.params.entrySet())
					mail.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
				Files.write(new File(OUTBOX, System.nanoTime() + ".txt").toPath(), mail.toString().getBytes(StandardCharsets.UTF_8));
				return StandIn.Response.text("text/plain", "Thank you for contacting us.");
		}
		return StandIn.Response.status(404);
	}

	/** The votes an item has had here. */
	static int votes(String item) {
		synchronized (VOTES) {
			return VOTES.getOrDefault(item, new HashSet<>()).size();
		}
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
