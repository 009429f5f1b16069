/*
 * Enables the chat plug-in: it writes the default config.yml when none exists, takes Vault's Chat
 * service when one is registered, creates the ignore store, registers the chat listener, and
 * registers the packet listener only when ProtocolLib is enabled. On disable it saves the ignore
 * store. Both listeners are given the plug-in itself, whose getters expose the Vault service, the
 * ignore store and the '&' serializer.
 */
package jn.willfrydev.xchat;

import jn.willfrydev.xchat.listeners.ChatListener;
import jn.willfrydev.xchat.listeners.ChatPacketListener;
import jn.willfrydev.xchat.manager.IgnoreManager;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class that the server loads.
 */
public class XChat extends JavaPlugin {

    private final LegacyComponentSerializer legacySerializer = LegacyComponentSerializer.legacyAmpersand();
    private Chat vaultChat;
    private IgnoreManager ignoreManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(Chat.class);
        // With no Chat provider registered, vaultChat stays null.
        if (chatProvider != null) {
            vaultChat = chatProvider.getProvider();
        }

        // Created before either listener is built, so getIgnoreManager already returns the store
        // when they receive this plug-in.
        ignoreManager = new IgnoreManager(this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);

        // ProtocolLib is a soft dependency.
        if (getServer().getPluginManager().isPluginEnabled("ProtocolLib")) {
            new ChatPacketListener(this).register();
        } else {
            getLogger().info("ProtocolLib no está activo.");
        }
    }

    @Override
    public void onDisable() {
        // The one place where ignore changes reach ignores.yml.
        if (ignoreManager != null) {
            ignoreManager.save();
        }
    }

    /** Vault's chat service, or null without Vault. */
    public Chat getVaultChat() {
        return vaultChat;
    }

    public IgnoreManager getIgnoreManager() {
        return ignoreManager;
    }

    /** For the '&' colour codes of config.yml. */
    public LegacyComponentSerializer getLegacySerializer() {
        return legacySerializer;
    }
}
