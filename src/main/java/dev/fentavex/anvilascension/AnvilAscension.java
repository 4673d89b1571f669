/*
 * Registers the mod with NeoForge under the anvil_ascension identifier, and its constructor does
 * no work.
 */
package dev.fentavex.anvilascension;

import net.neoforged.fml.common.Mod;

@Mod(AnvilAscension.MOD_ID)
public final class AnvilAscension {
    public static final String MOD_ID = "anvil_ascension";

    public AnvilAscension() {
    }
}
