/*
 * Runs Tools > Sync against a desktop.SyncPeer served on a separate thread. It checks three
 * things. A sync merges both trees into the record store and the desktop file. A reply connection
 * that drops leaves the stored tree as it was. Cancel ends the sync thread. syncRunning() detects
 * a live sync by looking for SyncClient frames in any thread's stack.
 */
package to_do_o.gui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import desktop.SyncPeer;

/**
 * Job 13: Tools > Sync against the stand-in desktop peer, and Cancel.
 */
public class SyncTest extends MidletHarness {

	@Test
	public void syncMergesWithTheDesktopCopy() throws Exception {
		// The desktop copy holds B and C with note CN; the phone holds A and B.
		File desktop = new File("target/desktop.xml");
		FileOutputStream out = new FileOutputStream(desktop);
		out.write("<root max_id=\"2\"><to-do id=\"1\">B</to-do><to-do id=\"2\">C<note id=\"3\">CN</note></to-do></root>".getBytes("UTF-8"));
		out.close();
		load("<root max_id=\"2\"><to-do id=\"1\">A</to-do><to-do id=\"2\">B</to-do></root>");
		final SyncPeer peer = new SyncPeer(desktop);
		Thread served = new Thread(new Runnable() {
			public void run() {
				try {
					peer.serveOnce();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		served.start();
		try {
			menu("Tools", "Sync");
			// Waiting for the Cancel? dialog makes sure the sync has started before the peer
			// thread is joined.
			dialog("Cancel?");
			served.join(20000);
		} finally {
			peer.close();
		}
		// Polling is needed because the merged tree reaches the window some time after the peer
		// thread ends.
		for (int i = 0; i < 100 && !"A B C [...]".equals(tree()); i++) {
			Thread.sleep(100);
		}
		assertEquals("A B C [...]", tree());
		// After a short wait, no thread may still run SyncClient; otherwise a new sync has
		// started.
		Thread.sleep(300);
		assertFalse("a sync runs again", syncRunning());
		// Both sides end with the same merge: A, B, then C with CN.
		assertEquals("A B C [CN]", titles(stored()));
		assertEquals("A B C [CN]", titles(new String(Files.readAllBytes(desktop.toPath()), "UTF-8")));
	}

	@Test
	public void aReplyThatFailsKeepsTheStoredTree() throws Exception {
		load("<root max_id=\"1\"><to-do id=\"1\">A</to-do></root>");
		final SyncPeer peer = new SyncPeer(new File("target/unused.xml"));
		// The peer's private sockets are read so the exchange below can be played by hand.
		final DatagramSocket udp = (DatagramSocket) field(peer, "udp");
		final ServerSocket tls = (ServerSocket) field(peer, "tls");
		Thread served = new Thread(new Runnable() {
			public void run() {
				try {
					DatagramPacket question = new DatagramPacket(new byte[100], 100);
					udp.receive(question);
					// Answers the phone's datagram at the address it came from.
					udp.send(new DatagramPacket("To-Do-O!".getBytes(), 8, question.getSocketAddress()));
					InputStream phone = tls.accept().getInputStream();
					// Reads the phone's upload until it closes its stream.
					while (phone.read() >= 0) {
					}
					phone.close();
					// the reply connection drops before its handshake
					tls.accept().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		served.start();
		try {
			menu("Tools", "Sync");
			served.join(20000);
		} finally {
			peer.close();
		}
		// Waits up to fifty tenths of a second for the sync thread to end.
		for (int i = 0; i < 50 && syncRunning(); i++) {
			Thread.sleep(100);
		}
		idle();
		// The failed reply leaves both the tree and the store at A.
		assertEquals("A", tree());
		assertEquals("A", titles(stored()));
	}

	@Test
	public void cancelEndsTheSyncThread() throws Exception {
		// A socket bound to the peer's port on localhost that never answers keeps the sync
		// waiting, so Cancel is pressed while it runs.
		DatagramSocket silent = new DatagramSocket(SyncPeer.PORT, InetAddress.getByName("localhost"));
		try {
			menu("Tools", "Sync");
			answer("Cancel?", null, "Cancel");
			assertFalse(syncRunning());
		} finally {
			silent.close();
		}
	}

	static boolean syncRunning() {
		// Ten spare slots cover threads started between activeCount and enumerate.
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
			StackTraceElement[] stack = threads[i].getStackTrace();
			for (int j = 0; j < stack.length; j++) {
				if (stack[j].getClassName().equals("to_do_o.core.io.net.SyncClient")) {
					return true;
				}
			}
		}
		return false;
	}
}
