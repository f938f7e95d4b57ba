// Stand-in for Bukkit's PluginManager: the loaded plugins, and each event handed to the @EventHandler methods
// of the registered listeners, by priority and in registration order within one.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {
	}

	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	public void addPlugin(String name, Plugin plugin) {
		plugins.put(name, plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Collection<Plugin> getPlugins() {
		return plugins.values();
	}

	public boolean isPluginEnabled(String name) {
		// Any added plugin counts, enabled or not; Bukkit checks isEnabled.
		return plugins.containsKey(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Public methods only; Bukkit also takes the listener class's non-public handlers.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler spec = method.getAnnotation(EventHandler.class);
			if (spec != null)
				handlers.add(new Handler(plugin, listener, method, spec));
		}
		handlers.sort(Comparator.comparing((Handler handler) -> handler.spec().priority()));
	}

	/** Drops the listeners that plugin registered, as HandlerList.unregisterAll does. */
	public void unregisterAll(Plugin plugin) {
		handlers.removeIf(handler -> handler.plugin() == plugin);
	}

	public void callEvent(Event event) {
		// a copy: a handler may register listeners again, as a plugin that re-enables itself does
		for (Handler handler : List.copyOf(handlers)) {
			if (!handler.method().getParameterTypes()[0].isInstance(event)
					|| handler.spec().ignoreCancelled() && event.isCancelled())
				continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (ReflectiveOperationException e) {
				System.err.println("Could not pass " + event.getClass().getSimpleName() + " to "
						+ handler.listener().getClass().getName() + ": " + e.getCause());
			}
		}
	}
}
