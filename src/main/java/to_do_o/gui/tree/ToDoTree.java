package to_do_o.gui.tree;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import to_do_o.core.Constants;
import to_do_o.core.data.ToDoDocument;
import to_do_o.core.io.FileNotFoundException;
import to_do_o.core.io.StreamUtil;
import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.dialog.InformationDialog;
import to_do_o.gui.tree.action.Action;
import to_do_o.gui.tree.action.tree_item.EditItemAction;

/**
 * Represents the document tree model. This is the tree we see in the UI.
 */
public class ToDoTree {

    /**
     * This is null until a load method runs createTree(); every method that uses it needs a loaded
     * tree.
     */
    private Tree tree;
    private ToDoDocument doc;
    private Composite parent;

    public ToDoTree(Composite parent) {
        this.parent = parent;
    }

    /**
     * Listen for changes in the tree - e.g. after insertion or deletion of tree entries.
     * The listener is always registered for SWT.Modify events.
     * @param eventType Which type of event this is (SWT.xxx constant)
     * @param listener Listener to be notified
     */
    public final void addListener(int eventType, Listener listener) {
        tree.addListener(SWT.Modify, listener);
    }
    
    public final void addSelectionListener(SelectionListener listener) {
        tree.addSelectionListener(listener);
    }

    private void createTree() {
        // SWT.SINGLE keeps the selection to one item, which is why the handlers only read
        // selection[0].
        tree = new Tree(parent, SWT.SINGLE);

        // handle double clicks on tree elements
        tree.addMouseListener(new MouseListener() {

            public final void mouseDoubleClick(MouseEvent e) {
                if (!(e.widget instanceof Tree)) {
                    return;
                }

                Tree tree = null;
                TreeItem[] selection;

                tree = (Tree) e.widget;

                selection = tree.getSelection();
                if (selection == null || selection.length <= 0) {
                    return;
                }

                TreeItem t = selection[0];
                if (t == null || !(t.getData() instanceof AbstractItem)) {
                    // invalid data
                    return;
                }

                AbstractItem abstractItem = (AbstractItem) t.getData();
                // A double click on a to-do item without children does nothing; every other item
                // type goes to the edit confirmation.
                if (abstractItem instanceof ToDoItem) {

                    // a double click toggles the expansion if the tree item has children
                    if (t.getItemCount() > 0) {
                        // has children

                        if (!t.getExpanded()) {
                            // setExpanded() does not send an expand event, so the lazy children
                            // must be built explicitly before the item is opened.
                            expandTreeItem(t);
                            t.setExpanded(true);
                        } else {
                            t.setExpanded(false);
                        }

                        return;
                    }
                } else {
                    // editing a Note item requires a confirm dialog
                    StreamUtil dlg = new StreamUtil(tree.getShell(), "Edit:\n" + abstractItem.getText());
                    // Editing runs only on a yes answer and acts on the current selection.
                    if(dlg.answerYes()) {
                        new EditItemAction(ToDoTree.this).execute();
                    }
                }
            }

            public final void mouseDown(MouseEvent arg0) {
                // not needed	
            }

            public final void mouseUp(MouseEvent arg0) {
                // not needed	
            }
        });
        
        if (Constants.EMBEDDED) {
            // handle drag & drop: holding an item longer than the configured delay moves it
            tree.addMouseListener(new MouseListener() {

                private TreeItem downItem;
                private long downTimestamp;
                private SettingsStore settStore = SettingsStoreSingleton.getInstance();
                // The delay is read once, when the listener is created; later changes to
                // "ItemMoveDelay" do not apply.
                private int seconds = settStore.getInt("ItemMoveDelay");

                public final void mouseDown(MouseEvent e) {
                    if (e == null || e.button != 1) {
                        // only accept button one events
                        return;
                    }

                    Tree tree = null;
                    TreeItem[] selection;

                    if (!(e.widget instanceof Tree)) {
                        downItem = null;
                        return;
                    }
                    tree = (Tree) e.widget;

                    selection = tree.getSelection();
                    if (selection == null || selection.length <= 0) {
                        downItem = null;
                        return;
                    }

                    TreeItem item = selection[0];
                    if (!(item instanceof TreeItem)) {
                        downItem = null;
                        return;
                    }

                    // Every early return above clears downItem, so a release after a rejected
                    // press does nothing.
                    downTimestamp = System.currentTimeMillis();
                    downItem = item;
                }

                public final void mouseUp(MouseEvent e) {
                    if (downItem == null || e == null) {
                        return;
                    }

                    Tree tree = null;
                    TreeItem[] selection;

                    if (!(e.widget instanceof Tree)) {
                        return;
                    }
                    tree = (Tree) e.widget;

                    selection = tree.getSelection();
                    if (selection == null || selection.length <= 0) {
                        return;
                    }

                    TreeItem item = selection[0];
                    if (!(item instanceof TreeItem)) {
                        return;
                    }

                    long timestamp = System.currentTimeMillis();
                    // The hold must exceed the delay strictly, e.g. a value of 2 needs more than
                    // 2000 ms between press and release.
                    if ((timestamp - downTimestamp) > (seconds * 1000)) {
                        // drag & drop user-config seconds
                        // now move DOWN on top of UP (only for this item! no tree expanding/syncing/etc.)
                        if (downItem != null && downItem != item) {
                            // The item selected at press is placed right after the item selected
                            // at release.
                            moveTreeItem(downItem, item, true);
                        }
                    }
                }

                public final void mouseDoubleClick(MouseEvent arg0) {
                    // not needed	
                }
            });
        }

        // listens for tree items being expanded and to expand the tree item in the XML document
        tree.addTreeListener(new TreeListener() {

            public final void treeCollapsed(TreeEvent e) {
            }

            public final void treeExpanded(TreeEvent e) {
                // Fills in the real children the first time a placeholder-backed item is opened by
                // the user.
                expandTreeItem((TreeItem) e.item);
            }
        });

        // iterate over all top elements in the XML
        for (int i = 0; i < doc.getEntryCount(); i++) {
            Element element = doc.getEntry(i);
            AbstractItem.newInstance(element, tree, tree.getItemCount());
        }

        tree.layout();
    }

