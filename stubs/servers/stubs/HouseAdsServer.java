// Replacement for the house-ads server that AdGateActivity.housePrefix names (not part of the app).
// Reached as this machine's HTTP proxy (http.proxyHost/http.proxyPort), it serves the files of stubs/houseads.
package stubs;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

class HouseAdsServer extends StubServer {
	@Override
	void answer(Socket socket, String target) throws Exception {
		File file = new File("stubs/houseads", target.substring(target.lastIndexOf('/') + 1));
		if (file.isFile()) {
			reply(socket.getOutputStream(), "200 OK", Files.readAllBytes(file.toPath()));
		} else {
			reply(socket.getOutputStream(), "404 Not Found", new byte[0]);
		}
	}
}
