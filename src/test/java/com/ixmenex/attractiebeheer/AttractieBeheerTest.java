/*
 * Plays the AttractieBeheer plug-in end to end. Before each test a fresh Server loads it into a
 * temporary plugins folder. Each test then sends one player's input lines through play and checks
 * both the printed text and the config.yml on disk. play clears the output buffer first, so each
 * check sees only the lines its own inputs caused. Most tests begin with createGoliath, which
 * leaves the admin permission granted for the steps that follow.
 */
package com.ixmenex.attractiebeheer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from its plugin.yml into the stand-in server and plays it as one player. */
class AttractieBeheerTest {
    private static final String ADMIN = "walibiworld.admin";

    @TempDir
    File plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * One player for the whole test, so permissions granted in one play call still hold in the
     * next.
     */
    private final Player player = new Player("Speler");
    private Server server;

    @BeforeEach
    void startServer() throws ReflectiveOperationException {
        // Autoflush puts each printed line in the buffer at once. Building the Server also makes
        // it the server that Bukkit's static calls reach, which the console command in
        // unknownAndExistingAttractionsAreRefused needs.
        server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
        // The test class loader must offer plugin.yml and the main class it names. The plug-in's
        // data goes into a folder named after it, which saved reads as AttractieBeheer.
        server.load(getClass().getClassLoader(), plugins);
    }

    /** Handles each input line as the player, and returns what was printed. */
    private String play(String... lines) {
        output.reset();
        for (String line : lines) server.handle(player, line);
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Grants ADMIN and creates Goliath, discarding that output, then returns only what the given
     * lines print; ADMIN stays granted.
     */
    private String createGoliath(String... lines) {
        play("perm " + ADMIN, "/wwm create Goliath");
        return play(lines);
    }

    /**
     * Reads config.yml from disk on every call, so a check sees only what the plug-in has saved,
     * not its in-memory state.
     */
    private YamlConfiguration saved() {
        return YamlConfiguration.loadConfiguration(new File(plugins, "AttractieBeheer/config.yml"));
    }

    @Test
    void startWritesTheDefaultConfigAndRegistersTheCommand() {
        // Read directly rather than through play, since the buffer still holds only the start-up
        // output.
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("[console] [AttractieBeheer] AttractieBeheer met"));
        assertTrue(saved().isConfigurationSection("attracties"));
        assertTrue(play("/wwm create").contains("Gebruik: /wwm [create/edit/control/storing/status] [naam]"));
    }

    @Test
    void createStoresTheAttractionAndOpensTheEditMenu() {
        String shown = play("perm " + ADMIN, "/wwm create Goliath");
        YamlConfiguration config = saved();
        assertEquals("Goliath", config.getString("attracties.goliath.naam"));
        // The defaults of -1 here and true below make a missing key fail the check, where 0 or
        // false would pass it.
        assertEquals(0, config.getInt("attracties.goliath.wachtrij_tijd", -1));
        assertFalse(config.getBoolean("attracties.goliath.storing", true));
        assertEquals("GEOPEND", config.getString("attracties.goliath.status"));
        // getKeys(false) counts only direct children, so there must be exactly three buttons.
        assertEquals(3, config.getConfigurationSection("attracties.goliath.knoppen").getKeys(false).size());
        assertEquals("say Knop 3 leeg", config.getString("attracties.goliath.knoppen.knop_3.command"));
        assertEquals("say Attractie is gerepareerd", config.getString("attracties.goliath.storing_instellingen.command_stop"));
        assertTrue(shown.contains("Attractie succesvol aangemaakt!\n[menu] Edit: goliath"));
    }

    @Test
    void editSavesButtonsAndStoringCommandsFromChat() {
        // Slot 11 takes two chat answers for knop_2, name then command; slots 14 and 15 take one
        // each, the storing start and stop commands.
        String shown = createGoliath("/wwm edit GOLIATH", "click 11", "chat Start", "chat say Vertrek",
                "click 14", "chat say Kapot", "click 15", "chat say Gemaakt");
        YamlConfiguration config = saved();
        assertEquals("Start", config.getString("attracties.goliath.knoppen.knop_2.naam"));
        assertEquals("say Vertrek", config.getString("attracties.goliath.knoppen.knop_2.command"));
        // The name held between the two answers must not stay in the saved config.
        assertFalse(config.contains("attracties.goliath.knoppen.knop_2.tijdelijk_naam"));
        assertEquals("say Kapot", config.getString("attracties.goliath.storing_instellingen.command_start"));
        assertEquals("say Gemaakt", config.getString("attracties.goliath.storing_instellingen.command_stop"));
        // split(...).length - 1 counts the matches, because the output ends in a newline and so
        // never in a match; the Edit menu must open four times.
        assertEquals(4, shown.split("\\[menu] Edit: goliath").length - 1);
        assertFalse(shown.contains("<Speler>"));
    }

    @Test
    void controlRunsButtonsAndSetsTheWaitTimeNeverBelowZero() {
        // Slot 11 runs knop_2. One left click on slot 14 takes the wait time from 0 to 5, and two
        // right clicks must then end at 0, not below it.
        String shown = createGoliath("/wwm control goliath", "click 11", "click 14", "click 14 right", "click 14 right");
        assertTrue(shown.contains("[broadcast] [Server] Knop 2 leeg"));
        assertTrue(shown.contains("Wachtrijtijd: 5 min"));
        assertEquals(0, saved().getInt("attracties.goliath.wachtrij_tijd", -1));
        assertTrue(play("click 15").contains("[menu] Status Beheer: goliath"));
        // Slot 18 of the status menu leads back to the Besturing menu, where slot 16 is tried.
        play("click 18");
        assertTrue(play("click 16").contains("[menu] Storing: goliath"));
    }

