// Stand-in for the Bukkit API's Plugin: a plug-in as ProtocolLib's PacketAdapter takes it.
package org.bukkit.plugin;

public interface Plugin {
}
