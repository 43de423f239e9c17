/*
 * Checks Move Done To Bottom and Delete Done Items, first for the selected to-do and then in their
 * All forms over the whole tree, and checks that About names the program. TREE is reloaded before
 * each case.
 */
package to_do_o.gui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Jobs 14 to 16: Tools > Move Done To Bottom, Delete Done Items, each for the selected to-do and
 * for all, and About.
 */
public class ToolsJobsTest extends MidletHarness {

	/**
	 * A holds done D1, open O1, done D2 (with done E1 and note EN), note O2 and done D3. B is done
	 * and at top level.
	 */
	static final String TREE = "<root max_id=\"9\"><to-do id=\"1\">A"
			+ "<to-do id=\"2\" done=\"true\">D1</to-do><to-do id=\"3\">O1</to-do>"
			+ "<to-do id=\"4\" done=\"true\">D2<to-do id=\"5\" done=\"true\">E1</to-do><note id=\"6\">EN</note></to-do>"
			+ "<note id=\"7\">O2</note><to-do id=\"8\" done=\"true\">D3</to-do></to-do>"
			+ "<to-do id=\"9\" done=\"true\">B</to-do></root>";

	@Test
	public void moveDoneToBottomOfTheSelectedToDoOrOfAll() throws Exception {
		load(TREE);
		select("A");
		menu("Tools", "Move Done To Bottom");
		// Only A's direct children move: O1 and the note O2 first, then D1, D2 and D3 in their old
		// order. D2's children are left as E1 then EN.
		assertEquals("A [O1 O2 D1 D2 [...] D3] B", tree());
		assertEquals("A [O1 O2 D1 D2 [E1 EN] D3] B", saved());
		load(TREE);
		select("A");
		menu("Tools", "Move All Done To Bottom");
		// The All form also reorders D2's children, putting done E1 after EN.
		assertEquals("A [O1 O2 D1 D2 [EN E1] D3] B", tree());
		assertEquals("A [O1 O2 D1 D2 [EN E1] D3] B", saved());
	}

	@Test
	public void deleteDoneItemsUnderTheSelectedToDoOrInTheWholeTree() throws Exception {
		load(TREE);
		select("A");
		menu("Tools", "Delete Done Items");
		// Removes D1, D2 with its children, and D3.
		assertEquals("A [O1 O2] B", tree());
		assertEquals("A [O1 O2] B", saved());
		// With A itself done, Delete Done Items on A removes A and everything under it, while done
		// B at top level stays.
		load(TREE.replace("id=\"1\"", "id=\"1\" done=\"true\""));
		select("A");
		menu("Tools", "Delete Done Items");
		assertEquals("B", tree());
		// With E1 made open, Delete All Done Items still removes D2 with E1 and EN, as well as B.
		load(TREE.replace("id=\"5\" done=\"true\"", "id=\"5\""));
		menu("Tools", "Delete All Done Items");
		assertEquals("A [O1 O2]", tree());
		assertEquals("A [O1 O2]", saved());
	}

	@Test
	public void aboutNamesTheProgram() throws Exception {
		menu("About");
		final Shell about = dialog("About");
		final StringBuffer text = new StringBuffer();
		ui(new Runnable() {
			public void run() {
				for (Control c : about.getChildren()) {
					if (c instanceof Label) {
						text.append(((Label) c).getText());
					}
				}
			}
		});
		assertEquals("To-Do-O", text.toString());
		answer("About", null, "OK");
		// OK disposes the About shell.
		assertTrue(about.isDisposed());
	}
}
