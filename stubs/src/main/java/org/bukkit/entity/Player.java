// Stand-in for the server API: a player with the permissions granted to it, and what it types and clicks.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private InventoryView openView;

    public Player(String name) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setPermission(String node, boolean granted) {
        if (granted) permissions.add(node);
        else permissions.remove(node);
    }

    @Override
    public boolean hasPermission(String node) {
        // Only nodes set through setPermission count here; Bukkit also grants nodes by their
        // plugin.yml default and to operators.
        return permissions.contains(node);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        Bukkit.getServer().print("[menu] " + inventory);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        openView = null;
        Bukkit.getServer().print("[menu closed]");
    }

    /** Types a command, without its slash. */
    public boolean performCommand(String commandLine) {
        boolean known = Bukkit.dispatchCommand(this, commandLine);
        // Here queued tasks run right after the command; in Bukkit they wait for the next server
        // tick.
        Bukkit.getScheduler().tick();
        return known;
    }

    public void chat(String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        fire(event);
        if (!event.isCancelled()) Bukkit.broadcastMessage("<" + name + "> " + message);
    }

    /** Clicks a raw slot of the open inventory view, if one is open. */
    public void click(int rawSlot, boolean rightClick) {
        if (openView != null) fire(new InventoryClickEvent(this, openView, rawSlot, rightClick));
    }

    public void interact(Action action, Block block) {
        fire(new PlayerInteractEvent(this, action, block));
    }

    private void fire(Object event) {
        Bukkit.getServer().getPluginManager().callEvent(event);
        Bukkit.getScheduler().tick();
    }
}
