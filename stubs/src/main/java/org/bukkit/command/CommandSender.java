// Stand-in for the server's plugin API, not the real one.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

// The console, holding every permission
public class CommandSender {

    public final List<String> messages = new ArrayList<>();
    protected final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public void sendMessage(String message) {
        // Strips colour codes, unlike Bukkit.
        receive(name, message.replaceAll("§.", ""));
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    protected void receive(String shownAs, String text) {
        System.out.println("[" + shownAs + "] " + text);
        messages.add(text);
    }
}
