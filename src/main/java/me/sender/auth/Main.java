/*
 * Sets up the plugin when the server enables it. It first writes default settings, then stores
 * itself in a static field, registers the event listeners and binds four command names to their
 * executors. Other classes read settings through getInstance().getConfig(). Message strings keep &
 * color codes, which the command classes turn into section-sign codes before sending.
 */
package me.sender.auth;

import me.sender.auth.commands.AuthReload;
import me.sender.auth.commands.SessionLogin;
import me.sender.auth.commands.StaffAuth;
import me.sender.auth.login.Login;
import me.sender.auth.prelogin.PreLogin;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Set in onEnable and returned by getInstance, so it is null until the plugin has been
	 * enabled.
	 */
	private static Main instance;
		
	@Override
	public void onEnable() {

		// Defaults are written before any listener or command is bound, so the config keys those
		// handlers read are already present when a player first triggers them.
		loadConfiguration();
		
		instance = this;
		
		Bukkit.getServer().getPluginManager().registerEvents (new PreLogin(), this);
		// The listener and the command executor are separate Login objects, but Login declares no
		// fields, so they share state only through PreLogin's static collections.
		Bukkit.getServer().getPluginManager().registerEvents (new Login(), this);
		Bukkit.getServer().getPluginManager().registerEvents (new SessionLogin(), this);
		this.getCommand("auth").setExecutor(new Login());
		this.getCommand("sessionlogin").setExecutor(new SessionLogin());
		this.getCommand("staffauth").setExecutor(new StaffAuth());
		this.getCommand("authreload").setExecutor(new AuthReload());
	}
	
	@Override
	public void onDisable() {
		HandlerList.unregisterAll(this);
	}
	
	public static Main getInstance() {
		return instance;
	}
	
	/**
	 * addDefault only records fallback values; together with copyDefaults(true) and saveConfig,
	 * any key missing from config.yml is written with its default while values already in the file
	 * are kept.
	 */
	public void loadConfiguration() {
		getConfig().addDefault("kick-after", 30);
		// Login.onPlayerJoin reads this key as a boolean, while AuthReload reads it as text and
		// compares it with "true" and "false".
		getConfig().addDefault("sessionlogin.enabled", true);
		getConfig().addDefault("code", "changethis");
		getConfig().addDefault("titles.red.prefix", "&c&lStaffAuth");
		getConfig().addDefault("titles.green.prefix", "&a&lStaffAuth");
		getConfig().addDefault("messages.red.prefix", "&c&lStaffAuth \u25CF ");
		getConfig().addDefault("messages.red.pre-auth", "&cYou must authenticate yourself using /auth command.");
		getConfig().addDefault("messages.red.auth-usage", "&cUsage: /auth <code>");
		getConfig().addDefault("messages.red.sub-auth-usage", "&cYou can find and change the code in config.yml.");
		getConfig().addDefault("messages.red.wrong-code", "&cYou used a wrong code.");
		getConfig().addDefault("messages.red.reload-error", "&cError while reloading the config! Check in config.yml.");
		getConfig().addDefault("messages.red.kick-reason", "&cAuthentication time expired.");
		getConfig().addDefault("messages.green.prefix", "&a&lStaffAuth \u25CF ");
		getConfig().addDefault("messages.green.successfully-authenticated", "&aYou've been successfully authenticated.");
		getConfig().addDefault("messages.green.successfully-authenticated-session", "&aYou've been successfully authenticated due to session.");
		getConfig().addDefault("messages.green.no-perm", "&aYou haven't &estaff.auth &apermission, so you can't perform this command.");
		getConfig().addDefault("messages.green.session-usage", "&aUsage: /sessionlogin &2on&8/&4off");
		getConfig().addDefault("messages.green.session-on", "&aSession login with IPCheck switched to &2on&a.");
		getConfig().addDefault("messages.green.session-off", "&aSession login with IPCheck switched to &4off&a.");
		getConfig().addDefault("messages.green.reload-session-on", "&aConfig reloaded! &8(&7SessionLogin: &2on&8)");
		getConfig().addDefault("messages.green.reload-session-off", "&aConfig reloaded! &8(&7SessionLogin: &4off&8)");
		getConfig().addDefault("messages.green.no-auth-required", "&aYou don't need to authenticate yourself!");
		getConfig().addDefault("messages.green.already-authenticated", "&aYou're already authenticated.");
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

}
