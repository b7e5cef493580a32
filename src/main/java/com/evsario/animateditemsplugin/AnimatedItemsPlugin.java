/*
 * Resolves target players from a command and forwards short text commands to a client mod over a
 * plugin channel. onEnable loads name suggestions from config and registers the outgoing channel
 * through ModChannel before attaching itself as executor and tab completer. onCommand builds a mod
 * command string ("trigger <item> <anim>" or "model set|remove <model>"). send then resolves the
 * targets and delivers the string only to players whose client listens on the channel. The
 * suggestions map is filled from config, refilled on reload, and drives tab completion for item
 * and animation names.
 */
package com.evsario.animateditemsplugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Commands:
 *   /animateditemsplugin trigger <targets> <item|model> <anim>
 *   /animateditemsplugin model set <targets> <model>      — turn a model on
 *   /animateditemsplugin model remove <targets> <model>   — turn a model off
 *   /animateditemsplugin reload
 *
 * <targets> is a name, @a/@p/@r/@s, a full selector (@a[tag=boss]), or tag:boss.
 */
public final class AnimatedItemsPlugin extends JavaPlugin implements TabExecutor {

    /** Target hints offered in tab-completion. */
    private static final List<String> TARGET_HINTS =
            List.of("@a", "@p", "@r", "@s", "@a[tag=", "tag:");

    /**
     * Keys are item or model names from the "suggestions" config section, and each list is offered
     * as the animation argument of trigger; insertion order is kept so completion follows config
     * order.
     */
    private final Map<String, List<String>> suggestions = new LinkedHashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadSuggestions();
        ModChannel.register(this);

