/*
 * STAND-IN, not the product: a small push server on 127.0.0.1 that speaks the protocol that
 * com.ixralin.app.push.ServerPushServiceBase speaks, in place of the real push server, which can't be had here.
 * For each client it answers the stream opening with one, checks the <auth><app .../></auth> registration
 * (sign = MD5(appId + corpId + MD5(key) + stamp)) and answers result="0" or "1", answers heartbeats, pushes the
 * messages it is given to registered clients and keeps the acknowledged message ids (<res>ids</res>).
 *
 * Alone: java com.ixralin.stubs.PushServerStub PORT CORPID APPID KEY, then one message a line on standard
 * input: title|abstract|content (the content as PushActivity reads it, e.g. {"t":1,"c":"Hello"}).
 */
package com.ixralin.stubs;

import com.ixralin.Encrypt.MD5;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServerStub implements Closeable {
	private final ServerSocket server;
	private final String corpId, appId, key;
	private final List<OutputStream> registered = new CopyOnWriteArrayList<OutputStream>();
	private final List<String> acknowledged = new CopyOnWriteArrayList<String>();
	private int streams;

	/** Listens on 127.0.0.1:port (0: any free port) for the app appId of corpId, whose push key is key. */
	public PushServerStub(int port, String corpId, String appId, String key) throws IOException {
		this.corpId = corpId;
		this.appId = appId;
		this.key = key;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket client = server.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						}, "push-client");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException closed) {
				}
			}
		}, "push-server");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The clients that registered with a right sign. */
	public int registeredClients() {
		return registered.size();
	}

	/** The message ids that clients acknowledged. */
	public List<String> acknowledged() {
		return new ArrayList<String>(acknowledged);
	}

	/** Pushes a message to every registered client. */
	public void push(String corpId, String msgId, boolean report, String title, String abstractStr, String content) {
		String xml = "<message id=\"" + msgId + "\"><push corpId=\"" + corpId + "\" appId=\"" + appId + "\" msgId=\""
				+ msgId + "\" report=\"" + (report ? "1" : "0") + "\"/>" + cdata("title", title)
				+ cdata("abstract", abstractStr) + cdata("content", content) + "</message>";
		for (OutputStream out : registered)
			send(out, xml);
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket client) {
		OutputStream out = null;
		try {
			InputStream in = client.getInputStream();
			out = client.getOutputStream();
			StringBuilder buffer = new StringBuilder();
			byte[] chunk = new byte[2048];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buffer.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
				String element;
				while ((element = next(buffer)) != null)
					handle(element, out);
			}
		} catch (IOException closed) {
		} finally {
			registered.remove(out);
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/** Takes the next whole element (or stream opening) off the buffer, or null if none is complete. */
	private static String next(StringBuilder buffer) {
		int start = buffer.indexOf("<");
		if (start < 0) {
			buffer.setLength(0);
			return null;
		}
		String rest = buffer.substring(start);
		Matcher name = Pattern.compile("^<([\\w:]+)").matcher(rest);
		if (!name.find())
			return null;
		String tag = name.group(1);
		int open = rest.indexOf('>');
		if (open < 0)
			return null;
		int end;
		if (tag.equals("stream:stream") || rest.charAt(open - 1) == '/') {
			end = open + 1;
		} else {
			int close = rest.indexOf("</" + tag + ">");
			if (close < 0)
				return null;
			end = close + tag.length() + 3;
		}
		buffer.delete(0, start + end);
		return rest.substring(0, end);
	}

	private void handle(String element, OutputStream out) {
		if (element.startsWith("<stream:stream")) {
			send(out, "<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
					+ (++streams) + "\" from=\"push\" version=\"1.0\">");
		} else if (element.startsWith("<auth")) {
			boolean ok = corpId.equals(attr(element, "corpId")) && appId.equals(attr(element, "id"))
					&& MD5.getMD5String(appId + corpId + MD5.getMD5String(key) + attr(element, "stamp")).equals(attr(element, "sign"));
			send(out, "<auth id=\"register\" result=\"" + (ok ? "0" : "1") + "\"/>");
			if (ok && !registered.contains(out))
				registered.add(out);
		} else if (element.startsWith("<iq")) {
			send(out, "<iq id=\"heart\" type=\"result\"/>");
		} else if (element.startsWith("<res")) {
			String ids = element.substring(element.indexOf('>') + 1, element.lastIndexOf("</res>"));
			for (String id : ids.split(","))
				if (id.trim().length() > 0)
					acknowledged.add(id.trim());
		}
	}

	private static void send(OutputStream out, String xml) {
		try {
			synchronized (out) {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
		}
	}

	private static String cdata(String name, String text) {
		return "<" + name + "><![CDATA[" + (text == null ? "" : text) + "]]></" + name + ">";
	}

	/** The value of the last attribute of that name in the element. */
	private static String attr(String element, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(element);
		String value = null;
		while (m.find())
			value = m.group(1);
		return value;
	}

	public static void main(String[] args) throws IOException {
		PushServerStub stub = new PushServerStub(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("push server stand-in on 127.0.0.1:" + stub.getPort());
		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		int msgId = 0;
		while ((line = lines.readLine()) != null) {
			String[] parts = line.split("\\|", 3);
			if (parts.length == 3)
				stub.push(args[1], String.valueOf(++msgId), true, parts[0], parts[1], parts[2]);
		}
		stub.close();
	}
}
