// Stand-in for the Bukkit API's EventPriority, with only the priority XChat uses.
package org.bukkit.event;

public enum EventPriority {
    NORMAL
}
