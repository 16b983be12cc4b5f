/*
 * Reads an INI-style stream into one Properties object for the keys before the first section, plus
 * one Properties object per bracketed section name. Lookups check the properties field first and
 * fall back to those defaults. UntilSectionStream ends each Properties.load at the next '[' so
 * that each load sees only one block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class IniConfig {
    
    private Properties defaults;
    public Map<String, Properties> sections;
    public static final Properties emptyProperties;

    static {
        emptyProperties = new Properties();
    }

    /**
     * Starts as the shared emptyProperties, so until it is reassigned every lookup falls through
     * to defaults.
     */
    public Properties properties;
    
    /**
     * Construct an empty config instance.
     */
    public IniConfig() {
        defaults = new Properties();
        sections = new HashMap();
        properties = emptyProperties;
    }
    
    public final boolean hasProperty(String key) {
        return (defaults.containsKey(key) | properties.containsKey(key));
    }
    
    public final Object getObject(String key) {
        Object obj = properties.get(key);
        if (obj == null)
            obj = defaults.get(key);
        return obj;
    }
    
    public final String getPropertyOrDefault(String key, String defaultValue) {
        String value = properties.getProperty(key);
        if (value == null)
            value = defaults.getProperty(key, defaultValue);
        return value;
    }
    
    public final String getProperty(String key) {
        String value = properties.getProperty(key);
        if (value == null)
            value = defaults.getProperty(key);
        return value;
    }
    
    /**
     * The defaults load consumes the first '['; the characters read afterwards up to ']' form the
     * section name. For example, "a=1\n[net]\nport=80" gives defaults a=1 and a section "net" with
     * port=80.
     */
    public final void load(InputStream s) throws IOException { // Load default section
        defaults.load(new UntilSectionStream(s));
        
        int c = s.read();
        String currentSection = "";
        while (c != -1) {
            if (c == (int) ']') {
                // A repeated section name reuses the existing Properties, so its later keys are
                // added to the earlier ones or replace them.
                Properties p = (Properties) sections.get(currentSection);
                if (p == null) {
                    p = new Properties();
                    sections.put(currentSection, p);
                }
                
                p.load(new UntilSectionStream(s));
                // The next '[' was already consumed by the section load, so the name is collected
                // afresh from the following characters.
                currentSection = "";
            }
            else {
                currentSection += (char) c;
            }
            
            c = s.read();
        }
    }
    
    @Override
    public final String toString() {
        return defaults.toString() + ":" + properties.toString();
    }
}
