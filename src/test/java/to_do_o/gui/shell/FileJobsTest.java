package to_do_o.gui.shell;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Jobs 10 and 11: File > Save and Load through the record store, Export and Import through the
 * file named by the FileName setting.
 */
public class FileJobsTest extends MidletHarness {

	@Test
	public void importOfAMissingFileStartsANewTree() throws Exception {
		load("<root max_id=\"1\"><to-do id=\"1\">A</to-do></root>");
		setting("FileName", "file:///e/missing.xml");
		assertEquals("Creating new to-do tree.", messageBox(OK, "File", "Import"));
		assertEquals("", tree());
	}
}
