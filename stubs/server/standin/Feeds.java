/*
 * Stand-in for the game's alert feeds (content.warframe.com, content.ps4.warframe.com,
 * content.xb1.warframe.com) and the invasion tracker (tracker.example): RSS and tracker lines built
 * from stubs/data/alerts.txt and invasions.txt, with times set from the moment of the request.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Routes by path: RSS gives alerts for this host's platform, the three tracker paths give
 * invasions for pc, ps4 or xbox, others 404. Both keep only lines whose first field is that
 * platform; alert fields four and five are start offset and duration in minutes.
 */
class Feeds implements StandIn.Host {
	private final String platform;

	Feeds(String platform) {
		this.platform = platform;
	}

	@Override
	public StandIn.Response answer(StandIn.Request request) throws IOException {
		if (request.path.equals("/dynamic/rss.php")) return alerts();
		String tracker = request.path.equals("/wf/data/invasion_raw.txt") ? "pc"
				: request.path.equals("/wf/data/ps4/invasion_raw.txt") ? "ps4"
				: request.path.equals("/wf/data/xbox/invasion_raw.txt") ? "xbox" : null;
		return tracker == null ? StandIn.Response.status(404) : invasions(tracker);
	}

	private StandIn.Response alerts() throws IOException {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		StringBuilder rss = new StringBuilder("<rss version=\"2.0\" xmlns:wf=\"http://example/wf\"><channel><title>Alerts</title>");
		for (String[] a : lines("alerts.txt", platform)) {
			long start = now + Long.parseLong(a[3]) * 60000, end = start + Long.parseLong(a[4]) * 60000;
			String title = (a.length > 7 ? a[7] + " - " : "") + a[5] + "cr - " + a[6] + " - " + a[4] + "m";
			rss.append("<item><guid>").append(a[1].hashCode()).append("</guid><author>Alert</author><title>").append(title)
					.append("</title><description>").append(a[1]).append("</description><pubDate>").append(rfc822.format(new Date(start)))
					.append("</pubDate><wf:faction>").append(a[2]).append("</wf:faction><wf:expiry>").append(rfc822.format(new Date(end)))
					.append("</wf:expiry></item>");
		}
		return StandIn.Response.text("application/rss+xml", rss.append("</channel></rss>").toString());
	}

	private static StandIn.Response invasions(String platform) throws IOException {
		StringBuilder sb = new StringBuilder("Invasions\n");
		for (String[] f : lines("invasions.txt", platform)) {
			f[14] = String.valueOf(System.currentTimeMillis() + Long.parseLong(f[14]) * 60000);
			sb.append(String.join("|", java.util.Arrays.copyOfRange(f, 1, f.length))).append('\n');
		}
		return StandIn.Response.text("text/plain", sb.toString());
	}

	/** The lines of a data file for one platform, split into fields. */
	private static java.util.List<String[]> lines(String file, String platform) throws IOException {
		java.util.List<String[]> lines = new java.util.ArrayList<>();
		for (String line : StandIn.read(new File(StandIn.DATA, file)).split("\n")) {
			if (line.startsWith(platform + "|")) lines.add(line.split("\\|"));
		}
		return lines;
	}
}
