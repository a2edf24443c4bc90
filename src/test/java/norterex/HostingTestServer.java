package norterex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A hosting site's API on the loopback: answers each request by the first registered path prefix it starts with,
 * and records the requests.
 */
final class HostingTestServer implements AutoCloseable {
	record Request(String method, String uri, String authorization, String body) {
	}

	record Answer(int status, String body) {
	}

	interface Handler {
		Answer answer(HttpExchange exchange) throws IOException;
	}

	private final HttpServer server;
	/**
	 * Insertion order decides which of several matching prefixes answers, so when two overlap,
	 * register the longer one first.
	 */
	private final Map<String, Object[]> answers = new LinkedHashMap<>();
	final List<Request> requests = new ArrayList<>();

	HostingTestServer() throws IOException {
		server = serve(exchange -> {
			final String uri = exchange.getRequestURI().toString();
			final String method = exchange.getRequestMethod();
			final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Requests are added on the server's thread while the test reads them, so both sides
			// lock the list.
			synchronized (requests) {
				requests.add(new Request(method, uri, exchange.getRequestHeaders().containsKey("Authorization") ? exchange.getRequestHeaders().getFirst("Authorization") : exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN"), body));
			}
			// An unregistered request gets 404 with a JSON message, so a missing answer shows as a
			// site error.
			Object[] answer = new Object[] {404, "{\"message\":\"not found\"}"};
			for (Map.Entry<String, Object[]> entry : answers.entrySet()) {
				if ((method + " " + uri).startsWith(entry.getKey())) {
					answer = entry.getValue();
					break;
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			return new Answer((Integer) answer[0], (String) answer[1]);
		});
	}

	/** Starts a server on the loopback that answers every request with what the handler returns. */
	static HttpServer serve(Handler handler) throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back.
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			final Answer answer = handler.answer(exchange);
			final byte[] bytes = answer.body().getBytes(StandardCharsets.UTF_8);
			// The length is sent before the body, so the response has a fixed length.
			exchange.sendResponseHeaders(answer.status(), bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Answers requests {@code "METHOD /path..."} that start with the prefix. */
	HostingTestServer answer(String methodAndPathPrefix, int status, String json) {
		// Quotes are swapped so answers need no escaping. As a result, a single quote cannot
		// appear inside a value.
		answers.put(methodAndPathPrefix, new Object[] {status, json.replace('\'', '"')});
		return this;
	}

	String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	Request request(String methodAndPathPrefix) {
		synchronized (requests) {
			// Only the first recorded request with the prefix is returned. Later ones of the same
			// kind are never seen.
			return requests.stream().filter(r -> (r.method() + " " + r.uri()).startsWith(methodAndPathPrefix)).findFirst()
					.orElseThrow(() -> new AssertionError("no request " + methodAndPathPrefix + " among " + requests));
		}
	}

	@Override
	public void close() {
		// Stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}
}
