/*
 * Stand-in for the image update service (updates.example) and its file host
 * (cdn.updates.example): which of the images the app lists are newer on the server, and the
 * images themselves, for the names the data in stubs/data holds.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImageServer implements StandIn.Host {

	@Override
	public StandIn.Response answer(StandIn.Request request) throws IOException {
		if (request.path.equals("/warframe/images_update_check.php")) {
			// data is [["name",secondsOfTheAppsCopy,"path"],...]; the answer lists those to fetch.
			StringBuilder sb = new StringBuilder("{\"images\":[");
			Matcher m = Pattern.compile("\\[\"((?:[^\"\\\\]|\\\\.)*)\",(\\d+),\"([^\"]*)\"\\]").matcher(String.valueOf(request.get("data")));
			String sep = "";
			while (m.find()) {
				File source = DataServer.holder(m.group(1), m.group(3));
				if (source != null && Long.parseLong(m.group(2)) < DataServer.changed(source)) {
					sb.append(sep).append("\"images/").append(m.group(3)).append('/').append(m.group(1)).append(".png\"");
					sep = ",";
				}
			}
			return StandIn.Response.text("application/json", sb.append("]}").toString());
		}
		Matcher file = Pattern.compile("/warframe/images/([^/]+)/(.+)\\.png").matcher(request.path);
		if (file.matches() && DataServer.holder(file.group(2), file.group(1)) != null) return DataServer.picture(file.group(2));
		return StandIn.Response.status(404);
	}
}
