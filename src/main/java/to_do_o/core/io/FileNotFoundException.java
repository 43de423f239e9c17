package to_do_o.core.io;

import java.io.IOException;

public final class FileNotFoundException extends IOException {

	/**
     * Constructs a {@code FileNotFoundException} with the given detail
     * message.
     *
     * @param   s   The detail message
     */
    public FileNotFoundException(String s) {
    	super(s);
    }

}
