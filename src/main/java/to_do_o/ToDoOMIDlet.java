package to_do_o;

import javax.microedition.midlet.MIDlet;

import org.eclipse.swt.widgets.Display;

import to_do_o.gui.IconProvider;
import to_do_o.gui.shell.MainShell;

public class ToDoOMIDlet extends MIDlet implements Runnable {
	private Thread thread;
	private Display display;
	private MainShell mainShell;

	protected void destroyApp(boolean unconditional) {
		if (display != null && !display.isDisposed() && unconditional) {
			// The platform may call this from its own thread; the display's thread disposes it.
			display.syncExec(new Runnable() {
				public void run() {
					display.dispose();
				}
			});
		}
	}
	protected void pauseApp() {
	}
	public void run() {
		// Created here, so this thread owns every widget.
		display = new Display();
		mainShell = new MainShell(display);
		//Ereignisschleife, bis das Hauptfenster geschlossen wird
		while(!mainShell.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
		//Aufräumen
		IconProvider.disposeImages();
		destroyApp(true);
		notifyDestroyed();
	}
	protected void startApp() {
		// startApp can run again after a pause; this check starts the event-loop thread only once.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	
	}
}
