/*
 * Runs a Bukkit plugin that manages rides stored under the attracties section of the plugin
 * config, through the /wwm command, inventory menus, chat prompts and signs. The command and the
 * signs check permissions and then open one of four 27-slot menus. Each menu is remembered per
 * player, so the click handler only reacts to that exact inventory and tells menus apart by their
 * title prefix. Menu clicks change config values, save the config, broadcast messages and run
 * configured commands as the console, then mostly redraw the menu to show the new state. Button
 * names and commands are edited through the chat: an edit-menu click opens a per-player session,
 * and the asynchronous chat handler consumes the next messages, handing config writes and menu
 * reopening to the server thread in queue order.
 */
package com.ixmenex.attractiebeheer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class AttractieBeheer extends JavaPlugin implements Listener, CommandExecutor {

    // Data voor de chat-sessies
    private final ConcurrentHashMap<UUID, String> chatSessieAttractie = new ConcurrentHashMap<>();
    /**
     * The chat handler reads these maps on an asynchronous thread while inventory clicks write
     * them on the server thread, hence the concurrent maps. A session exists exactly while
     * chatSessieAttractie holds the player's UUID; the type says which value the next chat message
     * sets: KNOP_NAAM, KNOP_CMD, STORING_START or STORING_STOP.
     */
    private final ConcurrentHashMap<UUID, String> chatSessieType = new ConcurrentHashMap<>(); 
    /**
     * Only filled for the two-step button edit (KNOP_NAAM then KNOP_CMD), with the button number 1
     * to 3; the storing command edits never set it.
     */
    private final ConcurrentHashMap<UUID, Integer> chatSessieKnopNummer = new ConcurrentHashMap<>();

    // Het menu dat deze plugin als laatste voor elke speler heeft geopend
    private final HashMap<UUID, Inventory> geopendMenu = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only if no file exists yet, so values
        // already saved there are kept on restart.
        saveDefaultConfig();
        // The plugin itself is the listener, so the three @EventHandler methods below are
        // registered by this single call.
        getServer().getPluginManager().registerEvents(this, this);
        // The wwm command must be declared in plugin.yml, otherwise getCommand returns null here.
        getCommand("wwm").setExecutor(this);
        getLogger().info("AttractieBeheer met Gescheiden Permisssies opgestart!");
    }

    // --- COMMANDS ---
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only players can open menus, so other senders get no reply; returning true keeps Bukkit
        // from printing the usage text.
        if (!(sender instanceof Player p)) return true;
        if (args.length < 2) {
            p.sendMessage(ChatColor.RED + "Gebruik: /wwm [create/edit/control/storing/status] [naam]");
            return true;
        }

        // The action is lowercased, so /wwm CONTROL and /wwm control pick the same case below.
        String actie = args[0].toLowerCase();
        // Config keys are always the lowercased name, while create keeps the typed spelling as the
        // display naam; /wwm create Goliath gives key attracties.goliath with naam Goliath.
        String attractieId = args[1].toLowerCase();

        // Every action except create needs an existing ride, so the branches below may assume the
        // config section is present.
        if (!getConfig().contains("attracties." + attractieId) && !actie.equals("create")) {
            p.sendMessage(ChatColor.RED + "Attractie niet gevonden!");
            return true;
        }

        // An action that matches no case falls through without a message and the method still
        // returns true.
        switch (actie) {
            // Creating and editing need walibiworld.admin; the other actions also accept admin in
            // place of their own permission.
            case "create", "edit" -> {
                if (!p.hasPermission("walibiworld.admin")) {
                    p.sendMessage(ChatColor.RED + "Je hebt de permissie 'walibiworld.admin' nodig voor deze actie.");
                    return true;
                }
                // Within this branch, create still checks for an existing entry because the
                // earlier existence check skipped create.
                if (actie.equals("create")) {
                    if (getConfig().contains("attracties." + attractieId)) {
                        p.sendMessage(ChatColor.RED + "Deze attractie bestaat al!");
                        return true;
                    }
                    // Stores a full default ride: display name, waiting time 0, no storing, status
                    // GEOPEND, three placeholder buttons and two storing commands, so every menu
                    // finds its keys.
                    getConfig().set("attracties." + attractieId + ".naam", args[1]); 
                    getConfig().set("attracties." + attractieId + ".wachtrij_tijd", 0);
                    getConfig().set("attracties." + attractieId + ".storing", false);
                    getConfig().set("attracties." + attractieId + ".status", "GEOPEND");
                    
                    // Buttons are numbered 1 to 3 as knop_1 to knop_3; the menus map them to slots
                    // 10 to 12.
                    for (int i = 1; i <= 3; i++) {
                        getConfig().set("attracties." + attractieId + ".knoppen.knop_" + i + ".naam", "Knop " + i);
                        getConfig().set("attracties." + attractieId + ".knoppen.knop_" + i + ".command", "say Knop " + i + " leeg");
                    }
                    getConfig().set("attracties." + attractieId + ".storing_instellingen.command_start", "say Attractie gaat in storing");
                    getConfig().set("attracties." + attractieId + ".storing_instellingen.command_stop", "say Attractie is gerepareerd");
                    
                    // Saves before opening the edit menu, so the defaults persist even if the
                    // admin closes the menu without changing anything.
                    saveConfig();
                    p.sendMessage(ChatColor.GREEN + "Attractie succesvol aangemaakt!");
                    openEditMenu(p, attractieId); 
                } else {
                    openEditMenu(p, attractieId);
                }
            }
            case "control" -> {
                if (!p.hasPermission("walibiworld.control") && !p.hasPermission("walibiworld.admin")) {
                    p.sendMessage(ChatColor.RED + "Je hebt geen toegang tot de besturing ('walibiworld.control').");
                    return true;
                }
                openHoofdMenu(p, attractieId);
            }
            case "storing" -> {
                if (!p.hasPermission("walibiworld.storing") && !p.hasPermission("walibiworld.admin")) {
                    p.sendMessage(ChatColor.RED + "Je hebt geen toegang tot storingsbeheer ('walibiworld.storing').");
                    return true;
                }
                openStoringMenu(p, attractieId);
            }
            case "status" -> {
                if (!p.hasPermission("walibiworld.status") && !p.hasPermission("walibiworld.admin")) {
                    p.sendMessage(ChatColor.RED + "Je hebt geen toegang tot statusbeheer ('walibiworld.status').");
                    return true;
                }
                openStatusMenu(p, attractieId);
            }
        }
        return true;
    }

    // --- TEKENEN MENUS ---
    public void openHoofdMenu(Player p, String attractieId) {
        // The title carries the display naam, not the key; the click handler turns this title back
        // into a key through getAttractieIdByNaam.
        String title = "Besturing: " + getConfig().getString("attracties." + attractieId + ".naam");
        // 27 slots form three rows of nine; raw slots 0 to 26 belong to this menu and higher raw
        // slots to the player's own inventory.
        Inventory gui = Bukkit.createInventory(null, 27, title);

        // Knoppen rijen (Slot 10, 11, 12)
        for (int i = 1; i <= 3; i++) {
            String path = "attracties." + attractieId + ".knoppen.knop_" + i;
            ItemStack knop = new ItemStack(Material.STONE_BUTTON);
            ItemMeta meta = knop.getItemMeta();
            // Shows the stored naam of each button; clicking slot 10, 11 or 12 later runs knop_1,
            // knop_2 or knop_3.
            meta.setDisplayName(ChatColor.GREEN + getConfig().getString(path + ".naam"));
            knop.setItemMeta(meta);
            gui.setItem(10 + (i - 1), knop);
        }

        // Wachtrij Tijdinstelling (Slot 14)
        ItemStack wachtrij = new ItemStack(Material.CLOCK);
        ItemMeta wMeta = wachtrij.getItemMeta();
        // getInt returns 0 when the key is missing, so the item then shows 0 min.
        int tijd = getConfig().getInt("attracties." + attractieId + ".wachtrij_tijd");
        wMeta.setDisplayName(ChatColor.YELLOW + "Wachtrijtijd: " + tijd + " min");
        List<String> wLore = new ArrayList<>();
        wLore.add(ChatColor.GRAY + "Linksklik: +5 min");
        wLore.add(ChatColor.GRAY + "Rechtsklik: -5 min");
        wMeta.setLore(wLore);
        wachtrij.setItemMeta(wMeta);
        gui.setItem(14, wachtrij);

        // Toegangspunt voor Status Beheer (Slot 15)
        ItemStack statusKnop = new ItemStack(Material.OAK_SIGN);
        ItemMeta statusMeta = statusKnop.getItemMeta();
        // Falls back to GEOPEND when no status is stored, matching the default in the status menu
        // and in create.
        String huidigeStatus = getConfig().getString("attracties." + attractieId + ".status", "GEOPEND");
        statusMeta.setDisplayName(ChatColor.AQUA + "Naar Status Beheer");
        List<String> statusLore = new ArrayList<>();
        statusLore.add(ChatColor.GRAY + "Huidige Status: " + getStatusKleur(huidigeStatus) + huidigeStatus);
        statusLore.add("");
        statusLore.add(ChatColor.YELLOW + "Klik om de status te wijzigen!");
        statusMeta.setLore(statusLore);
        statusKnop.setItemMeta(statusMeta);
        gui.setItem(15, statusKnop);

        // Naar Storingsbeheer (Slot 16)
        ItemStack storingMenuKnop = new ItemStack(Material.REDSTONE_LAMP);
        ItemMeta sMeta = storingMenuKnop.getItemMeta();
        boolean isStoring = getConfig().getBoolean("attracties." + attractieId + ".storing");
        sMeta.setDisplayName(ChatColor.RED + "Naar Storingsbeheer");
        List<String> sLore = new ArrayList<>();
        // Only a readout; the storing flag itself is toggled in the storing menu.
        sLore.add(ChatColor.GRAY + "Storing Status: " + (isStoring ? ChatColor.DARK_RED + "STORING ACTIEF" : ChatColor.GREEN + "VEILIG"));
        sLore.add("");
        sLore.add(ChatColor.YELLOW + "Klik om het Storingsmenu te openen!");
        sMeta.setLore(sLore);
        storingMenuKnop.setItemMeta(sMeta);
        gui.setItem(16, storingMenuKnop);

        // Every menu opener stores its inventory here before opening it, because onInventoryClick
        // compares the clicked top inventory with this exact instance; a new menu must do the same
        // or its clicks are ignored.
        geopendMenu.put(p.getUniqueId(), gui);
        p.openInventory(gui);
    }

    public void openStatusMenu(Player p, String attractieId) {
        // Unlike the main menu, this title holds the config key, which the click handler reads
        // back by stripping the prefix.
        String title = "Status Beheer: " + attractieId;
        Inventory gui = Bukkit.createInventory(null, 27, title);
        String actieveStatus = getConfig().getString("attracties." + attractieId + ".status", "GEOPEND");

        // Slots 10, 12, 14 and 16 each set one of the four status values; the click handler uses
        // the same slot-to-status mapping, so the two must be changed together.
        gui.setItem(10, createStatusItem(Material.LIME_WOOL, "GEOPEND", ChatColor.GREEN + "Zet op: GEOPEND", actieveStatus.equals("GEOPEND")));
        gui.setItem(12, createStatusItem(Material.YELLOW_WOOL, "TESTEN", ChatColor.YELLOW + "Zet op: TESTEN / PROEFRONDJES", actieveStatus.equals("TESTEN")));
        gui.setItem(14, createStatusItem(Material.ORANGE_WOOL, "ONDERHOUD", ChatColor.GOLD + "Zet op: ONDERHOUD", actieveStatus.equals("ONDERHOUD")));
        gui.setItem(16, createStatusItem(Material.RED_WOOL, "GESLOTEN", ChatColor.RED + "Zet op: GESLOTEN", actieveStatus.equals("GESLOTEN")));

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta bMeta = back.getItemMeta();
        bMeta.setDisplayName(ChatColor.GRAY + "Terug naar Besturing");
        back.setItemMeta(bMeta);
        // Slot 18 is the back button in both the status and the storing menu.
        gui.setItem(18, back);

        geopendMenu.put(p.getUniqueId(), gui);
        p.openInventory(gui);
    }

    /**
     * Builds one status choice; only the active one shows the check mark line, the others show a
     * hint that names the status it would set.
     */
    private ItemStack createStatusItem(Material material, String statusNaam, String display, boolean isActief) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(display);
        List<String> lore = new ArrayList<>();
        if (isActief) lore.add(ChatColor.GREEN + "✔ DIT IS DE HUIDIGE STATUS");
        else lore.add(ChatColor.GRAY + "Klik om de status te veranderen naar " + statusNaam + ".");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    public void openStoringMenu(Player p, String attractieId) {
        String title = "Storing: " + attractieId;
        Inventory gui = Bukkit.createInventory(null, 27, title);
        // Read once so that the trigger item, its name and the info line all show the same state.
        boolean momenteelStoring = getConfig().getBoolean("attracties." + attractieId + ".storing");

        // The emerald block means no storing and clicking starts one; the redstone block means a
        // storing is active and clicking resolves it.
        ItemStack trigger = new ItemStack(momenteelStoring ? Material.REDSTONE_BLOCK : Material.EMERALD_BLOCK);
        ItemMeta tMeta = trigger.getItemMeta();
        tMeta.setDisplayName(momenteelStoring ? ChatColor.RED + "MELDING: Los Storing Op" : ChatColor.DARK_RED + "TRIGGER: Activeer Storing");
        List<String> tLore = new ArrayList<>();
        tLore.add(ChatColor.GRAY + "Klik hier om de status om te draaien.");
        tLore.add(ChatColor.GRAY + "Dit voert direct jouw ingestelde commands uit!");
        tMeta.setLore(tLore);
        trigger.setItemMeta(tMeta);
        // Slot 13 is the centre of the middle row and is the only slot the click handler toggles
        // on.
        gui.setItem(13, trigger);

        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta iMeta = info.getItemMeta();
        iMeta.setDisplayName(ChatColor.YELLOW + "Huidige Status");
        List<String> iLore = new ArrayList<>();
        iLore.add(ChatColor.GRAY + "Attractie: " + ChatColor.WHITE + getConfig().getString("attracties." + attractieId + ".naam"));
        iLore.add(ChatColor.GRAY + "Status: " + (momenteelStoring ? ChatColor.RED + "IN STORING" : ChatColor.GREEN + "OPERATIONEEL"));
        iMeta.setLore(iLore);
        info.setItemMeta(iMeta);
        gui.setItem(4, info);

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta bMeta = back.getItemMeta();
        bMeta.setDisplayName(ChatColor.GRAY + "Terug naar Besturing");
        back.setItemMeta(bMeta);
        gui.setItem(18, back);

        geopendMenu.put(p.getUniqueId(), gui);
        p.openInventory(gui);
    }

    /**
     * Used for admin editing: slots 10 to 12 edit the buttons, 14 and 15 edit the start and stop
     * commands of a storing.
     */
    public void openEditMenu(Player p, String attractieId) {
        // The key in the title is read back by the click handler for the Edit: prefix.
        String title = "Edit: " + attractieId;
        Inventory gui = Bukkit.createInventory(null, 27, title);
        for (int i = 1; i <= 3; i++) {
            String path = "attracties." + attractieId + ".knoppen.knop_" + i;
            ItemStack item = new ItemStack(Material.ANVIL);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.AQUA + "Instellen: Knop " + i);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Naam: " + ChatColor.WHITE + getConfig().getString(path + ".naam"));
            // The slash is only added for display; commands are stored without it because they are
            // passed to dispatchCommand as is.
            lore.add(ChatColor.YELLOW + "Command: " + ChatColor.WHITE + "/" + getConfig().getString(path + ".command"));
            lore.add(ChatColor.GREEN + "Klik om deze knop te bewerken!");
            meta.setLore(lore);
            item.setItemMeta(meta);
            gui.setItem(10 + (i - 1), item);
        }

        ItemStack sStart = new ItemStack(Material.COMMAND_BLOCK);
        ItemMeta ssMeta = sStart.getItemMeta();
        ssMeta.setDisplayName(ChatColor.RED + "Edit: Command bij Start Storing");
        List<String> ssLore = new ArrayList<>();
        ssLore.add(ChatColor.YELLOW + "Huidig: " + ChatColor.WHITE + "/" + getConfig().getString("attracties." + attractieId + ".storing_instellingen.command_start"));
        ssLore.add(ChatColor.LIGHT_PURPLE + "Klik om aan te passen!");
        ssMeta.setLore(ssLore);
        sStart.setItemMeta(ssMeta);
        gui.setItem(14, sStart);

        ItemStack sStop = new ItemStack(Material.CHAIN_COMMAND_BLOCK);
        ItemMeta ssmMeta = sStop.getItemMeta();
        ssmMeta.setDisplayName(ChatColor.GREEN + "Edit: Command bij Oplossen Storing");
        List<String> ssmLore = new ArrayList<>();
        ssmLore.add(ChatColor.YELLOW + "Huidig: " + ChatColor.WHITE + "/" + getConfig().getString("attracties." + attractieId + ".storing_instellingen.command_stop"));
        ssmLore.add(ChatColor.LIGHT_PURPLE + "Klik om aan te passen!");
        ssmMeta.setLore(ssmLore);
        sStop.setItemMeta(ssmMeta);
        gui.setItem(15, sStop);

        geopendMenu.put(p.getUniqueId(), gui);
        p.openInventory(gui);
    }

    // --- MENU CLICK HANDLER ---
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Listens to every inventory click on the server, so the identity check below is what
        // keeps other inventories untouched.
        Player p = (Player) e.getWhoClicked();
        // Alleen menu's die door deze plugin zelf zijn geopend worden afgehandeld
        if (e.getView().getTopInventory() != geopendMenu.get(p.getUniqueId())) return;
        // The title prefix selects the menu kind; Besturing: , Status Beheer: , Storing: and Edit:
        // are distinct, so at most one branch applies.
        String title = e.getView().getTitle();
        // Ruwe slot, zodat klikken in de eigen inventory (>= 27) geen menu-actie uitvoeren
        int slot = e.getRawSlot();

        // 1. KLIK IN HOOFDMENU
        if (title.startsWith("Besturing: ")) {
            // Cancelled before any slot check, so clicks anywhere in the view, including the
            // player's own inventory, never move items while this menu is open.
            e.setCancelled(true);
            // Lowercasing is harmless because the lookup compares names ignoring case.
            String attrNaam = title.replace("Besturing: ", "").toLowerCase();
            // Returns null when no ride has this naam, for example after the naam in the config
            // was changed while the menu was open; the click then does nothing further.
            String attractieId = getAttractieIdByNaam(attrNaam);
            if (attractieId == null) return;

            // Check noodstop
            if (getConfig().getBoolean("attracties." + attractieId + ".storing") && slot != 16 && slot != 15) {
                // Slots 15 and 16 stay usable during a storing so the player can still reach the
                // status and storing menus and resolve it; the buttons and the waiting time are
                // blocked.
                p.sendMessage(ChatColor.RED + "GEBLOKKEERD: De attractie kampt met een storing!");
                return;
            }

            if (slot >= 10 && slot <= 12) { // Knoppen
                // Slot 10 gives knop 1, 11 gives 2 and 12 gives 3.
                int knopNummer = slot - 9;
                String cmd = getConfig().getString("attracties." + attractieId + ".knoppen.knop_" + knopNummer + ".command");
                // Runs the stored command as the console, so it is not limited by the clicking
                // player's own permissions.
                if (cmd != null) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            } 
            else if (slot == 14) { // Wachtrijtijd
                int huidigeTijd = getConfig().getInt("attracties." + attractieId + ".wachtrij_tijd");
                if (e.isLeftClick()) huidigeTijd += 5;
                // Lowering only happens from 5 or more: 5 becomes 0, while 0 stays 0, so the time
                // never becomes negative from a value of 0 or more.
                if (e.isRightClick() && huidigeTijd >= 5) huidigeTijd -= 5;
                getConfig().set("attracties." + attractieId + ".wachtrij_tijd", huidigeTijd);
                saveConfig();
                // Redraws the menu so the clock shows the new time; this also replaces the stored
                // inventory for the player.
                openHoofdMenu(p, attractieId);
            }
            else if (slot == 15) { // Naar Status Beheer
                // The main menu only needs control permission, so moving on to the status menu
                // checks its own permission again.
                if (!p.hasPermission("walibiworld.status") && !p.hasPermission("walibiworld.admin")) {
                    p.sendMessage(ChatColor.RED + "Je hebt geen toegang tot statusbeheer.");
                    return;
                }
                openStatusMenu(p, attractieId);
            }
            else if (slot == 16) { // Naar Storingsbeheer
                if (!p.hasPermission("walibiworld.storing") && !p.hasPermission("walibiworld.admin")) {
                    p.sendMessage(ChatColor.RED + "Je hebt geen toegang tot storingsbeheer.");
                    return;
                }
                openStoringMenu(p, attractieId);
            }
        }

        // 2. KLIK IN STATUS BEHEER MENU
        else if (title.startsWith("Status Beheer: ")) {
            e.setCancelled(true);
            // The title holds the lowercased key, so no name lookup is needed here.
            String attractieId = title.replace("Status Beheer: ", "");
            String nieuweStatus = null;

            // Must match the slots used in openStatusMenu; any other slot leaves nieuweStatus null
            // and the click does nothing.
            if (slot == 10) nieuweStatus = "GEOPEND";
            else if (slot == 12) nieuweStatus = "TESTEN";
            else if (slot == 14) nieuweStatus = "ONDERHOUD";
            else if (slot == 16) nieuweStatus = "GESLOTEN";
            else if (slot == 18) {
                // Players without control or admin permission could not open the main menu
                // directly, so the back button closes the menu for them.
                if (!p.hasPermission("walibiworld.control") && !p.hasPermission("walibiworld.admin")) p.closeInventory();
                else openHoofdMenu(p, attractieId);
                return;
            }

            if (nieuweStatus != null) {
                getConfig().set("attracties." + attractieId + ".status", nieuweStatus);
                saveConfig();
                String displayNaam = getConfig().getString("attracties." + attractieId + ".naam");
                // Announces the change to all online players, coloured by getStatusKleur.
                Bukkit.broadcastMessage(ChatColor.DARK_RED + "[WalibiWorld] " + ChatColor.GRAY + displayNaam + " status is veranderd naar: " + getStatusKleur(nieuweStatus) + nieuweStatus);
                // Redraws so the check mark moves to the new active status.
                openStatusMenu(p, attractieId); 
            }
        }

        // 3. KLIK IN STORING MENU
        else if (title.startsWith("Storing: ")) {
            e.setCancelled(true);
            String attractieId = title.replace("Storing: ", "");
            // Only the trigger toggles; slot 4 is just information and slot 18 leads back.
            if (slot == 13) {
                boolean momenteelStoring = getConfig().getBoolean("attracties." + attractieId + ".storing");
                // Each click flips the stored flag: false becomes true and starts a storing, true
                // becomes false and resolves it.
                boolean nieuweStatus = !momenteelStoring;
                getConfig().set("attracties." + attractieId + ".storing", nieuweStatus);
                saveConfig();

                String displayNaam = getConfig().getString("attracties." + attractieId + ".naam");
                // The flag is saved before the configured command runs, so the new state is
                // already in the config when that command executes.
                if (nieuweStatus) {
                    Bukkit.broadcastMessage(ChatColor.DARK_RED + "[WalibiWorld] " + ChatColor.RED + displayNaam + " is nu wegens een storing gesloten!");
                    String cmdStart = getConfig().getString("attracties." + attractieId + ".storing_instellingen.command_start");
                    if (cmdStart != null) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmdStart);
                } else {
                    Bukkit.broadcastMessage(ChatColor.DARK_RED + "[WalibiWorld] " + ChatColor.GREEN + "De storing bij " + displayNaam + " is verholpen!");
                    String cmdStop = getConfig().getString("attracties." + attractieId + ".storing_instellingen.command_stop");
                    if (cmdStop != null) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmdStop);
                }
                // Redraws so the trigger block and the info lines show the flipped state.
                openStoringMenu(p, attractieId);
            } else if (slot == 18) {
                // Same rule as the status menu: without control or admin permission the menu
                // closes instead of going back.
                if (!p.hasPermission("walibiworld.control") && !p.hasPermission("walibiworld.admin")) p.closeInventory();
                else openHoofdMenu(p, attractieId);
            }
        }

        // 4. KLIK IN EDIT MENU
        else if (title.startsWith("Edit: ")) {
            e.setCancelled(true);
            // Admin is checked again on the click, since the menu only stays usable while the
            // player still holds admin.
            if (!p.hasPermission("walibiworld.admin")) { p.closeInventory(); return; }
            String attractieId = title.replace("Edit: ", "");

            // Opens a button-edit session: the next chat message is taken as the name, the one
            // after it as the command.
            if (slot >= 10 && slot <= 12) {
                int knopNummer = slot - 9;
                chatSessieAttractie.put(p.getUniqueId(), attractieId);
                chatSessieType.put(p.getUniqueId(), "KNOP_NAAM");
                chatSessieKnopNummer.put(p.getUniqueId(), knopNummer);
                // The menu is closed so the player can type in the chat; the chat handler reopens
                // it when the session ends.
                p.closeInventory();
                p.sendMessage(ChatColor.YELLOW + "Typ de nieuwe NAAM voor Knop " + knopNummer + " in de chat.");
            } else if (slot == 14) {
                // The storing commands are set in one step, so no button number is stored for
                // these sessions.
                chatSessieAttractie.put(p.getUniqueId(), attractieId);
                chatSessieType.put(p.getUniqueId(), "STORING_START");
                p.closeInventory();
                p.sendMessage(ChatColor.RED + "Typ het command dat start bij het INGAAN van de storing (Zonder /).");
            } else if (slot == 15) {
                chatSessieAttractie.put(p.getUniqueId(), attractieId);
                chatSessieType.put(p.getUniqueId(), "STORING_STOP");
                p.closeInventory();
                p.sendMessage(ChatColor.GREEN + "Typ het command dat start bij het OPLOSSEN van de storing (Zonder /).");
            }
        }
    }

    // --- CHAT & HULP METHODEN ---
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        // This event fires off the server thread, so the handler only touches the session maps
        // directly and schedules config and inventory work with runTask.
        Player p = e.getPlayer();
        // Without a session the message is left alone and reaches the normal chat.
        if (!chatSessieAttractie.containsKey(p.getUniqueId())) return;
        // The typed value is consumed by the session and not shown to other players.
        e.setCancelled(true);
        String input = e.getMessage();
        String attractieId = chatSessieAttractie.get(p.getUniqueId());
        String type = chatSessieType.get(p.getUniqueId());

        // Typing cancel in any letter case ends the session without storing the current step and
        // reopens the edit menu.
        if (input.equalsIgnoreCase("cancel")) {
            schoonSessie(p);
            p.sendMessage(ChatColor.RED + "Geannuleerd.");
            // Opening an inventory is Bukkit API work, so it is scheduled on the server thread
            // rather than run here.
            Bukkit.getScheduler().runTask(this, () -> openEditMenu(p, attractieId));
            return;
        }

        // After the name step the session stays open with type KNOP_CMD, so the player's next
        // message is read as the command.
        if (type.equals("KNOP_NAAM")) {
            int nr = chatSessieKnopNummer.get(p.getUniqueId());
            // The config is not thread-safe, so like the menus it is only changed on the server
            // thread; the scheduled tasks run there in the order they were queued.
            Bukkit.getScheduler().runTask(this, () -> {
                // The name is parked under tijdelijk_naam until the command arrives; the KNOP_CMD
                // task reads it back, which works because that task is queued later.
                getConfig().set("attracties." + attractieId + ".knoppen.knop_" + nr + ".tijdelijk_naam", input);
                saveConfig();
            });
            chatSessieType.put(p.getUniqueId(), "KNOP_CMD"); 
            p.sendMessage(ChatColor.GREEN + "Naam ingesteld! Typ nu het bijbehorende COMMAND (Zonder /):");
        } else if (type.equals("KNOP_CMD")) {
            // The button number was stored together with KNOP_NAAM in the edit-menu click, so it
            // is present in this step.
            int nr = chatSessieKnopNummer.get(p.getUniqueId());
            Bukkit.getScheduler().runTask(this, () -> {
                // Copies the parked name into naam, stores the command and sets tijdelijk_naam to
                // null, which removes that key from the config.
                String naam = getConfig().getString("attracties." + attractieId + ".knoppen.knop_" + nr + ".tijdelijk_naam");
                getConfig().set("attracties." + attractieId + ".knoppen.knop_" + nr + ".naam", naam);
                getConfig().set("attracties." + attractieId + ".knoppen.knop_" + nr + ".command", input);
                getConfig().set("attracties." + attractieId + ".knoppen.knop_" + nr + ".tijdelijk_naam", null);
                saveConfig();
            });
            p.sendMessage(ChatColor.GREEN + "Knop " + nr + " succesvol opgeslagen!");
            // The session is cleared straight away on the chat thread, so any later message goes
            // to the normal chat even before the scheduled tasks run.
            schoonSessie(p);
            Bukkit.getScheduler().runTask(this, () -> openEditMenu(p, attractieId));
        } else if (type.equals("STORING_START")) {
            // Stores the command typed for starting a storing; the storing menu runs it when the
            // flag turns true.
            Bukkit.getScheduler().runTask(this, () -> {
                getConfig().set("attracties." + attractieId + ".storing_instellingen.command_start", input);
                saveConfig();
            });
            p.sendMessage(ChatColor.GREEN + "Start-storing command succesvol bijgewerkt!");
            schoonSessie(p);
            Bukkit.getScheduler().runTask(this, () -> openEditMenu(p, attractieId));
        } else if (type.equals("STORING_STOP")) {
            Bukkit.getScheduler().runTask(this, () -> {
                // Stores the command run when a storing is resolved, used by the storing menu when
                // the flag turns false.
                getConfig().set("attracties." + attractieId + ".storing_instellingen.command_stop", input);
                saveConfig();
            });
            p.sendMessage(ChatColor.GREEN + "Oplos-storing command succesvol bijgewerkt!");
            schoonSessie(p);
            Bukkit.getScheduler().runTask(this, () -> openEditMenu(p, attractieId));
        }
    }

    /**
     * Removes all three session entries, so one call ends any kind of session; removing a missing
     * key does nothing.
     */
    private void schoonSessie(Player p) {
        chatSessieAttractie.remove(p.getUniqueId());
        chatSessieType.remove(p.getUniqueId());
        chatSessieKnopNummer.remove(p.getUniqueId());
    }

    /**
     * Turns a display naam from a main-menu title back into its config key by scanning the direct
     * children of attracties and comparing names ignoring case; the first match wins.
     */
    private String getAttractieIdByNaam(String displayNaam) {
        // Without any attracties section there is nothing to match, so null is returned.
        if (getConfig().getConfigurationSection("attracties") == null) return null;
        for (String key : getConfig().getConfigurationSection("attracties").getKeys(false)) {
            if (getConfig().getString("attracties." + key + ".naam").equalsIgnoreCase(displayNaam)) return key;
        }
        return null;
    }

    private ChatColor getStatusKleur(String status) {
        // Uppercases first, so geopend and GEOPEND get the same colour; any other value is shown
        // in white.
        return switch (status.toUpperCase()) {
            case "GEOPEND" -> ChatColor.GREEN;
            case "TESTEN" -> ChatColor.YELLOW;
            case "ONDERHOUD" -> ChatColor.GOLD;
            case "GESLOTEN" -> ChatColor.RED;
            default -> ChatColor.WHITE;
        };
    }

    // --- BORDJES INTERACTIE ---
    @EventHandler
    public void onSignInteract(PlayerInteractEvent e) {
        // Only right-clicks on a block whose state is a sign go on; the pattern variable gives the
        // sign's lines.
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK || e.getClickedBlock() == null || !(e.getClickedBlock().getState() instanceof Sign sign)) return;

        // The colour codes are stripped from the first line, so a coloured [Walibi] header still
        // matches, in any letter case.
        if (!ChatColor.stripColor(sign.getLine(0)).equalsIgnoreCase("[Walibi]")) return;

        Player p = e.getPlayer();
        // The second line must hold the config key; it is lowercased to match keys made by create.
        String attractieId = sign.getLine(1).toLowerCase();
        // The third line picks the action: menu, storingmenu, statusmenu, or a button name
        // starting with knop.
        String actie = sign.getLine(2).toLowerCase();

        // Signs that name an unknown ride are ignored without any message.
        if (!getConfig().contains("attracties." + attractieId)) return;

        // Koppelen van specifieke permissies aan elk bordje
        if (actie.equals("menu")) {
            if (!p.hasPermission("walibiworld.control") && !p.hasPermission("walibiworld.admin")) {
                p.sendMessage(ChatColor.RED + "Je hebt geen permissie om dit besturingsbordje te gebruiken.");
                return;
            }
            openHoofdMenu(p, attractieId);
        } 
        else if (actie.equals("storingmenu")) {
            if (!p.hasPermission("walibiworld.storing") && !p.hasPermission("walibiworld.admin")) {
                p.sendMessage(ChatColor.RED + "Je hebt geen permissie om dit storingsbordje te gebruiken.");
                return;
            }
            openStoringMenu(p, attractieId);
        }
        else if (actie.equals("statusmenu")) {
            if (!p.hasPermission("walibiworld.status") && !p.hasPermission("walibiworld.admin")) {
                p.sendMessage(ChatColor.RED + "Je hebt geen permissie om dit statusbordje te gebruiken.");
                return;
            }
            openStatusMenu(p, attractieId);
        } 
        else if (actie.startsWith("knop")) {
            // Button signs need the same permission as the main menu, where the same buttons can
            // be pressed.
            if (!p.hasPermission("walibiworld.control") && !p.hasPermission("walibiworld.admin")) {
                p.sendMessage(ChatColor.RED + "Je hebt geen permissie om attractieknoppen te bedienen.");
                return;
            }
            // Like the main menu, an active storing blocks every button.
            if (getConfig().getBoolean("attracties." + attractieId + ".storing")) {
                p.sendMessage(ChatColor.RED + "Noodstop is actief!");
                return;
            }
            // The third line is used as the button key itself, so a sign with knop_2 runs
            // knoppen.knop_2.command; a line that matches no stored button gives null and nothing
            // runs.
            String cmd = getConfig().getString("attracties." + attractieId + ".knoppen." + actie + ".command");
            if (cmd != null) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
        }
    }
}