    /**
     * Creates a new entry (note or to-do) in the XML document.
     * <br /><br />
     * 
     * Example:<br />
     * createTreeEntry("New note","note")<br />
     * Or:<br />
     * createTreeEntry("Tie shoes","to-do")<br />
     * @param entryTextString
     * @param entryXmlElementType
     */
    public final void createTreeEntry(String entryTextString, String entryXmlElementType) {
        if (entryTextString == null || entryXmlElementType == null) {
            return;
        }

        Element root = doc.getRootElement();

        Element element = root.createElement("", entryXmlElementType);
        // The counter is raised before it is read, so the new element gets a fresh id.
        doc.incrementMaxId();
        element.setAttribute("", "id", doc.getMaxIdString());
        element.addChild(Node.TEXT, entryTextString);

        AbstractItem abstractItem = null;

        // add this new element as a new TreeItem to the ToDoTree's Tree
        SettingsStore s = SettingsStoreSingleton.getInstance();
        String entryPlacement = s.get("TreeItemPlacement");
        // Only the exact value "Top" inserts first; a missing or other value appends. The XML and
        // the tree use the same position, so both stay in step.
        if (entryPlacement != null && entryPlacement.equals("Top")) {
            root.addChild(0, Node.ELEMENT, element);
            abstractItem = AbstractItem.newInstance(element, tree, 0);
        } else {
            root.addChild(Node.ELEMENT, element);
            abstractItem = AbstractItem.newInstance(element, tree, tree.getItemCount());
        }

        // highlight the new entry
        TreeItem[] t = {abstractItem.getTreeItem()};
        tree.setSelection(t);

        // always display the new TreeItem on the screen
        tree.redraw();

        tree.notifyListeners(SWT.Modify, null);
    }

    /**
     * Creates a new <i>entry</i> (note or to-do) as a <i>sub entry</i> of the
     * currently selected item in the ToDo tree.
     * <br /><br />
     * 
     * Example:<br />
     * 
     * createTreeItemEntry("New note","note")<br />
     * Or:<br />
     * 
     * createTreeItemEntry("Tie shoes","to-do")<br />
     * @param entryText
     * @param entryXmlElementType
     */
    public final void createTreeItemEntry(String entryText, String entryXmlElementType) {
        if (entryText == null || entryXmlElementType == null) {
            return;
        }

        // get the selected item in the ToDo tree
        AbstractItem abstractItem = getSelection();
        if (abstractItem == null) {
            return;
        }

        TreeItem[] selection = tree.getSelection();
        // Expanding first swaps the placeholder for the real children; adding the new child before
        // that would let a later expansion skip it or show it twice.
        if (selection != null && selection.length > 0) {
            // expand before for working on the items
            expandTreeItem(selection[0]);
        }

        Element parentElement = abstractItem.getElement();

        Element element = parentElement.createElement("", entryXmlElementType);
        doc.incrementMaxId();
        element.setAttribute("", "id", doc.getMaxIdString());
        element.addChild(Node.TEXT, entryText);

        SettingsStore s = SettingsStoreSingleton.getInstance();
        String entryPlacement = s.get("ItemPlacement");
        if (entryPlacement != null && entryPlacement.equals("Top")) {
            // Index 1 is used because child 0 of an item element is its title; the tree has no
            // title row, so the tree index is 0.
            parentElement.addChild(1, Node.ELEMENT, element);
            AbstractItem.newInstance(element, abstractItem.getTreeItem(), 0);
        } else {
            parentElement.addChild(Node.ELEMENT, element);
            AbstractItem.newInstance(element, abstractItem.getTreeItem(), abstractItem.getTreeItem().getItemCount());
        }

        // always display the new TreeItem on the screen
        tree.redraw();

        tree.notifyListeners(SWT.Modify, null);

        // The item is opened after insertion so the new child is visible; its children are already
        // built, so no expand event is needed.
        abstractItem.getTreeItem().setExpanded(true);
    }

