package to_do_o.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * An IconProvider provides sizeable Icons for the application.
 */
public class IconProvider {
	
	private static Hashtable iconImageMap = new Hashtable();
	
	/**
	 * Dispose all of the Icon {@link Image}s.
	 */
	public static void disposeImages(){
		final Enumeration keys = iconImageMap.keys();
		
		while(keys.hasMoreElements()){
			((Image) iconImageMap.get(keys.nextElement())).dispose();
		}	
	}

	/**
	 * Returns a sizeable Icon for the application.
	 * 
	 * @param name The name of the Image which should be loaded.
	 * @return The Image which matches the name.
	 */
	public static Image getIconImage(final String name){
		if(iconImageMap.containsKey(name)){
			return (Image) iconImageMap.get(name);
		}
		final Image image = loadIconImage(name);
		iconImageMap.put(name, image);
		return image;
	}
	
	/**
	 * Load an Image from the resources.
	 * 
	 * @param name The name of the Image which should be loaded.
	 * @return The Image which matches the name.
	 */
	private static Image loadIconImage(final String name){
		final InputStream input = IconProvider.class.getResourceAsStream(name);
		final Image image = new Image(Display.getCurrent(), input);
		
		try {
			input.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return image;
	}
}
