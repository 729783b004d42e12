package com.obsavo.android.host;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-ins of stubs/server in a process of their own, once per JVM, unless they already answer on this
 * machine; they stop with the JVM. Their output goes to stand-ins.log in the build directory.
 */
public final class StandIns {

	private static Process process;

	private StandIns() {
	}

	public static synchronized void ensureRunning() {
		// A server that already answers on this machine is used as it is and not started again.
		if (answers()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File log = new File(System.getProperty("standin.log", "target/stand-ins.log"));
		try {
			process = new ProcessBuilder(java, "-Djava.awt.headless=true",
					"-Dstandin.keystore=" + System.getProperty("standin.keystore"),
					"-Dstandin.storepass=" + System.getProperty("standin.storepass"),
					"-cp", System.getProperty("standin.classpath"), "standin.StandInServer")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stand-ins", e);
		}
		// The hook ends the child process with the JVM.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
		// Waits up to 30 s, polling every 100 ms, and fails early if the process exits.
		long deadline = System.currentTimeMillis() + 30000;
		while (!answers()) {
			if (!process.isAlive() || System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("the stand-ins did not start, see " + log);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// On interrupt this returns without confirming that the server answers.
				return;
			}
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			// The port comes from standin.http.port, 80 by default; each probe has a 500 ms
			// connect timeout.
			socket.connect(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.http.port", 80)), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
