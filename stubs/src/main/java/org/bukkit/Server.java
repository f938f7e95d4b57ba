// Stand-in for a Minecraft server with the Bukkit API: loads the plugin that plugin.yml on the classpath names and
// lets a person at the console play players' parts (see README.md). No part of StaffAuth.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private static final Map<String, Function<Player, Event>> ACTIONS = Map.of("break", BlockBreakEvent::new,
			"place", BlockPlaceEvent::new, "drop", PlayerDropItemEvent::new, "interact", PlayerInteractEvent::new);

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("console message: " + message);
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public boolean isOp() {
			return true;
		}
	};

	/** A server in that folder, printing to out; Bukkit.getServer() answers it from now on. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		// Bukkit's own setter refuses to replace a server once one is set, but here each new
		// Server takes over Bukkit.getServer() at once.
		Bukkit.server = this;
	}

	/** Runs in the working folder, reading console lines until "stop" or the end of the input. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				System.out.println("Error: " + e);
			}
		}
		for (Plugin plugin : server.pluginManager.getPlugins())
			plugin.onDisable();
	}

	/** Loads the plugin of plugin.yml, with the data folder plugins/<name>, binds its commands and enables it. */
	@SuppressWarnings("unchecked")
	public void load() throws Exception {
		Map<String, Object> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor()
				.newInstance();
		plugin.setDataFolder(new File(folder, "plugins/" + name));
		((Map<String, Object>) description.get("commands")).keySet()
				.forEach(command -> commands.put(command, new PluginCommand()));
		pluginManager.addPlugin(name, plugin);
		print("Enabling " + name + " v" + description.get("version"));
		plugin.onEnable();
	}

	/** Carries out one console line (see README.md). */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		String name = words.length > 1 ? words[1] : "";
		Player player = players.get(name);
		if (player == null && (ACTIONS.containsKey(words[0]) || List.of("chat", "quit").contains(words[0]))) {
			print("No player " + name + " online.");
			return;
		}
		switch (words[0]) {
		case "" -> {
		}
		case "join" -> {
			player = new Player(words[1], words[2], List.of(words).subList(3, words.length));
			players.put(player.getName(), player);
			print(player.getName() + " joined from " + words[2]);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		case "chat" -> {
			String text = line.trim().split("\\s+", 3)[2];
			if (!text.startsWith("/")) {
				if (fire(new AsyncPlayerChatEvent(player), "chat"))
					print("<" + player.getName() + "> " + text);
			} else if (fire(new PlayerCommandPreprocessEvent(player, text), "command")) {
				String[] command = text.substring(1).split(" ");
				dispatch(player, command[0], Arrays.copyOfRange(command, 1, command.length));
			}
		}
		case "quit" -> quit(player);
		case "wait" -> {
			// Time moves only here, at 20 ticks a second rounded: wait 0.05 runs 1 tick and wait
			// 29.95 runs 599, where a real server ticks on its own clock.
			for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--)
				scheduler.tick();
		}
		default -> {
			if (ACTIONS.containsKey(words[0])) {
				if (fire(ACTIONS.get(words[0]).apply(player), words[0]))
					print(player.getName() + " " + words[0] + ": done");
			} else
				dispatch(console, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		}
	}

	private boolean fire(Event event, String action) {
		pluginManager.callEvent(event);
		if (event.isCancelled())
			print(event.getPlayer().getName() + " " + action + ": cancelled");
		return !event.isCancelled();
	}

	private void dispatch(CommandSender sender, String label, String[] args) {
		PluginCommand command = commands.get(label.toLowerCase());
		if (command == null)
			sender.sendMessage("Unknown command.");
		else
			command.execute(sender, label, args);
	}

	/** The player leaves, on the console's word or kicked. */
	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName());
		print(player.getName() + " left");
	}

	/** Prints a line without its colour codes. */
	public void print(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	/**
	 * This lookup is case-sensitive, unlike Bukkit's getPlayerExact, which ignores case.
	 */
	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
