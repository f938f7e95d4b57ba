/*
 * Prints a fixed help block naming the plugin and its commands. It uses hard-coded color codes
 * rather than config messages, checks no permission and always returns true.
 */
package me.sender.auth.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;

public class StaffAuth implements CommandExecutor, Listener {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		sender.sendMessage("\u00A77This server is running \u00A7cStaffAuth \u00A77by Pellwick.");
		sender.sendMessage("\u00A78\u00A7m+----------+");
		sender.sendMessage("\u00A7cStaffAuth 1.0.6");
		sender.sendMessage("\u00A78* \u00A7c/staffauth");
		sender.sendMessage("\u00A78* \u00A7c/auth <code>");
		sender.sendMessage("\u00A78* \u00A7c/sessionlogin on/off");
		sender.sendMessage("\u00A78* \u00A7c/authreload");
		sender.sendMessage("\u00A78\u00A7m+----------+");
		
		return true;
	}
	
}
