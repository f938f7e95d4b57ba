/*
 * Runs the reload command. For a sender who is op or has staff.auth, it rereads config.yml from
 * disk and reports whether session login is on, off or unreadable. Any other sender gets the
 * no-permission message.
 */
package me.sender.auth.commands;

import me.sender.auth.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class AuthReload implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		try {
			
			if(sender.hasPermission("staff.auth") || sender.isOp()) {
				
				Main.getInstance().reloadConfig();
				// A boolean stored under this key comes back as the text "true" or "false". Any
				// other value, such as "yes", falls through to the reload-error message.
				String check = Main.getInstance().getConfig().getString("sessionlogin.enabled");
				if(check.equalsIgnoreCase("false")) {
					// replaceAll swaps every & for the section sign that starts a Minecraft color
					// code, so "&aConfig reloaded!" is sent as green text.
					sender.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.reload-session-off").replaceAll("&", "\u00a7"));
					return true;
				}else if(check.equalsIgnoreCase("true")) {
					sender.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.reload-session-on").replaceAll("&", "\u00a7"));
					return true;
				}else {
					sender.sendMessage(Main.getInstance().getConfig().getString("messages.red.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.red.reload-error").replaceAll("&", "\u00a7"));
					return true;
				}
				
			}else {
				sender.sendMessage(Main.getInstance().getConfig().getString("messages.green.prefix").replaceAll("&", "\u00a7") + Main.getInstance().getConfig().getString("messages.green.no-perm").replaceAll("&", "\u00a7"));
				return true;
			}
			
			
		}catch(Exception ev) {
			
			// Returning true tells Bukkit the command was handled, so it does not echo the usage
			// text from the plugin descriptor.
			return true;
		}
		
		
	}

}
