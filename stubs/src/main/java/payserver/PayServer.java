/*
 * Stand-in for the three pay servers behind CmgbPayConfig, UpPayConfig and YeePayConfig's
 * REQUEST_URL (billing services, not rebuilt here): one HTTP server on 127.0.0.1. It decodes the
 * posted "value=" + Base64 order and answers in each server's reply form. It answers unpaid until
 * a test's own call sets it to pay, and also when a field that the server needs is empty.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PayServer {
	static final String UNPAID = "<resultCode>-1</resultCode><resultMsg>unpaid</resultMsg>";

	private final HttpServer server;
	private volatile boolean paying;
	private volatile String lastOrder;

	public PayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address of one of the servers: /cmgbpay, /uppay or /yeepay. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void setPaying(boolean paying) {
		this.paying = paying;
	}

	/** The decoded text of the last order posted, or null. */
	public String lastOrder() {
		return lastOrder;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String order = "";
		if (body.startsWith("value=")) {
			// Android's Base64.DEFAULT breaks lines, which the MIME decoder skips
			order = new String(Base64.getMimeDecoder().decode(body.substring(6)), StandardCharsets.UTF_8);
		}
		lastOrder = order;
		String reply = UNPAID;
		String path = exchange.getRequestURI().getPath();
		if (paying) {
			if (path.equals("/cmgbpay") && filled(order, "D", "V", "P")) {
				reply = "<resultCode>0</resultCode>";
			} else if (path.equals("/uppay") && filled(order, "D", "V")) {
				reply = "<resultCode>0</resultCode><resultNum>TN" + field(order, "D") + "</resultNum>";
			} else if (path.equals("/yeepay") && filled(order, "D", "KV", "KN", "KP", "KD", "UN")) {
				reply = "<resultCode>1</resultCode><resultMsg>accepted</resultMsg>";
			}
		}
		byte[] data = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private static boolean filled(String order, String... names) {
		for (String name : names) {
			String value = field(order, name);
			if (value == null || value.isEmpty() || value.equals("null")) {
				return false;
			}
		}
		return true;
	}

	private static String field(String order, String name) {
		int start = order.indexOf("<" + name + ">");
		int end = order.indexOf("</" + name + ">");
		return start < 0 || end < start ? null : order.substring(start + name.length() + 2, end);
	}
}
