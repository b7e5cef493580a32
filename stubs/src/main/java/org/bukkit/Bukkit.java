// Stand-in for Bukkit's static API, not the real one: answers from the running stand-in Server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class Bukkit {

    private static final Pattern SELECTOR = Pattern.compile("@([aeprs])(?:\\[(.*)])?");

    static Server server;

    private Bukkit() {}

    public static List<Player> getOnlinePlayers() {
        return server.entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** Servers match the whole name, ignoring case. */
    public static Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /** @a, @e, @p, @r or @s, with optional comma-separated [tag=x] or [tag=!x] arguments. */
    public static List<Entity> selectEntities(CommandSender sender, String selector) {
        Matcher matcher = SELECTOR.matcher(selector);
        if (!matcher.matches()) throw new IllegalArgumentException("Unknown selector " + selector);
        String type = matcher.group(1);
        List<? extends Entity> pool = switch (type) {
            case "e" -> server.entities;
            case "s" -> sender instanceof Entity entity ? List.of(entity) : List.of();
            default -> getOnlinePlayers();
        };
        List<Entity> found = new ArrayList<>(pool);
        if (matcher.group(2) != null) {
            for (String argument : matcher.group(2).split(",")) {
                if (!argument.startsWith("tag=")) throw new IllegalArgumentException("Unknown argument " + argument);
                boolean not = argument.startsWith("tag=!");
                String tag = argument.substring(not ? 5 : 4);
                found.removeIf(entity -> entity.getScoreboardTags().contains(tag) == not);
            }
        }
        if (type.equals("r")) Collections.shuffle(found);
        // Positions are not kept, so @p takes the first player that joined.
        return type.matches("[pr]") && found.size() > 1 ? found.subList(0, 1) : found;
    }
}