        // If no command of that name is registered for this plugin, getCommand returns null, the
        // pattern fails and no executor is attached.
        if (getCommand("animateditemsplugin") instanceof PluginCommand command) {
            command.setExecutor(this);
            command.setTabCompleter(this);
        }
    }

    @Override
    public void onDisable() {
        // Undoes the outgoing channel registration made in onEnable through ModChannel.register.
        getServer().getMessenger().unregisterOutgoingPluginChannel(this);
    }

    private void loadSuggestions() {
        // Cleared first so a reload drops keys that were removed from the config.
        suggestions.clear();
        ConfigurationSection section = getConfig().getConfigurationSection("suggestions");
        // Without the section, completion offers no item names, but commands still run.
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            suggestions.put(key, section.getStringList(key));
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            usage(sender);
            return true;
        }

        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "trigger" -> {
                if (args.length < 4) {
                    sender.sendMessage("§cUsage: /animateditemsplugin trigger <targets> <item|model> <animation>");
                    return true;
                }
                // Example: "trigger @a sword swing" sends "trigger sword swing" to each matched
                // player who has the mod.
                send(sender, args[1], "trigger " + args[2] + " " + args[3],
                        "played " + args[3] + " on " + args[2]);
            }
            case "model" -> {
                // && binds tighter than ||, so this rejects fewer than four arguments or an action
                // that is neither set nor remove.
                if (args.length < 4 || !args[1].equalsIgnoreCase("set") && !args[1].equalsIgnoreCase("remove")) {
                    sender.sendMessage("§cUsage: /animateditemsplugin model <set|remove> <targets> <model>");
                    return true;
                }
                // Lowercased so "SET" and "set" produce the same payload and message.
                String action = args[1].toLowerCase(Locale.ROOT);
                send(sender, args[2], "model " + action + " " + args[3],
                        (action.equals("set") ? "turned on " : "turned off ") + args[3]);
            }
            case "reload" -> {
                // reloadConfig must run before loadSuggestions, or the map would be rebuilt from
                // the old config.
                reloadConfig();
                loadSuggestions();
                sender.sendMessage("§aAnimatedItemsPlugin config reloaded.");
            }
            default -> usage(sender);
        }
        // Returning true tells Bukkit the command was handled, so usage text comes only from this
        // class.
        return true;
    }

    private void usage(CommandSender sender) {
        sender.sendMessage("§eUsage:");
        sender.sendMessage("§e/animateditemsplugin trigger <targets> <item|model> <animation>");
        sender.sendMessage("§e/animateditemsplugin model <set|remove> <targets> <model>");
        sender.sendMessage("§e/animateditemsplugin reload");
        sender.sendMessage("§7<targets>: a player, @a, @p, any selector like @a[tag=boss], or tag:<tag>");
    }

    private void send(CommandSender sender, String targets, String modCommand, String description) {
        // Checked before resolving targets; this compares the character count with
        // ModChannel.MAX_LENGTH, not the UTF-8 byte count.
        if (modCommand.length() > ModChannel.MAX_LENGTH) {
            sender.sendMessage("§cCommand too long.");
            return;
        }

        List<Player> players = resolveTargets(sender, targets);
        if (players == null) return; // bad selector, already reported
        if (players.isEmpty()) {
            sender.sendMessage("§cNo player matched " + targets);
            return;
        }

        // Counts deliveries, while players without the mod are collected by name so the sender
        // sees who was skipped.
        int sent = 0;
        List<String> withoutMod = new ArrayList<>();
        for (Player player : players) {
            if (ModChannel.hasMod(player)) {
                ModChannel.send(this, player, modCommand);
                sent++;
            } else {
                withoutMod.add(player.getName());
            }
        }

        sender.sendMessage("§aAnimated Items: " + description + " for §f" + sent + "§a player(s).");
        if (!withoutMod.isEmpty()) {
            sender.sendMessage("§eWithout the mod (skipped): §f" + String.join(", ", withoutMod));
        }
    }

    /**
     * Null = the selector was invalid (already reported to the sender).
     */
    private List<Player> resolveTargets(CommandSender sender, String token) {
        // The LinkedHashSet drops duplicate players while keeping match order.
        Set<Player> players = new LinkedHashSet<>();

        // The prefix is matched case-insensitively, so "TAG:boss" works, but the tag after it is
        // compared exactly with each player's scoreboard tags.
        if (token.regionMatches(true, 0, "tag:", 0, 4)) {
            String tag = token.substring(4);
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getScoreboardTags().contains(tag)) players.add(player);
            }
            return new ArrayList<>(players);
        }

        if (token.startsWith("@")) {
            try {
                // selectEntities throws IllegalArgumentException for a malformed selector; matched
                // entities that are not players are dropped.
                for (Entity entity : Bukkit.selectEntities(sender, token)) {
                    if (entity instanceof Player player) players.add(player);
                }
            } catch (IllegalArgumentException exception) {
                sender.sendMessage("§cInvalid selector: " + exception.getMessage());
                return null;
            }
            return new ArrayList<>(players);
        }

        // Any other token is taken as an exact player name; an unknown or offline name yields an
        // empty list, which send reports as no match.
        Player player = Bukkit.getPlayerExact(token);
        if (player != null) players.add(player);
        return new ArrayList<>(players);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument completes to a subcommand name.
        if (args.length == 1) return filter(List.of("trigger", "model", "reload"), args[0]);

        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("trigger")) {
            return switch (args.length) {
                case 2 -> filter(targets(), args[1]);
                case 3 -> filter(new ArrayList<>(suggestions.keySet()), args[2]);
                // The typed item is used as an exact, case-sensitive key, so a differently cased
                // item name gets no animation suggestions.
                case 4 -> filter(suggestions.getOrDefault(args[2], List.of()), args[3]);
                default -> List.of();
            };
        }
        if (sub.equals("model")) {
            return switch (args.length) {
                case 2 -> filter(List.of("set", "remove"), args[1]);
                case 3 -> filter(targets(), args[2]);
                // Keys that contain ":" are left out of model completion.
                case 4 -> filter(suggestions.keySet().stream()
                        .filter(name -> !name.contains(":")).toList(), args[3]);
                default -> List.of();
            };
        }
        return List.of();
    }

    private List<String> targets() {
        // Copied into a new list because List.of results cannot be added to.
        List<String> list = new ArrayList<>(TARGET_HINTS);
        for (Player player : Bukkit.getOnlinePlayers()) list.add(player.getName());
        return list;
    }

    private static List<String> filter(List<String> options, String typed) {
        String lower = typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            // Case-insensitive prefix match; an empty typed string keeps every option.
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) out.add(option);
        }
        return out;
    }
}
