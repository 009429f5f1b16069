// Stand-in for the Bukkit API's ConfigurationSection, with only the members called through it.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    List<String> getStringList(String path);

    /** Sets the value at the path; null removes it. */
    void set(String path, Object value);
}
