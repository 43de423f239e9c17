/*
 * Checks new main and sub entries and their placement, editing from the menu and by double-click,
 * icon colours, done marks and deletion. It also checks that expanding an item builds its children
 * once. Each case is compared in the shown tree and, where saved, in the stored document. shows()
 * and count() read the selected item's icon or expansion and count attribute occurrences.
 */
package to_do_o.gui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import to_do_o.gui.IconProvider;

/**
 * Jobs 2 to 6, 9 and 18: new entries, edit, icon, done marks, delete and lazy expansion, each
 * checked in the tree and in the saved document.
 */
public class TreeJobsTest extends MidletHarness {

	/**
	 * A holds to-do A1 and note AN; B is a to-do and N a top-level note.
	 */
	static final String TREE = "<root max_id=\"5\"><to-do id=\"1\">A<to-do id=\"2\">A1</to-do>"
			+ "<note id=\"3\">AN</note></to-do><to-do id=\"4\">B</to-do><note id=\"5\">N</note></root>";

	@Test
	public void newMainToDoGoesToTopOrBottomAndMarksTheTitle() throws Exception {
		load(TREE);
		// TreeItemPlacement decides whether new main entries go first or last.
		setting("TreeItemPlacement", "Top");
		newMain("T");
		assertEquals("T A [...] B N", tree());
		assertEquals("To-Do-O *", title());
		setting("TreeItemPlacement", "Bottom");
		newMain("U");
		menu("New", "Main To-Do Entry");
		// Cancel adds nothing, though text was typed.
		answer("New Main To-Do Entry", "never", "Cancel");
		assertEquals("T A [...] B N U", tree());
		assertEquals("T A [A1 AN] B N U", saved());
		// Saving clears the asterisk.
		assertEquals("To-Do-O", title());
	}

	@Test
	public void newSubEntriesGoUnderTheSelectedToDo() throws Exception {
		load(TREE);
		// ItemPlacement decides where sub entries go among the selected to-do's children.
		setting("ItemPlacement", "Top");
		select("A");
		menu("New", "Sub", "To-Do");
		answer("New Sub To-Do", "S", "OK");
		setting("ItemPlacement", "Bottom");
		menu("New", "Sub", "Note");
		answer("New Note", "SN", "OK");
		assertEquals("A [S A1 AN SN] B N", tree());
		assertEquals("A [S A1 AN SN] B N", saved());
		// New ids continue from max_id 5: S gets 6 and SN gets 7.
		assertTrue(stored().indexOf("id=\"7\">SN</note>") > 0);
		select("N");
		// A note cannot take sub entries.
		assertFalse(enabled("New", "Sub"));
	}

	@Test
	public void editRenamesFromTheMenuAndByDoubleClickOnANote() throws Exception {
		load(TREE);
		select("B");
		menu("Item", "Edit");
		answer("Edit", "B2", "OK");
		select("N");
		// The event is sent with asyncExec because the Edit dialog runs its loop on the SWT
		// thread, so a syncExec would not return until the dialog closed.
		display.asyncExec(new Runnable() {
			public void run() {
				main.toDoTree.getTree().notifyListeners(SWT.MouseDoubleClick, new Event());
			}
		});
		answer("Edit", "N2", "OK");
		assertEquals("A [...] B2 N2", tree());
		assertEquals("A [A1 AN] B2 N2", saved());
	}

	@Test
	public void setIconColoursTheToDo() throws Exception {
		load(TREE);
		select("B");
		menu("Item", "Set Icon");
		final Shell dialog = dialog("Set To-Do Icon");
		display.asyncExec(new Runnable() {
			public void run() {
				for (Control c : dialog.getChildren()) {
					// The icon buttons carry their colour name as data.
					if ("red".equals(c.getData())) {
						((Button) c).notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		});
		assertTrue(shows("/icons/to-do_red.png"));
		// saved() is called for its save; the check then reads the stored attribute.
		assertTrue(saved() != null && stored().indexOf("<to-do id=\"4\" color=\"red\">B") > 0);
	}

	@Test
	public void markDoneAndToDoOneOrAll() throws Exception {
		load(TREE);
		select("B");
		menu("Item", "Mark Done");
		assertFalse(enabled("Item", "Mark Done"));
		assertTrue(enabled("Item", "Mark To-Do"));
		// Set Icon is off once the to-do is done.
		assertFalse(enabled("Item", "Set Icon"));
		assertTrue(shows("/icons/to-do_done_blue.png"));
		select("A");
		menu("Tools", "Mark All Done");
		saved();
		// A and A1 are marked by Mark All Done and B was marked before, giving 3; notes take no
		// mark.
		assertEquals(3, count(stored(), "done=\"true\""));
		select("B");
		menu("Item", "Mark To-Do");
		select("A");
		menu("Tools", "Mark All To-Do");
		saved();
		// Marking B and then all of A back gives A, A1 and B false, again 3.
		assertEquals(3, count(stored(), "done=\"false\""));
	}

	@Test
	public void deleteRemovesTheItemAndItsChildren() throws Exception {
		load(TREE);
		select("A");
		menu("Item", "Delete");
		select("N");
		menu("Item", "Delete");
		assertEquals("B", tree());
		assertEquals("B", saved());
	}

	@Test
	public void expandingBuildsTheChildrenOnce() throws Exception {
		load("<root max_id=\"4\"><to-do id=\"1\">A<to-do id=\"2\">A1<note id=\"3\">X</note></to-do>"
				+ "<note id=\"4\">AN</note></to-do></root>");
		assertEquals("A [...]", tree());
		ui(new Runnable() {
			public void run() {
				// Two Expand events on A must leave one set of children; a second build would show
				// duplicates.
				Event e = new Event();
				e.item = main.toDoTree.getTree().getItem(0);
				main.toDoTree.getTree().notifyListeners(SWT.Expand, e);
				main.toDoTree.getTree().notifyListeners(SWT.Expand, e);
			}
		});
		assertEquals("A [A1 [...] AN]", tree());
		select("A", "A1");
		display.asyncExec(new Runnable() {
			public void run() {
				// A double-click on to-do A1 expands it and builds X.
				main.toDoTree.getTree().notifyListeners(SWT.MouseDoubleClick, new Event());
			}
		});
		assertEquals("A [A1 [X] AN]", tree());
		assertTrue(shows(null));
	}

	/** Whether the selected item shows this icon, or with null whether it is expanded. */
	static boolean shows(final String icon) {
		final boolean[] yes = new boolean[1];
		ui(new Runnable() {
			public void run() {
				TreeItem item = main.toDoTree.getTree().getSelection()[0];
				// The image is compared with == against the Image that IconProvider gives for that
				// path.
				yes[0] = icon == null ? item.getExpanded() : item.getImage() == IconProvider.getIconImage(icon);
			}
		});
		return yes[0];
	}

	static int count(String s, String part) {
		int n = 0;
		// Each search restarts one past the last match, so overlapping matches count too.
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
