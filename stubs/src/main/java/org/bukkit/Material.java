// Stand-in for the server API: the item types the plug-in's menus show.
package org.bukkit;

public enum Material {
    ANVIL, BARRIER, CHAIN_COMMAND_BLOCK, CLOCK, COMMAND_BLOCK, EMERALD_BLOCK, LIME_WOOL, OAK_SIGN, ORANGE_WOOL, PAPER,
    RED_WOOL, REDSTONE_BLOCK, REDSTONE_LAMP, STONE_BUTTON, YELLOW_WOOL
}
