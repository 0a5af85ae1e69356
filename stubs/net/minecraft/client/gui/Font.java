// Stand-in for Minecraft 1.21.1's font (not the real game): every glyph is 6 pixels wide and
// section-sign formatting codes take no room.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int GLYPH_WIDTH = 6;

    public int width(String text) {
        return text.replaceAll("\u00A7.?", "").length() * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
