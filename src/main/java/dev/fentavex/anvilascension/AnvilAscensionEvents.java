/*
 * Lets anvil combining with an enchanted book raise levelled enchantments above their normal
 * maximum, up to MAX_ASCENDED_LEVEL. onAnvilUpdate first uses hasAscendedEnchantment to check that
 * some level already is, or would become, above maximum. When vanilla produced an output,
 * applyAscendedLevels raises levels on a copy of it. When vanilla refused at a cost of 40 or more,
 * rebuildEnchantments builds the result from the left item. Both paths restore the left item's
 * existing above-maximum levels, gate every change through canApply and report whether anything
 * changed, and no output is set otherwise.
 */
package dev.fentavex.anvilascension;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

@EventBusSubscriber(modid = AnvilAscension.MOD_ID)
public final class AnvilAscensionEvents {
    // Highest level an enchantment can be raised to through the anvil.
    public static final int MAX_ASCENDED_LEVEL = 10;
    /**
     * One below the cost of 40 that onAnvilUpdate treats as vanilla refusing, so a capped cost
     * stays within what survival players can pay.
     */
    private static final int SURVIVAL_ANVIL_COST_LIMIT = 39;

    private AnvilAscensionEvents() {
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // Only anvil uses with an enchanted book in the right slot are handled, and anything else
        // keeps the vanilla result.
        if (left.isEmpty() || right.isEmpty() || !right.is(Items.ENCHANTED_BOOK)) {
            return;
        }

        // getEnchantmentsForCrafting reads stored enchantments for books and regular enchantments
        // for other items, so both slots are read the same way.
        ItemEnchantments leftEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(left);
        ItemEnchantments rightEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(right);
        // Leaves vanilla alone unless some level already is, or would become, above its
        // enchantment's maximum.
        if (rightEnchantments.isEmpty() || !hasAscendedEnchantment(leftEnchantments, rightEnchantments)) {
            return;
        }

        // Decides whether equal levels merge one higher in applyAscendedLevels, and which branch
        // rebuildEnchantments takes.
        boolean leftIsBook = left.is(Items.ENCHANTED_BOOK);
        ItemStack vanillaOutput = event.getVanillaResult().output();
        // When vanilla produced a result, a copy keeps vanilla's name, repair cost and material
        // count, and only its enchantments are raised.
        if (!vanillaOutput.isEmpty()) {
            ItemStack output = vanillaOutput.copy();
            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(output));
            if (applyAscendedLevels(left, leftEnchantments, rightEnchantments, mutable, leftIsBook,
                    event.getPlayer().hasInfiniteMaterials())) {
                EnchantmentHelper.setEnchantments(output, mutable.toImmutable());
                event.setOutput(output);
                // Keeps vanilla's cost when it is lower and otherwise caps it, so a cost of 45
                // becomes 39.
                event.setXpCost(Math.min(event.getXpCost(), SURVIVAL_ANVIL_COST_LIMIT));
            }
            // If nothing was raised, the vanilla result stands unchanged.
            return;
        }

        // Reaching here means vanilla gave no output, and the result is built only when vanilla's
        // cost was 40 or more; other empty results are left alone.
        if (event.getVanillaResult().xpCost() < 40) {
            return;
        }

        // Builds the result from the left item, starting from all of its current enchantments.
        ItemStack output = left.copy();
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(leftEnchantments);
        if (!rebuildEnchantments(left, leftEnchantments, rightEnchantments, mutable, leftIsBook,
                event.getPlayer().hasInfiniteMaterials())) {
            return;
        }

