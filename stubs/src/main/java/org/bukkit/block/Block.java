// Stand-in for the server API: a block in the world.
package org.bukkit.block;

public interface Block {
    BlockState getState();
}
