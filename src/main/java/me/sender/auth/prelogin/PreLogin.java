/*
 * Keeps players who have the staff.auth permission or operator status locked down after joining
 * until their name is in the shared logged set. On join it puts them in spectator flight,
 * schedules a delayed kick, and shortly after shows a pre-auth title and message unless a session
 * login matches. The other handlers cancel commands, interaction, chat, block placing, block
 * breaking and item drops for such players, repeating the title each time. This listener only
 * reads the static logged set and ips map, so a player gets through only once other code fills
 * them.
 */
package me.sender.auth.prelogin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import me.sender.auth.Main;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PreLogin implements Listener {
	/**
	 * Holds player names; every lock test here checks membership by name.
	 */
	public static Set<String> logged = new HashSet<>();
	/**
	 * Maps a player name to a remembered host name, compared with the joining host name for
	 * session login.
	 */
	public static HashMap<String, String> ips = new HashMap<>();

	@EventHandler
	public void joinPreLogin(PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		// Captured now so the delayed session check compares against the address used at join.
		final String IP = e.getPlayer().getAddress().getHostName();
		// Scheduled for every joiner, but it rechecks logged when it fires, so authenticating
		// before then avoids the kick. The delay is kick-after seconds times 20 ticks, so 30 gives
		// 600 ticks.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
			public void run() {
				// Because && binds tighter than ||, this reads as not logged and either staff.auth
				// or op, the same lock test used by every handler.
				if ((!PreLogin.logged.contains(p.getName())) && p.hasPermission("staff.auth")
						|| (!PreLogin.logged.contains(p.getName())) && p.isOp())
					p.kickPlayer(Main.getInstance().getConfig().getString("messages.red.kick-reason").replaceAll("&", "§"));
			}
		}, Main.getInstance().getConfig().getInt("kick-after") * 20L);


		if ((p.hasPermission("staff.auth") && !(logged.contains(p.getName())))
				|| p.isOp() && !(logged.contains(p.getName()))) {
			p.setGameMode(GameMode.SPECTATOR);
			p.setAllowFlight(true);
			p.setFlying(true);
			// Runs 5 ticks after join. The title is skipped only when session login is enabled, a
			// host name is stored for the name, and it equals the join host name.
			new BukkitRunnable() {
				@Override
				public void run() {
					if (!ips.containsKey(p.getName()) || !IP.equals(ips.get(p.getName()))
							|| !Main.getInstance().getConfig().getBoolean("sessionlogin.enabled")) {
						p.sendTitle(
								Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "§"),
								Main.getInstance().getConfig().getString("messages.red.pre-auth")
										.replaceAll("&", "§"));
						p.sendMessage(
								Main.getInstance().getConfig().getString("messages.red.prefix").replaceAll("&", "§")
										+ Main.getInstance().getConfig().getString("messages.red.pre-auth")
												.replaceAll("&", "§"));
					}
				}
			}.runTaskLater(Main.getInstance(), 5);
		}
	}

	/**
	 * HIGHEST priority with ignoreCancelled means this runs after lower-priority listeners and
	 * skips commands they already cancelled.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void cmdPreLogin(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		if ((p.hasPermission("staff.auth") && !(logged.contains(p.getName())))
				|| p.isOp() && !(logged.contains(p.getName()))) {
			// Commands still allowed before authenticating
			if (e.getMessage().toLowerCase().startsWith("/login") && Bukkit.getServer().getPluginManager().isPluginEnabled("AuthMe")
					|| e.getMessage().toLowerCase().startsWith("/l ") && Bukkit.getServer().getPluginManager().isPluginEnabled("AuthMe")
					|| e.getMessage().toLowerCase().startsWith("/register") && Bukkit.getServer().getPluginManager().isPluginEnabled("AuthMe")
					|| e.getMessage().toLowerCase().startsWith("/reg ") && Bukkit.getServer().getPluginManager().isPluginEnabled("AuthMe")
					|| e.getMessage().toLowerCase().startsWith("/auth ") && !e.getMessage().startsWith("/authme")
					|| e.getMessage().toLowerCase().startsWith("/staffauth")
					|| e.getMessage().toLowerCase().equalsIgnoreCase("/auth"))
				return;
			// Reached by any command outside the allow list. The /login, /l, /register and /reg
			// forms pass only while AuthMe is enabled, and /staffauth is matched as a prefix.
			e.setCancelled(true);
			p.sendTitle(Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "§"),
					Main.getInstance().getConfig().getString("messages.red.pre-auth").replaceAll("&", "§"));
			// /authreload and /sessionlogin end up cancelled with the title, like any other
			// blocked command.
			if (e.getMessage().toLowerCase().contains("/authreload")
					|| e.getMessage().toLowerCase().contains("/sessionlogin")) {
				e.setCancelled(true);
				p.sendTitle(Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "§"),
						Main.getInstance().getConfig().getString("messages.red.pre-auth").replaceAll("&", "§"));
			}
		}
	}

	/**
	 * Blocks clicks on blocks, air and items while the player is locked.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void interactPreLogin(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if ((p.hasPermission("staff.auth") && !(logged.contains(p.getName())))
				|| p.isOp() && !(logged.contains(p.getName()))) {
			e.setCancelled(true);
			p.sendTitle(Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "§"),
					Main.getInstance().getConfig().getString("messages.red.pre-auth").replaceAll("&", "§"));
		}
	}

	@EventHandler
	public void chatPreLogin(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		if ((p.hasPermission("staff.auth") && !(logged.contains(p.getName())))
				|| p.isOp() && !(logged.contains(p.getName()))) {
			e.setCancelled(true);
			p.sendTitle(Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "§"),
					Main.getInstance().getConfig().getString("messages.red.pre-auth").replaceAll("&", "§"));
		}
	}

	@EventHandler
	public void placePreLogin(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		// The cancelled placement leaves the block in the player's hand.
		if ((p.hasPermission("staff.auth") && !(logged.contains(p.getName())))
				|| p.isOp() && !(logged.contains(p.getName()))) {
			e.setCancelled(true);
			p.sendTitle(Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "§"),
					Main.getInstance().getConfig().getString("messages.red.pre-auth").replaceAll("&", "§"));
		}
	}

	@EventHandler
	public void breakPreLogin(BlockBreakEvent e) {
		Player p = e.getPlayer();
		// The cancelled break leaves the block in the world.
		if ((p.hasPermission("staff.auth") && !(logged.contains(p.getName())))
				|| p.isOp() && !(logged.contains(p.getName()))) {
			e.setCancelled(true);
			p.sendTitle(Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "§"),
					Main.getInstance().getConfig().getString("messages.red.pre-auth").replaceAll("&", "§"));
		}
	}

	@EventHandler
	public void dropPreLogin(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		// The cancelled drop keeps the item in the player's inventory.
		if ((p.hasPermission("staff.auth") && !(logged.contains(p.getName())))
				|| p.isOp() && !(logged.contains(p.getName()))) {
			e.setCancelled(true);
			p.sendTitle(Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "§"),
					Main.getInstance().getConfig().getString("messages.red.pre-auth").replaceAll("&", "§"));
		}
	}
}
