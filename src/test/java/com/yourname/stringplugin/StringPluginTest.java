/*
 * Runs the plugin on the stub server. Each test makes a fresh server over a JUnit temporary
 * plugins folder, can write a cooldown into SlashString/config.yml, loads the plugin through the
 * test class loader's plugin.yml and joins Steve. Assertions read the messages each sender
 * collected and Steve's 36 inventory slots. Scheduled tasks advance only when a test calls tick.
 */
package com.yourname.stringplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StringPluginTest {

    @TempDir
    File plugins;

    private Bukkit server;
    private Player steve;

    // The server loads the plugin from plugin.yml, after any config is written
    private void start(String config) throws Exception {
        server = new Bukkit(plugins);
        // The config is written before load because saveDefaultConfig leaves an existing file
        // alone, so the jar's default does not replace the written value.
        write(config);
        server.load(getClass().getClassLoader());
        steve = server.join("Steve");
    }

    private void write(String config) throws Exception {
        if (config != null) {
            new File(plugins, "SlashString").mkdir();
            // SnakeYAML reads the value by its form: "ten" becomes a string, "2.5" a double and
            // "-1" an integer.
            Files.writeString(plugins.toPath().resolve("SlashString/config.yml"), "cooldown-seconds: " + config);
        }
    }

    private void reply(CommandSender sender, String line, String text) {
        server.dispatch(sender, line);
        // Only the newest message is checked. A sender with no messages makes get(-1) throw.
        String last = sender.messages.get(sender.messages.size() - 1);
        assertTrue(last.contains(text), last);
    }

    @Test
    void enabledWithTheDefaultConfigStringFillsTheEmptySlots() throws Exception {
        start(null);
        assertTrue(new File(plugins, "SlashString/config.yml").exists());
        // Filling slot 5 leaves 35 empty slots, and 35 × 64 gives the 2240 expected below.
        steve.getInventory().setItem(5, new ItemStack(Material.STONE, 1));
        reply(steve, "/string", "again in 30 seconds");
        assertEquals("You received 2240 string!", steve.messages.get(0));
        assertEquals(64, steve.getInventory().getItem(35).getAmount());
    }

    @Test
    void cooldownHoldsAcrossRejoin() throws Exception {
        start(null);
        server.dispatch(steve, "/string");
        // The next join builds a new Player with an empty inventory, so the cooldown has to
        // outlive the Player object for the same name.
        server.onlinePlayers.remove("Steve");
        reply(server.join("Steve"), "/string", "wait 30 seconds");
        assertEquals(null, server.join("Steve").getInventory().getItem(0));
    }

    @Test
    void countdownRunsUntilTheCooldownEndsOrAQuit() throws Exception {
        start("1");
        server.dispatch(steve, "/string");
        server.tick();
        // Index 2 is the first message after the two replies to the command.
        assertEquals("Cooldown: 1 seconds left", steve.messages.get(2));
        Thread.sleep(1100);
        // Twenty ticks after the cooldown has passed give the countdown timer time to run and to
        // notice the end.
        for (int i = 0; i < 20; i++) {
            server.tick();
        }

        assertEquals("You can use /string again!", steve.messages.get(3));
        assertTrue(server.getPendingTasks().isEmpty());

        server.dispatch(steve, "/string");
        assertEquals("You received 0 string!", steve.messages.get(4));
        server.onlinePlayers.remove("Steve");
        // Steve has quit, so this tick must end the countdown task, because isOnline is false.
        server.tick();
        assertTrue(server.getPendingTasks().isEmpty());
    }

    @Test
    void reloadIsForTheConsoleAndOperators() throws Exception {
        start(null);
        // The file changes after enable, so only a reload picks up 5.
        write("5");
        reply(steve, "/string reload", "You do not have permission");
        server.operators.add("Steve");
        reply(steve, "/string reload", "now 5 seconds");
        reply(server.console, "string reload", "now 5 seconds");
    }

    @Test
    void cooldownsOtherThanWholeNumbersOfZeroOrMore() throws Exception {
        start(null);
        // Each pair holds the written value and the cooldown the reload reports. For example,
        // "2.5" is reported as 2 seconds.
        for (String[] cooldown : new String[][] {{"ten", "30"}, {"-1", "30"}, {"2.5", "2"}, {"0", "0"}}) {
            write(cooldown[0]);
            reply(server.console, "string reload", "now " + cooldown[1] + " seconds");
        }

        // With a zero cooldown the second use gets another grant instead of a wait. It is 0 string
        // because the inventory is already full.
        server.dispatch(steve, "string");
        reply(steve, "string", "You received 0 string");
    }

    @Test
    void otherArgumentsAndTheConsoleGetNoString() throws Exception {
        start(null);
        reply(steve, "/string all", "Usage: /string [reload]");
        reply(server.console, "string", "Only players");
    }
}
