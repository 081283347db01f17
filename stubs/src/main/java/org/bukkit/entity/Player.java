// Stand-in for the server's plugin API, not the real one.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player extends CommandSender {

    private final Bukkit server;
    private final Inventory inventory = new Inventory();

    public Player(String name, Bukkit server) {
        super(name);
        this.server = server;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public Inventory getInventory() {
        return inventory;
    }

    // False once this Player quit, even if the name joins again
    public boolean isOnline() {
        return server.onlinePlayers.get(name) == this;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores the permission name and answers only operator status. Bukkit checks the named
        // permission, whose default can grant it to non-operators.
        return server.operators.contains(name);
    }

    public Player spigot() {
        return this;
    }

    public void sendMessage(ChatMessageType type, BaseComponent... components) {
        receive(name + " action bar", BaseComponent.toPlainText(components));
    }

    public static class Inventory {

        private final ItemStack[] slots = new ItemStack[36];

        public ItemStack getItem(int index) {
            return slots[index];
        }

        public void setItem(int index, ItemStack item) {
            slots[index] = item;
        }

        public void addItem(ItemStack item) {
            // Takes the first empty slot with no merging. A full inventory makes indexOf return -1
            // and throws.
            setItem(Arrays.asList(slots).indexOf(null), item);
        }
    }
}