    /**
     * Disposes the tree.
     */
    public final void dispose() {
        tree.dispose();
    }

    /**
     * Executes the specified action for all items in the tree (and its sub nodes
     * if needSubNodes == true). 
     * 
     * It is ensured that all tree items are expanded, so that getExpanded()
     * returns true (before the action is execued). The expanded state of every tree item
     * is restored in this method.
     * @param action
     * @param needSubNodes
     */
    public final void executeActionOnTree(Action action, boolean needSubNodes) {
        // Only top-level items are listed here; sub items are reached by recursion in
        // executeActionOnTreeItem.
        TreeItem[] items = tree.getItems();
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                executeActionOnTreeItem(action, items[i], needSubNodes);
            }
        }
    }

    /**
     * Each item is populated and selected before the action runs, because actions work on the
     * tree's selection. The child list is read after the action, so children it adds or removes
     * are reflected. Items disposed by an earlier action are skipped.
     */
    private void executeActionOnTreeItem(Action action, TreeItem t, boolean needSubNodes) {
        if (t == null || t.isDisposed()) {
            return;
        }

        boolean wasExpanded;
        // The state is taken before the forced expansion so it can be restored below.
        if (!(wasExpanded = t.getExpanded())) {
            expandTreeItem(t);
        }

        tree.setSelection(new TreeItem[]{t});
        action.execute();

        if (needSubNodes) {
            TreeItem[] children = null;

            if (t != null && !t.isDisposed() && (children = t.getItems()) != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    executeActionOnTreeItem(action, children[i], true);
                }
            }
        }

        // reset the tree item's expand state (as it was before doing the op recursively
        if (t != null && !t.isDisposed()) {
            t.setExpanded(wasExpanded);
        }
    }
    
    /**
     * Also see #executeActionOnTree
     * @param action
     * @param needSubNodes
     */
    public final void executeActionOnSelectedTreeItem(Action action, boolean needSubNodes) {
        AbstractItem abstractItem = getSelection();
        // instanceof is false for null, so with no selection the action runs on the whole tree.
        if (abstractItem instanceof AbstractItem) {
            executeActionOnTreeItem(action, abstractItem.getTreeItem(), needSubNodes);
        } else {
            executeActionOnTree(action, needSubNodes);
        }
    }

    /**
     * treeItem must carry an AbstractItem as data, which a placeholder item does not. Children are
     * built only while the first sub item is still the placeholder, so repeated calls add nothing
     * twice.
     */
    public static void expandTreeItem(TreeItem treeItem) {
        AbstractItem abstractItem = (AbstractItem) treeItem.getData();
        Element element = abstractItem.getElement();
        TreeItem[] items = abstractItem.getTreeItem().getItems();
        if (element.getChildCount() > 1 && items != null && items.length > 0) {
            if (items[0].getData() == null) {
                /*
                 * The expandTreeItem method can be executed multiple times on
                 * the same tree item. This statement disposes the very first
                 * sub item of the selected node iif the first sub item was a
                 * TreeItem before without underlying data representation (as
                 * then this sub item is probably an actual not-shown item of
                 * this tree item).
                 */
                abstractItem.getTreeItem().getItems()[0].dispose();

                // display all children of this element
                for (int i = 1; i < element.getChildCount(); i++) {
                    // The loop starts at 1 to skip the title; non-element children give null and
                    // are skipped.
                    Element e = element.getElement(i);
                    if (e == null) {
                        continue;
                    }

                    TreeItem ti = abstractItem.getTreeItem();
                    if (ti == null) {
                        continue;
                    }

                    if (e.getName().equals("to-do")) {
                        // This follows the same rule as AbstractItem.newInstance, but always
                        // appends, and the tree item is known to exist.
                        AbstractItem t = new ToDoItem(e, ti, ti.getItemCount());
                        if (e.getChildCount() > 1) {
                            // by default display this node as expandable (a '+' sign before its name)
                            TreeItem child = new TreeItem(t.getTreeItem(), SWT.NONE);
                            child.setData(null);
                        }
                    } else {
                        new NoteItem(e, ti, ti.getItemCount());
                    }
                }
            }
        }
    }

    /**
     * @return currently selected TreeItem instance from the Tree instance (or null)
     */
    public final AbstractItem getSelection() {
        TreeItem[] selection = tree.getSelection();

        if (selection != null && selection.length > 0) {
            TreeItem t = selection[0];
            return (AbstractItem) t.getData();
        }

        return null;
    }

    /**
     * @return SWT UI Tree instance
     */
    public final Tree getTree() {
        return tree;
    }

    /**
     * Loads the tree from recordstore.
     */
    public final void loadTreeFromRecordStore() {
        // preLoad() disposes the old Tree, so listeners and the menu set on it must be added again
        // after each load.
        preLoad();
        doc.loadFromRecordStore();
        createTree();
    }

    /**
     * Loads the tree from file.
     * @param file
     */
    public final void loadTreeFromXMLFile(String file) {
        preLoad();

        try {
            doc.loadFromFile(file);
        } catch (FileNotFoundException e) {
            // A missing file is not an error: the user is informed and the tree is built from the
            // new document.
            new InformationDialog(parent.getShell(), "Creating new to-do tree.");
        }
        createTree();
    }

    /**
     * Moves an item from their parent elements to another parent element.
     * @param itemToMove
     * @param newParent
     * @param markForDeletion 
     */
    public final void moveTreeItem(TreeItem itemToMove, TreeItem newParent, boolean markForDeletion) {
        // itemToMove is placed as the next sibling of newParent, not as its child.
        if (itemToMove == null || newParent == null) {
            return;
        }

        Tree parentTree = null;
        TreeItem parentTreeItem = null;
        TreeItem[] parentsSiblings;

        if (newParent.getParentItem() != null) {
            parentTreeItem = newParent.getParentItem();
            parentsSiblings = parentTreeItem.getItems();
        } else {
            parentTree = newParent.getParent();
            parentsSiblings = parentTree.getItems();
        }

        // we do not paste in a parent (or the parent itself)
        if (itemToMove.equals(parentTree) || itemToMove.equals(parentTreeItem)) {
            return;
        }

        AbstractItem abstractItemToMove = (AbstractItem) itemToMove.getData();

        // A cut leaves its old place first, in the tree and in the document, so that the index
        // below counts the same siblings in both.
        if (markForDeletion) {
            abstractItemToMove.delete();
            parentsSiblings = parentTreeItem != null ? parentTreeItem.getItems() : parentTree.getItems();
        }

        int newIndex = 0;
        // get the index where it will be placed at, it is an index among sibling nodes 
        for (int j = 0; j < parentsSiblings.length; j++) {
            if (newParent == parentsSiblings[j]) {
                newIndex = j + 1;
                break;
            }
        }

        Element elementToMove = abstractItemToMove.getElement();
        Element newParentElement;

        if (parentTreeItem != null) {
            newParentElement = ((AbstractItem) parentTreeItem.getData()).getElement();
            AbstractItem.newInstance(elementToMove, parentTreeItem, newIndex);
        } else {
            newParentElement = doc.getRootElement();
            AbstractItem.newInstance(elementToMove, parentTree, newIndex);

            // Item elements keep their title at child 0 but the root has none, so the root index
            // is shifted back before the +1 below. E.g. a target that is the third sibling (j = 2)
            // gives tree index 3, and XML index 4 under an item or 3 under the root. This relies
            // on XML children matching tree items one to one.
            newIndex--;
        }

        // An index past the end is not inserted into the XML; an index equal to the child count
        // appends.
        if (newParentElement.getChildCount() > newIndex) {
            newParentElement.addChild(newIndex + 1, Node.ELEMENT, elementToMove);
        } else if (newParentElement.getChildCount() == newIndex) {
            newParentElement.addChild(Node.ELEMENT, elementToMove);
        }

        tree.notifyListeners(SWT.Modify, null);
    }

    /**
     * Prepare initialization of the ToDoTree.
     */
    private void preLoad() {
        if (tree != null) {
            tree.dispose();
        }
        doc = new ToDoDocument();
    }

    /**
     * Saves the tree to record store (while replacing the saved file in
     * record store).
     * 
     * Also see loadTreeFromRecordStore().
     *	
     */
    public final void saveTreeToRecordStore() {
        doc.saveToRecordStore();
    }

    /**
     * Saves the tree to XML file.
     * @param file
     */
    public final void saveTreeToXMLFile(String file) {
        try {
            doc.saveToFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            // The user is told, as a missing file is told on load.
            new InformationDialog(parent.getShell(), "Could not write " + file + ".");
        }
    }
    
    public final void setMenu(Menu menu) {
        tree.setMenu(menu);
    }

    /**
     * This leaves parent null; only the Composite constructor supplies a parent for the Tree built
     * on load.
     */
    public ToDoTree() {
    }
}
