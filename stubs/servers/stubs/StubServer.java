// Part of the replacements for the two servers that AdGateActivity calls (not part of the app):
// loopback servers on the ports that the JVM's proxy settings name, each answering one request a connection.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class StubServer {
	private static boolean started;

	abstract void answer(Socket socket, String target) throws Exception;

	/** Starts both replacements once, each on the port that its proxy setting names. */
	public static synchronized void start() throws Exception {
		if (!started) {
			listen(new HouseAdsServer(), Integer.getInteger("http.proxyPort"));
			listen(new PlayStoreServer(), Integer.getInteger("https.proxyPort"));
			started = true;
		}
	}

	private static void listen(final StubServer server, int port) throws IOException {
		final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = listener.accept()) {
					server.answer(socket, requestTarget(socket.getInputStream()));
				} catch (Exception e) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads a request's head and returns its target, the second word of its first line. */
	static String requestTarget(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (head.indexOf("\r\n\r\n") < 0) {
			int c = in.read();
			if (c < 0) {
				throw new IOException("request ended early");
			}
			head.append((char) c);
		}
		return head.toString().split(" ")[1];
	}

	static void reply(OutputStream out, String status, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}
}