    @Test
    void statusIsSetBroadcastAndMarked() {
        String shown = createGoliath("/wwm status goliath", "click 12");
        assertEquals("TESTEN", saved().getString("attracties.goliath.status"));
        assertTrue(shown.contains("[broadcast] [WalibiWorld] Goliath status is veranderd naar: TESTEN"));
        assertTrue(shown.contains("Zet op: TESTEN / PROEFRONDJES | ✔ DIT IS DE HUIDIGE STATUS"));
        assertTrue(play("click 18").contains("[menu] Besturing: Goliath"));
    }

    @Test
    void storingFlipsAndRunsItsCommands() {
        String shown = createGoliath("/wwm storing goliath", "click 13");
        assertTrue(saved().getBoolean("attracties.goliath.storing"));
        // The storing message must be followed directly by the say broadcast.
        assertTrue(shown.contains("Goliath is nu wegens een storing gesloten!\n[broadcast] [Server] Attractie gaat in storing"));
        // A second click on slot 13 switches storing off again and runs the stop command.
        assertTrue(play("click 13").contains("[broadcast] [Server] Attractie is gerepareerd"));
        assertFalse(saved().getBoolean("attracties.goliath.storing"));
    }

    @Test
    void signsOpenMenusAndPressButtons() {
        // Sign lines are split by |: the header, then the attraction name in any case, then the
        // action.
        assertTrue(createGoliath("sign [Walibi]|Goliath|menu").contains("[menu] Besturing: Goliath"));
        assertTrue(play("sign [Walibi]|goliath|knop_3").contains("[broadcast] [Server] Knop 3 leeg"));
        // A wrong header or an unknown attraction prints nothing at all.
        assertEquals("", play("sign [Other]|goliath|menu", "sign [Walibi]|nope|menu"));
    }

    @Test
    void unknownAndExistingAttractionsAreRefused() {
        assertTrue(createGoliath("/wwm control nope").contains("Attractie niet gevonden!"));
        assertTrue(play("/wwm create GOLIATH").contains("Deze attractie bestaat al!"));
        // Sent from the console, which holds every permission here, create must still add no
        // kermit entry.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "wwm create Kermit");
        assertFalse(saved().contains("attracties.kermit"));
    }

    @Test
    void eachJobChecksItsPermission() {
        createGoliath();
        player.setPermission(ADMIN, false);
        String shown = play("/wwm create Kermit", "/wwm edit goliath", "/wwm control goliath", "/wwm storing goliath",
                "/wwm status goliath", "sign [Walibi]|goliath|storingmenu", "sign [Walibi]|goliath|knop_1");
        // Two admin refusals are expected among these seven inputs, and none of the inputs may
        // open a menu.
        assertEquals(2, shown.split("permissie 'walibiworld.admin'").length - 1);
        assertTrue(shown.contains("('walibiworld.control')") && shown.contains("('walibiworld.storing')")
                && shown.contains("('walibiworld.status')") && shown.contains("dit storingsbordje")
                && shown.contains("attractieknoppen te bedienen"));
        assertFalse(shown.contains("[menu]"));
        // With only control, the Besturing menu opens, but slots 15 and 16 are refused.
        shown = play("perm walibiworld.control", "/wwm control goliath", "click 15", "click 16");
        assertTrue(shown.contains("toegang tot statusbeheer.") && shown.contains("toegang tot storingsbeheer."));
        player.setPermission("walibiworld.control", false);
        // With only status, slot 18 must close the menu instead of opening Besturing.
        assertTrue(play("perm walibiworld.status", "/wwm status goliath", "click 18").endsWith("[menu closed]\n"));
    }

    @Test
    void activeStoringBlocksButtonsButNotStatusAndStoring() {
        // Clicks 10 and 14 and the knop_1 sign come after storing is switched on. None of them may
        // run knop_1 or change the wait time, and GEBLOKKEERD must show twice.
        String shown = createGoliath("/wwm storing goliath", "click 13", "click 18", "click 10", "click 14",
                "sign [Walibi]|goliath|knop_1");
        assertEquals(2, shown.split("GEBLOKKEERD").length - 1);
        assertFalse(shown.contains("Knop 1 leeg"));
        assertTrue(shown.contains("Noodstop is actief!"));
        assertEquals(0, saved().getInt("attracties.goliath.wachtrij_tijd"));
        assertTrue(play("click 15").contains("[menu] Status Beheer: goliath"));
        assertTrue(play("click 18", "click 16").contains("[menu] Storing: goliath"));
    }

    @Test
    void chatSessionsEndAndOnlyTheirChatIsSwallowed() {
        // Slot 10 of the edit menu starts a chat session, which cancel ends; the Edit menu comes
        // back and knop_1 keeps its name.
        String shown = createGoliath("/wwm edit goliath", "click 10", "chat cancel");
        assertTrue(shown.contains("Geannuleerd.\n[menu] Edit: goliath"));
        assertEquals("Knop 1", saved().getString("attracties.goliath.knoppen.knop_1.naam"));
        // Once the session is over, chat is broadcast as usual.
        assertTrue(play("chat hallo").contains("[broadcast] <Speler> hallo"));
        player.setPermission(ADMIN, false);
        // Without ADMIN, slot 10 closes the menu that is still open and starts no session, so the
        // next chat is broadcast.
        assertTrue(play("click 10", "chat hoi").equals("[menu closed]\n[broadcast] <Speler> hoi\n"));
    }

    @Test
    void clicksInAnotherInventoryAreIgnored() {
        createGoliath();
        // This inventory has the same title as the plug-in's edit menu but is a different one; a
        // click on it must print nothing.
        player.openInventory(Bukkit.createInventory(null, 27, "Edit: goliath"));
        assertEquals("", play("click 10"));
    }
}
