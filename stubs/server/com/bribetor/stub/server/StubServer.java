// Replacement server (stand-in for the app's unreachable server), on the JDK's HttpServer at server.url of
// config.properties (127.0.0.1:18090). Parameters in (query, form, multipart), replies out as the app's own
// ResponseObject written by AgreementParserFactory.getAgreementParser().responseToString(...).
// Uploads (FilePart) come in on a raw listener at the next port instead: FileUploadActivity writes its request
// on a plain socket; the reply's headers and body leave in two writes with a pause between, as a real server's
// may, so the client must read on until the Content-Length bytes of body have come.
// Run alone: java -cp <test classes, classes, dependencies> com.bribetor.stub.server.StubServer
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.parser.AgreementParserFactory;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class StubServer {

	private static final Object LOCK = new Object();
	/** The running servers are kept here too, so a start from another class loader (test sandbox) replaces them. */
	private static final String KEY_HTTP = "stub.server.http";
	private static final String KEY_UPLOAD = "stub.server.upload";

	private static HttpServer sServer;
	private static ServerSocket sUploadSocket;
	private static List<Part> sParts = new ArrayList<Part>();
	private static Map<String, Part> sRoutes = new HashMap<String, Part>();
	private static Set<String> sOpen = new HashSet<String>();
	private static boolean sVerbose;

	public static void main(String[] args) throws Exception {
		sVerbose = true;
		start();
		System.out.println("Replacement server at " + Store.baseUrl() + " (uploads at " + Store.uploadBaseUrl() + ")");
		Thread.currentThread().join();
	}

	/** Starts the server once (later calls do nothing); the state is the seed. */
	public static synchronized void start() {
		if (sServer != null) {
			return;
		}
		try {
			Properties config = new Properties();
			InputStream in = StubServer.class.getResourceAsStream("/config.properties");
			config.load(in);
			in.close();
			URL url = new URL(config.getProperty("server.url"));
			String host = url.getHost();
			int port = url.getPort();
			Object old = System.getProperties().get(KEY_HTTP);
			if (old instanceof HttpServer) {
				((HttpServer) old).stop(0);
				((ServerSocket) System.getProperties().get(KEY_UPLOAD)).close();
			}
			Store.setBaseUrls("http://" + host + ":" + port, "http://" + host + ":" + (port + 1));
			reset();
			sServer = HttpServer.create(new InetSocketAddress(host, port), 50);
			sServer.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			sServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			}));
			sServer.start();
			sUploadSocket = new ServerSocket(port + 1, 50, InetAddress.getByName(host));
			Thread t = new Thread(new Runnable() {
				public void run() {
					listenUploads();
				}
			}, "stub-server-upload");
			t.setDaemon(true);
			t.start();
			System.getProperties().put(KEY_HTTP, sServer);
			System.getProperties().put(KEY_UPLOAD, sUploadSocket);
		} catch (Exception e) {
			throw new RuntimeException("replacement server did not start", e);
		}
	}

	/** Puts the state back to the seed (new part instances, no sessions). */
	public static void reset() throws Exception {
		synchronized (LOCK) {
			Store.reset();
			sParts.clear();
			sRoutes.clear();
			sOpen.clear();
			for (Class<?> c : Parts.LIST) {
				Part part = (Part) c.newInstance();
				sParts.add(part);
				for (String path : part.paths()) {
					sRoutes.put(path, part);
				}
				for (String path : part.openPaths()) {
					sOpen.add(path);
				}
			}
		}
	}

	/** The part instances, in the order of Parts.LIST. */
	static List<Part> parts() {
		return sParts;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			// "//resources/doc/x" reads as authority "resources" + path "/doc/x": put it back together
			String path = uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority()
					+ uri.getRawPath() : uri.getRawPath();
			Req req = answer(path, uri.getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
			ex.getResponseHeaders().set("Content-Type", req.contentType);
			ex.sendResponseHeaders(req.status, req.body.length == 0 ? -1 : req.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(req.body);
			out.close();
		} finally {
			ex.close();
		}
	}

	/** Upload listener: one request per connection, the reply's headers and body in two writes, then the connection is closed. */
	private static void listenUploads() {
		ServerSocket server = sUploadSocket;
		while (!server.isClosed()) {
			Socket s = null;
			try {
				s = server.accept();
				s.setSoTimeout(30000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				String[] requestLine = readLine(in).split(" ");
				Map<String, String> headers = new HashMap<String, String>();
				String line;
				while ((line = readLine(in)).length() > 0) {
					int colon = line.indexOf(':');
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
				byte[] body = new byte[headers.containsKey("content-length")
						? Integer.parseInt(headers.get("content-length")) : 0];
				in.readFully(body);
				String target = requestLine[1];
				int q = target.indexOf('?');
				Req req = answer(q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1),
						headers.get("content-type"), body);
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.1 " + req.status + (req.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
						+ req.contentType + "\r\nContent-Length: " + req.body.length + "\r\nConnection: close\r\n\r\n")
						.getBytes("UTF-8"));
				out.flush();
				Thread.sleep(200);
				out.write(req.body);
				out.flush();
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			} finally {
				try {
					if (s != null) {
						s.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	/** Parses the request, finds the part, checks the session, and fills in the reply. */
	static Req answer(String rawPath, String query, String contentType, byte[] body) {
		Req req = new Req();
		req.path = rawPath.replaceAll("/+", "/");
		req.contentType = "application/json;charset=UTF-8";
		ResponseObject reply;
		try {
			parseForm(query, req.params);
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), req);
			} else {
				parseForm(new String(body, "UTF-8"), req.params);
			}
			if (sVerbose) {
				System.out.println(req.path + " " + req.params.keySet());
			}
			synchronized (LOCK) {
				Part part = sRoutes.get(req.path);
				req.sid = req.params.get("SID");
				req.user = Store.userBySid(req.sid);
				if (part == null) {
					req.status = 404;
					reply = Part.fail("接口不存在: " + req.path);
				} else if (req.user == null && !sOpen.contains(req.path)) {
					reply = Part.fail("登录已失效，请重新登录!");
				} else {
					reply = part.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Part.fail("服务器处理出错: " + e);
		}
		try {
			if (reply != null) {
				req.body = AgreementParserFactory.getAgreementParser().responseToString(reply).getBytes("UTF-8");
			}
			if (req.gzip) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(zipped);
				gz.write(req.body);
				gz.close();
				req.body = zipped.toByteArray();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return req;
	}

	private static void parseForm(String text, Map<String, String> params) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (pair.length() > 0) {
				params.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			byte[] data = new byte[Math.max(next - 2 - (headerEnd + 4), 0)];
			System.arraycopy(body, headerEnd + 4, data, 0, data.length);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILENAME.matcher(headers);
			if (name.find()) {
				if (fileName.find()) {
					Store.StoredFile f = new Store.StoredFile();
					f.name = URLDecoder.decode(fileName.group(1), "UTF-8");
					f.data = data;
					req.files.put(name.group(1), f);
				} else {
					req.params.put(name.group(1), new String(data, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] find, int from) {
		outer: for (int i = from; i <= data.length - find.length; i++) {
			for (int j = 0; j < find.length; j++) {
				if (data[i + j] != find[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
