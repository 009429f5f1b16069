// Stand-in for the Paper API's AsyncChatEvent: a player's chat message and the renderer that
// shows it to each viewer.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class AsyncChatEvent extends Event implements Cancellable {

    private final Player player;
    /**
     * Paper's event also has message(Component) to replace the message; here it is final and only
     * the renderer can change.
     */
    private final Component message;
    private ChatRenderer renderer;
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message, ChatRenderer renderer) {
        this.player = player;
        this.message = message;
        this.renderer = renderer;
    }

    public Player getPlayer() {
        return player;
    }

    public Component message() {
        return message;
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
