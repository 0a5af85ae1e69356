// Stand-in for Tensura's storages (not the real Tensura): each entity has one of each.
package io.github.manasmods.tensura.storage;

import java.util.Map;
import java.util.WeakHashMap;

import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.world.entity.Entity;

public class TensuraStorages {
    private static final Map<Entity, IAbility> ABILITIES = new WeakHashMap<>();
    private static final Map<Entity, IExistence> EXISTENCES = new WeakHashMap<>();

    public static IAbility getAbilityFrom(Entity entity) {
        return ABILITIES.computeIfAbsent(entity, e -> new IAbility());
    }

    public static IExistence getExistenceFrom(Entity entity) {
        return EXISTENCES.computeIfAbsent(entity, e -> new IExistence());
    }
}
