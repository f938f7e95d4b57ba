/*
 * Turns session login on or off for staff (op or staff.auth). It reads one argument: "on" or
 * "true" enables it, "off" or "false" disables it, and the match ignores case. The setting is
 * written to config.yml and then reread, so Login.onPlayerJoin sees the new value on the next
 * join. Any other argument count or word gets the usage message.
 */
package me.sender.auth.commands;

import me.sender.auth.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;

public class SessionLogin implements CommandExecutor, Listener {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		try {
			
			if(sender.hasPermission("staff.auth") || sender.isOp()) {
				
				// Both missing and extra arguments land here; for example "/sessionlogin on now"
				// gets the usage text rather than being toggled.
				if(args.length != 1) {
					sender.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.session-usage").replaceAll("&", "\u00a7"));
					return true;
				}
				
				if(args[0].equalsIgnoreCase("on") || args[0].equalsIgnoreCase("true")) {
					// The confirmation is sent before the value is changed, so it still appears if
					// saving later throws.
					sender.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.session-on").replaceAll("&", "\u00a7"));
					Main.getInstance().getConfig().set("sessionlogin.enabled", true);
					// saveConfig writes the changed value to disk before reloadConfig rereads the
					// file, so the in-memory config and config.yml agree.
					Main.getInstance().saveConfig();
					Main.getInstance().reloadConfig();
					return true;
				}else if (args[0].equalsIgnoreCase("off") || args[0].equalsIgnoreCase("false")) {
					sender.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.session-off").replaceAll("&", "\u00a7"));
					Main.getInstance().getConfig().set("sessionlogin.enabled", false);
					Main.getInstance().saveConfig();
					Main.getInstance().reloadConfig();
					return true;
				}else if(args[0].equalsIgnoreCase("off") && args[0].equalsIgnoreCase("on") && args[0].equalsIgnoreCase("true") && args[0].equalsIgnoreCase("false")) {
					return true;
				}else {
					sender.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.session-usage").replaceAll("&", "\u00a7"));
					return true;
				}
				
				
			}else {
				sender.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.no-perm").replaceAll("&", "\u00a7"));
				return true;
			}
			
			
		}catch(Exception e) {
			
			// On any exception the plugin registered as "StaffAuth" is disabled and enabled by
			// direct calls, which reruns loadConfiguration and registers the listeners and
			// commands again.
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onDisable();
			Bukkit.getServer().getPluginManager().getPlugin("StaffAuth").onEnable();
			System.out.println("An error occurred while loading StaffAuth's configuration. Plugin reloaded.");
			return true;
		}
		
	}

	
}
