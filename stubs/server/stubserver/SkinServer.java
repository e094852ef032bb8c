/*
 * Stand-in for the skin server: the skin list (filtered by kind, ordered by downloads, rating
 * or age, searched, in pages), the preview pictures, each skin as a zip built from its folder
 * under stubs/server/skins, and ratings, which later listings show.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SkinServer implements HttpHandler {

	private static final int PAGE_SIZE = 2;

	private static class Listing {
		int id;
		String folder, kind, skinner, added, desc;
		int downloads, votes, version;
		double rating;
	}

	private final File dir;
	private final List<Listing> skins = new ArrayList<Listing>();

	SkinServer(File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "index.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			String[] f = line.split("\t");
			Listing s = new Listing();
			s.id = Integer.parseInt(f[0]);
			s.folder = f[1];
			s.kind = f[2];
			s.downloads = Integer.parseInt(f[3]);
			s.rating = Double.parseDouble(f[4]);
			s.votes = Integer.parseInt(f[5]);
			s.version = Integer.parseInt(f[6]);
			s.skinner = f[7];
			s.added = f[8];
			s.desc = f[9];
			skins.add(s);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/awesome/".length());
		Map<String, String> params = StubServer.query(exchange);
		if (path.equals("skinapp/applist")) {
			StubServer.reply(exchange, 200, "application/json", list(params).getBytes("UTF-8"));
			return;
		}
		if (path.equals("skinapp/rateskin")) {
			Listing s = find(params.get("skin"));
			if (s != null) {
				synchronized (this) {
					s.rating = (s.rating * s.votes + Double.parseDouble(params.get("rating"))) / (s.votes + 1);
					s.votes++;
				}
			}
			StubServer.reply(exchange, s == null ? 404 : 200, "text/plain", new byte[0]);
			return;
		}
		if (path.equals("skinapp/getskin")) {
			Listing s = find(params.get("skin"));
			if (s == null) {
				StubServer.reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			synchronized (this) {
				s.downloads++;
			}
			StubServer.reply(exchange, 200, "application/zip", zip(s));
			return;
		}
		File file = new File(dir, path);
		if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) && file.isFile())
			StubServer.reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
		else
			StubServer.reply(exchange, 404, "text/plain", new byte[0]);
	}

	private Listing find(String id) {
		for (Listing s : skins) {
			if (Integer.toString(s.id).equals(id))
				return s;
		}
		return null;
	}

	/** The skin's folder as a flat zip, its preview left out. */
	private byte[] zip(Listing s) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File file : new File(dir, s.folder).listFiles()) {
			if (file.getName().equals("preview.png"))
				continue;
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private String name(Listing s) throws IOException {
		Properties props = new Properties();
		props.load(Files.newInputStream(new File(dir, s.folder + "/skin.properties").toPath()));
		return props.getProperty("name");
	}

	private synchronized String list(Map<String, String> params) throws IOException {
		String type = params.getOrDefault("type", "0");
		String kind = params.getOrDefault("w", "bar");
		String search = type.equals("3") ? params.getOrDefault("s", "").toLowerCase(Locale.US) : null;
		List<Listing> found = new ArrayList<Listing>();
		for (Listing s : skins) {
			if (s.kind.equals(kind) && (search == null || (name(s) + " " + s.desc).toLowerCase(Locale.US).contains(search)))
				found.add(s);
		}
		Comparator<Listing> order = type.equals("1") ? Comparator.comparingDouble((Listing s) -> s.rating)
				: type.equals("2") ? Comparator.comparing((Listing s) -> s.added) : Comparator.comparingInt((Listing s) -> s.downloads);
		found.sort(order.reversed());
		int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int page = Integer.parseInt(params.getOrDefault("page", "0"));
		List<String> data = new ArrayList<String>();
		for (Listing s : found.subList(Math.min(page * PAGE_SIZE, found.size()), Math.min((page + 1) * PAGE_SIZE, found.size()))) {
			data.add("{\"id\":" + s.id + ",\"name\":" + StubServer.quote(name(s)) + ",\"desc\":" + StubServer.quote(s.desc)
					+ ",\"size\":" + zip(s).length + ",\"dls\":" + s.downloads + ",\"pic\":"
					+ StubServer.quote(s.folder + "/preview.png") + ",\"rating\":" + s.rating + ",\"version\":" + s.version
					+ ",\"skinner\":" + StubServer.quote(s.skinner) + "}");
		}
		return "{\"pages\":" + pages + ",\"data\":[" + String.join(",", data) + "]}";
	}
}
