// Stand-in for the Paper API's BukkitScheduler.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();

    /**
     * The plugin argument is ignored, so a disabled plugin's task is still accepted, where Bukkit
     * throws.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, Bukkit.getCurrentTick() + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void runDue(long tick) {
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.isCancelled() || t.nextTick > tick) {
                continue;
            }
            t.task.run();
            if (t.period > 0) {
                t.nextTick = tick + t.period;
            } else {
                t.cancel();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
