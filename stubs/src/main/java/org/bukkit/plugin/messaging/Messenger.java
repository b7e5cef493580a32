// Stand-in for Bukkit's Messenger, not the real one: which channels each plugin may send on.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

public final class Messenger {

    private final Map<JavaPlugin, Set<String>> outgoing = new HashMap<>();

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, key -> new HashSet<>()).add(channel);
    }

    public void unregisterOutgoingPluginChannel(JavaPlugin plugin) {
        outgoing.remove(plugin);
    }

    public boolean isOutgoingChannelRegistered(JavaPlugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
    }
}
