// Stand-in for ManasCore's skill API (not the real ManasCore): each entity has one skill storage.
package io.github.manasmods.manascore.skill.api;

import java.util.Map;
import java.util.WeakHashMap;

import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.world.entity.Entity;

public class SkillAPI {
    private static final Map<Entity, SkillStorage> STORAGES = new WeakHashMap<>();

    public static SkillStorage getSkillsFrom(Entity entity) {
        return STORAGES.computeIfAbsent(entity, e -> new SkillStorage());
    }
}
