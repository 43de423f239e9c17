/*
 * Stand-in for the desktop side of To-Do-O's Sync, which nothing serves. It answers "To-Do-O?" on
 * UDP port 26001 with "To-Do-O!" from that port, then takes the phone's document over TLS on TCP
 * port 26001, merges it with the desktop copy in the file named on its command line, keeps the
 * result there and sends it back on the next connection. Its self-signed key is made once with
 * keytool, in ~/.to-do-o-sync-peer.p12.
 *
 *     mvn -q compile exec:java@peer -Dexec.args=desktop.xml
 */
package desktop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Hashtable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public final class SyncPeer {

	public static final int PORT = 26001;

	private static final String PASSWORD = "to-do-o-sync-peer";

	private final File file;

	private final DatagramSocket udp;

	private final ServerSocket tls;

	public SyncPeer(final File file) throws Exception {
		this.file = file;
		final File keyFile = new File(System.getProperty("user.home"), ".to-do-o-sync-peer.p12");
		if (!keyFile.exists()) {
			final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-alias", "sync-peer", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=To-Do-O sync peer", "-validity", "3650", "-storetype", "PKCS12",
					"-keystore", keyFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		final KeyStore keys = KeyStore.getInstance("PKCS12");
		final InputStream in = new FileInputStream(keyFile);
		keys.load(in, PASSWORD.toCharArray());
		in.close();
		final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		tls = context.getServerSocketFactory().createServerSocket(PORT);
		// a phone that asked but sends nothing (an empty record store) gives up its round
		tls.setSoTimeout(10000);
		udp = new DatagramSocket(PORT);
	}

	public static void main(final String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: SyncPeer DESKTOP_FILE");
			System.exit(2);
		}
		final SyncPeer peer = new SyncPeer(new File(args[0]));
		System.out.println("Sync peer on port " + PORT + ", desktop copy " + args[0]);
		while (true) {
			try {
				peer.serveOnce();
			} catch (final IOException e) {
				System.out.println("Sync not completed: " + e);
			}
		}
	}

	/**
	 * Serves one sync: answers one "To-Do-O?", reads the phone's document, merges, sends the result.
	 */
	public void serveOnce() throws Exception {
		final DatagramPacket question = new DatagramPacket(new byte[100], 100);
		do {
			udp.receive(question);
		} while (!"To-Do-O?".equals(new String(question.getData(), 0, question.getLength(), "UTF-8")));
		final byte[] answer = "To-Do-O!".getBytes("UTF-8");
		udp.send(new DatagramPacket(answer, answer.length, question.getSocketAddress()));

		Socket connection = tls.accept();
		final byte[] phone = readAll(connection.getInputStream());
		connection.close();

		final byte[] merged = merge(phone, file.exists() ? readAll(new FileInputStream(file)) : null);
		final OutputStream out = new FileOutputStream(file);
		out.write(merged);
		out.close();

		connection = tls.accept();
		connection.getOutputStream().write(merged);
		connection.close();
		System.out.println("Synced with " + question.getAddress().getHostAddress());
	}

	public void close() {
		udp.close();
		try {
			tls.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The phone's document, followed by every top-level entry of the desktop copy whose title no
	 * top-level phone entry has; those entries and their children get new ids above max_id.
	 */
	static byte[] merge(final byte[] phone, final byte[] desktop) throws Exception {
		final Document merged = parse(phone);
		final Element root = merged.getRootElement();
		if (desktop != null) {
			final Hashtable titles = new Hashtable();
			for (int i = 0; i < root.getChildCount(); i++) {
				if (root.getElement(i) != null) {
					titles.put(title(root.getElement(i)), "");
				}
			}
			final Element desktopRoot = parse(desktop).getRootElement();
			for (int i = 0; i < desktopRoot.getChildCount(); i++) {
				final Element entry = desktopRoot.getElement(i);
				if (entry != null && !titles.containsKey(title(entry))) {
					renumber(root, entry);
					root.addChild(Node.ELEMENT, entry);
				}
			}
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(out, "UTF-8");
		merged.write(serializer);
		serializer.flush();
		return out.toByteArray();
	}

	private static String title(final Element entry) {
		return entry.getChildCount() > 0 && entry.isText(0) ? entry.getText(0) : "";
	}

	private static void renumber(final Element root, final Element entry) {
		final String maxId = root.getAttributeValue("", "max_id");
		final String id = String.valueOf((maxId != null ? Integer.parseInt(maxId) : 0) + 1);
		root.setAttribute("", "max_id", id);
		entry.setAttribute("", "id", id);
		for (int i = 0; i < entry.getChildCount(); i++) {
			if (entry.getElement(i) != null) {
				renumber(root, entry.getElement(i));
			}
		}
	}

	private static Document parse(final byte[] xml) throws Exception {
		final KXmlParser parser = new KXmlParser();
		parser.setInput(new ByteArrayInputStream(xml), "UTF-8");
		final Document document = new Document();
		document.parse(parser);
		return document;
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[1024];
		for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