        applyRequestedName(output, left, event.getName());
        // The new prior-work cost comes from the larger of the two inputs' costs, with a missing
        // value counting as 0.
        output.set(DataComponents.REPAIR_COST, AnvilMenu.calculateIncreasedRepairCost(Math.max(
                left.getOrDefault(DataComponents.REPAIR_COST, 0),
                right.getOrDefault(DataComponents.REPAIR_COST, 0)
        )));
        EnchantmentHelper.setEnchantments(output, mutable.toImmutable());
        event.setOutput(output);
        // A fixed cost of 39 keeps the result affordable however many levels were added.
        event.setXpCost(SURVIVAL_ANVIL_COST_LIMIT);
        event.setMaterialCost(0);
    }

    /**
     * Returns true if the left item already holds a levelled enchantment above its maximum, or if
     * a book enchantment is above maximum or would combine above it. For example, with a maximum
     * of 5, left 5 and right 5 combine to 6 and return true, while left 3 and right 5 give 5 and
     * do not.
     */
    private static boolean hasAscendedEnchantment(ItemEnchantments leftEnchantments, ItemEnchantments rightEnchantments) {
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : leftEnchantments.entrySet()) {
            if (isLevelled(entry.getKey()) && entry.getIntValue() > entry.getKey().value().getMaxLevel()) {
                return true;
            }
        }

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : rightEnchantments.entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            int leftLevel = leftEnchantments.getLevel(enchantment);
            int rightLevel = entry.getIntValue();
            // Equal levels combine one higher and otherwise the higher level wins; an enchantment
            // absent on the left reads as level 0.
            int combinedLevel = leftLevel == rightLevel ? rightLevel + 1 : Math.max(leftLevel, rightLevel);
            if (isLevelled(enchantment) && (rightLevel > enchantment.value().getMaxLevel()
                    || combinedLevel > enchantment.value().getMaxLevel())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Raises levels in mutable, which starts as the vanilla output's enchantments, and returns
     * whether any level was set.
     */
    private static boolean applyAscendedLevels(
            ItemStack stack,
            ItemEnchantments leftEnchantments,
            ItemEnchantments rightEnchantments,
            ItemEnchantments.Mutable mutable,
            boolean leftIsBook,
            boolean infiniteMaterials
    ) {
        // Levels from the left item that are above maximum but higher than the output's go back in
        // first.
        boolean changed = restoreExistingAscendedLevels(leftEnchantments, mutable);

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : rightEnchantments.entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            if (!isLevelled(enchantment)) {
                continue;
            }

            int leftLevel = leftEnchantments.getLevel(enchantment);
            // Book levels above 10 are cut to 10 before comparing.
            int rightLevel = Math.min(entry.getIntValue(), MAX_ASCENDED_LEVEL);
            int targetLevel;
            // With a book on the left, equal levels merge one higher, capped at 10, so V and V
            // give VI. For any other left item only the higher level is kept, so V on a sword plus
            // a V book stays V.
            if (leftIsBook) {
                targetLevel = leftLevel == rightLevel ? Math.min(rightLevel + 1, MAX_ASCENDED_LEVEL) : Math.max(leftLevel, rightLevel);
            } else {
                targetLevel = Math.max(leftLevel, rightLevel);
            }

            // The level is set only when it exceeds the normal maximum (in-range results stay as
            // vanilla made them), when canApply allows it, and when it beats the level already
            // present.
            if (targetLevel > enchantment.value().getMaxLevel() && canApply(stack, enchantment, mutable, infiniteMaterials) && targetLevel > mutable.getLevel(enchantment)) {
                mutable.set(enchantment, targetLevel);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Builds the enchantments for a result vanilla refused, with mutable starting as the left
     * item's enchantments, and returns whether any level was raised.
     */
    private static boolean rebuildEnchantments(
            ItemStack stack,
            ItemEnchantments leftEnchantments,
            ItemEnchantments rightEnchantments,
            ItemEnchantments.Mutable mutable,
            boolean leftIsBook,
            boolean infiniteMaterials
    ) {
        boolean changed = restoreExistingAscendedLevels(leftEnchantments, mutable);

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : rightEnchantments.entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            int leftLevel = leftEnchantments.getLevel(enchantment);
            int rightLevel = entry.getIntValue();
            int targetLevel;

            // An above-maximum book level on a non-book item is used as it is, capped at 10,
            // without merging; with maximum 5, an item at VI plus a VI book stays VI.
            if (isLevelled(enchantment) && !leftIsBook && rightLevel > enchantment.value().getMaxLevel()) {
                targetLevel = Math.max(leftLevel, Math.min(rightLevel, MAX_ASCENDED_LEVEL));
            } else {
                // Otherwise equal levels merge one higher, even on non-book items, and the result
                // is capped at 10 for levelled enchantments or at the normal maximum for
                // single-level ones. For example, a single-level enchantment at 1 and 1 gives 2,
                // which is cut back to 1.
                targetLevel = leftLevel == rightLevel ? rightLevel + 1 : Math.max(leftLevel, rightLevel);
                targetLevel = Math.min(targetLevel, isLevelled(enchantment) ? MAX_ASCENDED_LEVEL : enchantment.value().getMaxLevel());
            }

            // Because mutable holds every left enchantment, canApply also checks compatibility
            // against those.
            if (canApply(stack, enchantment, mutable, infiniteMaterials) && targetLevel > mutable.getLevel(enchantment)) {
                mutable.set(enchantment, targetLevel);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Copies each levelled left enchantment above its maximum into mutable, capped at 10, when
     * mutable holds a lower level; with maximum 5 and mutable at 5, a level 12 entry becomes 10.
     */
    private static boolean restoreExistingAscendedLevels(ItemEnchantments leftEnchantments, ItemEnchantments.Mutable mutable) {
        boolean changed = false;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : leftEnchantments.entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            int existingLevel = Math.min(entry.getIntValue(), MAX_ASCENDED_LEVEL);
            if (isLevelled(enchantment)
                    && existingLevel > enchantment.value().getMaxLevel()
                    && existingLevel > mutable.getLevel(enchantment)) {
                mutable.set(enchantment, existingLevel);
                changed = true;
            }
        }

        return changed;
    }

    private static boolean canApply(
            ItemStack stack,
            Holder<Enchantment> enchantment,
            ItemEnchantments.Mutable mutable,
            boolean infiniteMaterials
    ) {
        // Players with infinite materials may apply enchantments the item does not support.
        if (!infiniteMaterials && !stack.supportsEnchantment(enchantment)) {
            return false;
        }

        // The enchantment itself is skipped, so an existing lower level of it does not block
        // raising it.
        for (Holder<Enchantment> existing : mutable.keySet()) {
            if (!existing.equals(enchantment) && !Enchantment.areCompatible(enchantment, existing)) {
                return false;
            }
        }

        return true;
    }

    /**
     * An enchantment with a maximum of 1 is never raised past that maximum by this class.
     */
    private static boolean isLevelled(Holder<Enchantment> enchantment) {
        return enchantment.value().getMaxLevel() > 1;
    }

    /**
     * Follows anvil renaming: a blank or null name clears an existing custom name, and a name
     * equal to the shown name leaves the copy's name as it was.
     */
    private static void applyRequestedName(ItemStack target, ItemStack source, String name) {
        if (name == null || StringUtil.isBlank(name)) {
            if (source.has(DataComponents.CUSTOM_NAME)) {
                target.remove(DataComponents.CUSTOM_NAME);
            }
        } else if (!name.equals(source.getHoverName().getString())) {
            target.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        }
    }
}
