// Stand-in for the server API: what a block holds beside its type.
package org.bukkit.block;

public interface BlockState {
}
