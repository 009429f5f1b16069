/*
 * Runs the plug-in on a test server in a temporary folder and checks chat as each player receives
 * it. Before each test a fresh server loads XChat and two players join: Ana, in group admin with
 * the colour permission, and Beto, with no group or permissions. Unless the event is cancelled,
 * server.chat appends each online player's rendered component, the sender's own included, to that
 * player's received list. The helpers read that list as the newest component or as '&' text.
 */
package jn.willfrydev.xchat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jn.willfrydev.xchat.manager.IgnoreManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

class XChatTest {

    @TempDir
    File dir;
    StandInServer server;
    XChat plugin;
    StandInPlayer ana;
    StandInPlayer beto;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir);
        plugin = (XChat) server.load();
        ana = server.join("Ana", "admin", "xchat.colors");
        beto = server.join("Beto", null);
    }

    /**
     * Throws IndexOutOfBoundsException when the player has received nothing yet.
     */
    static Component last(StandInPlayer player) {
        return player.received.get(player.received.size() - 1);
    }

    static String legacy(Component component) {
        return LegacyComponentSerializer.legacyAmpersand().serialize(component);
    }

    @Test
    void startWritesTheDataFilesAndRegistersTheListener() {
        assertTrue(new File(dir, "plugins/XChat/config.yml").isFile() && new File(dir, "plugins/XChat/ignores.yml").isFile());
        server.chat(beto, "hola");
        // The server's own renderer would pass Component.text("hola") through unchanged, so any
        // other result shows the listener replaced the rendering.
        assertNotEquals(Component.text("hola"), last(ana));
    }

    @Test
    void groupFormatFillsPlayerNameAndMessage() {
        server.chat(ana, "hola %player_name%");
        // The placeholder is filled in the admin format but left as typed inside the message.
        assertEquals("&c[Admin] &fAna&7: &fhola %player_name%", legacy(last(beto)));
    }

    @Test
    void defaultFormatForNoGroupOrAGroupWithoutEntry() {
        for (StandInPlayer sender : List.of(beto, server.join("Carla", "vip"))) {
            server.chat(sender, "hola");
            String name = sender.getName();
            assertEquals("&7" + name + ": hola", legacy(last(ana)));
            assertEquals("&eJugador: &f" + name + "\n&7Haz clic para enviarle un mensaje.",
                    legacy((Component) last(ana).hoverEvent().value()));
            assertEquals(ClickEvent.suggestCommand("/msg " + name + " "), last(ana).clickEvent());
        }
    }

    @Test
    void colourCodesOnlyForHoldersOfThePermission() {
        // Carla has the permission but no group, and Dani is admin without it, so only the
        // permission decides.
        List<StandInPlayer> senders = List.of(ana, beto, server.join("Carla", null, "xchat.colors"), server.join("Dani", "admin"));
        for (StandInPlayer sender : senders) {
            server.chat(sender, "&averde");
            String json = GsonComponentSerializer.gson().serialize(last(beto));
            assertEquals(sender.hasPermission("xchat.colors"), json.contains("\"color\":\"green\""));
            assertEquals(!sender.hasPermission("xchat.colors"), json.contains("&averde"));
        }
    }

    @Test
    void antiSpamBlocksASecondMessageUnlessBypassedOrDisabled() {
        server.chat(beto, "uno");
        server.chat(beto, "dos");
        assertEquals(1, ana.received.size());
        assertTrue(legacy(last(beto)).matches("&cEspera [34] segundos antes de volver a escribir\\."));
        StandInPlayer carla = server.join("Carla", null, "xchat.antispam.bypass");
        server.chat(carla, "uno");
        server.chat(carla, "dos");
        plugin.getConfig().set("anti-spam.enabled", false);
        server.chat(beto, "tres");
        // Ana's count: Beto's first message, Carla's two (she bypasses the cooldown) and Beto's
        // third, sent once anti-spam is switched off in the loaded config without any reload, make
        // 4.
        assertEquals(4, ana.received.size());
    }

    @Test
    void aViewerWhoIgnoresTheSenderGetsAnEmptyComponent() {
        // The first argument is the one who ignores: Beto ignores Ana.
        plugin.getIgnoreManager().addIgnore(beto.getUniqueId(), ana.getUniqueId());
        server.chat(ana, "hola");
        assertEquals(Component.empty(), last(beto));
        assertEquals("&c[Admin] &fAna&7: &fhola", legacy(last(ana)));
    }

    @Test
    void ignoreListsSurviveARestartAndMalformedEntriesAreDropped() throws Exception {
        IgnoreManager ignores = plugin.getIgnoreManager();
        ignores.addIgnore(ana.getUniqueId(), beto.getUniqueId());
        ignores.addIgnore(beto.getUniqueId(), ana.getUniqueId());
        ignores.removeIgnore(beto.getUniqueId(), ana.getUniqueId());
        server.disable();
        // Ana's and Beto's ids still match here because offline UUIDs are derived from the name
        // alone.
        ignores = ((XChat) new StandInServer(dir).load()).getIgnoreManager();
        assertTrue(ignores.isIgnoring(ana.getUniqueId(), beto.getUniqueId()));
        assertFalse(ignores.isIgnoring(beto.getUniqueId(), ana.getUniqueId()));

        Files.writeString(dir.toPath().resolve("plugins/XChat/ignores.yml"), "  malo: []\n", StandardOpenOption.APPEND);
        List<String> warnings = new ArrayList<>();
        Logger logger = Logger.getLogger("XChat");
        // List.add always returns true, so the filter records every message and returns false,
        // keeping it from being printed.
        logger.setFilter(record -> !warnings.add(record.getMessage()));
        ignores = ((XChat) new StandInServer(dir).load()).getIgnoreManager();
        // The logger is shared by the whole JVM, so the filter must go before other tests log.
        logger.setFilter(null);
        assertEquals("UUID inválido en ignores.yml: malo", warnings.get(0));
        assertTrue(ignores.isIgnoring(ana.getUniqueId(), beto.getUniqueId()));
    }
}
