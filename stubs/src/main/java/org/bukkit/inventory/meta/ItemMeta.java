// Stand-in for the server API: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class ItemMeta {
    private String displayName = "";
    private List<String> lore = new ArrayList<>();

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * A null lore throws here, where Bukkit clears the lore.
     */
    public void setLore(List<String> lore) {
        this.lore = new ArrayList<>(lore);
    }

    @Override
    public String toString() {
        List<String> lines = new ArrayList<>(lore);
        lines.add(0, displayName);
        return String.join(" | ", lines);
    }
}
