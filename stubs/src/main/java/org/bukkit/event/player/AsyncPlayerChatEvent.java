// Stand-in for Bukkit's AsyncPlayerChatEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AsyncPlayerChatEvent extends Event {
	/**
	 * Carries no message or recipients, unlike Bukkit's, whose constructor takes both.
	 */
	public AsyncPlayerChatEvent(Player player) {
		super(player);
	}
}
