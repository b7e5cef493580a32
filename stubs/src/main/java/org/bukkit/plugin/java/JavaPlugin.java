// Stand-in for Bukkit's JavaPlugin and its loader, not the real one.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private Path configFile;
    private ConfigurationSection config;

    /** Reads plugin.yml from the jar or class folder, creates its main class and one command per entry. */
    public static JavaPlugin load(Server server, Path source, Path plugins) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {source.toUri().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Object> descriptor;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            descriptor = new Yaml().load(in);
        }
        Class<?> main = loader.loadClass((String) descriptor.get("main"));
        JavaPlugin plugin = (JavaPlugin) main.getConstructor().newInstance();
        plugin.server = server;
        plugin.configFile = plugins.resolve((String) descriptor.get("name")).resolve("config.yml");
        if (descriptor.get("commands") instanceof Map<?, ?> entries) {
            for (Object name : entries.keySet()) plugin.commands.put((String) name, new PluginCommand());
        }
        return plugin;
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        // The lookup is case-sensitive here and knows no aliases, unlike Bukkit, which lower-cases
        // the name.
        return commands.get(name);
    }

    /** Copies the jar's config.yml into the data folder unless a file is there already. */
    public void saveDefaultConfig() {
        if (Files.exists(configFile)) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(configFile.getParent());
            Files.copy(in, configFile);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            // A missing file throws here, whereas Bukkit logs it and yields an empty
            // configuration.
            Object values = new Yaml().load(Files.readString(configFile));
            // Unlike Bukkit, the jar's config.yml is not set as defaults, so keys removed from the
            // file read as absent.
            config = new ConfigurationSection(values instanceof Map<?, ?> map ? map : Map.of());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
