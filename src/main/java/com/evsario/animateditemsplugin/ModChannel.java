/*
 * Encodes a command string as a VarInt length followed by its UTF-8 bytes and sends it to one
 * player on a single plugin channel. register must run before send so the server allows outgoing
 * messages on the channel, and callers use hasMod to send only to clients that registered it.
 */
package com.evsario.animateditemsplugin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Payload of "animateditems:command": a VarInt byte length followed by the
 * command's UTF-8 bytes.
 */
final class ModChannel {

    static final String CHANNEL = "animateditems:command";
    static final int MAX_LENGTH = 32767;

    private ModChannel() {}

    static void register(JavaPlugin plugin) {
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL);
    }

    /** True if the client registered the channel. */
    static boolean hasMod(Player player) {
        return player.getListeningPluginChannels().contains(CHANNEL);
    }

    static void send(JavaPlugin plugin, Player player, String command) {
        player.sendPluginMessage(plugin, CHANNEL, encode(command));
    }

    private static byte[] encode(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        // Sized for the payload plus five bytes, the longest VarInt an int can need.
        ByteArrayOutputStream out = new ByteArrayOutputStream(utf8.length + 5);
        writeVarInt(out, utf8.length);
        out.write(utf8, 0, utf8.length);
        return out.toByteArray();
    }

    private static void writeVarInt(ByteArrayOutputStream out, int value) {
        // Writes seven bits per byte, lowest first, setting the high bit while more follow; for
        // example 300 becomes 0xAC then 0x02.
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            // The unsigned shift brings the value to zero, so the loop also ends for negative
            // values.
            value >>>= 7;
        }
        out.write(value);
    }
}
