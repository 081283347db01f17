/*
 * Fills every empty hotbar and main-inventory slot with a full stack of string when a player runs
 * /string, then blocks repeat use for a configurable number of seconds. Cooldown end times live in
 * a map keyed by player UUID. A per-player repeating task reads that map each second to show the
 * time left on the action bar, and clears its entries when time runs out or the player goes
 * offline. The cooldown length is read from config on enable and again on /string reload.
 * Disabling cancels every countdown task and forgets all cooldowns.
 */
package com.yourname.stringplugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class StringPlugin extends JavaPlugin {

    private static final String COOLDOWN_CONFIG_PATH = "cooldown-seconds";
    private static final long DEFAULT_COOLDOWN_SECONDS = 30L;

    /**
     * Maps each player to the wall-clock millisecond when their cooldown ends; expired entries are
     * removed by the command or by the countdown task.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Holds each player's running countdown task ID so it can be cancelled before a new one
     * starts, or on disable.
     */
    private final Map<UUID, Integer> countdownTasks = new HashMap<>();
    private long cooldownSeconds;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        cooldownSeconds = readCooldownSeconds();
        getLogger().info("SlashString enabled with a " + cooldownSeconds + " second cooldown.");
    }

    @Override
    public void onDisable() {
        // Cancelling each countdown stops tasks from touching the maps or players after the plugin
        // is gone.
        for (int taskId : countdownTasks.values()) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        countdownTasks.clear();
        cooldowns.clear();
        getLogger().info("SlashString has been disabled.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("string")) {
            return false;
        }

        // Reload is checked before the player check, so the console can reload too, given the
        // admin permission.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("stringplugin.admin")) {
                sender.sendMessage("§cYou do not have permission to reload SlashString.");
                return true;
            }

            reloadConfig();
            cooldownSeconds = readCooldownSeconds();
            sender.sendMessage("§aSlashString reloaded. The cooldown is now §e" + cooldownSeconds + " seconds§a.");
            return true;
        }

        if (args.length != 0) {
            sender.sendMessage("§cUsage: /string [reload]");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can receive string. Use /string reload to reload the config.");
            return true;
        }

        UUID playerId = player.getUniqueId();
        long now = System.currentTimeMillis();
        // Example: a 30-second cooldown used at 10,000 ms ends at 40,000; at 38,500 ms, 1,500 ms
        // remain and the player is told 2 seconds.
        Long cooldownEndsAt = cooldowns.get(playerId);

        if (cooldownEndsAt != null) {
            long millisecondsLeft = cooldownEndsAt - now;

            if (millisecondsLeft > 0) {
                long secondsLeft = secondsRemaining(millisecondsLeft);
                player.sendMessage("§cYou must wait §e" + secondsLeft + " seconds §cbefore using this command again!");
                return true;
            }

            // An expired entry can still be here when its countdown task stopped early for an
            // offline player, so it is cleared before granting.
            cooldowns.remove(playerId);
        }

        int stringsGiven = fillInventoryWithString(player);
        player.sendMessage("§aYou received §e" + stringsGiven + " string§a!");

        // A zero cooldown stores no entry and starts no countdown, so the command can be used
        // again at once.
        if (cooldownSeconds > 0) {
            long cooldownEnds = now + (cooldownSeconds * 1000L);
            cooldowns.put(playerId, cooldownEnds);
            player.sendMessage("§7You can use this command again in §e" + cooldownSeconds + " seconds§7.");
            startCountdown(player);
        }

        return true;
    }

    private int fillInventoryWithString(Player player) {
        // Counts 64 per filled slot; a full inventory yields 0 and changes nothing.
        int stringsGiven = 0;
        ItemStack stringItem = new ItemStack(Material.STRING, 64);

        // Slots 0-35 are the hotbar and main storage; only empty ones are filled
        for (int i = 0; i < 36; i++) {
            ItemStack currentItem = player.getInventory().getItem(i);

            if (currentItem == null || currentItem.getType() == Material.AIR) {
                // Each slot gets its own clone so no two slots share one ItemStack instance.
                player.getInventory().setItem(i, stringItem.clone());
                stringsGiven += 64;
            }
        }

        return stringsGiven;
    }

    private void startCountdown(Player player) {
        UUID playerId = player.getUniqueId();
        // Removing and cancelling any earlier task keeps at most one countdown per player.
        Integer existingTaskId = countdownTasks.remove(playerId);

        if (existingTaskId != null) {
            Bukkit.getScheduler().cancelTask(existingTaskId);
        }

        // Updates the action bar once per second until the cooldown ends
        int taskId = new BukkitRunnable() {
            @Override
            public void run() {
                Long cooldownEndsAt = cooldowns.get(playerId);

                if (cooldownEndsAt == null) {
                    countdownTasks.remove(playerId);
                    cancel();
                    return;
                }

                long millisecondsLeft = cooldownEndsAt - System.currentTimeMillis();

                // Checked before the online test so an expired cooldown is cleared even for an
                // offline player.
                if (millisecondsLeft <= 0) {
                    if (player.isOnline()) {
                        sendActionBar(player, "§aYou can use /string again!");
                    }

                    cooldowns.remove(playerId);
                    countdownTasks.remove(playerId);
                    cancel();
                    return;
                }

                // An offline player stops only the task; the cooldown entry stays, so rejoining
                // before it ends still blocks the command.
                if (!player.isOnline()) {
                    countdownTasks.remove(playerId);
                    cancel();
                    return;
                }

                long secondsLeft = secondsRemaining(millisecondsLeft);
                sendActionBar(player, "§cCooldown: §e" + secondsLeft + " seconds §cleft");
            }
        }.runTaskTimer(this, 0L, 20L).getTaskId();

        // The task runs with no delay and a 20-tick period, so the first update shows at once and
        // later ones about every second.
        countdownTasks.put(playerId, taskId);
    }

    private long readCooldownSeconds() {
        Object configuredValue = getConfig().get(COOLDOWN_CONFIG_PATH);

        // A missing key or non-numeric value falls back to 30; a decimal such as 12.7 is a Number
        // and truncates to 12.
        if (!(configuredValue instanceof Number)) {
            getLogger().warning("'cooldown-seconds' must be a whole number. Using 30 seconds.");
            return DEFAULT_COOLDOWN_SECONDS;
        }

        long configuredSeconds = ((Number) configuredValue).longValue();

        // Upper bound keeps the conversion to milliseconds from overflowing
        if (configuredSeconds < 0 || configuredSeconds > Long.MAX_VALUE / 1000L) {
            getLogger().warning("'cooldown-seconds' must be zero or greater. Using 30 seconds.");
            return DEFAULT_COOLDOWN_SECONDS;
        }

        return configuredSeconds;
    }

    // Rounds up so a partial second still counts as one
    private long secondsRemaining(long millisecondsLeft) {
        // Example: 1,001 ms gives 2, and 1,000 ms gives 1.
        return (millisecondsLeft + 999L) / 1000L;
    }

    private void sendActionBar(Player player, String message) {
        // Converts the legacy § colour codes into chat components, which the action bar message
        // takes.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }
}
