package to_do_o.gui.tree;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.kxml2.kdom.Element;

import to_do_o.gui.IconProvider;

/**
 * Represents a note element in the XML document.
 */
public final class NoteItem extends AbstractItem {

    protected NoteItem(Element element, Widget w, int treeItemInsertionIndex) {
        super(element, w, treeItemInsertionIndex);
    }
    
    /**
     * Override of base function.
     * Returns a note icon.
     */
    protected final Image iconImageHook() {
        // The icon ignores all attributes, so it is also valid when called from the AbstractItem
        // constructor.
        return IconProvider.getIconImage("/icons/note.png");
    }
}
