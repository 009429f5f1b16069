// Stand-in for PlaceholderAPI: knows only %player_name%.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    /** Fills %player_name%; any other placeholder is left as written. */
    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName());
    }
}
