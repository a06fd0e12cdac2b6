// Stand-in for the server API: a sign's four lines of text.
package org.bukkit.block;

public interface Sign extends BlockState {
    String getLine(int index);
}
