// Stand-in for a Minecraft player, not the real one: shows the plugin messages its client gets.
package org.bukkit.entity;

import java.util.HexFormat;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public final class Player extends Entity {

    private final Set<String> channels;
    private final Server server;

    public Player(String name, Set<String> tags, Set<String> channels, Server server) {
        super(name, tags);
        this.channels = channels;
        this.server = server;
    }

    public Set<String> getListeningPluginChannels() {
        return channels;
    }

    public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(plugin, channel)) {
            throw new IllegalArgumentException(channel + " is not registered for sending");
        }
        // As on a server, a client that does not listen on the channel is sent nothing.
        if (channels.contains(channel)) {
            server.sendMessage(getName() + " <- " + channel + ": " + HexFormat.ofDelimiter(" ").formatHex(message));
        }
    }
}
