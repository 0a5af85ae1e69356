// Stand-in for Tensura's existence storage (not the real Tensura): magicules and aura with their maxima.
package io.github.manasmods.tensura.storage.ep;

public class IExistence {
    public double magicule, maxMagicule, aura, maxAura;

    public double getMagicule() {
        return magicule;
    }

    public double getAura() {
        return aura;
    }
}
