/*
 * Carries out staff authentication. /auth compares its first argument with the configured code. On
 * a match, the player's name goes into PreLogin.logged, their host goes into PreLogin.ips, their
 * game mode is set and a title is shown. Quitting removes the name from logged but keeps the host
 * entry. A later join from the same host while sessionlogin.enabled is true restores the logged
 * state without the code. The command-preprocess handler catches a bare "/auth" from staff who
 * have not yet authenticated. In every method, an exception triggers a plugin disable and enable.
 */
package me.sender.auth.login;

import me.sender.auth.Main;
import me.sender.auth.prelogin.PreLogin;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Login implements CommandExecutor, Listener {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		try {
			
			if(!(sender instanceof Player)) {
				sender.sendMessage("\u00A7cThis command isn't executable by console");
				return true;
			}
			
			Player p = (Player) sender;
			// getHostName may turn the address into a host name; onPlayerJoin calls the same
			// method, so the stored and compared values are produced the same way.
			String IP = p.getAddress().getHostName();
			
			// Only ops and holders of staff.auth go further; everyone else is told they need no
			// authentication.
			if(!(p.isOp()) && !(p.hasPermission("staff.auth"))) {
				p.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.no-auth-required").replaceAll("&", "\u00a7"));
				return true;
			}
			
			// An authenticated player is stopped here, before the code is checked again.
			if(PreLogin.logged.contains(p.getName())) {
				p.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.already-authenticated").replaceAll("&", "\u00a7"));
				return true;
			}
			
			if(args.length == 0) {
				
				p.sendMessage(Main.getInstance().getConfig().getString("messages.red.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.red.auth-usage").replaceAll("&", "\u00a7"));
				p.sendMessage(Main.getInstance().getConfig().getString("messages.red.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.red.sub-auth-usage").replaceAll("&", "\u00a7"));
			
			}else {
				
				// The comparison is exact and case-sensitive, and only the first argument counts;
				// with the default code "changethis", "/auth ChangeThis" is rejected.
				if(args[0].equals(Main.getInstance().getConfig().getString("code"))) {
					PreLogin.logged.add(p.getName());
					PreLogin.ips.put(p.getName(), IP);
					
					// The two conditions are exact opposites, so exactly one game mode is applied:
					// creative for op or "*" holders, survival otherwise.
					if(!(p.isOp()) && !(p.hasPermission("*")))
						p.setGameMode(GameMode.SURVIVAL);
					if(p.isOp() || p.hasPermission("*"))
						p.setGameMode(GameMode.CREATIVE);
					
					p.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.successfully-authenticated").replaceAll("&", "\u00a7"));
					p.sendTitle(Main.getInstance().getConfig().getString("titles.green.prefix").replaceAll("&", "\u00a7"), Main.getInstance().getConfig().getString("messages.green.successfully-authenticated").replaceAll("&", "\u00a7"));
					// 40 ticks is about two seconds at the normal 20 ticks per second; the title
					// is then replaced by blank color-coded text so it stops showing.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
					     public void run() {
					    	 p.sendTitle("\u00a7a", "\u00a7a");
					     }
					 }, 40L);

					
					
				}else {
					// A wrong code changes no state, so the player can simply try again.
					p.sendTitle(Main.getInstance().getConfig().getString("titles.red.prefix").replaceAll("&", "\u00a7"), Main.getInstance().getConfig().getString("messages.red.wrong-code").replaceAll("&", "\u00a7"));
					p.sendMessage(Main.getInstance().getConfig().getString("messages.red.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.red.wrong-code").replaceAll("&", "\u00a7"));
					p.sendMessage(Main.getInstance().getConfig().getString("messages.red.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.red.sub-auth-usage").replaceAll("&", "\u00a7"));
				}
				
			}
			
			
			return true;
		}catch(Exception ev) {
			
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onDisable();
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onEnable();
			System.out.println("An error occurred while loading StaffAuth's configuration. Plugin reloaded.");
			return true;
		}
		
		
	}
	
	
	@EventHandler
	public void onPlayerQuit (PlayerQuitEvent e) {
		
		try {
			
			final Player p = e.getPlayer();
			final String name = p.getName();
			
			// Only the logged entry is removed; the name's entry in PreLogin.ips stays, which is
			// what lets onPlayerJoin restore a session on the next join.
			if(PreLogin.logged.contains(name)) {
				PreLogin.logged.remove(name);
			}
			
			
		}catch(Exception ev) {
			
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onDisable();
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onEnable();
			System.out.println("An error occurred while loading StaffAuth's configuration. Plugin reloaded.");
		}
		
	}
		

	@EventHandler
	public void onPlayerJoin (PlayerJoinEvent e) {
		
		try {
			
			
			Player p = e.getPlayer();
			String IP = p.getAddress().getHostName();
			
			// Session login: reuse a previous authentication when the player rejoins from the same address
			if(PreLogin.ips.containsKey(p.getName()) && IP.equals(PreLogin.ips.get(p.getName())) && Main.getInstance().getConfig().getBoolean("sessionlogin.enabled") == true) {
				
				// This branch adds the name to logged without checking op or staff.auth; entries
				// in ips are written only by onCommand, after those checks pass. getBoolean gives
				// false for a missing key, so a missing setting never restores a session.
				PreLogin.logged.add(p.getName());
				
				if(!(p.isOp()) && !(p.hasPermission("*")))
					p.setGameMode(GameMode.SURVIVAL);
				if(p.isOp() || p.hasPermission("*"))
					p.setGameMode(GameMode.CREATIVE);
				
				p.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.successfully-authenticated-session").replaceAll("&", "\u00a7"));
				p.sendTitle(Main.getInstance().getConfig().getString("titles.green.prefix").replaceAll("&", "\u00a7"), Main.getInstance().getConfig().getString("messages.green.successfully-authenticated-session").replaceAll("&", "\u00a7"));
				// The delayed task captures p from this join and clears the title after 40 ticks,
				// as in onCommand.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
				     public void run() {
				    	 p.sendTitle("\u00a7a", "\u00a7a");
				     }
				 }, 40L);

				
			}
			
			
		}catch(Exception ev) {
			
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onDisable();
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onEnable();
			System.out.println("An error occurred while loading StaffAuth's configuration. Plugin reloaded.");
		}
		
		
	}
		
	
	@EventHandler
	public void authCmd (PlayerCommandPreprocessEvent e) {
		
		try {
			
		Player p = e.getPlayer();
		
		// Only the exact text "/auth", in any case, is handled here; "/auth code" goes straight to
		// onCommand.
		if(!(e.getMessage().equalsIgnoreCase("/auth")))
			return;
		
		// Logged-in players and non-staff are not cancelled, so their bare /auth reaches
		// onCommand, which answers with already-authenticated or no-auth-required.
		if(!(PreLogin.logged.contains(p.getName()))) {
			if(p.isOp() || p.hasPermission("staff.auth")) {		
				p.sendMessage(Main.getInstance().getConfig().getString("messages.red.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.red.auth-usage").replaceAll("&", "\u00a7"));
				p.sendMessage(Main.getInstance().getConfig().getString("messages.red.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.red.sub-auth-usage").replaceAll("&", "\u00a7"));
				// Cancelling stops the command from reaching onCommand, which would otherwise send
				// the same two usage lines again for an empty argument list.
				e.setCancelled(true);
			}
		}
			
		
		
		}catch(Exception ev) {
			
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onDisable();
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onEnable();
			System.out.println("An error occurred while loading StaffAuth's configuration. Plugin reloaded.");
		}
		
	}
	
	
	
	
}
