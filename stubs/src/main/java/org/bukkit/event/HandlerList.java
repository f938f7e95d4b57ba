// Stand-in for Bukkit's HandlerList: only the call that drops all of a plugin's listeners.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HandlerList {
	public static void unregisterAll(Plugin plugin) {
		Bukkit.getServer().getPluginManager().unregisterAll(plugin);
	}
}
