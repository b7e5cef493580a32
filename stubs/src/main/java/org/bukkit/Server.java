// Stand-in for a Minecraft server, not the real one: loads one plugin and runs console lines.
package org.bukkit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;

/** The server is its own console: what the console and the players are shown goes to the output. */
public final class Server implements CommandSender {

    final List<Entity> entities = new ArrayList<>();
    private final Messenger messenger = new Messenger();
    private final Consumer<String> output;
    private JavaPlugin plugin;

    public Server(Consumer<String> output) {
        this.output = output;
        Bukkit.server = this;
    }

    /** Loads the plugin jar named first, then runs console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out::println);
        server.enable(Path.of(args[0]), Path.of("plugins"));
        Scanner in = new Scanner(System.in);
        while (server.console(in.hasNextLine() ? in.nextLine() : "stop")) {}
    }

    public JavaPlugin enable(Path source, Path plugins) throws Exception {
        plugin = JavaPlugin.load(this, source, plugins);
        plugin.onEnable();
        return plugin;
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean console(String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            case "join" -> entities.add(new Player(words[1], tags(words, 3),
                    words[2].equals("mod") ? Set.of("animateditems:command") : Set.of(), this));
            case "summon" -> entities.add(new Entity(words[1], tags(words, 2)));
            case "tab" -> dispatch(line.substring(4), true);
            default -> dispatch(line, false);
        }
        return true;
    }

    private static Set<String> tags(String[] words, int from) {
        return Set.copyOf(Arrays.asList(words).subList(from, words.length));
    }

    /** Runs a command line as the console, or prints the completions of its last word. */
    private void dispatch(String line, boolean complete) {
        // A client asks to complete an empty last word too, so trailing spaces count there.
        String[] words = line.replaceFirst("^/", "").split(" ", complete ? -1 : 0);
        PluginCommand command = plugin.getCommand(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sendMessage("Unknown command: " + words[0]);
        } else if (complete) {
            sendMessage(String.valueOf(command.tabComplete(this, words[0], args)));
        } else {
            command.execute(this, words[0], args);
        }
    }

    @Override
    public void sendMessage(String message) {
        output.accept(message);
    }

    public Messenger getMessenger() {
        return messenger;
    }
}
