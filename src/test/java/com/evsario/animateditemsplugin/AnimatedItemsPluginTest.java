// The plugin's jobs and rules, run through the stand-in server in stubs/.
package com.evsario.animateditemsplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class AnimatedItemsPluginTest {

    private static final String CMD = "animateditemsplugin ";
    private static final String TO_ALICE = "Alice <- animateditems:command: ";
    /**
     * Prefix 12 is 18, the byte length of trigger crown spin; Bob is named as skipped because his
     * client lacks the channel.
     */
    private static final List<String> SPIN = List.of(TO_ALICE + "12 " + hex("trigger crown spin"),
            "§aAnimated Items: played spin on crown for §f1§a player(s).", "§eWithout the mod (skipped): §fBob");

    private final List<String> shown = new ArrayList<>();
    @TempDir
    Path plugins;
    private Server server;
    private JavaPlugin plugin;

    @BeforeEach
    void enable() throws Exception {
        server = new Server(shown::add);
        plugin = server.enable(Path.of("target/classes"), plugins);
        run("join Alice mod boss", "join Bob vanilla boss");
    }

    /** What the console and the players were shown while the lines ran. */
    private List<String> run(String... lines) {
        // Cleared so the result holds only these lines; the copy stays fixed when later runs reuse
        // the list.
        shown.clear();
        for (String line : lines) server.console(line);
        return List.copyOf(shown);
    }

    private static String hex(String text) {
        return HexFormat.ofDelimiter(" ").formatHex(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void enableWritesTheDefaultConfigAndOpensTheChannel() throws Exception {
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
                Files.readString(plugins.resolve("AnimatedItemsPlugin/config.yml")));
        assertTrue(server.getMessenger().isOutgoingChannelRegistered(plugin, ModChannel.CHANNEL));
    }

    @Test
    void triggerSendsToPlayersWithTheModAndNamesTheOthers() {
        assertEquals(SPIN, run(CMD + "trigger @a[tag=boss] crown spin"));
    }

    @Test
    void modelSetAndRemove() {
        // 0d is 13 bytes for model set hat and 10 is 16 bytes for model remove hat; upper-case SET
        // is expected to work.
        assertEquals(List.of(TO_ALICE + "0d " + hex("model set hat"),
                "§aAnimated Items: turned on hat for §f1§a player(s).",
                TO_ALICE + "10 " + hex("model remove hat"), "§aAnimated Items: turned off hat for §f1§a player(s)."),
                run(CMD + "model SET Alice hat", CMD + "model remove Alice hat"));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        // The edited file keeps only wand, so the tab lines expect that key and its one animation.
        Files.writeString(plugins.resolve("AnimatedItemsPlugin/config.yml"), "suggestions:\n  wand: [zap]\n");
        assertEquals(List.of("§aAnimatedItemsPlugin config reloaded.", "[wand]", "[zap]"),
                run(CMD + "reload", "tab " + CMD + "trigger @a ", "tab " + CMD + "trigger @a wand "));
    }

    @Test
    void usageForNoArgumentsAnUnknownSubcommandOrActionAndMissingArguments() {
        List<String> usage = run("animateditemsplugin");
        assertEquals("§eUsage:", usage.get(0));
        assertEquals(usage, run(CMD + "dance"));
        assertEquals(List.of("§cUsage: /animateditemsplugin trigger <targets> <item|model> <animation>",
                "§cUsage: /animateditemsplugin model <set|remove> <targets> <model>"),
                run(CMD + "trigger Alice crown", CMD + "model on Alice hat"));
    }

    @Test
    void tabCompletesSubcommandsTargetsNamesAndAnimations() {
        // The partial name al is expected to complete to Alice, so names match by prefix ignoring
        // case.
        assertEquals(List.of("[trigger, model, reload]", "[@a, @p, @r, @s, @a[tag=, tag:, Alice, Bob]",
                "[Alice]", "[minecraft:diamond_sword, crown]", "[spin, bounce]", "[set, remove]", "[crown]"),
                run("tab " + CMD, "tab " + CMD + "trigger ", "tab " + CMD + "model set al",
                        "tab " + CMD + "trigger @a ", "tab " + CMD + "trigger @a crown ", "tab " + CMD + "model ",
                        "tab " + CMD + "model set @a "));
    }

    @Test
    void stopClosesTheChannel() {
        // console returns false on stop, after onDisable, which is expected to unregister the
        // channel.
        assertFalse(server.console("stop"));
        assertFalse(server.getMessenger().isOutgoingChannelRegistered(plugin, ModChannel.CHANNEL));
    }

    @Test
    void targetsAreResolvedBySelectorTagOrExactName() {
        // Zed is tagged boss but is not a player; @e[tag=boss] still expects plain SPIN, so only
        // players count.
        run("summon Zed boss");
        // The tag: prefix ignores case but the tag does not: tag:BOSS finds nobody, while TAG:boss
        // finds both players.
        assertEquals(List.of("§cInvalid selector: Unknown selector @x", "§cNo player matched Carol",
                "§cNo player matched tag:BOSS"), run(CMD + "trigger @x crown spin", CMD + "trigger Carol crown spin",
                CMD + "trigger tag:BOSS crown spin"));
        assertEquals(SPIN, run(CMD + "trigger TAG:boss crown spin"));
        assertEquals(SPIN, run(CMD + "trigger @e[tag=boss] crown spin"));
    }

    @Test
    void commandLengthIsCappedAndThePayloadCountsUtf8Bytes() {
        assertEquals(List.of("§cCommand too long."), run(CMD + "trigger Alice crown " + "a".repeat(32767)));
        // 74 characters, 134 bytes: a two-byte VarInt.
        String animation = "é".repeat(60);
        // 134 is 128 plus 6: the low seven bits, 6, with the continuation bit give 86, and the
        // rest, 1, gives 01.
        assertEquals(TO_ALICE + "86 01 " + hex("trigger crown " + animation),
                run(CMD + "trigger Alice crown " + animation).get(0));
    }
}
