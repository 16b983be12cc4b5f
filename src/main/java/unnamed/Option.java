/*
 * A labelled choice with an optional value (null when the given source is null or empty), an
 * initially empty item list, and its label as its toString text.
 */
package unnamed;

import java.util.ArrayList;

public final class Option {
	public ArrayList items;
	public String label;
	public String value;

	public Option(String title, String valueSource) {
		label = title;
		if (valueSource != null && valueSource.length() > 0)
			value = valueSource; // Otherwise just leave it null		
		items = new ArrayList();
	}
	
	// =============================================================================================
	/* Object overrides */
	
	@Override
	public final String toString() {
		return label;
	}
}
