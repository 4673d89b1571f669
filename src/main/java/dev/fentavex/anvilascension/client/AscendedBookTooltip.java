/*
 * Marks ascended levels on enchanted book tooltips on the client. For each stored enchantment with
 * a maximum above 1 whose level exceeds that maximum, it records the full name with level. It then
 * turns the item name line, and every later line whose text equals one of those names, blue. Books
 * without such levels are left untouched.
 */
package dev.fentavex.anvilascension.client;

import dev.fentavex.anvilascension.AnvilAscension;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = AnvilAscension.MOD_ID, value = Dist.CLIENT)
public final class AscendedBookTooltip {
    private AscendedBookTooltip() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(Items.ENCHANTED_BOOK)) {
            return;
        }

        // Books keep their enchantments in the stored component, and a book without it yields no
        // names and returns below.
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        Set<String> ascendedNames = new HashSet<>();
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            int level = entry.getIntValue();
            if (enchantment.value().getMaxLevel() > 1 && level > enchantment.value().getMaxLevel()) {
                // Each name is kept as plain text with its level, so styling does not affect the
                // comparison.
                ascendedNames.add(Enchantment.getFullname(enchantment, level).getString());
            }
        }

        if (ascendedNames.isEmpty()) {
            return;
        }

        List<Component> tooltip = event.getToolTip();
        if (!tooltip.isEmpty()) {
            // The first entry is the item's name, and it is copied and restyled rather than
            // changed in place.
            tooltip.set(0, tooltip.getFirst().copy().withStyle(ChatFormatting.BLUE));
        }

        // Tooltip lines are matched against the exact full names of the ascended enchantments.
        for (int i = 1; i < tooltip.size(); i++) {
            // The loop starts at 1 so the name line is not compared, and unmatched lines keep
            // their style.
            Component line = tooltip.get(i);
            if (ascendedNames.contains(line.getString())) {
                tooltip.set(i, line.copy().withStyle(ChatFormatting.BLUE));
            }
        }
    }
}
