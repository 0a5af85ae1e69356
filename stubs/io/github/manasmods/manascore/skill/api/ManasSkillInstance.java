// Stand-in for ManasCore's skill instance (not the real ManasCore): one player's state of a skill.
// The server stand-in changes none of it; the host and the tests do.
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    /** Below 0 while the skill is still locked. */
    public double mastery;
    public int maxMastery = 100;
    public boolean toggled;
    public boolean toggleable;
    /** Cooldown ticks left per mode. */
    public final Map<Integer, Integer> cooldowns = new HashMap<>();
    private CompoundTag tag;

    public ManasSkillInstance(ManasSkill skill, double mastery) {
        this.skill = skill;
        this.mastery = mastery;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public double getMastery() {
        return mastery;
    }

    public int getMaxMastery() {
        return maxMastery;
    }

    public boolean isMastered(Entity entity) {
        return mastery >= maxMastery;
    }

    public boolean isToggled() {
        return toggled;
    }

    public boolean canBeToggled(Entity entity) {
        return toggleable;
    }

    public boolean onCoolDown(int mode) {
        return cooldowns.getOrDefault(mode, 0) > 0;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
}
