/*
 * Stand-in for a phone's MIDP datagram:// connections, on MicroEmulator's own datagram classes.
 * MicroEmulator 2.0.4 gives and takes datagram addresses as "host:port"; MIDP, and To-Do-O's
 * SyncClient, use "datagram://host:port" both ways. Registered with Headless's
 * "--impl org.microemu.cldc.datagram.MidpDatagramSystem".
 */
package org.microemu.cldc.datagram;

import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Datagram;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class MidpDatagramSystem implements ImplementationInitialization {

	public void registerImplementation(final Map parameters) {
		ImplFactory.registerGCF("datagram", new ConnectorAdapter() {
			public javax.microedition.io.Connection open(final String name, final int mode, final boolean timeouts)
					throws IOException {
				return new MidpConnection().openConnection(name, mode, timeouts);
			}
		});
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	/**
	 * MicroEmulator's datagram connection, making datagrams with MIDP addresses.
	 */
	static class MidpConnection extends Connection {

		public Datagram newDatagram(final int size, final String addr) throws IOException {
			final Datagram datagram = new MidpDatagram(new byte[size], size);
			datagram.setAddress(addr);
			return datagram;
		}

		public Datagram newDatagram(final byte[] buf, final int size, final String addr) throws IOException {
			final Datagram datagram = new MidpDatagram(buf, size);
			datagram.setAddress(addr);
			return datagram;
		}
	}

	/**
	 * MicroEmulator's datagram with addresses in the form "datagram://host:port"; setAddress also
	 * takes the bare "host:port" that the connection keeps.
	 */
	static class MidpDatagram extends DatagramImpl {

		MidpDatagram(final byte[] buf, final int size) {
			super(buf, size);
		}

		public String getAddress() {
			return Connection.PROTOCOL + super.getAddress();
		}

		public void setAddress(final String address) throws IOException {
			super.setAddress(address != null && address.startsWith(Connection.PROTOCOL)
					? address.substring(Connection.PROTOCOL.length()) : address);
		}
	}
}
