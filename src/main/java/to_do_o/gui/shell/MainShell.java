/*
 * Builds and runs the main window of a to-do tree editor: it loads the tree from the record store,
 * builds the menus, and wires each menu entry to a listener that acts on the tree's current
 * selection. The class listens to its own tree, so selection changes and Modify events re-run
 * widgetSelected, which enables or disables menu items to match the selected item's kind and
 * state. Modify events also set the hasChanged flag and add an asterisk to the title, and Save,
 * Load and a finished sync clear it. Each reload replaces the tree widget, so listeners are
 * registered again and the menus rebuilt afterwards.
 */
package to_do_o.gui.shell;

import java.util.Date;

import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import to_do_o.core.Constants;
import to_do_o.core.io.RecordStoreUtil;
import to_do_o.core.io.StreamUtil;
import to_do_o.core.io.net.SyncClient;
import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.dialog.AboutDialog;
import to_do_o.gui.dialog.CancelDialog;
import to_do_o.gui.dialog.DateDialog;
import to_do_o.gui.dialog.SettingsDialog;
import to_do_o.gui.dialog.TextInputDialog;
import to_do_o.gui.dialog.TodoIconSelectorDialog;
import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.NoteItem;
import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;
import to_do_o.gui.tree.action.tree_item.DeleteDoneItemsAction;
import to_do_o.gui.tree.action.tree_item.EditItemAction;
import to_do_o.gui.tree.action.tree_item.MarkDoneAction;
import to_do_o.gui.tree.action.tree_item.MarkToDoAction;
import to_do_o.gui.tree.action.tree_item.MoveDoneItemsToBottomAction;

public final class MainShell implements SelectionListener, Listener
{
	protected Shell			shell;
	private Display			display;
	/**
	 * Dirty flag: set by the first Modify event, shown as an asterisk in the title, and read by
	 * lstExit to decide whether to offer saving.
	 */
	private boolean			hasChanged		= false;
	protected ToDoTree		toDoTree;
	protected SettingsDialog	settingsDialog;
	protected DateDialog		dateDialog;
	/**
	 * Clipboard source set by Cut or Copy and read by Paste. After a copy, Paste stays enabled, so
	 * the same source can be pasted several times.
	 */
	private AbstractItem	from;
	/**
	 * True after Cut and false after Copy. It is passed to moveTreeItem, and Paste uses it to
	 * disable itself once a cut has been pasted.
	 */
	private boolean			deleteFrom		= false;
	/**
	 * Exit command used only on embedded builds, where the File menu has no Exit entry.
	 */
	private Command			cmdExit;
	/**
	 * Menu and item fields are recreated by each createMenu call. widgetSelected reads them, so it
	 * must not run before the first createMenu.
	 */
	private Menu			menuBar;
	private Menu			menuItem;
	private Menu			menuFile;
	private Menu			menuNew;
	private Menu			menuNewSub;
	private Menu			menuDateSub;
	private Menu			menuTools;
	private MenuItem		itmMenuItem;
	private MenuItem		itmMenuFile;
	private MenuItem		itmMenuNew;
	private MenuItem		itmMenuTools;
	private MenuItem		itmMenuAbout;
	private MenuItem		itmLoad;
	private MenuItem		itmSave;
	private MenuItem		itmImport;
	private MenuItem		itmExport;
	private MenuItem		itmSettings;
	private MenuItem		itmExit;
	private MenuItem		itmNewMainTodo;
	private MenuItem		itmMenuNewSub;
	private MenuItem		itmNewSubTodo;
	private MenuItem		itmNewSubNote;
	private MenuItem		itmEdit;
	private MenuItem		itmSetTodoIcon;
	private MenuItem		itmMarkDone;
	private MenuItem		itmMarkTodo;
	private MenuItem		itmCut;
	private MenuItem		itmCopy;
	private MenuItem		itmPaste;
	private MenuItem		itmDateSubMenu;
	private MenuItem		itmDelete;
	private MenuItem		itmDateSet;
	private MenuItem		itmDateDelete;
	private MenuItem		itmSync;
	private MenuItem		itmMarkAllDone;
	private MenuItem		itmMarkAllTodo;
	private MenuItem		itmMoveDoneToBottom;
	private MenuItem		itmMoveAllDoneToBottom;
	private MenuItem		itmDeleteDone;
	private MenuItem		itmDeleteAllDone;
	/**
	 * Popup menu holding the Item menu on embedded builds; it stays null otherwise.
	 */
	private Menu			popupMenu;

