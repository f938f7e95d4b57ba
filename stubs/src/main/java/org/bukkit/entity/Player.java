// Stand-in for Bukkit's Player: a connected player; what it receives is printed with its name in front.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final InetSocketAddress address;
	private final List<String> permissions;

	/** A player from that address, an op when the permissions name "op". */
	public Player(String name, String address, List<String> permissions) {
		this.name = name;
		// Unresolved, so getAddress().getAddress() is null here; on Bukkit it is the client's
		// address.
		this.address = InetSocketAddress.createUnresolved(address, 25565);
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public boolean isOp() {
		return permissions.contains("op");
	}

	public boolean hasPermission(String permission) {
		return isOp() || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		show("message", message);
	}

	public void sendTitle(String title, String subtitle) {
		show("title", "[" + title + "] [" + subtitle + "]");
	}

	public void setGameMode(GameMode mode) {
		show("gamemode", mode);
	}

	public void setAllowFlight(boolean flight) {
		show("allow-flight", flight);
	}

	public void setFlying(boolean value) {
		show("flying", value);
	}

	public void kickPlayer(String message) {
		if (isOnline()) {
			show("kicked", message);
			Bukkit.getServer().quit(this);
		}
	}

	/** Whether this is the player the server has under this name: one that has left receives nothing. */
	public boolean isOnline() {
		return Bukkit.getServer().getPlayerExact(name) == this;
	}

	private void show(String what, Object text) {
		if (isOnline())
			Bukkit.getServer().print(name + " " + what + ": " + text);
	}
}
