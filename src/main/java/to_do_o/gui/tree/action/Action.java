package to_do_o.gui.tree.action;

import to_do_o.gui.tree.ToDoTree;

/**
 * Base class for actions performed on a {@link ToDoTree}.
 * 
 * Subclasses implement {@code execute()} to carry out the action.
 * 
 *
 */
public abstract class Action {
  
  /**
   * The tree whose selection this action reads and whose items it changes.
   */
  protected ToDoTree toDoTree;

  public abstract void execute();
  
  public Action(ToDoTree toDoTree) {
    this.toDoTree = toDoTree;
  }
  
}
