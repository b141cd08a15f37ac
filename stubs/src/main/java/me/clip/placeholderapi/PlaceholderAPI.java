// Stand-in for PlaceholderAPI: expands %player_name% and %server_online% from the live player and
// server, and leaves anything else as it is.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        String result = text.replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        return player != null ? result.replace("%player_name%", player.getName()) : result;
    }
}
