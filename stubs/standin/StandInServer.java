// Stand-in for a Paper server with Vault's chat service and a permissions plug-in: it loads the
// plug-in that plugin.yml names, keeps the online players and lets them chat.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer extends Chat implements Server, PluginManager, ServicesManager {

    private final File folder;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private JavaPlugin plugin;
    private String pluginName;

    /** Data folders go in plugins/ under this folder. */
    public StandInServer(File folder) {
        this.folder = folder;
    }

    /** Creates and enables the main class that plugin.yml names. */
    public JavaPlugin load() throws ReflectiveOperationException {
        Map<String, String> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        pluginName = yml.get("name");
        plugin = (JavaPlugin) Class.forName(yml.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + pluginName));
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    public StandInPlayer join(String name, String group, String... permissions) {
        StandInPlayer player = new StandInPlayer(name, group, Set.of(permissions));
        players.put(name, player);
        return player;
    }

    /** Unless the chat event is cancelled, sends each online player its rendering. */
    public void chat(Player player, String text) {
        // The starting renderer returns the bare message; Paper's default renderer also shows the
        // sender's display name.
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text), (source, name, message, viewer) -> message);
        callEvent(event);
        if (!event.isCancelled()) {
            for (StandInPlayer viewer : players.values()) {
                viewer.sendMessage(event.renderer().render(player, Component.text(player.getName()), event.message(), viewer));
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order; Bukkit orders them by EventPriority, which this
        // server ignores.
        for (Map.Entry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            boolean cancelled = event instanceof Cancellable cancellable && cancellable.isCancelled();
            if (method.getParameterTypes()[0].isInstance(event)
                    && !(cancelled && method.getAnnotation(EventHandler.class).ignoreCancelled())) {
                try {
                    method.invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    // Bukkit logs an exception from a handler and goes on to the next one; here it
                    // is rethrown wrapped in IllegalStateException, stopping later handlers.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        // Only the loaded plug-in's own name counts as enabled, so XChat's ProtocolLib check is
        // always false here.
        return name.equals(pluginName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Chat.class ? new RegisteredServiceProvider<>((T) this) : null;
    }

    @Override
    public String getPrimaryGroup(Player player) {
        return ((StandInPlayer) player).group;
    }

    /** An offline-mode player; prints and keeps what it gets. */
    public static class StandInPlayer implements Player {

        private final String name;
        private final String group;
        private final Set<String> permissions;
        public final List<Component> received = new ArrayList<>();

        StandInPlayer(String name, String group, Set<String> permissions) {
            this.name = name;
            this.group = group;
            this.permissions = permissions;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(Component message) {
            received.add(message);
            System.out.println(name + " <- " + GsonComponentSerializer.gson().serialize(message));
        }
    }

    /** Arguments: name[:group[:perm,perm...]] each; input lines: "<name> <message>". */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        server.load();
        for (String arg : args) {
            String[] parts = (arg + ":::").split(":", 4);
            StandInPlayer player = server.join(parts[0], parts[1].isEmpty() ? null : parts[1], parts[2].split(","));
            System.out.println(player.getName() + " " + player.getUniqueId());
        }
        Scanner in = new Scanner(System.in, UTF_8);
        while (in.hasNextLine()) {
            String[] parts = in.nextLine().split(" ", 2);
            if (server.players.containsKey(parts[0]) && parts.length == 2) {
                server.chat(server.players.get(parts[0]), parts[1]);
            }
        }
        server.disable();
    }
}
