// Stand-in for the server API: the colours the plug-in uses, as their section-sign codes.
package org.bukkit;

public enum ChatColor {
    /**
     * Only nine of Bukkit's colours are defined.
     */
    DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

    private static final char CODE = '\u00A7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + CODE + code;
    }

    /** The text without any colour or format codes. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)" + CODE + "[0-9a-fk-or]", "");
    }
}
