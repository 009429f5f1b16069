// Stand-in for the Bukkit API's ServicesManager, with only the member XChat calls.
package org.bukkit.plugin;

public interface ServicesManager {

    /** Returns the registered provider of the service, or null when none is registered. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
