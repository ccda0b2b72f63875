// Replacement for the Google Play store pages that AdGateActivity's CheckPackageOnline asks (not part of the app).
// Reached as this machine's HTTPS proxy (https.proxyHost/https.proxyPort), it opens the CONNECT tunnel with the
// certificate in stubs/play.p12 and answers 200 for an app id listed in stubs/play-apps.txt, 404 for any other.
package stubs;

import java.io.FileInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class PlayStoreServer extends StubServer {
	private final SSLSocketFactory tls;
	private final List<String> apps;

	PlayStoreServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/play.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		tls = context.getSocketFactory();
		apps = Files.readAllLines(Paths.get("stubs/play-apps.txt"));
	}

	@Override
	void answer(Socket socket, String target) throws Exception {
		socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		try (SSLSocket tunnel = (SSLSocket) tls.createSocket(socket, null, socket.getPort(), false)) {
			tunnel.setUseClientMode(false);
			String id = requestTarget(tunnel.getInputStream()).split("id=")[1];
			reply(tunnel.getOutputStream(), apps.contains(id) ? "200 OK" : "404 Not Found", new byte[0]);
		}
	}
}