	/**
	 * Order matters: the tree must exist before createMenu, which attaches the popup menu to it on
	 * embedded builds, and widgetSelected runs last because it dereferences menu items that
	 * createMenu creates.
	 */
	public MainShell(Display disp)
	{
		display = disp;
		shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText("To-Do-O");
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		
// load stuff
		loadTreeFromRecordStore();
		
// build menu
		createMenu();
		shell.layout();
		
// finish the shell
		shell.open();
		
		// Both dialogs are created once here and reopened by the Settings and Set Date entries.
		settingsDialog = new SettingsDialog(shell);
		dateDialog = new DateDialog(shell);
		
		// SWT sends no selection event for the programmatic setSelection in
		// loadTreeFromRecordStore, so the initial enabled states are set by calling the handler
		// directly. The null event is never read.
		widgetSelected(null);
	}


	// ***************************************************************************************************************
	// **ACTION-LISTENERS**********************************************************************************************
	// ***************************************************************************************************************

	private SelectionListener	lstAbout		= new SelectionListener()
	{
		public final void widgetSelected(SelectionEvent ev)
		{
			new AboutDialog(shell).open();
		}

		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}
	};

	private SelectionListener	lstCut			= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			// Only records the source, and nothing moves until Paste. Cut and Copy are enabled
			// only while a to-do or note is selected.
			from = toDoTree.getSelection();
			deleteFrom = true;
			enablePaste();
		}
	};

	private SelectionListener	lstCopy			= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			from = toDoTree.getSelection();
			deleteFrom = false;
			enablePaste();
		}
	};

	private SelectionListener	lstPaste		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			AbstractItem to = toDoTree.getSelection();
			
			if (to == null)
				return;
			
			// Skips only the case of cutting an item onto itself. Example: Cut A then Paste on A
			// does nothing and leaves Paste enabled, while Copy A then Paste on A calls
			// moveTreeItem with A as both ends and false.
			if (to != from || !deleteFrom)
			{
				toDoTree.moveTreeItem(from.getTreeItem(), to.getTreeItem(), deleteFrom);
				
				// After a cut has been pasted, Paste is disabled so a second click cannot move the
				// item again. A copy leaves Paste enabled.
				if(deleteFrom)
					disablePaste();
			}
		}
	};

	private SelectionListener	lstMarkTodo		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			// The second argument is false here and true in lstMarkAllTodo, and that flag is the
			// only difference between the two listeners; the Done pair below works the same way.
			toDoTree.executeActionOnSelectedTreeItem(new MarkToDoAction(toDoTree), false);
		}
	};
	
	private SelectionListener	lstMarkAllTodo		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent event)
		{
		}
		
		public final void widgetSelected(SelectionEvent ev)
		{
			MarkToDoAction action = new MarkToDoAction(toDoTree);
			toDoTree.executeActionOnSelectedTreeItem(action, true);
		}
	};
	
	private SelectionListener	lstMarkDone		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent event)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			toDoTree.executeActionOnSelectedTreeItem(new MarkDoneAction(toDoTree), false);
		}
	};
	
	private SelectionListener	lstMarkAllDone		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent ev)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			MarkDoneAction action = new MarkDoneAction(toDoTree);
			toDoTree.executeActionOnSelectedTreeItem(action, true);
		}
	};
	
	private SelectionListener	lstEdit			= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			toDoTree.executeActionOnSelectedTreeItem(new EditItemAction(toDoTree), false);
		}
	};

	private SelectionListener	lstDelete		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			// No null check: widgetSelected enables Delete only while a to-do or note is selected.
			AbstractItem item = toDoTree.getSelection();
			
			// StreamUtil serves here as a yes/no confirmation, and the item is deleted only on a
			// yes answer.
			StreamUtil sU = new StreamUtil(shell, "Delete:\n'" + item.getText() + "' ?");
			
			if (sU.answerYes())
				item.delete();
		}
	};

	private SelectionListener	lstSetIcon		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			TodoIconSelectorDialog tISD = new TodoIconSelectorDialog(shell);
			
			String color = tISD.open();
			
			// A null colour means the selector was closed without a choice. The icon is only set
			// on a to-do, so a note selection is ignored.
			if (color != null)
			{
				AbstractItem item = toDoTree.getSelection();
				
				if (item instanceof ToDoItem)
					((ToDoItem) item).setIconColor(color);
			}
		}
	};

	private SelectionListener	lstSync			= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			final CancelDialog dialog = new CancelDialog(shell, "Performing sync...");
			final SyncClient syncClient = new SyncClient(dialog);
			// The sync runs on a separate thread while the UI thread waits in dialog.open below,
			// which reports whether the user cancelled.
			final Thread newThread = new Thread(syncClient);
			newThread.start();
			
			boolean isCanceled = dialog.open();
			
			// On cancel with the thread still running, closeSockets is called from the UI thread
			// and join then waits for the sync thread to finish. Nothing is reloaded in this
			// branch.
			if (isCanceled)
			{
				if (newThread.isAlive())
				{
					syncClient.closeSockets();
					try
					{
						newThread.join();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// Otherwise the record store is reloaded into a fresh tree and the menus are
				// rebuilt for it. The menu states are then refreshed and the dirty flag cleared,
				// since the tree now matches the store.
				loadTreeFromRecordStore();
				shell.layout();
				
				createMenu();
				
				// MainShell.this is needed because a bare widgetSelected here would call this
				// anonymous listener's own method.
				MainShell.this.widgetSelected(null);
				unsetChanged();
			}
		}
	};

	private SelectionListener	lstNewSubTodo	= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			AbstractItem item = toDoTree.getSelection();
			
			// The selection only has to exist. The New Sub cascade is enabled only for a to-do,
			// and a null text from the dialog means it was cancelled.
			if (item == null)
				return;
			
			TextInputDialog tID = new TextInputDialog(shell, "New Sub To-Do");
			
			String text = tID.open();
			
			if (text != null)
				toDoTree.createTreeItemEntry(text, "to-do");
		}
	};

	private SelectionListener	lstNewSubNote	= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			AbstractItem item = toDoTree.getSelection();
			
			if (item == null)
				return;
			
			TextInputDialog tID = new TextInputDialog(shell, "New Note");
			
			String text = tID.open();
			
			if (text != null)
				toDoTree.createTreeItemEntry(text, "note");
		}
	};

	private SelectionListener	lstExit			= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			// Without changes, or with SaveOnClose off, the shell closes at once without asking.
			if (hasChanged)
			{
				SettingsStore settings = SettingsStoreSingleton.getInstance();
				if (settings.getBoolean("SaveOnClose"))
				{
					RecordStoreUtil rSU = new RecordStoreUtil(shell, "Items have changed!\nSave changes before proceeding?\n");
					
					// Yes saves and then closes, Cancel returns and keeps the shell open, and any
					// other answer closes without saving.
					if (rSU.answerYes())
						toDoTree.saveTreeToRecordStore();
					else if (rSU.answerCancel())
					{
						return;
					}
				}
			}
			
			shell.dispose();
		}
	};
	
	
	private SelectionListener	lstMoveDoneToBottom		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent ev)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			StreamUtil sU = new StreamUtil(shell, "Move items marked as done to the bottom?");
			
			if (sU.answerYes())
			{
				MoveDoneItemsToBottomAction action = new MoveDoneItemsToBottomAction(toDoTree);
				// The selected to-do's children are built first, so a collapsed one is sorted too.
				if (toDoTree.getSelection() != null)
					ToDoTree.expandTreeItem(toDoTree.getSelection().getTreeItem());
				// Unlike the other tool listeners, this one calls execute() itself instead of
				// going through executeActionOnSelectedTreeItem.
				action.execute();
			}
		}
	};
	
	
	private SelectionListener	lstMoveAllDoneToBottom		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent ev)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			StreamUtil sU = new StreamUtil(shell, "Move all items, including subitems, marked as done to the bottom?");
			
			if (sU.answerYes())
			{
				MoveDoneItemsToBottomAction action = new MoveDoneItemsToBottomAction(toDoTree);
				// Same action as Move Done To Bottom, but run through
				// executeActionOnSelectedTreeItem with the flag set to true.
				toDoTree.executeActionOnSelectedTreeItem(action, true);
			}
		}
	};

	
	
	private SelectionListener	lstDeleteDone	= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent ev)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			StreamUtil sU = new StreamUtil(shell, "Delete items marked as done?");
			
			if (sU.answerYes())
			{
				DeleteDoneItemsAction action = new DeleteDoneItemsAction(toDoTree);
				// Uses the selected item with false. Delete All Done below uses
				// executeActionOnTree with true instead, so it does not go through the selection.
				toDoTree.executeActionOnSelectedTreeItem(action, false);
			}
		}
	};
	
	private SelectionListener	lstDeleteAllDone	= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent ev)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			StreamUtil sU = new StreamUtil(shell, "Delete all items from the whole tree which are marked as done?");
			
			if (sU.answerYes())
			{
				DeleteDoneItemsAction action = new DeleteDoneItemsAction(toDoTree);
				toDoTree.executeActionOnTree(action, true);
			}
		}
	};
	
	
	private SelectionListener	lstExport		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			StreamUtil sU = new StreamUtil(shell, "Export File?");
			
			if (sU.answerYes())
			{
				SettingsStore settings = SettingsStoreSingleton.getInstance();
				
				// The file name comes from the FileName setting, and no file chooser is shown.
				toDoTree.saveTreeToXMLFile(settings.get("FileName"));
				shell.layout();
			}
		}
	};

	private SelectionListener	lstImport		= new SelectionListener()
	{
		public final void widgetDefaultSelected(SelectionEvent arg0)
		{
		}

		public final void widgetSelected(SelectionEvent ev)
		{
			StreamUtil sU = new StreamUtil(shell, "Import File?");
			
			if (sU.answerYes())
			{
				SettingsStore settings = SettingsStoreSingleton.getInstance();
				
				// loadTreeFromXMLFile replaces the tree widget, so the menus must be rebuilt for
				// the new tree before it is laid out.
				loadTreeFromXMLFile(settings.get("FileName"));
				createMenu();
				shell.layout();
				// Fires a Modify event on the tree widget, the event handleEvent reacts to by
				// setting the dirty flag and refreshing menu states, because the imported tree is
				// not yet saved to the record store.
				toDoTree.getTree().notifyListeners(SWT.Modify, null);
			}
		}
	};
	
	
	// ***************************************************************************************************************
	// **PRIVATE METHODS***********************************************************************************************
	// ***************************************************************************************************************

	private void createTree()
	{
		// The previous tree is disposed first, so the FillLayout holds only one tree. This is why
		// the listeners and, on embedded builds, the popup menu must be attached again after each
		// call.
		if (toDoTree != null)
			toDoTree.dispose();
		
		toDoTree = new ToDoTree(shell);
	}

	
	private void addListeners()
	{
		toDoTree.addSelectionListener(this);
		toDoTree.addListener(SWT.Modify, this);
	}

	
	// ***************************************************************************************************************
	// **METHODS FOR Listener*******************************************************************************************
	// ***************************************************************************************************************

	public final void handleEvent(Event ev)
	{
		// Only Modify events are handled. The title gets its asterisk on the first one, and menu
		// states are refreshed on every one, since an edit can change an item's done state or
		// date.
		if (ev.type == SWT.Modify)
		{
			if (!hasChanged)
			{
				hasChanged = true;
				
				shell.setText("To-Do-O *");
			}
			
			widgetSelected(null);
		}
	}

	
	// ***************************************************************************************************************
	// **METHODS FOR SelectionListener**********************************************************************************
	// ***************************************************************************************************************

	public final void widgetDefaultSelected(SelectionEvent se)
	{

	}

	
	/**
	 * Ignores its argument, which callers pass as null, and derives each item's enabled state from
	 * the current selection. Example: a done to-do with a date enables Mark To-Do and Delete Date
	 * and disables Mark Done and Set Icon. Paste is never touched here, so it keeps the state set
	 * by Cut, Copy and Paste.
	 */
	public final void widgetSelected(SelectionEvent se)
	{
		AbstractItem item = toDoTree.getSelection();
		
		if (item instanceof ToDoItem || item instanceof NoteItem)
		{
			itmDelete.setEnabled(true);
			itmEdit.setEnabled(true);
			itmCopy.setEnabled(true);
			itmCut.setEnabled(true);
			
			if (item instanceof ToDoItem)
			{
				itmMenuNewSub.setEnabled(true);
				itmDateSubMenu.setEnabled(true);
				itmDateSet.setEnabled(true);
				
				ToDoItem toDoItem = (ToDoItem) item;
				
				if (toDoItem.isDone())
				{
					itmSetTodoIcon.setEnabled(false);
					itmMarkDone.setEnabled(false);
					itmMarkTodo.setEnabled(true);
				}
				else
				{
					itmSetTodoIcon.setEnabled(true);
					itmMarkDone.setEnabled(true);
					itmMarkTodo.setEnabled(false);
				}
				
				if(toDoItem.getDate() == null)
				{
					itmDateDelete.setEnabled(false);
				}
				else
				{
					itmDateDelete.setEnabled(true);
				}
			}
			else if (item instanceof NoteItem)
			{
				// A note allows edit, copy, cut and delete, but has no sub entries, icon, done
				// state or date.
				itmMenuNewSub.setEnabled(false);
				itmSetTodoIcon.setEnabled(false);
				itmMarkDone.setEnabled(false);
				itmMarkTodo.setEnabled(false);
				itmDateSubMenu.setEnabled(false);
				itmDateSet.setEnabled(false);
				itmDateDelete.setEnabled(false);
			}
		}
		else
		{
			// With no selection, or an item of another kind, the item-specific entries are off,
			// but Mark Done and Mark To-Do stay enabled.
			itmDelete.setEnabled(false);
			itmEdit.setEnabled(false);
			itmCopy.setEnabled(false);
			itmCut.setEnabled(false);
			
			itmSetTodoIcon.setEnabled(false);
			itmMenuNewSub.setEnabled(false);
			
			itmDateSubMenu.setEnabled(false);
			itmDateSet.setEnabled(false);
			itmDateDelete.setEnabled(false);
			itmMarkDone.setEnabled(true);
			itmMarkTodo.setEnabled(true);
		}
	}

	
	// ***************************************************************************************************************
	// **OTHER METHODS*************************************************************************************************
	// ***************************************************************************************************************
	
	protected final void loadTreeFromRecordStore()
	{
		// The order is fixed: a fresh tree first, then its data, then the listeners.
		createTree();
		toDoTree.loadTreeFromRecordStore();
		addListeners();
		
		Tree tree = toDoTree.getTree();
		
		// Selects the first top-level item if there is one, so an empty store leaves nothing
		// selected. Each nested check guards against a missing, disposed or empty tree.
		if (tree != null && !tree.isDisposed())
			if (tree.getItems() != null && tree.getItems().length > 0)
				if (tree.getItems()[0] != null && !tree.getItems()[0].isDisposed())
					tree.setSelection(new TreeItem[] { tree.getItems()[0] });
	}
	

	/**
	 * Unlike loadTreeFromRecordStore, no item is selected afterwards.
	 */
	protected final void loadTreeFromXMLFile(String name)
	{
		createTree();
		toDoTree.loadTreeFromXMLFile(name);
		addListeners();
	}


	public final boolean isDisposed()
	{
		return shell.isDisposed();
	}


	/**
	 * Called again on every reload, so each call disposes the old menu bar and builds a fresh one.
	 */
	protected final void createMenu()
	{
		if (menuBar != null)
			menuBar.dispose();
		
		menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		
		
		menuFile = new Menu(menuBar);
		itmMenuFile = new MenuItem(menuBar, SWT.CASCADE);
		itmMenuFile.setText("File");
		itmMenuFile.setMenu(menuFile);

		
		menuNew = new Menu(menuBar);
		itmMenuNew = new MenuItem(menuBar, SWT.CASCADE);
		itmMenuNew.setText("New");
		itmMenuNew.setMenu(menuNew);
		
		// On desktop builds the Item menu sits in the menu bar. On embedded builds it goes into a
		// popup menu on the tree, which is why createMenu must run again whenever the tree is
		// replaced.
		if(!Constants.EMBEDDED)
		{
			menuItem = new Menu(menuBar);
			itmMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		}
		else
		{
			// The previous popup is disposed before a new one is attached to the current tree.
			if (popupMenu != null)
				popupMenu.dispose();
			
			popupMenu = new Menu(shell, SWT.POP_UP);
			
			menuItem = new Menu(popupMenu);
			itmMenuItem = new MenuItem(popupMenu, SWT.CASCADE);
			
			toDoTree.setMenu(popupMenu);
		}
		
		itmMenuItem.setText("Item");
		itmMenuItem.setMenu(menuItem);
		
		menuDateSub = new Menu(menuItem);
		
		menuNewSub = new Menu(menuNew);
		
		menuTools = new Menu(menuBar);
		itmMenuTools = new MenuItem(menuBar, SWT.CASCADE);
		itmMenuTools.setText("Tools");
		itmMenuTools.setMenu(menuTools);
		
		itmMenuAbout = new MenuItem(menuBar, SWT.PUSH);
		itmMenuAbout.setText("About");
		itmMenuAbout.addSelectionListener(lstAbout);
		
		
		// fill "File" sub menu		
		
		itmLoad = new MenuItem(menuFile, SWT.PUSH);
		itmLoad.setText("Load");
		itmLoad.addSelectionListener(new SelectionListener()
		{
			public final void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public final void widgetSelected(SelectionEvent e)
			{
				StreamUtil sU = new StreamUtil(shell, "Load?");
				
				if(sU.answerYes())
				{
					// Load runs the same reload sequence as a finished sync: a new tree, new
					// menus, refreshed states and a cleared dirty flag.
					loadTreeFromRecordStore();
					shell.layout();
					
					createMenu();
					
					MainShell.this.widgetSelected(null);
					unsetChanged();
				}
			}
		});
		
		itmSave = new MenuItem(menuFile, SWT.PUSH);
		itmSave.setText("Save");
		itmSave.addSelectionListener(new SelectionListener()
		{
			public final void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public final void widgetSelected(SelectionEvent e)
			{
				StreamUtil sU = new StreamUtil(shell, "Save?");
				
				if(sU.answerYes())
				{
					// The dirty flag is cleared only when the user confirms the save.
					toDoTree.saveTreeToRecordStore();
					unsetChanged();
				}
			}
		});
		
		new MenuItem(menuFile, SWT.SEPARATOR);
		
		itmImport = new MenuItem(menuFile, SWT.PUSH);
		itmImport.setText("Import");
		itmImport.addSelectionListener(lstImport);
		
		itmExport = new MenuItem(menuFile, SWT.PUSH);
		itmExport.setText("Export");
		itmExport.addSelectionListener(lstExport);
		
		new MenuItem(menuFile, SWT.SEPARATOR);
		
		itmSettings = new MenuItem(menuFile, SWT.PUSH);
		itmSettings.setText("Settings");
		itmSettings.addSelectionListener(new SelectionListener()
		{
			public final void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public final void widgetSelected(SelectionEvent e)
			{
				settingsDialog.open();
			}
		});
		
		// Desktop builds get an Exit entry here, and embedded builds get cmdExit at the end
		// instead. Both are wired to lstExit.
		if (!Constants.EMBEDDED)
		{
			new MenuItem(menuFile, SWT.SEPARATOR);
			
			itmExit = new MenuItem(menuFile, SWT.PUSH);
			itmExit.setText("Exit");
			itmExit.addSelectionListener(lstExit);
		}

		
		// fill "New" sub menu
		
		itmNewMainTodo = new MenuItem(menuNew, SWT.PUSH);
		itmNewMainTodo.setText("Main To-Do Entry");
		itmNewMainTodo.addSelectionListener(new SelectionListener()
		{
			public final void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public final void widgetSelected(SelectionEvent e)
			{
				TextInputDialog tID = new TextInputDialog(shell, "New Main To-Do Entry");
				
				String text = tID.open();
				
				// Unlike the Sub entries, a main entry needs no selection.
				if(text != null)
					toDoTree.createTreeEntry(text, "to-do");
			}
		});
		
		itmMenuNewSub = new MenuItem(menuNew, SWT.CASCADE);
		itmMenuNewSub.setText("Sub");
		itmMenuNewSub.setMenu(menuNewSub);
		
		// fill "Sub" sub menu
		
		itmNewSubTodo = new MenuItem(menuNewSub, SWT.PUSH);
		itmNewSubTodo.setText("To-Do");
		itmNewSubTodo.addSelectionListener(lstNewSubTodo);
		
		itmNewSubNote = new MenuItem(menuNewSub, SWT.PUSH);
		itmNewSubNote.setText("Note");
		itmNewSubNote.addSelectionListener(lstNewSubNote);
		
		
		// fill "Item" sub menu
		
		itmEdit = new MenuItem(menuItem, SWT.PUSH);
		itmEdit.setText("Edit");
		itmEdit.addSelectionListener(lstEdit);
		
		itmSetTodoIcon = new MenuItem(menuItem, SWT.PUSH);
		itmSetTodoIcon.setText("Set Icon");
		itmSetTodoIcon.addSelectionListener(lstSetIcon);
		
		itmMarkDone = new MenuItem(menuItem, SWT.PUSH);
		itmMarkDone.setText("Mark Done");
		itmMarkDone.addSelectionListener(lstMarkDone);
		
		itmMarkTodo = new MenuItem(menuItem, SWT.PUSH);
		itmMarkTodo.setText("Mark To-Do");
		itmMarkTodo.addSelectionListener(lstMarkTodo);
		
		new MenuItem(menuItem, SWT.SEPARATOR);
		
		itmCut = new MenuItem(menuItem, SWT.PUSH);
		itmCut.setText("Cut");
		itmCut.addSelectionListener(lstCut);
		
		itmCopy = new MenuItem(menuItem, SWT.PUSH);
		itmCopy.setText("Copy");
		itmCopy.addSelectionListener(lstCopy);
		
		itmPaste = new MenuItem(menuItem, SWT.PUSH);
		itmPaste.setText("Paste");
		// Paste starts disabled after each rebuild, even if a source is still stored in from, and
		// only Cut or Copy enable it again.
		itmPaste.setEnabled(false);
		itmPaste.addSelectionListener(lstPaste);
		
		new MenuItem(menuItem, SWT.SEPARATOR);
		
		itmDateSubMenu = new MenuItem(menuItem, SWT.CASCADE);
		itmDateSubMenu.setText("Date");
		// widgetSelected sets the real state for the current selection after the menus are built.
		itmDateSubMenu.setEnabled(true);
		itmDateSubMenu.setMenu(menuDateSub);
		
		new MenuItem(menuItem, SWT.SEPARATOR);
		
		itmDelete = new MenuItem(menuItem, SWT.PUSH);
		itmDelete.setText("Delete");
		itmDelete.addSelectionListener(lstDelete);

		
		// fill "Date" sub menu
		
		itmDateSet = new MenuItem(menuDateSub, SWT.PUSH);
		itmDateSet.setText("Set Date");
		itmDateSet.addSelectionListener(new SelectionListener()
		{
			public final void widgetSelected(SelectionEvent event)
			{
				if(toDoTree.getSelection() instanceof ToDoItem)
				{
					ToDoItem item = (ToDoItem) toDoTree.getSelection();
					
					Date date = item.getDate();
					
					// Pre-fills the dialog with the item's current date when it has one. A null
					// result from open() leaves the date unchanged.
					if(date != null)
						dateDialog.setDate(item.getDate());
					
					date = dateDialog.open();
					
					if(date != null)
						item.setDate(date);
				}
			}

			public final void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});
		
		itmDateDelete = new MenuItem(menuDateSub, SWT.PUSH);
		itmDateDelete.setText("Delete Date");
		itmDateDelete.addSelectionListener(new SelectionListener()
		{
			public final void widgetDefaultSelected(SelectionEvent event)
			{
			}

			public final void widgetSelected(SelectionEvent event)
			{
				StreamUtil sU = new StreamUtil(shell, "Delete Date?");
				
				// The confirmation is asked first and the selection is checked afterwards, so
				// deleteDate runs only on a to-do that actually has a date.
				if(sU.answerYes() &&
						toDoTree.getSelection() instanceof ToDoItem &&
						((ToDoItem)toDoTree.getSelection()).getDate() != null)
				{
					((ToDoItem)toDoTree.getSelection()).deleteDate();
				}
			}
		});
		
		itmSync = new MenuItem(menuTools, SWT.PUSH);
		itmSync.setText("Sync");
		itmSync.addSelectionListener(lstSync);
		
		new MenuItem(menuTools, SWT.SEPARATOR);
		
		itmMarkAllDone = new MenuItem(menuTools, SWT.PUSH);
		itmMarkAllDone.setText("Mark All Done");
		itmMarkAllDone.addSelectionListener(lstMarkAllDone);
		
		itmMarkAllTodo = new MenuItem(menuTools, SWT.PUSH);
		itmMarkAllTodo.setText("Mark All To-Do");
		itmMarkAllTodo.addSelectionListener(lstMarkAllTodo);
		
		new MenuItem(menuTools, SWT.SEPARATOR);
		
		itmMoveDoneToBottom = new MenuItem(menuTools, SWT.PUSH);
		itmMoveDoneToBottom.setText("Move Done To Bottom");
		itmMoveDoneToBottom.addSelectionListener(lstMoveDoneToBottom);
		
		itmMoveAllDoneToBottom = new MenuItem(menuTools, SWT.PUSH);
		itmMoveAllDoneToBottom.setText("Move All Done To Bottom");
		itmMoveAllDoneToBottom.addSelectionListener(lstMoveAllDoneToBottom);
		
		new MenuItem(menuTools, SWT.SEPARATOR);
		
		itmDeleteDone = new MenuItem(menuTools, SWT.PUSH);
		itmDeleteDone.setText("Delete Done Items");
		itmDeleteDone.addSelectionListener(lstDeleteDone);
		
		itmDeleteAllDone = new MenuItem(menuTools, SWT.PUSH);
		itmDeleteAllDone.setText("Delete All Done Items");
		itmDeleteAllDone.addSelectionListener(lstDeleteAllDone);
		
		
		
		if(Constants.EMBEDDED)
		{
			// cmdExit is disposed and recreated on each rebuild, so only one Exit command exists
			// at a time.
			if (cmdExit != null)
				cmdExit.dispose();
			
			// command type 7: exit command
			cmdExit = new Command(shell, 7, 0);
			cmdExit.setText("Exit");
			cmdExit.addSelectionListener(lstExit);
		}
	}
	
	
	final void unsetChanged()
	{
		// Clears the dirty flag and removes the title asterisk together. It is called after Save,
		// Load and a finished sync.
		hasChanged = false;
		
		shell.setText("To-Do-O");
	}

	
	protected final void enablePaste()
	{
		// Changes the enabled state only when it differs. Cut and Copy call enablePaste, and Paste
		// calls disablePaste after a cut.
		if(!itmPaste.getEnabled())
			itmPaste.setEnabled(true);
	}

	protected final void disablePaste()
	{
		if(itmPaste.getEnabled())
			itmPaste.setEnabled(false);
	}
	
}
