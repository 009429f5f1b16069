package jn.willfrydev.xchat.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jn.willfrydev.xchat.XChat;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Applies the anti-spam cooldown, then picks a per-group format or the default hover format, and
 * hides the message from viewers who ignore the sender.
 */
public class ChatListener implements Listener {

    private final XChat plugin;
    /**
     * Holds the time of each player's last allowed message. Blocked attempts don't update it, so
     * spamming doesn't extend the wait.
     */
    private final Map<UUID, Long> chatCooldowns = new HashMap<>();

    public ChatListener(XChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Because ignoreCancelled is true, messages that another listener already cancelled get no
     * cooldown check and no formatting.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerChat(AsyncChatEvent event) {
        Player sender = event.getPlayer();

        // Primero, el anti-spam
        if (plugin.getConfig().getBoolean("anti-spam.enabled") && !sender.hasPermission("xchat.antispam.bypass")) {
            if (handleCooldown(sender)) {
                event.setCancelled(true);
                return;
            }
        }

        // --- LÓGICA DE HOVER POR GRUPO ---
        Chat vaultChat = plugin.getVaultChat();
        String playerGroup = null;
        if (vaultChat != null) {
            playerGroup = vaultChat.getPrimaryGroup(sender);
        }

        // With no Vault group this becomes "groups.null", but it is only read after the null check
        // below.
        String groupFormatPath = "groups." + playerGroup;

        Component finalMessage;

        if (playerGroup != null && plugin.getConfig().isSet(groupFormatPath)) {
            // El jugador tiene un grupo y hay un formato para él en config.yml.
            String format = plugin.getConfig().getString(groupFormatPath);

            // Se sustituyen las variables de PlaceholderAPI y %message%.
            format = PlaceholderAPI.setPlaceholders(sender, format);
            String plainMessage = ((TextComponent) event.message()).content();
            Component messageComponent = sender.hasPermission("xchat.colors")
                    ? plugin.getLegacySerializer().deserialize(plainMessage)
                    : Component.text(plainMessage);

            // Only the literal %message% is replaced, and PlaceholderAPI has already run on the
            // format, so placeholders typed by the player are not expanded.
            finalMessage = plugin.getLegacySerializer().deserialize(format)
                    .replaceText(TextReplacementConfig.builder()
                            .matchLiteral("%message%")
                            .replacement(messageComponent)
                            .build());

        } else {
            finalMessage = buildDefaultHoverMessage(sender, event.message());
        }

        // Usamos el renderer para asignar el componente final a cada espectador.
        event.renderer((source, sourceDisplayName, message, viewer) -> {
            // Lógica para el ignore
            if (viewer instanceof Player recipient) {
                // An empty component hides the message from a player who ignores the sender.
                if (plugin.getIgnoreManager().isIgnoring(recipient.getUniqueId(), source.getUniqueId())) {
                    return Component.empty();
                }
            }
            // Every other viewer gets the same prebuilt component; the renderer's own message
            // argument is not used.
            return finalMessage;
        });
    }

    /**
     * Construye el mensaje con el hover y click por defecto.
     */
    private Component buildDefaultHoverMessage(Player sender, Component message) {
        // Obtenemos todos los datos del config.yml
        String format = plugin.getConfig().getString("hover-format.default.format", "&f%player_name%");
        String hoverDescription = plugin.getConfig().getString("hover-format.default.descripcion", "");
        String clickAction = plugin.getConfig().getString("hover-format.default.click", "");
        String hoverText = String.join("\n", plugin.getConfig().getStringList("hover-format.default.lines"));

        // Reemplazamos placeholders
        format = PlaceholderAPI.setPlaceholders(sender, format);
        hoverDescription = PlaceholderAPI.setPlaceholders(sender, hoverDescription);
        clickAction = PlaceholderAPI.setPlaceholders(sender, clickAction);
        hoverText = PlaceholderAPI.setPlaceholders(sender, hoverText);

        LegacyComponentSerializer serializer = plugin.getLegacySerializer();

        // Creamos el componente principal usando el formato del config
        Component mainComponent = serializer.deserialize(format);

        // Creamos el componente para el HoverEvent (descripcion + lines)
        Component hoverComponent = serializer.deserialize(hoverDescription + "\n" + hoverText);

        // Aplicamos los eventos al componente principal
        mainComponent = mainComponent.hoverEvent(HoverEvent.showText(hoverComponent));

        // An empty click string still attaches a suggest-command event, with empty text.
        mainComponent = mainComponent.clickEvent(ClickEvent.suggestCommand(clickAction));

        // Lógica de colores para el mensaje
        Component messageComponent = message; // Por defecto, el mensaje sin cambios

        // Without xchat.colors, the original component is appended unchanged, so & codes show as
        // plain text.
        if (sender.hasPermission("xchat.colors")) {
            String plainMessage = ((TextComponent) message).content();
            messageComponent = serializer.deserialize(plainMessage); // Colorea el mensaje
        }

        // Unimos el componente principal con el mensaje final
        return mainComponent.append(Component.text(":"))
                            .append(Component.space())
                            .append(messageComponent);
    }

    /**
     * Maneja el cooldown del anti-spam.
     * @param sender El jugador que está intentando chatear.
     * @return true si el jugador está en cooldown y debe ser bloqueado, false si puede chatear.
     */
    private synchronized boolean handleCooldown(Player sender) {
        long currentTime = System.currentTimeMillis();
        // A player with no record defaults to 0, so the elapsed time is the whole epoch and the
        // first message passes for any realistic delay.
        long lastChatTime = chatCooldowns.getOrDefault(sender.getUniqueId(), 0L);
        long delayMillis = TimeUnit.SECONDS.toMillis(plugin.getConfig().getLong("anti-spam.delay-seconds"));

        if (currentTime - lastChatTime < delayMillis) {
            // The remaining time is rounded up. With a 3 s delay and the last message 1200 ms ago,
            // 1800 ms remain, toSeconds gives 1, and the player is told 2.
            long timeLeft = TimeUnit.MILLISECONDS.toSeconds(delayMillis - (currentTime - lastChatTime)) + 1;
            String spamMessage = plugin.getConfig().getString("anti-spam.message");
            sender.sendMessage(plugin.getLegacySerializer().deserialize(spamMessage.replace("%time%", String.valueOf(timeLeft))));
            return true; // Está en cooldown, el mensaje debe cancelarse.
        }

        // Si no está en cooldown, actualizamos su última hora de chat y permitimos el mensaje.
        chatCooldowns.put(sender.getUniqueId(), currentTime);
        return false;
    }
}
