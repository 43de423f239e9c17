package to_do_o.gui.tree.action.tree_item;

import to_do_o.gui.tree.AbstractItem;
import to_do_o.gui.tree.NoteItem;
import to_do_o.gui.tree.ToDoItem;
import to_do_o.gui.tree.ToDoTree;

/**
 * This action moves done items below the last note or unfinished
 * todo item under the selected item.
 * 
 *
 */
public final class MoveDoneItemsToBottomAction extends AbstractTreeItemAction {

  public MoveDoneItemsToBottomAction(ToDoTree toDoTree) {
    super(toDoTree);
  }

  protected final void treeItemActionHook() {
    int largestIndex = -1;
    for(int i = 0; i < children.length; i++) {
      AbstractItem object;
      if ((object = ((AbstractItem) children[i].getData())) instanceof NoteItem) {
        largestIndex = i;
      } else {
        if (object instanceof ToDoItem) {
          if (!((ToDoItem)object).isDone()) {
            largestIndex = i;
          }
        }
      }
    }
    if (largestIndex != -1) {
      // the target index stays fixed while the loop bound shrinks with each move
      int limit = largestIndex;
      // Only done items before that index move. After each move, i steps back so the same position
      // is checked again, and limit drops by one.
      for(int i = 0; i < limit; i++) {
        AbstractItem object;
        if ((object = ((AbstractItem) children[i].getData())) instanceof ToDoItem) {
          if (((ToDoItem)object).isDone()) {
            toDoTree.moveTreeItem(children[i], children[largestIndex], true);
            i--; limit--;
            // Children are re-read after every move so indexes follow the tree's current order.
            if (selection != null) {
              children = selection.getItems();
            } else if (parentTree != null) {
              children = parentTree.getItems();
            }
          }
        }
      }
    }
  }

}
