// Stand-in for the server's plugin API, not the real one.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private int taskId;
    private long period;
    private long ticksToWait;

    // Runs on the tick after the delay, then every period ticks
    public BukkitRunnable runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        ticksToWait = delay;
        taskId = Bukkit.getScheduler().schedule(this);
        return this;
    }

    public void tick() {
        if (ticksToWait-- <= 0) {
            ticksToWait = period - 1;
            run();
        }
    }

    public int getTaskId() {
        return taskId;
    }

    public void cancel() {
        // Before scheduling this removes nothing, where Bukkit throws.
        Bukkit.getScheduler().cancelTask(taskId);
    }
}
