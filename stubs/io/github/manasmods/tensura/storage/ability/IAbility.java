// Stand-in for Tensura's ability storage (not the real Tensura): nine presets and the active one.
package io.github.manasmods.tensura.storage.ability;

import java.util.ArrayList;
import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public class IAbility {
    public int activePreset;
    private final List<AbilityPreset> presets = new ArrayList<>();

    public IAbility() {
        for (int p = 0; p < 9; p++) presets.add(new AbilityPreset());
    }

    public int getActivePreset() {
        return activePreset;
    }

    public AbilityPreset getPreset(int index) {
        return index >= 0 && index < presets.size() ? presets.get(index) : null;
    }

    public void setAbilitySlot(int preset, int slot, ManasSkill skill, int mode) {
        presets.get(preset).getAbilities().set(slot, new AbilitySlot(skill, mode));
    }
}
