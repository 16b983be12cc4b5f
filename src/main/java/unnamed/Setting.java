/*
 * A titled setting tied to an Option, whose label and value it reports, plus a per-key string map
 * that is looked up with a fallback to its "default" entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Setting {
	public Option option;
	public String title;
	public int index;
	public int position;	
	public ArrayList entries;
	public String key;
	Map valuesByKey;
	
	
	public Setting(Option option_, String text, int index_, int tag, String key_, int code) {
		option = option_;
		title = text;
		index = index_;
		position = tag;
		key = key_;
		valuesByKey = new HashMap();
		entries = new ArrayList();
	}

	public final String getLabel() {
		// Needs a non-null option, since the label and value come from it rather than from this
		// object.
		return option.label;
	}
		
	public final String getValue() {
		return option.value;
	}	
	
	public final String getDefaultValue() {
		return (String)valuesByKey.get("default");
	}
	
	/**
	 * Falls back to the "default" entry when the key has none, and returns null when neither entry
	 * exists.
	 */
	public final String getValueFor(String key_) {
		String v = (String)valuesByKey.get(key_);
		if (v == null)
			v = (String)valuesByKey.get("default");
		
		return v;
	}
	
	// =============================================================================================
	/* Object overrides */
	
	@Override
	public final String toString() {
		return title;
	}
}
