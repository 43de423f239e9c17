/*
 * Checks that Cut or Copy followed by Paste puts the item directly after the paste target, at the
 * target's level. The result is checked in the shown tree and in the document that File > Save
 * writes. Each test loads TREE, moves items, then compares tree() with saved(); "[...]" marks
 * children not built yet.
 */
package to_do_o.gui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 7: Item > Cut, Copy and Paste place the item after the target, in the tree and in the
 * saved document.
 */
public class CutPasteTest extends MidletHarness {

	/**
	 * A, B and C are top-level to-dos. A holds to-do A1 and note A2, so pasting after A1 lands
	 * inside A.
	 */
	static final String TREE = "<root max_id=\"5\"><to-do id=\"1\">A<to-do id=\"2\">A1</to-do>"
			+ "<note id=\"3\">A2</note></to-do><to-do id=\"4\">B</to-do><to-do id=\"5\">C</to-do></root>";

	/**
	 * Cuts the item at one path, then pastes after the item at the target path, which may descend,
	 * as in A then A1.
	 */
	void paste(String cut, String... target) {
		select(cut);
		menu("Item", "Cut");
		select(target);
		menu("Item", "Paste");
	}

	@Test
	public void cutAndPasteUp() throws Exception {
		load(TREE);
		paste("C", "A");
		assertEquals("A [...] C B", tree());
		assertEquals("A [A1 A2] C B", saved());
		// Once the cut item is placed, Paste goes off.
		assertFalse(enabled("Item", "Paste"));
	}

	@Test
	public void cutAndPasteDown() throws Exception {
		load(TREE);
		paste("A", "B");
		assertEquals("B A [...] C", tree());
		assertEquals("B A [A1 A2] C", saved());
	}

	@Test
	public void cutAndPasteIntoAnotherToDosChildren() throws Exception {
		load(TREE);
		paste("C", "A", "A1");
		// C goes between A1 and A2. A is built here because select() expanded it.
		assertEquals("A [A1 C A2] B", tree());
		assertEquals("A [A1 C A2] B", saved());
	}

	@Test
	public void copyAndPasteKeepsBoth() throws Exception {
		load(TREE);
		select("B");
		menu("Item", "Copy");
		select("C");
		menu("Item", "Paste");
		// Copy leaves B where it was and adds a second B after C.
		assertEquals("A [...] B C B", tree());
		assertEquals("A [A1 A2] B C B", saved());
	}
}
