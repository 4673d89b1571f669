// Stand-in for Minecraft.
package net.minecraft.world.item;

public final class Items {
    public static final Item ENCHANTED_BOOK = new Item("Enchanted Book");
}
