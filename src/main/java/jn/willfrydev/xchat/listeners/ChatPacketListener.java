package jn.willfrydev.xchat.listeners;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import jn.willfrydev.xchat.XChat;

import org.bukkit.entity.Player;

/**
 * Rewrites outgoing system chat packets for each recipient. It has no effect until register() is
 * called.
 */
public class ChatPacketListener {

    private final XChat plugin;

    public ChatPacketListener(XChat plugin) {
        this.plugin = plugin;
    }

    public void register() {
        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

        protocolManager.addPacketListener(new PacketAdapter(plugin, PacketType.Play.Server.SYSTEM_CHAT) {
            @Override
            public void onPacketSending(PacketEvent event) {
                Player recipient = event.getPlayer();

                // Si el jugador tiene el permiso "xchat.secret.view",
                // cambiamos una palabra clave en el mensaje que recibe.
                if (recipient.hasPermission("xchat.secret.view")) {

                    // Obtenemos el JSON del mensaje del paquete.
                    String jsonComponent = event.getPacket().getStrings().read(0);

                    // The replacement works on the raw JSON text, so every occurrence changes,
                    // including inside longer words. Packets with no string at index 0 are left
                    // alone.
                    if (jsonComponent != null && jsonComponent.contains("oro")) {
                        // Reemplazamos la palabra "oro" por "diamante" en tiempo real.
                        // ¡Importante! Esto modifica el paquete, no el mensaje real del jugador.
                        String modifiedJson = jsonComponent.replace("oro", "diamante");
                        event.getPacket().getStrings().write(0, modifiedJson);
                    }
                }
            }
        });
    }
}
