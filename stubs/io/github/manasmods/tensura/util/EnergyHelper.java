// Stand-in for Tensura's energy helper (not the real Tensura): the maxima kept in the existence storage.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.world.entity.Entity;

public class EnergyHelper {
    public static double getMaxMagicule(Entity entity) {
        return TensuraStorages.getExistenceFrom(entity).maxMagicule;
    }

    public static double getMaxAura(Entity entity) {
        return TensuraStorages.getExistenceFrom(entity).maxAura;
    }
}
