package to_do_o.core.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import to_do_o.core.io.FileNotFoundException;

/**
 * Erbe von Document für den Zugriff auf die gespeicherten Einträge. 
 * Implementiert die KDOM-Strukturen des kXML2-Parsers. 
 * 
 */

public final class ToDoDocument extends Document {
	
	private Element root;

	//gibt ein Element mit Index i zurück
	public final Element getEntry(int i) {
		return getRootElement().getElement(i);
	}
	//Anzahl der Einträge gibt die Kinder des roots zurück
	public final int getEntryCount() {
		if(root==null) getRootElement(); //initialisieren falls leer
		return root.getChildCount();
	}

	//root wird gelesen oder angelegt
	public final Element getRootElement() {
		// root is set by a load or an earlier call; otherwise, also after a load that found no
		// element, a new root with max_id 0 is added.
		if (root != null) {
			return root;
		}
		root = createElement("", "root");
		root.setAttribute("", "max_id", "0");
		addChild(Node.ELEMENT, root);
		return root;
	}
	
	private int getMaxId() {
		String maxId;
		if((maxId = getRootElement().getAttributeValue("", "max_id")) != null) {
			return Integer.parseInt(maxId);
		}
		else {
			// -1 marks a document without max_id; the load methods then number every element.
			return -1;
		}
	}
	public final String getMaxIdString() {
		return String.valueOf(getMaxId());
	}
	public final void incrementMaxId() {
		String id_val;
		// Without max_id the counter starts at 1; otherwise it goes up by one, e.g. "7" becomes
		// "8".
		int max_id = 1;
		if((id_val=root.getAttributeValue("", "max_id")) != null) {
			max_id = Integer.parseInt(id_val);
			max_id++;
		}
		root.setAttribute("", "max_id", String.valueOf(max_id));
	}
	
	
	public ToDoDocument() {
		setEncoding("utf8");
	}
	
    public final void loadFromFile(String filename) throws FileNotFoundException {
    	try {
			FileConnection f = (FileConnection)Connector.open(filename,Connector.READ);
			if(!f.exists()) {
				f.close();
				throw new FileNotFoundException("File " + filename + " not found!");
			}
			final InputStream inFile = f.openInputStream();
			try {
				loadFromInputStream(inFile);
			} finally {
				inFile.close();
				f.close();
			}
			// A file without ids gets them once and is saved back, so the ids stay the same on
			// later loads.
			if(getMaxId() < 0) {
				recursivelyCreateIds(root);
				saveToFile(filename);
			}
		} catch (Exception e) {
			if(e instanceof FileNotFoundException)
				throw new FileNotFoundException(e.getMessage());
			else
				e.printStackTrace();
		}
	}

    private void loadFromInputStream(InputStream in) throws IOException {
    	final KXmlParser parser = new KXmlParser(); //lesender Parser
		
		try {
			parser.setInput(in, "utf8");
			parse(parser); //DOM wird gebildet
		} catch (XmlPullParserException e) {
			// The load stops here, so what was read is not saved over its source.
			throw new IOException(e.getMessage());
		} finally {
			//root-Element suchen, also after a read that stopped part way
			root = super.getRootElement(); 
		}
    }
    
    public final void loadFromRecordStore() {
    	RecordStore rs;
		try {
			rs = RecordStore.openRecordStore("To-Do_XML", true);
			final RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if(re.hasNextElement())
			{
				byte raw[] = re.nextRecord(); //erster Record sollte XML sein
				final InputStream in = new ByteArrayInputStream(raw); 
				loadFromInputStream(in);
				in.close();
			}
			re.destroy();
			rs.closeRecordStore();
			if(getMaxId() < 0) {
				recursivelyCreateIds(root);
				saveToRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }
    
    private void recursivelyCreateIds(Element current) {
    	for(int i = 0; i < current.getChildCount(); i++) {
			Object node;
			// Only element children get ids; text nodes are skipped. Numbering is depth-first,
			// parent before children: A containing B, then C, gives A=1, B=2, C=3.
			if((node = current.getChild(i)) instanceof Element) {
				final Element elem = (Element) node;
				incrementMaxId();
				elem.setAttribute("", "id", getMaxIdString());
				recursivelyCreateIds(elem);
			}
		}
    }
    
    public final void saveToFile(String filename) throws IOException {
    	FileConnection f = (FileConnection)Connector.open(filename);
		if(!f.exists()) {
			f.create();
		}
		else {
			// An existing file is emptied first so a shorter document leaves no old bytes behind.
			f.truncate(0);
		}
    	final OutputStream out = f.openOutputStream();
    	final XmlSerializer serializer = new KXmlSerializer();
    	serializer.setOutput(out, "utf8");
    	write(serializer);
    	serializer.flush();
    	out.flush();
    	out.close();
    	f.close();
    }
    
    public final void saveToRecordStore() {
    	RecordStore rs = null;
    	final ByteArrayOutputStream out = new ByteArrayOutputStream();
    	final XmlSerializer serializer = new KXmlSerializer();
    	try {
			rs = RecordStore.openRecordStore("To-Do_XML", true);
			serializer.setOutput(out, "utf8");
        	this.write(serializer);
        	serializer.flush();
        	RecordEnumeration re;
    		// Only the first enumerated record, the single one loadFromRecordStore reads, is
    		// replaced in place, so a write that fails leaves the old XML there.
    		if((re = rs.enumerateRecords(null, null, false)).hasNextElement())
    			rs.setRecord(re.nextRecordId(), out.toByteArray(), 0, out.toByteArray().length);
    		else
    			rs.addRecord(out.toByteArray(), 0, out.toByteArray().length);
    		re.destroy();
        	out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The store is closed after a failed write too.
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    }

}
