// Stand-in for Minecraft.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * getFullname gives uncolored text with numerals only up to X, while Minecraft styles the name
 * gray, or red for curses.
 */
public record Enchantment(String name, int maxLevel, Set<Item> supportedItems, String exclusiveSet) {
    private static final String[] NUMERALS = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    public int getMaxLevel() {
        return maxLevel;
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        String set = first.value().exclusiveSet();
        return !first.equals(second) && (set == null || !set.equals(second.value().exclusiveSet()));
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        return Component.literal(enchantment.value().name() + " " + (level < NUMERALS.length ? NUMERALS[level] : level));
    }
}
