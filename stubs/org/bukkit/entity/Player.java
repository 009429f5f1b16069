// Stand-in for the Bukkit API's Player, with only the members XChat calls.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;

public interface Player extends Audience {

    UUID getUniqueId();

    String getName();

    boolean hasPermission(String name);
}
