package jn.willfrydev.xchat.manager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import jn.willfrydev.xchat.XChat;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps ignore lists in memory. Changes reach ignores.yml only when save() runs.
 */
public class IgnoreManager {

    private final XChat plugin;
    private final File ignoreFile;
    private final FileConfiguration ignoreConfig;
    private final Map<UUID, Set<UUID>> ignoreMap = new HashMap<>();

    public IgnoreManager(XChat plugin) {
        this.plugin = plugin;
        this.ignoreFile = new File(plugin.getDataFolder(), "ignores.yml");
        if (!ignoreFile.exists()) {
            // The bundled default is copied before loading, so the first run reads it rather than
            // a missing file.
            plugin.saveResource("ignores.yml", false);
        }
        this.ignoreConfig = YamlConfiguration.loadConfiguration(ignoreFile);
        load();
    }

    /**
     * Añade un jugador a la lista de ignorados.
     * @param player El jugador que está ignorando
     * @param target El jugador que será ignorado
     */
    public void addIgnore(UUID player, UUID target) {
        ignoreMap.computeIfAbsent(player, k -> new HashSet<>()).add(target);
    }

    /**
     * Remueve un jugador de la lista de ignorados.
     * @param player El jugador que deja de ignorar
     * @param target El jugador que deja de ser ignorado
     */
    public void removeIgnore(UUID player, UUID target) {
        // With no entry for the player, this removes from an empty set and does nothing. A set
        // emptied here stays in the map.
        ignoreMap.getOrDefault(player, Collections.emptySet()).remove(target);
    }

    /**
     * Verifica si un jugador está ignorando a otro.
     * @param player El jugador que puede estar ignorando
     * @param target El jugador que podría ser ignorado
     * @return true si player está ignorando a target
     */
    public boolean isIgnoring(UUID player, UUID target) {
        return ignoreMap.getOrDefault(player, Collections.emptySet()).contains(target);
    }

    /**
     * Devuelve el conjunto de jugadores que un usuario específico está ignorando.
     * @param player El UUID del jugador.
     * @return El conjunto de UUIDs de los jugadores ignorados.
     */
    public Set<UUID> getIgnoredPlayers(UUID player) {
        // Returns the stored set itself, so changes to it change the map. Players without an entry
        // get an immutable empty set.
        return ignoreMap.getOrDefault(player, Collections.emptySet());
    }

    /**
     * Carga los datos de ignore desde el archivo ignores.yml a la memoria.
     */
    public void load() {
        // Clearing first makes load() replace the in-memory state rather than merge into it.
        ignoreMap.clear();
        ConfigurationSection section = ignoreConfig.getConfigurationSection("ignored");
        if (section == null) {
            return;
        }

        for (String key : section.getKeys(false)) {
            // One malformed UUID in a player's list drops that player's whole entry, because the
            // catch is outside the inner loop.
            try {
                UUID playerUUID = UUID.fromString(key);
                Set<UUID> ignored = new HashSet<>();
                for (String ignoredStr : section.getStringList(key)) {
                    ignored.add(UUID.fromString(ignoredStr));
                }
                ignoreMap.put(playerUUID, ignored);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("UUID inválido en ignores.yml: " + key);
            }
        }
    }

    /**
     * Guarda los datos de ignore desde la memoria al archivo ignores.yml.
     */
    public void save() {
        // Players no longer in memory would otherwise stay in the file.
        ignoreConfig.set("ignored", null); // Resetea la sección para evitar datos antiguos
        ConfigurationSection section = ignoreConfig.createSection("ignored");

        for (Map.Entry<UUID, Set<UUID>> entry : ignoreMap.entrySet()) {
            List<String> ignoredUUIDs = entry.getValue().stream()
                    .map(UUID::toString)
                    .collect(Collectors.toList());
            // Players whose set became empty are still written, as an empty list.
            section.set(entry.getKey().toString(), ignoredUUIDs);
        }

        try {
            ignoreConfig.save(ignoreFile);
        } catch (IOException e) {
            plugin.getLogger().severe("No se pudo guardar el archivo ignores.yml");
            e.printStackTrace();
        }
    }
}
