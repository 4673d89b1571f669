// Example start: does the loader's and the game's part on the stand-in for Minecraft and NeoForge.
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class AnvilAscensionExample {
    public static void main(String[] args) throws Exception {
        IEventBus bus = loadMod(Dist.CLIENT);
        ItemStack book = enchanted(Items.ENCHANTED_BOOK, new Holder.Direct<>(new Enchantment("Sharpness", 5, Set.of(), null)), 5);
        AnvilUpdateEvent anvil = bus.post(new AnvilUpdateEvent(book, book, null,
                new AnvilUpdateEvent.AnvilResult(book, 5, 0), new Player(false)));
        List<Component> tooltip = tooltip(anvil.getOutput());
        bus.post(new ItemTooltipEvent(anvil.getOutput(), tooltip));
        System.out.println("Two Sharpness V books: xp cost " + anvil.getXpCost() + ", material cost " + anvil.getMaterialCost());
        tooltip.forEach(line -> System.out.println("  " + line.getString() + " (" + line.getColor() + ")"));
    }

    // The loader's part: finds the mod by its metadata and loads its classes for this side.
    public static IEventBus loadMod(Dist dist) throws Exception {
        IEventBus bus = BusBuilder.builder().build();
        ClassLoader loader = AnvilAscensionExample.class.getClassLoader();
        Path metadata = Path.of(loader.getResource("META-INF/neoforge.mods.toml").toURI());
        // Takes the first modId by splitting the text rather than parsing TOML, so only the first
        // mod in the file is found, unlike NeoForge's loader, which reads every mod entry.
        String modId = Files.readString(metadata).split("modId = \"")[1].split("\"")[0];
        Path root = metadata.getParent().getParent();
        for (Path file : Files.walk(root).filter(path -> path.toString().endsWith(".class")).toList()) {
            Class<?> type = Class.forName(root.relativize(file).toString().replace(".class", "").replace('/', '.'), false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                // Only a public no-argument constructor is used, so a mod class whose constructor
                // takes the IEventBus or ModContainer that NeoForge's loader supplies fails here
                // with NoSuchMethodException.
                type.getConstructor().newInstance();
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(dist)) {
                bus.register(type);
            }
        }
        return bus;
    }

    public static ItemStack enchanted(Item item, Holder<Enchantment> enchantment, int level) {
        ItemStack stack = new ItemStack(item);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(enchantment, level);
        EnchantmentHelper.setEnchantments(stack, enchantments.toImmutable());
        return stack;
    }

    public static List<Component> tooltip(ItemStack book) {
        List<Component> lines = new ArrayList<>(List.of(book.getHoverName()));
        EnchantmentHelper.getEnchantmentsForCrafting(book).entrySet()
                .forEach(entry -> lines.add(Enchantment.getFullname(entry.getKey(), entry.getIntValue())));
        return lines;
    }
}
