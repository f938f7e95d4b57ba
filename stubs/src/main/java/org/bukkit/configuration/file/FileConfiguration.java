// Stand-in for Bukkit's FileConfiguration (YamlConfiguration): values and defaults under dotted paths, read from
// and saved to a YAML file whose nested sections make the paths. options() is the configuration itself here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	/** The file's values; none when it is missing. */
	public static FileConfiguration load(File file) {
		FileConfiguration config = new FileConfiguration();
		if (file.exists()) {
			try (Reader in = Files.newBufferedReader(file.toPath())) {
				// Malformed YAML throws out of load here; Bukkit's
				// YamlConfiguration.loadConfiguration logs it and returns an empty configuration.
				config.read("", new Yaml().load(in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	private void read(String path, Object node) {
		if (node instanceof Map<?, ?> section)
			section.forEach((key, value) -> read(path.isEmpty() ? "" + key : path + "." + key, value));
		else if (node != null)
			values.put(path, node);
	}

	/** Writes the values and, with copyDefaults, every default that has no value. */
	@SuppressWarnings("unchecked")
	public void save(File file) {
		Map<String, Object> all = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
		all.putAll(values);
		Map<String, Object> root = new LinkedHashMap<>();
		all.forEach((path, value) -> {
			String[] keys = path.split("\\.");
			Map<String, Object> section = root;
			for (int i = 0; i < keys.length - 1; i++)
				section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
			section.put(keys[keys.length - 1], value);
		});
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new Yaml(options).dump(root));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	/** Any value as text, the default where there is none. */
	public String getString(String path) {
		Object value = values.getOrDefault(path, defaults.get(path));
		return value == null ? null : value.toString();
	}

	/** The default where the value is missing or no boolean. */
	public boolean getBoolean(String path) {
		return values.get(path) instanceof Boolean value ? value : defaults.get(path) instanceof Boolean fallback && fallback;
	}

	/** The default where the value is missing or no number. */
	public int getInt(String path) {
		return values.get(path) instanceof Number value ? value.intValue()
				: defaults.get(path) instanceof Number fallback ? fallback.intValue() : 0;
	}
}
