/*
 * Stand-in for the app's forum reader service (caltelix.example): forum indexes and threads from
 * stubs/data/forums.xml, two posts a page, the page chosen by the "page-N" the app appends to the
 * forum address, and the pictures that posts show.
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers images through DataServer, and get_forum.php by splitting a trailing page-N off the url
 * parameter. A url matching a thread's gives that page of its posts, with the page clamped between
 * 1 and the last; otherwise a forum's url, or the home address, gives the nested tree of
 * sub-forums, and any other url 404.
 */
class Forum implements StandIn.Host {
	static final String HOME = "https://forums.warframe.com/";
	static final int PER_PAGE = 2;

	@Override
	public StandIn.Response answer(StandIn.Request request) throws Exception {
		if (request.path.startsWith("/warframe/images/")) return DataServer.picture(request.path);
		if (!request.path.equals("/warframe/get_forum.php") || request.get("url") == null) return StandIn.Response.status(404);
		Matcher m = Pattern.compile("(.*?)(?:page-(\\d+))?").matcher(request.get("url"));
		m.matches();
		String url = m.group(1);
		int page = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(StandIn.DATA, "forums.xml"));

		NodeList threads = doc.getElementsByTagName("thread");
		for (int i = 0; i < threads.getLength(); i++) {
			Element thread = (Element) threads.item(i);
			if (!thread.getAttribute("url").equals(url)) continue;
			NodeList posts = thread.getElementsByTagName("post");
			int last = Math.max(1, (posts.getLength() + PER_PAGE - 1) / PER_PAGE);
			page = Math.min(Math.max(page, 1), last);
			StringBuilder sb = new StringBuilder("<forum><title>").append(escape(thread.getAttribute("title")))
					.append("</title><main page=\"").append(page).append("\" lastpage=\"").append(last).append("\">");
			for (int p = (page - 1) * PER_PAGE; p < Math.min(page * PER_PAGE, posts.getLength()); p++) {
				Element post = (Element) posts.item(p);
				sb.append("<post author=\"").append(escape(post.getAttribute("author"))).append('"');
				if (post.hasAttribute("type")) sb.append(" type=\"").append(post.getAttribute("type")).append('"');
				sb.append('>').append(escape(post.getTextContent())).append("</post>");
			}
			return StandIn.Response.text("text/xml", sb.append("</main></forum>").toString());
		}

		// An index: the whole tree from the forums' home, else the named forum's sub-forums.
		Element forum = null;
		NodeList forums = doc.getElementsByTagName("f");
		for (int i = 0; i < forums.getLength(); i++)
			if (((Element) forums.item(i)).getAttribute("url").equals(url)) forum = (Element) forums.item(i);
		if (forum == null && !url.equals(HOME)) return StandIn.Response.status(404);
		StringBuilder sb = new StringBuilder("<forum><title>").append(forum == null ? "Forums" : escape(forum.getAttribute("title")))
				.append("</title><main>");
		NodeList children = (forum == null ? doc.getDocumentElement() : forum).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) if (children.item(i).getNodeName().equals("f")) tree(children.item(i), sb);
		return StandIn.Response.text("text/xml", sb.append("</main></forum>").toString());
	}

	/** A forum and its sub-forums, with no text between the elements. */
	private static void tree(Node f, StringBuilder sb) {
		Element e = (Element) f;
		sb.append("<f title=\"").append(escape(e.getAttribute("title"))).append("\" url=\"").append(escape(e.getAttribute("url"))).append("\">");
		NodeList children = f.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) if (children.item(i).getNodeName().equals("f")) tree(children.item(i), sb);
		sb.append("</f>");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
