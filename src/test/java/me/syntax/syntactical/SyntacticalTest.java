/*
 * Drives the plugin end to end through Server: each test writes console lines (join, perm, group,
 * hold, put, show, tab and slash commands), runs them, and checks the printed transcript or the
 * YAML files left in plugins/Syntactical. A run starts the server, feeds it every line and stops
 * it, so onDisable has run before the output is read. A test that calls run twice uses one folder
 * for both runs, which is how saving across a restart is checked. rankOrderFromConfig skips the
 * server and loads RankManager from an in-memory configuration.
 */
package me.syntax.syntactical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the stand-in server on console lines, then the rules the jobs rest on.
 */
class SyntacticalTest {

    /**
     * The server folder for this test; Server.start puts the plugin's data under plugins/ and the
     * name from plugin.yml, which data() below takes to be Syntactical.
     */
    @TempDir
    Path dir;

    /**
     * Starts the stand-in server on dir, feeds it the lines, stops it and returns what it printed.
     */
    private String run(String... lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Server server = new Server(dir.toFile(), new PrintStream(bytes, true));
        server.start();
        // End of input acts as "stop": run then calls onDisable, so anything saved on disable is
        // on disk when this returns.
        server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return bytes.toString();
    }

    /**
     * Creates the data folder first, so a test can write config.yml or an icon before the server's
     * first start.
     */
    private Path data(String name) throws IOException {
        return Files.createDirectories(dir.resolve("plugins/Syntactical")).resolve(name);
    }

    private static void assertHas(String out, String... parts) {
        // Each part is searched on its own, so the order between parts isn't checked; a part that
        // spans '\n' pins two lines as adjacent.
        for (String part : parts) assertTrue(out.contains(part), "no '" + part + "' in:\n" + out);
    }

    @Test
    void startWritesDefaultsAndKeepsExistingFiles() throws IOException {
        assertHas(run(), "Syntactical Plugin has been enabled!");
        // getInt falls back to 0, so a config without the key fails here instead of passing.
        assertEquals(5, YamlConfiguration.loadConfiguration(data("config.yml").toFile()).getInt("vaults.default-limit", 0));
        assertTrue(Files.exists(data("server-icon.png")));

        // Sets the limit to 2 between runs: the refusal of /pv 3 shows that start kept this file
        // instead of writing the default 5 back.
        Files.writeString(data("config.yml"), "vaults:\n  default-limit: 2\n");
        assertHas(run("join Al", "perm Al syntactical.vault", "Al /pv 3"), "[Al] Vault number must be between 1 and 2!");
    }

    @Test
    void setIconCopiesTheDataFolderIcon() throws IOException {
        Files.writeString(data("server-icon.png"), "own icon");
        assertHas(run("join Al", "console op Al", "Al /changeicon"), "[Al] Server icon updated!");
        // The icon from the data folder is copied into the server folder itself, not just left
        // under plugins.
        assertEquals("own icon", Files.readString(dir.resolve("server-icon.png")));
    }

    @Test
    void swapHandSwapsMainHands() throws IOException {
        // /swap is accepted for /swaphand; show proves the exchange: Al ends with Bo's STONE 9 and
        // Bo with Al's DIAMOND 3.
        assertHas(run("join Al", "join Bo", "perm Al syntactical.swaphand", "hold Al DIAMOND 3", "hold Bo STONE 9",
                        "Al /swap Bo", "show Al", "show Bo", "Al /swaphand Nobody"),
                "[Al] You swapped the items in your hand with Bo.", "[Bo] Al swapped", "Al: op false, group default, hand ItemStack[type=STONE, amount=9]",
                "Bo: op false, group default, hand ItemStack[type=DIAMOND, amount=3]", "[Al] That player is not online.");
    }

    @Test
    void enableArmsTogglesArmsOfPlacedStands() throws IOException {
        // Trace: the first stand has no arms; /arms turns them on, so the second has arms;
        // /togglearms turns them off, so the third has none. The '\n' in each part ties a
        // command's reply to the placement printed before it.
        assertHas(run("join Al", "perm Al syntactical.arms.toggle", "place Al", "Al /arms", "place Al", "Al /togglearms", "place Al"),
                "stand without arms\n[Al] Armor stand arms enabled!", "stand with arms\n[Al] Armor stand arms disabled!", "disabled! Armor stands you place will no longer have arms.\nAl placed an armor stand without arms");
    }

    @Test
    void promoteAndDemoteChangeTheGroup() throws IOException {
        // Ranks run default, arm-gov, creative, lieutenant, governor, admin and up: /prom with no
        // rank moves Bo from default to arm-gov, the named /promote sets governor, /dem drops
        // governor to lieutenant, and the named /demote sets arm-gov.
        assertHas(run("join Al", "join Bo", "console op Al", "group Al admin", "Al /prom Bo", "show Bo", "Al /promote Bo governor",
                        "show Bo", "Al /dem Bo", "Al /demote Bo arm-gov", "show Bo"),
                "[Al] Promoted Bo to arm-gov.", "Bo: op false, group arm-gov", "[Bo] You were promoted to governor by Al.",
                "Bo: op false, group governor", "[Al] Demoted Bo to lieutenant.", "[Bo] You were demoted to arm-gov by Al.\nBo: op false, group arm-gov");
    }

