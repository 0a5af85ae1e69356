// Stand-in for Tensura's ability preset (not the real Tensura): three slots.
package io.github.manasmods.tensura.storage.ability;

import java.util.ArrayList;
import java.util.List;

public class AbilityPreset {
    private final List<AbilitySlot> abilities = new ArrayList<>();

    public AbilityPreset() {
        for (int i = 0; i < 3; i++) abilities.add(new AbilitySlot(null, 0));
    }

    public List<AbilitySlot> getAbilities() {
        return abilities;
    }
}
