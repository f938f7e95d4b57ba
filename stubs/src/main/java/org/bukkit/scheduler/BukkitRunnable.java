// Stand-in for Bukkit's BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	/**
	 * Returns no BukkitTask and lacks Bukkit's IllegalStateException when this runnable is already
	 * scheduled.
	 */
	public void runTaskLater(Plugin plugin, long delay) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, this, delay);
	}
}
