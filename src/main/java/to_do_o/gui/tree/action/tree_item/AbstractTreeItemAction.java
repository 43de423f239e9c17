package to_do_o.gui.tree.action.tree_item;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.ToDoTree;
import to_do_o.gui.tree.action.Action;

/**
 * This implementation of {@code Action} provides a selection for the
 * tree using the {@code TreeItem} widget.
 * 
 *
 */
public abstract class AbstractTreeItemAction extends Action {

  protected TreeItem selection;
  
  protected AbstractItem selectedAbstractItem;
  
  private TreeItem parentItem;
  
  protected Tree parentTree;
  
  protected TreeItem[] children;
  
  /**
   * Instantiates a new tree item action object.
   * 
   * @param toDoTree the ToDoTree to act on.
   */
  public AbstractTreeItemAction(ToDoTree toDoTree) {
    super(toDoTree);
  }
  
  /**
   * Fills the selection fields, then runs the hook. If the first selected item carries no
   * AbstractItem data, the hook is skipped.
   */
  public final void execute() {
    TreeItem[] selections;
    if ((selections = this.toDoTree.getTree().getSelection()) != null &&
        selections.length > 0) {
      // When several items are selected, only the first is acted on.
      selection = selections[0];
      if (selection == null) {
        return;
      }
      this.selectedAbstractItem = (AbstractItem) selection.getData();
      if (! (selectedAbstractItem instanceof AbstractItem)) {
        return;
      }
      parentItem = this.selection.getParentItem();
      parentTree = null;
      if (parentItem != null) {
        parentItem.getItems();
      } else {
        // A top-level item has no parent item, so the tree itself is its parent.
        parentTree = selection.getParent();
        parentTree.getItems();
      }
      this.children = selection.getItems();
    } else {
      // With nothing selected, the tree's top-level items serve as the children, and no item
      // is left selected from an earlier run.
      this.selection = null;
      this.selectedAbstractItem = null;
      this.parentTree = toDoTree.getTree();
      this.children = parentTree.getItems();
      this.parentItem = null;
    }
    treeItemActionHook();
  }
  
  /**
   * Provides the client with a selection to use for the implementation
   * of the action.
   * 
   */
  protected abstract void treeItemActionHook();
  
}
