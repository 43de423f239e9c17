package to_do_o.gui.tree.action.tree_item;

import org.eclipse.swt.SWT;

import to_do_o.gui.dialog.TextInputDialog;
import to_do_o.gui.tree.ToDoTree;

/**
 * This action opens a dialog and allows a user to edit the item's name.
 * 
 *
 */
public final class EditItemAction extends AbstractTreeItemAction {

  public EditItemAction(ToDoTree toDoTree) {
    super(toDoTree);
  }

  /**
   * The name changes only when the dialog returns non-null text; with nothing selected no dialog
   * opens.
   */
  protected final void treeItemActionHook() {
    String newName;
    if (selectedAbstractItem != null && (newName = new TextInputDialog(toDoTree.getTree().getShell(), "Edit", selectedAbstractItem.getText()).open()) != null) {
      selectedAbstractItem.setText(newName);
      // A Modify event tells tree listeners that an item's text changed.
      toDoTree.getTree().notifyListeners(SWT.Modify, null);
    }
  }

}
