package to_do_o.gui.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import to_do_o.gui.IconProvider;

/**
 * Abstract superclass of TreeItems (and TableItems).
 * 
 * TreeItems are linked to their AbstractItems via
 * the setData() function.
 *
 */
public abstract class AbstractItem {

	private Item item;
	private String text;
	
	protected Element element;

	/**
     * Factory method, for creating AbstractItems.
     * 
     * The type of the AbstractItem is defined by the Element.
     * 
     * Each KXML node of type 'to-do' has the "to-do" string defined as its name.
     * 
     * @param element The XML element this item represents
     * @param w The widget this item should be added to (e.g. a Tree or a TreeItem)
     * @param treeItemInsertionIndex Index where the TreeItem should be placed in the Tree, if it is a Tree
     * @return AbstractItem
     */
    public static AbstractItem newInstance(Element element, Widget w, int treeItemInsertionIndex) {
        if(element.getName().equals("to-do")) {
            ToDoItem toDoItem = new ToDoItem(element, w, treeItemInsertionIndex);
            
            // Child 0 holds the title text, so more than one child means sub-entries exist. A
            // dummy child with null data makes the tree show an expand sign, and expandTreeItem
            // later replaces it with the real children. Table-backed items get no dummy.
            if(element.getChildCount() > 1 && toDoItem.getTreeItem() != null) {
                // this ToDo item has children
                TreeItem child = new TreeItem(toDoItem.getTreeItem(), SWT.NONE);
                child.setData(null);
            }
            return toDoItem;
            
        } else {
            return new NoteItem(element, w, treeItemInsertionIndex);
        }
    }
	
	/**
	 * Constructor, accepts an KXML Element which is represented by this item,
	 * and a widget which was passed to newInstance().
	 * This may be a TreeItem, a Tree or a Table instance.
	 * If the widget is a Tree or TreeItem instance, the TreeItem is inserted at the given insertion point index.
	 * 
	 * @param element			The XML element this item represents
	 * @param w					The widget this item should be added to (e.g. a Tree or a TreeItem)
	 * @param treeItemInsertionIndex		Index where the TreeItem should be placed in the Tree, if it is a Tree
	 */
	protected AbstractItem(Element element, Widget w, int treeItemInsertionIndex) {
		this.element = element;
		
        // The title is read from child 0 only when that node is text, CDATA or ignorable
        // whitespace; otherwise the item starts with a null title.
        if((this.element.getType(0) == Node.TEXT)
            || (this.element.getType(0) == Node.CDSECT)
            || (this.element.getType(0) == Node.IGNORABLE_WHITESPACE)) {
            
            text = (String)this.element.getChild(0);
        } else {
            text = null;
        }
		
		if(w instanceof TreeItem) {
			// child of another tree item
			item = new TreeItem((TreeItem)w, SWT.NONE, treeItemInsertionIndex);
			
		} else if(w instanceof Tree) {
			// top level item of the tree
			item = new TreeItem((Tree)w, SWT.NONE, treeItemInsertionIndex);
			
		} else if(w instanceof Table) {
		    // Table rows are always appended; the insertion index is ignored here.
		    item = new TableItem((Table)w, SWT.NONE);
		    
		} else {
			throw new IllegalArgumentException("Parameter w must be of class Tree or TreeItem! Was: "+w.getClass().getName());
		}
		
		// both TreeItem and TableItem can hold the reference to this instance in their setData() method
		item.setData(this);
		
		update();
	}
	
	/**
	 * Deletes this item (from tree and from document).
	 */
	public final void delete() {
		// remove this element from the parent node
		Node p = this.element.getParent();
		// The element is matched by hashCode, and only the first match is removed.
		for(int i = 0; i < p.getChildCount(); i++) {
			if(p.getChild(i).hashCode() == this.element.hashCode()) {
				p.removeChild(i);
				break;
			}
		}
		
		// Listeners are notified while the item still exists, since getParent() on a disposed item
		// would throw.
		if(item instanceof TreeItem) {
		    // notify listeners about the change of the items
		    ((TreeItem)item).getParent().notifyListeners(SWT.Modify, null);
		}
		// remove the TreeItem from the tree
		item.dispose();
	}
	
	/**
	 * @return Returns the KXML element.
	 */
	public final Element getElement() {
		return this.element;
	}
	
	/**
	 * @return Returns the text which is shown in the tree.
	 */
	public final String getText() {
		return text;
	}
	
	/**
	 * @return Returns the TreeItem represented by this item IIF this item is not
	 * 		   a TableItem. If this item is a TableItem this method
	 * 		   returns null.
	 */
	public final TreeItem getTreeItem() {
		if(item instanceof TreeItem) {
			return (TreeItem)item;
		} else {
			return null;
		}
	}
	
	/**
	 * Default method for creating the icon image.
	 * 
	 * Can be overridden to provide different icon images associated with
	 * an item.
	 *  
	 * @return Image
	 */
	protected Image iconImageHook() {
	    return IconProvider.getIconImage("/icons/to-do_blue.png");
	}
	
	/**
	 * Sets this item's text (i.e. this item's title)
	 * @param text
	 */
	public final void setText(String text) {
		this.text = text;
		// Child 0 is taken to be the title: it is replaced by a plain TEXT node, whatever its
		// previous type.
		this.element.removeChild(0);
		this.element.addChild(0, Node.TEXT, this.text);
		update();
	}
	
	/**
	 * Should return the text which is displayed in the tree.
	 */
	public String toString() {
		return text;
	}
	
	/**
	 * Sets the current text and the icon image of the item (TreeItem or TableItem).
	 */
	protected final void update() {	    
		if(!(item instanceof TableItem)) {
			// do not re-draw the icon of table items
			item.setImage(iconImageHook());
		}
		
		item.setText(toString());
	}

	protected final void notifyTree() {
	    if(item instanceof TreeItem) {
	        ((TreeItem)item).getParent().notifyListeners(SWT.Modify, null);
	    }
	}
}
