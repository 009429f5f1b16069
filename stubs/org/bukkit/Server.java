// Stand-in for the Bukkit API's Server, with only the members XChat calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {

    PluginManager getPluginManager();

    ServicesManager getServicesManager();
}
