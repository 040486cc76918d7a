import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's licence server, which can't be had: it serves on this machine and
 * refuses every registration. The MIDlet's HTTP reaches it as a proxy, through the JVM's
 * http.proxyHost / http.proxyPort, with the URL that the code names; it logs the query it got and
 * answers without the "rc: S" header that would activate the full version.
 *
 * Run: java stubs/LicenceServer.java [port]   (default port 8080)
 */
public final class LicenceServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				System.out.println("registration refused: " + exchange.getRequestURI().getRawQuery());
				byte[] body = "refused".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("licence server stand-in on 127.0.0.1:" + port);
	}
}
