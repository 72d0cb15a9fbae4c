/*
 * Hashtable whose toString lists each entry as key:value followed by a comma, and whose equals
 * holds only for the same object. A non-String key makes toString throw ClassCastException.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PropertyMap extends Hashtable {
	public final synchronized String toString() {
		String out="";
		Enumeration keys=this.keys();
		while (keys.hasMoreElements()) {
			String key=(String) keys.nextElement();
			out=out+key+":"+get(key)+",";
		}
		return out;
	}
	public final synchronized boolean equals(Object o) {
		if (this==o) {return true;}
		else {return false;}
	}
}
