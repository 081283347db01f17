// Stand-in for the server, not the real one; it is also its own scheduler.
package org.bukkit;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Bukkit {

    private static Bukkit server;

    public final CommandSender console = new CommandSender("CONSOLE");
    public final Map<String, Player> onlinePlayers = new HashMap<>();
    public final Set<String> operators = new HashSet<>();
    private final File pluginsFolder;
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private int lastTaskId;

    public Bukkit(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        server = this;
    }

    /**
     * Returns the most recently constructed server, which doubles as the scheduler. Bukkit's
     * static getScheduler returns a separate BukkitScheduler instead.
     */
    public static Bukkit getScheduler() {
        return server;
    }

    public void load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        ((Map<String, ?>) description.get("commands")).keySet().forEach(command -> commands.put(command, plugin));
        plugin.onEnable();
    }

    public Player join(String name) {
        return onlinePlayers.computeIfAbsent(name, n -> new Player(n, this));
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        String name = words[0].toLowerCase();

        if (!commands.containsKey(name)) {
            sender.sendMessage("Unknown command.");
            return;
        }

        String[] args = Arrays.copyOfRange(words, 1, words.length);
        commands.get(name).onCommand(sender, new Command(name), words[0], args);
    }

    public void stop() {
        new HashSet<>(commands.values()).forEach(JavaPlugin::onDisable);
    }

    public int schedule(BukkitRunnable task) {
        tasks.add(task);
        return ++lastTaskId;
    }

    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.getTaskId() == taskId);
    }

    public List<BukkitRunnable> getPendingTasks() {
        return new ArrayList<>(tasks);
    }

    // One tick, 1/20 of a second
    public void tick() {
        // Bukkit has no tick call. Here each call runs every queued task once on the caller's
        // thread, however much real time has passed.
        getPendingTasks().forEach(BukkitRunnable::tick);
    }

    private void handle(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "as" -> dispatch(join(words[1]), line.trim().split(" +", 3)[2]);
            case "op" -> operators.add(words[1]);
            case "give" -> join(words[1]).getInventory()
                    .addItem(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])));
            case "quit" -> onlinePlayers.remove(words[1]);
            default -> dispatch(console, line);
        }
    }

    // Ticks and typed lines run on one thread, so never at once
    public static void main(String[] args) throws Exception {
        Bukkit server = new Bukkit(new File("plugins"));
        for (File jar : server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Bukkit.class.getClassLoader()));
        }

        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        new BufferedReader(new InputStreamReader(System.in)).lines()
                .takeWhile(line -> !line.trim().equals("stop"))
                .forEach(line -> thread.execute(() -> server.handle(line)));
        thread.execute(server::stop);
        thread.shutdown();
    }
}
