/*
 * Checks that a start shows the window titled To-Do-O, its five menus and the tree held in a
 * file-backed record store. It also checks that Constants.EMBEDDED turns true when os.name is
 * missing, and that File > Exit saves unsaved changes and disposes the window. Each test starts
 * the MIDlet itself.
 */
package to_do_o.gui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.rms.RecordStore;

import org.eclipse.swt.widgets.MenuItem;
import org.junit.Test;

import to_do_o.core.Constants;

/**
 * Jobs 1 and 17: the start opens "To-Do-O" with its menus and the tree that the record store
 * holds; File > Exit saves unsaved changes and closes the window.
 */
public class StartTest extends MidletHarness {

	/** Each test here starts the MIDlet itself, with its records in files. */
	public void startOnce() {
	}

	@Test
	public void startShowsMenusAndTheStoredTree() throws Exception {
		// A first start with file-backed stores allows the store to be replaced before the start
		// that is checked.
		startMidlet("file");
		RecordStore.deleteRecordStore("To-Do_XML");
		String xml = "<root max_id=\"3\"><to-do id=\"1\">A<note id=\"3\">N</note></to-do><to-do id=\"2\">B</to-do></root>";
		RecordStore rs = RecordStore.openRecordStore("To-Do_XML", true);
		// xml.length() serves as the byte count because the text is all ASCII, so its UTF-8 bytes
		// match its chars one for one.
		rs.addRecord(xml.getBytes("UTF-8"), 0, xml.length());
		rs.closeRecordStore();
		// Restarting disposes the first window and reads the replaced store.
		startMidlet("file");
		final StringBuffer menus = new StringBuffer();
		final String[] title = new String[1];
		ui(new Runnable() {
			public void run() {
				title[0] = main.shell.getText();
				for (MenuItem mi : main.shell.getMenuBar().getItems()) {
					menus.append(mi.getText()).append(' ');
				}
			}
		});
		assertEquals("To-Do-O", title[0]);
		assertEquals("File New Item Tools About ", menus.toString());
		// A shows "[...]" because its children are built only on expansion.
		assertEquals("A [...] B", tree());
		assertTrue(enabled("Item", "Mark Done"));
	}

	@Test
	public void aPlatformWithoutAnOsNameIsEmbedded() throws Exception {
		String os = System.getProperty("os.name");
		// A class loader with no parent loads Constants afresh and runs its static initialiser
		// again without os.name.
		System.clearProperty("os.name");
		try {
			URLClassLoader loader = new URLClassLoader(new URL[] {Constants.class.getProtectionDomain().getCodeSource().getLocation()}, null);
			assertTrue(Class.forName(Constants.class.getName(), true, loader).getField("EMBEDDED").getBoolean(null));
		} finally {
			// The real value is put back so later tests see it.
			System.setProperty("os.name", os);
		}
	}

	@Test
	public void exitSavesUnsavedChangesAndCloses() throws Exception {
		startMidlet("file");
		// This class overrides the harness's startOnce, so the setting is made here. SaveOnClose
		// lets Exit save.
		setting("ConfirmAllActions", "false");
		setting("SaveOnClose", "true");
		load("<root max_id=\"1\"><to-do id=\"1\">A</to-do></root>");
		newMain("B");
		menu("File", "Exit");
		assertTrue(main.isDisposed());
		assertEquals("B A", titles(stored()));
	}
}
