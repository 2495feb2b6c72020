/*
 * Stand-in for the course web service (not the real service): a small in-process HTTP server that
 * serves the course list, one course's sessions and a one-colour JPEG head image per course id,
 * from the data file stubs/courses.json. start() points the JVM's http requests at it through
 * http.proxyHost/http.proxyPort, so the app's course.example addresses reach it by path.
 */
package coursestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class CourseServer {
	public static final Path DATA = Paths.get("stubs", "courses.json");
	static final String BASE = "/iosMobileVideo/open/";

	private final Path dataFile;
	private HttpServer server;

	public CourseServer(Path dataFile) {
		this.dataFile = dataFile;
	}

	/** Starts on a free loopback port and points http requests at it. */
	public void start() throws IOException {
		server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort",
				String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		byte[] body = null;
		try {
			// The file is read on each request, as a service reads its store.
			JSONObject data = new JSONObject(new String(
					Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
			if (path.equals(BASE + "courses")) {
				body = utf8(data.get("courses"));
			} else if (path.startsWith(BASE + "sessions/")) {
				Object sessions = data.getJSONObject("sessions").opt(
						path.substring((BASE + "sessions/").length()));
				body = sessions == null ? null : utf8(sessions);
			} else if (path.startsWith(BASE + "wp7head/") && path.endsWith(".jpg")) {
				body = headImage(Integer.parseInt(path.substring(
						(BASE + "wp7head/").length(), path.length() - 4)));
				type = "image/jpeg";
			}
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] utf8(Object json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A 320x180 JPEG of one colour, the hue taken from the course id. */
	private static byte[] headImage(int id) throws IOException {
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(id * 0.27f % 1f, 0.6f, 0.7f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
