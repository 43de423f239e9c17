/*
 * Checks two things. First, that changes made in File > Settings twice in one run both reach the
 * stored settings. Second, that Item > Date sets a day, shows it before the title when DrawDates
 * is on, saves it as a date attribute, and that Delete Date removes it. Dialogs are found by title
 * and their controls by type through all().
 */
package to_do_o.gui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import to_do_o.core.settings.SettingsStore;

/**
 * Jobs 8 and 12: File > Settings kept in the record store, and dates set, shown and deleted.
 */
public class SettingsAndDatesTest extends MidletHarness {

	@Test
	public void settingsChangedTwiceInOneRunAreStored() throws Exception {
		// Known starting values make each change below visible.
		setting("ItemPlacement", "Top");
		setting("DrawDates", "true");
		menu("File", "Settings");
		final Shell first = dialog("Settings");
		ui(new Runnable() {
			public void run() {
				// The first Combo is item placement; index 1 is Bottom. The Selection event is
				// sent by hand because Combo.select fires no listener.
				Combo itemPlacement = (Combo) all(first, Combo.class).get(0);
				itemPlacement.select(1);
				itemPlacement.notifyListeners(SWT.Selection, new Event());
			}
		});
		answer("Settings", null, "OK");
		menu("File", "Settings");
		final Shell second = dialog("Settings");
		ui(new Runnable() {
			public void run() {
				// With Button, all() returns only buttons carrying the TOGGLE style.
				List toggles = all(second, Button.class);
				// Save on close, Confirm all actions, Display dates, then Cancel and OK
				((Button) toggles.get(2)).notifyListeners(SWT.Selection, new Event());
			}
		});
		answer("Settings", null, "OK");

		// A new SettingsStore, separate from the singleton that setting() writes, shows what was
		// kept. The second OK did not undo the first change, and TreeItemPlacement stays Top.
		SettingsStore fresh = new SettingsStore();
		assertEquals("Bottom", fresh.get("ItemPlacement"));
		// One toggle of Display dates turns DrawDates from true to false.
		assertFalse(fresh.getBoolean("DrawDates"));
		assertEquals("Top", fresh.get("TreeItemPlacement"));
	}

	@Test
	public void setDateShowsTheChosenDayAndDeleteDateRemovesIt() throws Exception {
		setting("DrawDates", "true");
		load("<root max_id=\"2\"><to-do id=\"1\">A</to-do><to-do id=\"2\">B</to-do></root>");
		select("B");
		// Delete Date is off while B has no date.
		assertFalse(enabled("Item", "Date", "Delete Date"));
		setDate(2026, Calendar.DECEMBER, 25);
		assertEquals("A 2026-12-25 B", tree());
		// The expected attribute is that day's midnight in the default time zone, as epoch
		// milliseconds. clear() drops the current time of day, so only year, month and day count.
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2026, Calendar.DECEMBER, 25);
		saved();
		// The check uses > 0 because the attribute can never open the document.
		assertTrue(stored().indexOf("date=\"" + day.getTime().getTime() + "\">B") > 0);
		assertTrue(enabled("Item", "Date", "Delete Date"));

		menu("Item", "Date", "Delete Date");
		assertEquals("A B", tree());
		saved();
		assertFalse(stored().indexOf("date=") > 0);

		setDate(2027, Calendar.MARCH, 7);
		assertEquals("A 2027-03-07 B", tree());
		menu("File", "Save");
		// With DrawDates off, reloading shows B without its date.
		setting("DrawDates", "false");
		menu("File", "Load");
		assertEquals("A B", tree());
	}

	/**
	 * Opens Set Date, puts the day into the dialog's first DateTime, and confirms with OK.
	 */
	void setDate(final int year, final int month, final int day) throws InterruptedException {
		menu("Item", "Date", "Set Date");
		final Shell dialog = dialog("Select Date.");
		ui(new Runnable() {
			public void run() {
				((DateTime) all(dialog, DateTime.class).get(0)).setDate(year, month, day);
			}
		});
		answer("Select Date.", null, "OK");
	}

	/** The controls of a type inside a composite, depth first. */
	static List all(Composite parent, Class type) {
		List found = new ArrayList();
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Buttons are kept only when their style has the TOGGLE bit. Other types match on
			// class alone.
			if (type.isInstance(children[i]) && (type != Button.class || (children[i].getStyle() & SWT.TOGGLE) != 0)) {
				found.add(children[i]);
			}
			// Each composite is searched right after it is tested, so results come depth first.
			if (children[i] instanceof Composite) {
				found.addAll(all((Composite) children[i], type));
			}
		}
		return found;
	}
}
