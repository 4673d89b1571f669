// Stand-in for Minecraft.
package net.minecraft.world.inventory;

/**
 * Doubles plus one without the clamp at Integer.MAX_VALUE that Minecraft applies, so large costs
 * overflow here.
 */
public class AnvilMenu {
    public static int calculateIncreasedRepairCost(int cost) {
        return cost * 2 + 1;
    }
}
