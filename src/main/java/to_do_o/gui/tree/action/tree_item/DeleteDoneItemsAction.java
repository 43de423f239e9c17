package to_do_o.gui.tree.action.tree_item;

import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;

/**
 * This action deletes the selected todo item if it is done, otherwise
 * the done todo items directly under it.
 * 
 *
 */
public final class DeleteDoneItemsAction extends AbstractTreeItemAction {

  public DeleteDoneItemsAction(ToDoTree toDoTree) {
    super(toDoTree);
  }

  protected final void treeItemActionHook() {
    AbstractItem selectedTreeItem = null;
    // With nothing selected, the done items among the top-level children are deleted.
    if (selection != null && ((selectedTreeItem = (AbstractItem) selection.getData()) == null ||
        ! (selectedTreeItem instanceof ToDoItem))) {
      return;
    }
    ToDoItem item;
    if (selectedTreeItem != null && (item = ((ToDoItem)selectedTreeItem)).isDone()) {
      item.delete();
      return;
    }
    for (int i = 0; i < children.length; i++) {
      AbstractItem object;
      if ((object = ((AbstractItem)children[i].getData())) instanceof ToDoItem) {
        if (((ToDoItem)object).isDone()) {
          object.delete();
        }
      }
    }
  }
  
}
