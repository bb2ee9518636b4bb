// Stands in for the update web server that WHAppUpdate asks (not available here): a plain HTTP file
// server on 127.0.0.1. GET /<path> answers <folder>/<path> with a fixed Content-Length, or 404. The
// app asks for soft/android/update/wh2007/appinfo.txt ("<split version>N</split version><split
// version>notes</split version>", N a versionCode) and soft/android/download/wh2007/whmeeting.apk.
// Run: java -cp <classes> updatestub.UpdateServer <port> <folder>
package updatestub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UpdateServer {
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public UpdateServer(int port, File folder) throws IOException {
		final File root = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(pool); // a client that leaves a body unread must not hold up the others
		server.createContext("/", ex -> {
			File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
			if (!"GET".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
			} else if (!f.isFile() || !f.toPath().startsWith(root.toPath())) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(f.toPath());
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length); // 0 would mean chunked
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		new UpdateServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("serving " + args[1] + " on 127.0.0.1:" + args[0]);
	}
}
