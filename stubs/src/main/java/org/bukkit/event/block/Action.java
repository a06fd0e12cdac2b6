// Stand-in for the server API: how a player interacts; the stand-in server only right-clicks blocks.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
