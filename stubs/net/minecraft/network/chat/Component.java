// Stand-in for Minecraft.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Color is read straight off the component here, while Minecraft keeps it in a Style as a
 * TextColor.
 */
public interface Component {
    String getString();

    ChatFormatting getColor();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }
}
