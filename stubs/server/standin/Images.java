/*
 * Part of the stand-in server (stubs/server): the static image hosts. An image that a user uploaded is served back
 * as it was stored; any other image path gets a plain placeholder PNG, one solid colour per path.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class Images {

	/** Uploaded images by path, without the size suffix ("!small", "!a90"). */
	public static final Map<String, byte[]> UPLOADED = new ConcurrentHashMap<>();

	private Images() {
	}

	static void register(StandInServer server) {
		server.route("GET", "/.*\\.(jpg|png|jpeg)(!\\w+)?", request -> {
			String path = request.path.replaceFirst("!\\w+$", "");
			byte[] image = UPLOADED.get(path);
			return Http.Reply.bytes(path.endsWith(".png") ? "image/png" : "image/jpeg",
					image != null ? image : placeholder(path));
		});
	}

	public static byte[] placeholder(String key) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = key.hashCode() & 0xffffff | 0x404040;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