    @Test
    void opSafeguardGivesGovernorUntilOverridden() throws IOException {
        // Bo is made op by the console, yet after Al's /op show gives op false and governor;
        // /override Bo then has the console op Bo. After the second /op nothing waits: /override
        // Cy and /override Bo are both refused and Bo ends without op.
        String out = run("join Al", "join Bo", "console op Al", "console op Bo", "group Al admin", "Al /op Bo", "show Bo",
                "Al /override", "Al /override Bo", "show Bo", "Al /op Bo", "Al /override Cy", "Al /override Bo", "show Bo");
        assertHas(out, "[Al] Instead of op, the player was given the governor rank.", "Bo: op false, group governor",
                "[Al] Try: /override Bo", "[console] Made Bo a server operator\n[Al] Override confirmed: Bo", "Bo: op true, group governor",
                "[Al] You have no pending op to override for that player.\n[Al] You have no pending op to override for that player.\nBo: op false");
    }

    @Test
    void personalVaultsAreSavedOnCloseQuitAndStop() throws IOException {
        // One vault is saved each way: #1 on close, #2 on quit, #5 only by the stop at the end of
        // run. /pv 6 is past the default limit of 5, while /pv 0 is refused by the argument's own
        // 1 to 99 range before the command runs.
        assertHas(run("join Al", "perm Al syntactical.vault", "Al /vault 1", "hold Al DIAMOND 5", "put Al 3", "close Al", "Al /pv 2",
                        "hold Al GOLD 1", "put Al 0", "quit Al", "join Al", "Al /personalvault 5", "hold Al STONE 7", "put Al 53",
                        "Al /pv 6", "Al /pv 0"),
                "[Al] Opening personal vault #5", "[Al] Vault number must be between 1 and 5!", "[Al] Number must be from 1 to 99, got 0");
        // A new server reads the saved vaults; each expected part ends in '\n', so each vault
        // shows exactly that one item.
        assertHas(run("join Al", "perm Al syntactical.vault", "Al /pv 1", "show Al", "Al /pv 2", "show Al", "Al /pv 5", "show Al"),
                "'Personal Vault #1' 3=ItemStack[type=DIAMOND, amount=5]\n", "'Personal Vault #2' 0=ItemStack[type=GOLD, amount=1]\n",
                "'Personal Vault #5' 53=ItemStack[type=STONE, amount=7]\n");
    }

    @Test
    void banCommandsAndRefusedLoginsAreLogged() throws IOException {
        // Bo's refused login is logged as well, which is why the file below holds the ban of Bo
        // twice.
        assertHas(run("join Al", "join Bo", "console op Al", "Al /ban Bo griefing spawn", "join Bo", "Al /pardon Bo", "Al /tempban Cy"),
                "INFO [Syntactical] [BanLog] Al banned Bo for griefing spawn at ", "Bo left", "Bo's login was refused");
        // The console's ban of Dan is not logged when given; Dan's only entry comes when his login
        // is refused, with the console as source and the default reason. /unban takes 'ban' as the
        // name and 'sorry' as the reason, and it is logged even though Al is not op in this run.
        run("console ban Dan", "join Al", "Al /unban ban sorry", "join Dan");
        List<String> log = YamlConfiguration.loadConfiguration(data("banlog.yml").toFile()).getStringList("logs");
        // The log spans both runs because banlog.yml stays in the folder; the regex drops each
        // entry's trailing ' at ' part of digits, dashes, colons and spaces, so only the fixed
        // text is compared.
        assertEquals(List.of("Al banned Bo for griefing spawn", "Al banned Bo for griefing spawn", "Al unbanned Bo for No reason specified",
                "Al banned Cy for No reason specified", "Al unbanned ban for sorry", "console banned Dan for No reason specified"),
                log.stream().map(entry -> entry.replaceAll(" at [-: \\d]+$", "")).toList());
    }

    @Test
    void suggestionsOfEachArgument() throws IOException {
        // Suggestions are not narrowed by what is typed: 'B' after /demote still gives Al and Bo.
        // /override suggests only names with an op waiting: none before Al's /op Bo, and Bo after
        // it.
        assertHas(run("join Al", "join Bo", "console op Al", "group Al admin", "tab Al /swaphand ", "tab Al /demote B",
                        "tab Al /promote Bo ", "tab Al /override ", "Al /op Bo", "tab Al /override B"),
                "Suggestions: Al, Bo\nSuggestions: Al, Bo\nSuggestions: default, arm-gov, creative, lieutenant, governor, admin, "
                        + "senior-admin, head-of-minecraft\nSuggestions: \n", "Suggestions: Bo\n");
    }

