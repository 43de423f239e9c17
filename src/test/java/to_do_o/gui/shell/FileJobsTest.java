/*
 * Checks that File > Save and Load go through the record store, and that Export and Import go
 * through the file named by the FileName setting. It also covers how failures, malformed files and
 * missing files are reported. Each test drives the menus through the harness and reads the store
 * or the file back for comparison.
 */
package to_do_o.gui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Jobs 10 and 11: File > Save and Load through the record store, Export and Import through the
 * file named by the FileName setting.
 */
public class FileJobsTest extends MidletHarness {

	@Test
	public void saveKeepsTheTreeAndLoadBringsItBack() throws Exception {
		load("<root max_id=\"1\"><to-do id=\"1\">A</to-do></root>");
		newMain("B");
		assertEquals("B A", saved());
		newMain("C");
		// Adding C after the save puts an asterisk in the title. Load then drops C and clears the
		// mark.
		assertEquals("To-Do-O *", title());
		menu("File", "Load");
		assertEquals("B A", tree());
		assertEquals("To-Do-O", title());
	}

	@Test
	public void loadNumbersEntriesOfADocumentWithoutIds() throws Exception {
		load("<root><to-do>A<note>N</note></to-do><to-do>B</to-do></root>");
		// Ids are given in document order: A is 1, N is 2, B is 3. max_id takes the last one, 3.
		// The substring skips whatever the store keeps before the root element.
		assertEquals("<root max_id=\"3\"><to-do id=\"1\">A<note id=\"2\">N</note></to-do><to-do id=\"3\">B</to-do></root>",
				stored().substring(stored().indexOf("<root")));
	}

	@Test
	public void exportWritesTheFileThatImportReads() throws Exception {
		setting("FileName", "file:///e/export.xml");
		load("<root max_id=\"2\"><to-do id=\"1\">A<note id=\"2\">N</note></to-do></root>");
		menu("File", "Export");
		assertEquals("A [N]", titles(readFile("file:///e/export.xml")));
		newMain("B");
		menu("File", "Export");
		assertEquals("B A [N]", titles(readFile("file:///e/export.xml")));
		load("<root max_id=\"0\"/>");
		menu("File", "Import");
		// Import replaces the empty tree and leaves the title marked, since the record store does
		// not hold it yet.
		assertEquals("B A [...]", tree());
		assertEquals("To-Do-O *", title());
		// Import selects nothing, so New > Sub has no parent: it is off and makes nothing
		assertFalse(enabled("New", "Sub"));
		menu("New", "Sub", "To-Do");
		// Only the main window should be visible, which shows that New > Sub opened no dialog.
		final int[] visible = new int[1];
		ui(new Runnable() {
			public void run() {
				for (int i = 0; i < display.getShells().length; i++) {
					visible[0] += display.getShells()[i].isVisible() ? 1 : 0;
				}
			}
		});
		assertEquals(1, visible[0]);
		assertEquals("B A [N]", saved());
		setting("FileName", "file:///e/no-folder/export.xml");
		// A missing folder makes Export fail. The message box is answered with OK.
		assertEquals("Could not write file:///e/no-folder/export.xml.", messageBox(OK, "File", "Export"));
	}

	@Test
	public void importOfAMalformedFileKeepsTheFile() throws Exception {
		String xml = "<root><to-do>A</to-do><to-do>B<note>N</not></to-do><to-do>C</to-do></root>";
		// The file is written straight into the emulator's file-system folder that the file URL's
		// e root maps to.
		Path file = Paths.get(System.getProperty("user.home"), ".microemulator/filesystem/e/malformed.xml");
		Files.write(file, xml.getBytes("UTF-8"));
		setting("FileName", "file:///e/malformed.xml");
		menu("File", "Import");
		// The note is closed with a wrong tag. Import keeps A and B, read before the fault, and
		// loses C. The file stays unchanged.
		assertEquals("A B [...]", tree());
		assertEquals(xml, readFile("file:///e/malformed.xml"));
		Files.write(file, "\n".getBytes("UTF-8"));
		menu("File", "Import");
		// A file holding only a newline gives an empty tree.
		assertEquals("", tree());
	}

	@Test
	public void importOfAMissingFileStartsANewTree() throws Exception {
		load("<root max_id=\"1\"><to-do id=\"1\">A</to-do></root>");
		setting("FileName", "file:///e/missing.xml");
		assertNull(readFile("file:///e/missing.xml"));
		// A missing file brings a message and an empty tree.
		assertEquals("Creating new to-do tree.", messageBox(OK, "File", "Import"));
		assertEquals("", tree());
	}
}
