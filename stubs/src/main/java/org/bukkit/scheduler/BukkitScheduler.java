// Stand-in for Bukkit's BukkitScheduler: delayed tasks that run when the server's tick count reaches them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(long due, Runnable task) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;
	private int scheduled;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(tick + Math.max(delay, 1), task));
		return ++scheduled;
	}

	/** One tick: the tasks that are due run, in the order they were scheduled. */
	public void tick() {
		tick++;
		List<Task> due = tasks.stream().filter(task -> task.due() <= tick).toList();
		tasks.removeAll(due);
		for (Task task : due) {
			try {
				task.task().run();
			} catch (RuntimeException e) {
				System.err.println("A task generated an exception: " + e);
			}
		}
	}
}
