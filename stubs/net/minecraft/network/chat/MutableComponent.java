// Stand-in for Minecraft 1.21.1's mutable text component (not the real game).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent extends Component {
    MutableComponent(String text) {
        super(text);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Replaces the code; Minecraft merges, keeping bold with red.
        style = formatting;
        return this;
    }
}
