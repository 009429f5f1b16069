// Stand-in for Vault's Chat service: a permissions plug-in provides it.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

public abstract class Chat {

    /** Returns the player's primary group, or null when the player has none. */
    public abstract String getPrimaryGroup(Player player);
}
