package to_do_o.gui.tree.action.tree_item;

import to_do_o.core.io.StreamUtil;
import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;

/**
 * This action marks a todo item in the tree as done.
 * 
 *
 */
public final class MarkDoneAction extends AbstractTreeItemAction {

  public MarkDoneAction(ToDoTree toDoTree) {
    super(toDoTree);
  }

  protected final void treeItemActionHook() {
    if (selectedAbstractItem instanceof ToDoItem) {
      ToDoItem selectedToDoItem = (ToDoItem) selectedAbstractItem;
      // The item changes only if the user answers yes.
      if (new StreamUtil(toDoTree.getTree().getShell(), "Mark:\n'" + selectedToDoItem.getText() + "' as done?").answerYes()) {
        selectedToDoItem.markDone(true);
      }
    }
  }

}
