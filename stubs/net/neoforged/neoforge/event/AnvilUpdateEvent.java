// Stand-in for NeoForge.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/**
 * Has no cancel, unlike NeoForge's AnvilUpdateEvent, which is cancellable.
 */
public class AnvilUpdateEvent extends Event {
    private final ItemStack left;
    private final ItemStack right;
    private final String name;
    private final AnvilResult vanillaResult;
    private final Player player;
    private ItemStack output;
    private int xpCost;
    private int materialCost;

    public AnvilUpdateEvent(ItemStack left, ItemStack right, String name, AnvilResult vanillaResult, Player player) {
        this.left = left;
        this.right = right;
        this.name = name;
        this.vanillaResult = vanillaResult;
        this.player = player;
        output = vanillaResult.output();
        xpCost = vanillaResult.xpCost();
        materialCost = vanillaResult.materialCost();
    }

    public ItemStack getLeft() {
        return left;
    }

    public ItemStack getRight() {
        return right;
    }

    public String getName() {
        return name;
    }

    public AnvilResult getVanillaResult() {
        return vanillaResult;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getOutput() {
        return output;
    }

    public void setOutput(ItemStack output) {
        this.output = output;
    }

    public int getXpCost() {
        return xpCost;
    }

    public void setXpCost(int xpCost) {
        this.xpCost = xpCost;
    }

    public int getMaterialCost() {
        return materialCost;
    }

    public void setMaterialCost(int materialCost) {
        this.materialCost = materialCost;
    }

    public record AnvilResult(ItemStack output, int xpCost, int materialCost) {
    }
}
