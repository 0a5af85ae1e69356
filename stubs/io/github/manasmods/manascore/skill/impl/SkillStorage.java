// Stand-in for ManasCore's skill storage (not the real ManasCore): the skills an entity has learned.
package io.github.manasmods.manascore.skill.impl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.resources.ResourceLocation;

public class SkillStorage {
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();

    public void learnSkill(ManasSkillInstance instance) {
        skills.put(instance.getSkill().getRegistryName(), instance);
    }

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(skills.get(id));
    }

    public Collection<ManasSkillInstance> getLearnedSkills() {
        return skills.values();
    }
}