    @Test
    void rankChangesRefused() throws IOException {
        String out = run("join Al", "join Bo", "join Cy", "join Dan", "console op Al", "group Al admin", "group Cy admin",
                "group Dan outsider", "console promote Bo", "Al /promote Nobody", "Al /promote Cy", "Al /promote Bo king",
                "Al /promote Bo admin", "Al /promote Bo default", "Al /demote Bo arm-gov", "Al /demote Bo", "Al /promote Dan",
                "group Dan governor", "Al /prom Dan", "show Dan", "perm Cy minecraft.command.op", "group Cy head-of-minecraft", "Cy /op Bo", "show Bo");
        // Refusals in order: the console can't promote; Nobody is offline; Cy is admin like Al;
        // king isn't a rank; admin is Al's own rank; default isn't above Bo's default, nor arm-gov
        // below it; Bo at default has nothing lower; Dan's outsider group isn't in the order; Dan
        // stays governor, as the next rank is Al's own; Cy, never made op, is refused /op despite
        // head-of-minecraft and minecraft.command.op.
        assertHas(out, "[console] Only players can use this command.", "[Al] That player is not online.",
                "[Al] You can't change the rank of a player of equal or higher rank.", "[Al] That rank doesn't exist.",
                "[Al] You can't give a rank equal to or above your own.", "[Al] That rank is not above", "[Al] That rank is not below",
                "[Al] That player can't be demoted", "[Al] That player can't be promoted", "[Cy] You don't have permission to do that.",
                "Dan: op false, group governor", "Bo: op false, group default");
        // None of the attempts on Bo may print a promoted or demoted message.
        assertFalse(out.contains("moted Bo"), out);
    }

    @Test
    void rankOrderFromConfig() {
        YamlConfiguration config = new YamlConfiguration();
        config.set("ranks.order", List.of("Member", "VIP", "Boss"));
        RankManager.load(config);
        // Names are lowercased on load, and lookups ignore case, so 'MEMBER' finds vip.
        assertEquals(List.of("member", "vip", "boss"), RankManager.getRankOrder());
        assertEquals("vip", RankManager.getNextRank("MEMBER"));
        // Null marks both ends of the order and a rank that isn't in it.
        assertNull(RankManager.getNextRank("boss"));
        assertNull(RankManager.getPreviousRank("member"));
        assertNull(RankManager.getPreviousRank("outsider"));

        // An empty list falls back to the built-in order, with default first and head-of-minecraft
        // eighth.
        config.set("ranks.order", List.of());
        RankManager.load(config);
        assertEquals("default", RankManager.getRankOrder().get(0));
        assertEquals("head-of-minecraft", RankManager.getRankOrder().get(7));
    }

    @Test
    void vaultLimitsAreClampedAndByPermission() throws IOException {
        Files.writeString(data("config.yml"), "vaults: {default-limit: 0, unlimited-limit: 150}\nmessages: {vault-number-invalid: 'Pick 1 to 99'}");
        // A default limit of 0 is raised to 1, so Al may open only #1, while Bo with the unlimited
        // permission opens #99. The custom message is used, printed as 'Pick 1 to 1'.
        assertHas(run("join Al", "join Bo", "perm Al syntactical.vault", "perm Bo syntactical.vault", "perm Bo syntactical.vault.unlimited",
                "Al /pv 2", "Al /pv 1", "Bo /pv 99"), "[Al] Pick 1 to 1", "[Al] Opening personal vault #1", "[Bo] Opening personal vault #99");
        // An unlimited limit below the default doesn't lower it: Bo, with both permissions, is
        // still held to 5.
        Files.writeString(data("config.yml"), "vaults: {default-limit: 5, unlimited-limit: 3}");
        assertHas(run("join Bo", "perm Bo syntactical.vault", "perm Bo syntactical.vault.unlimited", "Bo /pv 6"), "[Bo] Vault number must be between 1 and 5!");
    }

    @Test
    void opSafeguardBranches() throws IOException {
        // Cy's permission is given before Cy joins and still counts, since a player is made on
        // first mention. Without op, Cy's /op isn't found at all. Al and Bo are both default here,
        // so Al's /op Bo is refused as equal rank and Bo keeps default.
        assertHas(run("join Al", "join Bo", "console op Al", "console op Bo", "perm Cy syntactical.promote", "join Cy", "Cy /op Al",
                        "Al /op Nobody", "Al /op Bo", "show Bo", "Al /override"),
                "[Cy] Unknown or incomplete command: /op Al", "[Al] The player must be online",
                "[Al] You can't change the rank of a player of equal or higher rank.", "Bo: op false, group default", "[Al] Try: /override Bo");
    }
}
