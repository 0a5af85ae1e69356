// Stand-in for Minecraft 1.21.1's text component (not the real game): plain text with appended
// parts and a formatting code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.class_2561;

public class Component extends class_2561 {
    private final String text;
    protected final List<Component> siblings = new ArrayList<>();
    protected ChatFormatting style;

    Component(String text) {
        this.text = text;
    }

    public static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    public static MutableComponent empty() {
        return literal("");
    }

    /** The text with all appended parts, formatting left out. */
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
