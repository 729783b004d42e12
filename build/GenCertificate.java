import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes the self-signed certificate that the https stand-in serves for every host name of the hosts file, with keytool.
 * The key store is also the tests' trust store. Run at build time: java GenCertificate.java <hosts> <keystore> <password>
 */
public class GenCertificate {

	public static void main(String[] args) throws Exception {
		File store = new File(args[1]);
		// Skips the build when the key store is at least as new as the hosts file. Editing the
		// hosts file makes the store older, which forces a new certificate.
		if (store.exists() && store.lastModified() >= new File(args[0]).lastModified()) {
			return;
		}
		// keytool -genkeypair refuses an alias that already exists, so the old store has to go
		// first.
		store.delete();
		Set<String> names = new LinkedHashSet<>();
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			// Text after "#" is dropped and the first field, the address, is skipped. Every
			// further field becomes a SAN entry, deduplicated in file order. Blank lines add
			// nothing.
			String[] parts = line.replaceFirst("#.*", "").trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				names.add("dns:" + parts[i]);
			}
		}
		store.getParentFile().mkdirs();
		List<String> cmd = new ArrayList<>(List.of("keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=standin", "-storetype", "JKS",
				"-keystore", store.getPath(), "-storepass", args[2], "-keypass", args[2],
				"-ext", "SAN=" + String.join(",", names)));
		int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
		// A nonzero exit code fails the build.
		if (rc != 0) {
			throw new IllegalStateException("keytool failed: " + rc);
		}
	}
}
