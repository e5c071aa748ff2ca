/*
 * Stand-in for the app's data server (app-server.example): the update check, the data sets and
 * the language packs from stubs/data, and placeholder images for the names those sets hold.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class DataServer implements StandIn.Host {
	static final String[] SETS = {"archwings", "damage_table", "enemies", "kubrow", "mods", "planets", "resources",
			"sentinels", "stances", "warframes", "weapons"};

	@Override
	public StandIn.Response answer(StandIn.Request request) throws IOException {
		switch (request.path) {
			case "/warframe/update_check.php":
				return updateCheck();
			case "/warframe/weapons_dev.xml":
				return xml(new File(StandIn.DATA, "weapons.xml"));
			case "/warframe/get.php":
				return get(request);
			case "/warframe/get_image.php":
				return image(request.get("name"), request.get("path"), request.get("modified"));
		}
		return StandIn.Response.status(404);
	}

	/** One tag per data set and language pack: when its file last changed, in epoch seconds. */
	private StandIn.Response updateCheck() {
		StringBuilder sb = new StringBuilder("<update>");
		for (String set : SETS) {
			sb.append('<').append(set).append('>').append(changed(new File(StandIn.DATA, set + ".xml"))).append("</").append(set).append('>');
		}
		for (File pack : packs()) {
			String code = code(pack);
			sb.append('<').append(code).append('>').append(changed(pack)).append("</").append(code).append('>');
		}
		return StandIn.Response.text("text/xml", sb.append("</update>").toString());
	}

	private StandIn.Response get(StandIn.Request request) throws IOException {
		String query = request.get("query");
		if (query == null) return StandIn.Response.status(404);
		switch (query) {
			case "lang":
				return xml(new File(StandIn.DATA, "lang_" + request.get("lang") + ".xml"));
			case "wund":
				// The board, with each feature's count raised by the votes cast here.
				String board = StandIn.read(new File(StandIn.DATA, "wund.xml"));
				Matcher item = Pattern.compile("(<item name=\"([^\"]*)\"[^>]*?votes=\")(\\d+)").matcher(board);
				StringBuffer sb2 = new StringBuffer();
				while (item.find())
					item.appendReplacement(sb2, Matcher.quoteReplacement(item.group(1) + (Integer.parseInt(item.group(3)) + Feedback.votes(item.group(2)))));
				item.appendTail(sb2);
				return StandIn.Response.text("text/xml", sb2.toString());
			case "languages":
				StringBuilder sb = new StringBuilder("<languages>");
				for (File pack : packs()) {
					Matcher m = Pattern.compile("key=\"language_name\" value=\"([^\"]*)\"").matcher(StandIn.read(pack));
					sb.append("<language key=\"").append(code(pack)).append("\" value=\"").append(m.find() ? m.group(1) : code(pack)).append("\"/>");
				}
				return StandIn.Response.text("text/xml", sb.append("</languages>").toString());
		}
		return xml(new File(StandIn.DATA, query + ".xml"));
	}

	/**
	 * A placeholder picture for a name the data holds under that path; 304 when the app's copy is
	 * not older than the data file, 404 for any other name.
	 */
	private StandIn.Response image(String name, String path, String modified) throws IOException {
		File source = holder(name, path);
		if (source == null) return StandIn.Response.status(404);
		if (modified != null && modified.matches("\\d+") && Long.parseLong(modified) >= changed(source))
			return StandIn.Response.status(304);
		return picture(name);
	}

	/**
	 * The data file that holds this image name under this image path (names as the app writes
	 * them: spaces as underscores, no apostrophes or backslashes), or null.
	 */
	static File holder(String name, String path) throws IOException {
		if (name == null || name.isEmpty() || path == null) return null;
		boolean abilities = path.equals("abilities");
		String tag = abilities ? "ability" : path.equals("mods") ? "(?:mod|aura|stance)" : path.equals("kubrow") ? "kubrow" : path.equals("enemies") ? "enemy" : path.replaceFirst("s$", "");
		String[] files = abilities ? new String[]{"warframes", "archwings"} : path.equals("mods") ? new String[]{"mods", "stances"} : new String[]{path};
		for (String file : files) {
			File f = new File(StandIn.DATA, file + ".xml");
			if (!f.exists()) continue;
			Matcher m = Pattern.compile("<" + tag + "\\b[^>]*?\\bname=\"([^\"]*)\"").matcher(StandIn.read(f));
			while (m.find())
				if (m.group(1).replace(' ', '_').replace("'", "").replace("\\", "").equals(name)) return f;
		}
		return null;
	}

	/** A plain square in a colour of its own for each name. */
	static StandIn.Response picture(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new StandIn.Response(200, "image/png", out.toByteArray());
	}

	private static StandIn.Response xml(File file) throws IOException {
		return file.exists() ? StandIn.Response.text("text/xml", StandIn.read(file)) : StandIn.Response.status(404);
	}

	static long changed(File file) {
		return file.lastModified() / 1000;
	}

	private static File[] packs() {
		File[] packs = StandIn.DATA.listFiles((dir, n) -> n.startsWith("lang_") && n.endsWith(".xml"));
		java.util.Arrays.sort(packs);
		return packs;
	}

	private static String code(File pack) {
		return pack.getName().substring(5, pack.getName().length() - 4);
	}
}
