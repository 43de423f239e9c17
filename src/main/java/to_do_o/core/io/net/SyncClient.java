/*
 * Runs one sync exchange on a worker thread. It sends a probe datagram over UDP to the configured
 * sync address and waits for a reply. If the reply text matches, it sends the first record of the
 * "To-Do_XML" store over one SSL connection to the replying host, reads a new record back over a
 * second connection, and then deletes the old record. The open connections sit in fields so that
 * closeSockets can close them. The finally block always closes the sockets and, unless the user
 * already cancelled, closes the CancelDialog on the UI thread.
 */
package to_do_o.core.io.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.SecureConnection;
import javax.microedition.io.UDPDatagramConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.eclipse.swt.widgets.Display;

import to_do_o.core.Constants;
import to_do_o.core.io.RecordStoreUtil;
import to_do_o.core.io.StreamUtil;
import to_do_o.gui.dialog.CancelDialog;

public final class SyncClient implements Runnable {

	/**
	 * Opened in run; closeSockets closes it.
	 */
	private UDPDatagramConnection udpConnection;

	private SecureConnection secureConnection;

	private CancelDialog cancelDialog;

	/**
	 * Must not be null, because the finally block in run calls isDisposed on it.
	 */
	public SyncClient (CancelDialog cancelDialog) {
		this.cancelDialog = cancelDialog;
	}

	/**
	 * Each close failure is printed and does not stop the other close. Being public, this can be
	 * called from outside run as well as from its finally block.
	 */
	public final void closeSockets(){
		if(udpConnection != null){
			try {
				udpConnection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(secureConnection != null){
			try {
				secureConnection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void run() {

		try {
			// Uses local UDP port 26001 for both sending the probe and receiving the reply.
			udpConnection = (UDPDatagramConnection)Connector.open( "datagram://localhost:26001", Connector.READ_WRITE);
			Datagram clientIn = udpConnection.newDatagram(100);
			final byte[] sendDataSYN = "To-Do-O?".getBytes();
			Datagram clientOut = udpConnection.newDatagram(100);
			clientOut.setAddress(Constants.SYNC_ADDRESS);
			clientOut.setData(sendDataSYN,0,sendDataSYN.length);
			udpConnection.send(clientOut);
			// Blocks until a datagram arrives; no timeout is set here.
			udpConnection.receive(clientIn);
			if(clientIn.getData() != null && clientIn.getLength() > 0){
				// Decodes only the received slice (offset and length) with the platform default
				// charset.
				final String inData = new String(clientIn.getData(),clientIn.getOffset(),clientIn.getLength());
				// Any other reply ends the run with nothing sent or stored.
				if(inData.equals("To-Do-O!")){
					// Passing true creates the store if it does not exist.
					final RecordStore rs = RecordStore.openRecordStore("To-Do_XML", true);
					final RecordEnumeration re = rs.enumerateRecords(null, null, false);
					// With an empty store, nothing is sent and the store is only closed.
					if (re.hasNextElement()) {
						final InputStream is = new ByteArrayInputStream(re.nextRecord());
						// nextRecord moved the enumeration forward, so reset is needed before
						// nextRecordId can return the id of that same first record.
						re.reset();
						final int oldRecordId = re.nextRecordId();
						Thread.sleep(1000);
						// strip the "datagram://" prefix to get the sender's host:port
						secureConnection = (SecureConnection)Connector.open("ssl://" + clientIn.getAddress().substring(11));
						// This helper closes the output stream once all bytes are written.
						StreamUtil.writeInputStreamToOutputStream(is, secureConnection.openOutputStream());
						is.close();
						secureConnection.close();
						// The reply is read over a fresh connection to the same host and port.
						secureConnection = (SecureConnection)Connector.open("ssl://" + clientIn.getAddress().substring(11));
						final InputStream replyStream = secureConnection.openInputStream();
						// The old record goes only once the new data is in the store.
						RecordStoreUtil.writeInputStreamToRecordStore(replyStream,rs);
						replyStream.close();
						rs.deleteRecord(oldRecordId);
						re.destroy();
					}
					rs.closeRecordStore();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including after an exception.
			closeSockets();
			// If the user pressed Cancel, the shell is already disposed and nothing is left to
			// close.
			if (!cancelDialog.isDisposed()) {
				// Widgets must be touched on the UI thread. syncExec runs the close there and
				// blocks this worker until it finishes.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// CancelDialog.close clears its canceled flag, so its open method returns
						// false.
						cancelDialog.close();
					}
				});
			}
		}
	}

}
