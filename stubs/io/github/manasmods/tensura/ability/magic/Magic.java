// Stand-in for Tensura's magic skill (not the real Tensura): a skill with a casting time in ticks.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class Magic extends ManasSkill {
    private final int castingTime;

    public Magic(ResourceLocation registryName, int castingTime) {
        super(registryName);
        this.castingTime = castingTime;
    }

    public int getCastingTime(ManasSkillInstance instance, Entity entity) {
        return castingTime;
    }

    public int getCastingTime(ManasSkillInstance instance, Entity entity, int mode) {
        return castingTime;
    }

    public boolean isInstantCast(ManasSkillInstance instance, Entity entity) {
        return castingTime <= 0;
    }
}
