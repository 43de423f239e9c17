package to_do_o.gui.tree;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.kxml2.kdom.Element;

import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;
import to_do_o.gui.IconProvider;

/**
 * Represents an actual to-do element in the XML document.
 */
public final class ToDoItem extends AbstractItem {

	/**
	 * These defaults are what iconImageHook() and toString() see during the AbstractItem
	 * constructor.
	 */
	private boolean isDone = false;
	private Date date;
	private String todoIconColor;
	
	protected ToDoItem(Element element, Widget w, int treeItemInsertionIndex) {
		super(element, w, treeItemInsertionIndex);
		
		todoIconColor = this.element.getAttributeValue("", "color");
		
		String todoStatus = this.element.getAttributeValue("", "done");		
		// Only "true", in any letter case, marks the item done; a missing or other value leaves it
		// open.
		if(todoStatus != null && todoStatus.equalsIgnoreCase("true")) {
			isDone = true;
		}
		
		String todoDate = this.element.getAttributeValue("", "date");
		if(todoDate != null) {
		    // The attribute holds milliseconds since the epoch as a decimal string; a non-numeric
		    // value makes the constructor throw NumberFormatException.
		    date = new Date(Long.parseLong(todoDate));
		}
		
		// necessary, as now done state is available
		update();
	}
	
    /**
     * Override of base function.
     * Determines the todos icon color and completed state.
     * 
     * Example image name: "/icons/to-do_done_red.png"
     */
    protected final Image iconImageHook() {
        // A missing color falls back to blue, e.g. a done item with no color gives
        // "/icons/to-do_done_blue.png".
        return IconProvider.getIconImage("/icons/to-do"+(isDone?"_done":"")+"_"+(todoIconColor!=null?todoIconColor:"blue")+".png");
    }
	
	/**
	 * @return Returns if this to-do was marked as done
	 */
	public final boolean isDone() {
		return isDone;
	}
	
	/**
	 * Marks the to-do as done and updates the attribute. (boolean value)
	 * @param isDone
	 */
	public final void markDone(boolean isDone) {
		this.isDone = isDone;
		this.element.setAttribute("", "done", String.valueOf(this.isDone));
		update();
		notifyTree();
	}
	
	/**
	 * Deinstalls an earlier set date.
	 *
	 */
	public final void deleteDate() {
        this.date = null;
        // A null value removes the date attribute from the element.
        this.element.setAttribute("", "date", null);
        update();
        notifyTree();
	}

	/**
	 * Sets a date for this to-do and updates the attribute. (long value)
	 * @param date				A Date object, stored as milliseconds
	 */
	public final void setDate(Date date) {
	    this.date = date;
	    // date must not be null; use deleteDate() to clear it.
	    this.element.setAttribute("", "date", String.valueOf(this.date.getTime()));
	    update();
	    notifyTree();
	}
	
	/**
	 * Sets the color of the to-do icon.
	 * @param colorName
	 */
	public final void setIconColor(String colorName) {
	    todoIconColor = colorName;
	    this.element.setAttribute("", "color", todoIconColor);
	    update();
	    notifyTree();
	}
	
	/**
	 * Override of base class function.
     * @return The text for the tree item including a date (if previously set).
     */
	public final String toString() {
	    SettingsStore settings = SettingsStoreSingleton.getInstance();
	    
	    StringBuffer text = new StringBuffer();
	    
        String dateString = "";
	    // The date prefix appears only when a date is set and the "DrawDates" setting is on.
	    if(date != null
	    	&& settings.getBoolean("DrawDates")) {
	        StringBuffer sb = new StringBuffer();
	        
            // append DATE
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            
            // Calendar months are zero-based (January is zero)
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            
            // Month and day are zero-padded to two digits, so month 3 and day 7 give "-03-07".
            sb.append(c.get(Calendar.YEAR)).append("-")
              .append(month > 9 ? "" : "0").append(month).append("-")
              .append(day > 9 ? "" : "0").append(day);
              
	        dateString = sb.append(" ").toString();
	    }
	    	    
	    text.append(dateString).append(super.toString());
	    return text.toString();
	}
	
	/**
	 * @return Returns a Date object with the date of this to-do.
	 */
	public final Date getDate() {
	    return date;
	}
}
