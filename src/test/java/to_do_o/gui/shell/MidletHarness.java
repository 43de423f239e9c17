package to_do_o.gui.shell;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.io.StringReader;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import to_do_o.ToDoOMIDlet;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.IconProvider;
import to_do_o.gui.tree.AbstractItem;

/**
 * Starts the real MIDlet in MicroEmulator's Headless, as README's start command does, and drives
 * MainShell's menus and dialogs on the SWT thread. Each test class runs in a JVM of its own.
 */
public abstract class MidletHarness {

	protected static Display display;
	protected static MainShell main;

	/** Starts the MIDlet, with MicroEmulator's record stores in memory unless rms says otherwise. */
	protected static void startMidlet(String rms) throws Exception {
		if (main != null && !main.isDisposed()) {
			ui(new Runnable() {
				public void run() {
					main.shell.dispose();
				}
			});
		}
		// a MIDlet that was closed before must have ended, display and all
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof ToDoOMIDlet; i++) {
			Thread.sleep(100);
		}
		// README's start ends the process on exit, and with it IconProvider's images; here it goes on
		((java.util.Hashtable) field(null, IconProvider.class, "iconImageMap")).clear();
		display = null;
		main = null;
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem",
				"--impl", "org.microemu.cldc.datagram.MidpDatagramSystem", "to_do_o.ToDoOMIDlet"});
		for (int i = 0; i < 300 && main == null; i++) {
			Thread.sleep(100);
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet instanceof ToDoOMIDlet && field(midlet, "mainShell") != null) {
				display = (Display) field(midlet, "display");
				main = (MainShell) field(midlet, "mainShell");
			}
		}
		assertNotNull("main window", main);
		idle();
	}

	@Before
	public void startOnce() throws Exception {
		if (main == null) {
			startMidlet("memory");
		}
		setting("ConfirmAllActions", "false");
	}

	static Object field(Object o, String name) throws Exception {
		return field(o, o.getClass(), name);
	}

	static Object field(Object o, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	protected static void setting(String key, String value) {
		SettingsStoreSingleton.getInstance().set(key, value);
	}

	protected static void ui(Runnable r) {
		display.syncExec(r);
	}

	/** Waits until the SWT thread has run what was queued before, or waits in a dialog's loop. */
	static void idle() {
		ui(new Runnable() {
			public void run() {
			}
		});
	}

	/** Selects the menu item at the path, e.g. "File", "Save"; returns once it is done or waits in a dialog. */
	protected static void menu(final String... path) {
		final MenuItem[] item = new MenuItem[1];
		ui(new Runnable() {
			public void run() {
				Menu m = main.shell.getMenuBar();
				for (int i = 0; i < path.length; i++) {
					item[0] = null;
					for (MenuItem mi : m.getItems()) {
						if (path[i].equals(mi.getText())) {
							item[0] = mi;
						}
					}
					assertNotNull(path[i], item[0]);
					m = item[0].getMenu();
				}
			}
		});
		display.asyncExec(new Runnable() {
			public void run() {
				item[0].notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
		});
		idle();
	}

	protected static boolean enabled(final String... path) {
		final boolean[] on = new boolean[1];
		ui(new Runnable() {
			public void run() {
				Menu m = main.shell.getMenuBar();
				for (String p : path) {
					for (MenuItem mi : m.getItems()) {
						if (p.equals(mi.getText())) {
							on[0] = mi.getEnabled();
							m = mi.getMenu();
						}
					}
				}
			}
		});
		return on[0];
	}

	/** Waits for the open dialog with this title. */
	protected static Shell dialog(final String title) throws InterruptedException {
		final Shell[] found = new Shell[1];
		for (int i = 0; i < 100 && found[0] == null; i++) {
			ui(new Runnable() {
				public void run() {
					for (Shell s : display.getShells()) {
						if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
							found[0] = s;
						}
					}
				}
			});
			if (found[0] == null) {
				Thread.sleep(50);
			}
		}
		assertNotNull("dialog " + title, found[0]);
		return found[0];
	}

	/** Types text into the dialog's text field, if given, and presses its button. */
	protected static void answer(String title, final String text, final String button) throws InterruptedException {
		final Shell shell = dialog(title);
		display.asyncExec(new Runnable() {
			public void run() {
				for (Control c : shell.getChildren()) {
					if (c instanceof Text && text != null) {
						((Text) c).setText(text);
					}
				}
				for (Control c : shell.getChildren()) {
					if (c instanceof Button && button.equals(((Button) c).getText())) {
						c.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
						return;
					}
				}
			}
		});
		idle();
	}

	/** GTK's response ids, as a native message box button gives them. */
	protected static final int YES = -8, NO = -9, CANCEL = -6, OK = -5;

	/**
	 * Selects the menu item at the path and answers the native message box that it opens with a
	 * GTK response id; gives the box's message.
	 */
	protected static String messageBox(final int response, String... path) throws InterruptedException {
		final String[] text = new String[1];
		ui(new Runnable() {
			public void run() {
				display.timerExec(100, new Runnable() {
					int tries;

					public void run() {
						long list = GTK.gtk_window_list_toplevels();
						for (long l = list; l != 0 && text[0] == null; l = OS.g_list_next(l)) {
							long w = OS.g_list_data(l);
							if ("GtkMessageDialog".equals(string(OS.G_OBJECT_TYPE_NAME(w))) && GTK.gtk_widget_get_visible(w)) {
								long[] value = new long[1];
								OS.g_object_get(w, "secondary-text\0".getBytes(), value, 0);
								text[0] = string(value[0]);
								OS.g_free(value[0]);
								OS.g_signal_emit_by_name(w, "response\0".getBytes(), response);
							}
						}
						OS.g_list_free(list);
						if (text[0] == null && ++tries < 100) {
							display.timerExec(100, this);
						}
					}
				});
			}
		});
		menu(path);
		for (int i = 0; i < 100 && text[0] == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("message box", text[0]);
		idle();
		return text[0];
	}

	private static String string(long p) {
		byte[] b = new byte[(int) C.strlen(p)];
		C.memmove(b, p, b.length);
		return new String(b);
	}

	/** Adds a main to-do through New > Main To-Do Entry. */
	protected static void newMain(String title) throws InterruptedException {
		menu("New", "Main To-Do Entry");
		answer("New Main To-Do Entry", title, "OK");
	}

	/** Selects the item at the path of titles, expanding its parents the way a user does. */
	protected static void select(final String... titles) {
		ui(new Runnable() {
			public void run() {
				TreeItem[] items = main.toDoTree.getTree().getItems();
				TreeItem found = null;
				for (String t : titles) {
					if (found != null) {
						main.toDoTree.expandTreeItem(found);
						found.setExpanded(true);
						items = found.getItems();
					}
					found = null;
					for (TreeItem it : items) {
						if (it.getData() != null && t.equals(((AbstractItem) it.getData()).getText())) {
							found = it;
						}
					}
					assertNotNull(t, found);
				}
				main.toDoTree.getTree().setSelection(found);
				main.widgetSelected(null);
			}
		});
	}

	protected static String title() {
		final String[] text = new String[1];
		ui(new Runnable() {
			public void run() {
				text[0] = main.shell.getText();
			}
		});
		return text[0];
	}

	/** The tree as shown: top-level item texts, children in brackets; unbuilt children show "...". */
	protected static String tree() {
		final StringBuffer sb = new StringBuffer();
		ui(new Runnable() {
			public void run() {
				append(sb, main.toDoTree.getTree().getItems());
			}
		});
		return sb.toString();
	}

	private static void append(StringBuffer sb, TreeItem[] items) {
		for (int i = 0; i < items.length; i++) {
			sb.append(i > 0 ? " " : "").append(items[i].getData() == null ? "..." : items[i].getText());
			if (items[i].getItemCount() > 0) {
				sb.append(" [");
				append(sb, items[i].getItems());
				sb.append("]");
			}
		}
	}

	/** Replaces the saved tree in the record store with this XML and loads it with File > Load. */
	protected static void load(String xml) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("To-Do_XML", true);
		RecordEnumeration re = rs.enumerateRecords(null, null, false);
		while (re.hasNextElement()) {
			rs.deleteRecord(re.nextRecordId());
		}
		rs.addRecord(xml.getBytes("UTF-8"), 0, xml.getBytes("UTF-8").length);
		rs.closeRecordStore();
		menu("File", "Load");
	}

	/** The XML that the record store holds. */
	protected static String stored() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("To-Do_XML", true);
		RecordEnumeration re = rs.enumerateRecords(null, null, false);
		String xml = re.hasNextElement() ? new String(re.nextRecord(), "UTF-8") : null;
		rs.closeRecordStore();
		return xml;
	}

	/** Saves with File > Save and gives the titles of the saved document, as tree() gives them. */
	protected static String saved() throws Exception {
		menu("File", "Save");
		return titles(stored());
	}

	/** Titles of an XML document's entries, as tree() shows them with every level built. */
	protected static String titles(String xml) throws Exception {
		Document d = new Document();
		KXmlParser p = new KXmlParser();
		p.setInput(new StringReader(xml));
		d.parse(p);
		StringBuffer sb = new StringBuffer();
		append(sb, d.getRootElement(), 0);
		return sb.toString();
	}

	private static void append(StringBuffer sb, Element e, int first) {
		for (int i = first; i < e.getChildCount(); i++) {
			Element c = e.getElement(i);
			if (c != null) {
				sb.append(i > first ? " " : "").append(c.getText(0));
				if (c.getChildCount() > 1) {
					sb.append(" [");
					append(sb, c, 1);
					sb.append("]");
				}
			}
		}
	}

	/** Reads a file through JSR-75, as Import does. */
	protected static String readFile(String url) throws Exception {
		FileConnection f = (FileConnection) Connector.open(url, Connector.READ);
		if (!f.exists()) {
			f.close();
			return null;
		}
		java.io.InputStream in = f.openInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		in.close();
		f.close();
		return out.toString("UTF-8");
	}

}
