/*
 * Loads the mod's event handlers onto a new bus for one side and checks what they make of anvil
 * combinations and tooltips for swords and books. The anvil helpers seed an AnvilUpdateEvent with
 * a vanilla output, an XP cost and material cost 1, post it and read the output and costs back
 * from that same event, so a field no handler changes keeps its seeded value. Sharpness and Smite
 * both cap at level 5 and accept only SWORD, while books accept any enchantment through
 * ItemStack.supportsEnchantment.
 */
package dev.fentavex.anvilascension;

import static example.AnvilAscensionExample.enchanted;
import static example.AnvilAscensionExample.loadMod;
import static example.AnvilAscensionExample.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

class AnvilAscensionTest {
    static final Item SWORD = new Item("Sword");
    /**
     * The shared exclusive set name makes Enchantment.areCompatible false for Sharpness and Smite,
     * which the Smite case in levelRules depends on.
     */
    static final Holder<Enchantment> SHARPNESS = new Holder.Direct<>(new Enchantment("Sharpness", 5, Set.of(SWORD), "damage"));
    static final Holder<Enchantment> SMITE = new Holder.Direct<>(new Enchantment("Smite", 5, Set.of(SWORD), "damage"));
    static final ItemStack EMPTY = ItemStack.EMPTY;

    /**
     * A null name means no rename text, and creative sets Player.hasInfiniteMaterials; the posted
     * event itself is returned so a test can read costs as well as output.
     */
    static AnvilUpdateEvent anvil(ItemStack left, ItemStack right, String name, ItemStack vanilla, int xpCost, boolean creative)
            throws Exception {
        return loadMod(Dist.DEDICATED_SERVER).post(new AnvilUpdateEvent(left, right, name,
                new AnvilUpdateEvent.AnvilResult(vanilla, xpCost, 1), new Player(creative)));
    }

    static ItemStack output(ItemStack left, ItemStack right, ItemStack vanilla, int xpCost) throws Exception {
        return anvil(left, right, null, vanilla, xpCost, false).getOutput();
    }

    /**
     * Books keep their levels as stored enchantments, so the component is picked by item; any
     * stack without Sharpness, EMPTY included, reads 0.
     */
    static int sharpness(ItemStack stack) {
        return EnchantmentHelper.getEnchantmentsForCrafting(stack).getLevel(SHARPNESS);
    }

    static ItemStack book(Holder<Enchantment> enchantment, int level) {
        return enchanted(Items.ENCHANTED_BOOK, enchantment, level);
    }

    /**
     * For book(SHARPNESS, 6) the lines are the name, Sharpness VI and the appended plain Sharpness
     * V, so three flags come back in that order.
     */
    static List<Boolean> blue(ItemStack stack, Dist dist) throws Exception {
        List<Component> tooltip = tooltip(stack);
        tooltip.add(Component.literal("Sharpness V"));
        loadMod(dist).post(new ItemTooltipEvent(stack, tooltip));
        return tooltip.stream().map(line -> line.getColor() == ChatFormatting.BLUE).toList();
    }

    @Test
    void twoBooksAtTheMaximumCombineOneHigherAtCostThirtyNineAtMost() throws Exception {
        // Two Sharpness V books with a vanilla cost of 42 are expected to give Sharpness VI, one
        // above the maximum of 5, at XP cost 39.
        AnvilUpdateEvent event = anvil(book(SHARPNESS, 5), book(SHARPNESS, 5), null, book(SHARPNESS, 5), 42, false);
        assertEquals(List.of(6, 39), List.of(sharpness(event.getOutput()), event.getXpCost()));
    }

    @Test
    void tooExpensiveOutputIsRebuilt() throws Exception {
        ItemStack sword = enchanted(SWORD, SHARPNESS, 5);
        sword.set(DataComponents.CUSTOM_NAME, Component.literal("Old"));
        sword.set(DataComponents.REPAIR_COST, 31);
        AnvilUpdateEvent event = anvil(sword, book(SHARPNESS, 7), "Blade", EMPTY, 45, false);
        ItemStack output = event.getOutput();
        // Expected: the book's level 7, the rename Blade in place of Old, repair cost 63 = 31 * 2
        // + 1 as AnvilMenu.calculateIncreasedRepairCost gives for 31, XP cost 39 where 45 came in,
        // and material cost 0 where 1 came in.
        assertEquals(List.of(7, "Blade", 63, 39, 0), List.of(sharpness(output), output.getHoverName().getString(),
                output.getOrDefault(DataComponents.REPAIR_COST, 0), event.getXpCost(), event.getMaterialCost()));
        // A blank rename counts as none under StringUtil.isBlank, and the result is expected to
        // carry no custom name at all, not even Old.
        assertEquals(false, anvil(sword, book(SHARPNESS, 7), " ", EMPTY, 45, false).getOutput().has(DataComponents.CUSTOM_NAME));
    }

    @Test
    void levelRules() throws Exception {
        assertEquals(7, sharpness(output(enchanted(SWORD, SHARPNESS, 5), book(SHARPNESS, 7), enchanted(SWORD, SHARPNESS, 5), 10)));
        // Two Sharpness X books are expected to stay at level 10 rather than rise to 11.
        assertEquals(10, sharpness(output(book(SHARPNESS, 10), book(SHARPNESS, 10), book(SHARPNESS, 5), 10)));
        // Smite on the sword rules out Sharpness, so the output is expected to hold no Sharpness.
        assertEquals(0, sharpness(output(enchanted(SWORD, SMITE, 5), book(SHARPNESS, 6), enchanted(SWORD, SMITE, 5), 10)));
        ItemStack stick = new ItemStack(new Item("Stick"));
        // A stick is neither a book nor among Sharpness's supported items, so a survival player
        // gets EMPTY, while the creative case below still expects level 6.
        assertEquals(EMPTY, output(stick, book(SHARPNESS, 6), EMPTY, 45));
        assertEquals(6, sharpness(anvil(stick, book(SHARPNESS, 6), null, EMPTY, 45, true).getOutput()));
    }

    @Test
    void vanillaResultStandsWhenNothingAscends() throws Exception {
        Holder<Enchantment> mending = new Holder.Direct<>(new Enchantment("Mending", 1, Set.of(SWORD), null));
        ItemStack vanilla = enchanted(SWORD, SHARPNESS, 5);
        // A second sword as the right input, or two books of Mending, whose maximum is 1 and which
        // has no exclusive set, leave the vanilla output in place.
        assertEquals(vanilla, output(enchanted(SWORD, SHARPNESS, 5), enchanted(SWORD, SHARPNESS, 6), vanilla, 5));
        assertEquals(vanilla, output(book(mending, 1), book(mending, 1), vanilla, 5));
        // With vanilla EMPTY at cost 39, Sharpness V plus a VI book is expected to stay EMPTY.
        assertEquals(EMPTY, output(enchanted(SWORD, SHARPNESS, 5), book(SHARPNESS, 6), EMPTY, 39));
    }

    @Test
    void onlyAnAscendedBookTooltipTurnsBlueOnTheClient() throws Exception {
        // On the client the name and the Sharpness VI line of an above-maximum book turn blue
        // while the appended line stays plain; on a server, or for a level-5 book, no line
        // changes.
        assertEquals(List.of(true, true, false), blue(book(SHARPNESS, 6), Dist.CLIENT));
        assertEquals(List.of(false, false, false), blue(book(SHARPNESS, 6), Dist.DEDICATED_SERVER));
        assertEquals(List.of(false, false, false), blue(book(SHARPNESS, 5), Dist.CLIENT));
    }
}
