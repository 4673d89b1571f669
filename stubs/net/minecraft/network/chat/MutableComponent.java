// Stand-in for Minecraft.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * copy returns this and withStyle returns a new record, unlike Minecraft, where copy builds a new
 * component and withStyle changes this one.
 */
public record MutableComponent(String getString, ChatFormatting getColor) implements Component {
    @Override
    public MutableComponent copy() {
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return new MutableComponent(getString, format);
    }
}
