/*
 * Runs a client-side trainer that, once per client tick, activates and releases the skills
 * equipped in ability presets so that their mastery rises. clientTick reads the player's skill,
 * ability and existence storages. It then saves or restores the original preset contents for the
 * auto-learning queue, swaps queued unlearned skills into slots, and finally runs a per-slot state
 * machine picked by charge skill, summon skill or slotMode. Per-slot state lives in static
 * [preset][slot] arrays here and in TrainerSettings, so it carries over from tick to tick. Before
 * any slot packet, a preset change is sent whenever the server's active preset differs, and the
 * original preset is sent back before the method returns.
 */
package com.quaderia.tensuratrainer;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilityPreset;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;

import org.lwjgl.glfw.GLFW;

/**
 * Holds only static state and static methods. Every array below is indexed [preset 0..8][slot
 * 0..5] and is shared by every call to clientTick, so its values carry the state machines from one
 * tick to the next.
 */
public class TrainerTicker {
    
    // Tracks ticks since a skill was pressed/locked for each preset and slot
    private static int[][] releaseTimer = new int[9][6];
    /**
     * Ticks since a magic bullet activation was sent. 0 means no charge is outstanding. Activation
     * sets it to 1 so the count starts on the next tick, and passing 40 ticks without a bullet
     * resets it for a retry.
     */
    private static int[][] chargeSentTicks = new int[9][6];
    /**
     * Ticks spent aiming at a found summon. Once it reaches TrainerSettings.summonDismissDelay, an
     * activation is sent for the dismiss and the count goes back to 0.
     */
    private static int[][] summonLockTicks = new int[9][6];
    /**
     * Ticks since a summon activation was sent while no summon is visible. Above 240 the cast is
     * released as a spawn timeout. While a summon exists and this is nonzero, the slot is in its
     * Calling Forth hold phase instead of the lock phase.
     */
    private static int[][] summonSentTicks = new int[9][6];
    private static int[][] summonWaitingTicks = new int[9][6];
    /**
     * Ticks spent in the Calling Forth phase. Compared against 40 plus
     * TrainerSettings.hrelSafetyBuffer to decide when to release.
     */
    private static int[][] summonHoldingTicks = new int[9][6];
    /**
     * Ticks since a slotMode 2 cast was activated. 0 means idle, and the cast is released once
     * this reaches the target tick count.
     */
    private static int[][] holdActiveTicks = new int[9][6];
    
    // Per-slot last-dismissed tracking to avoid conflicts when multiple summons are active
    private static int[][] lastDismissedEntityId = new int[9][6];
    static { for (int p = 0; p < 9; p++) Arrays.fill(lastDismissedEntityId[p], -1); }
    
    /**
     * True when the previous tick pressed the sneak key for a summon lock, so the first later tick
     * without a lock knows it has a forced sneak to let go.
     */
    private static boolean forcedShiftLastTick = false;
    
    // Tracks original preset skills for mass learning and auto-learning restoration
    private static boolean hasSavedOriginalSkills = false;
    
    /**
     * Look direction captured on the first tick a summon lock takes over the camera. restoreLook
     * writes it back once no lock overrides that slot.
     */
    private static float[][] savedYaw = new float[9][6];
    private static float[][] savedPitch = new float[9][6];
    /**
     * Guards the capture so only the pre-lock direction is stored, never an angle this class
     * already forced.
     */
    private static boolean[][] hasSavedLook = new boolean[9][6];
    /**
     * Hysteresis flag for energy limiting. It is set when energy falls to stopThreshold and
     * cleared only when it climbs back to resumeThreshold, so a slot does not flip on and off
     * around a single value.
     */
    private static boolean[][] isWaitingForResume = new boolean[9][6];
    
    // ETC Tracking
    private static double[][] lastMastery = new double[9][6];
    static { for (int p=0; p<9; p++) Arrays.fill(lastMastery[p], -999.0); }
    /**
     * Size of the most recent positive mastery step. Together with averageTicksPerGain it feeds
     * the estimated time left.
     */
    private static double[][] masteryGainPerCast = new double[9][6];
    /**
     * Ticks counted since the last observed mastery rise. Zeroed on each rise.
     */
    private static int[][] ticksSinceLastGain = new int[9][6];
    /**
     * Holds the tick gap measured at the most recent gain. Each new gain overwrites it; it is not
     * averaged over several gains.
     */
    private static int[][] averageTicksPerGain = new int[9][6];

    /**
     * Writes the saved yaw and pitch into both the current and previous rotation fields, plus the
     * head rotations, so rendering does not interpolate from the forced angle. Clearing
     * hasSavedLook means a capture is restored once only. Does nothing when no look was saved for
     * the slot or the player is null.
     */
    private static void restoreLook(LocalPlayer player, int p, int i) {
        if (hasSavedLook[p][i] && player != null) {
            player.setYRot(savedYaw[p][i]);
            player.setXRot(savedPitch[p][i]);
            player.yRotO = savedYaw[p][i];
            player.xRotO = savedPitch[p][i];
            player.yHeadRot = savedYaw[p][i];
            player.yHeadRotO = savedYaw[p][i];
            hasSavedLook[p][i] = false;
        }
    }

    /**
     * Scans rendered entities and returns the first one, other than the player and within 16
     * blocks, that either names the player's UUID as owner or whose type description id or simple
     * class name contains one of the listed words. The word match does not check ownership.
     * Returns null when no entity qualifies, when player or level is null, or when iteration
     * throws ConcurrentModificationException partway through.
     */
    private static Entity findSummon(LocalPlayer player) {
        if (player == null) return null;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return null;
        
        try {
            for (Entity entity : level.entitiesForRendering()) {
                if (entity == player) continue;
                if (entity.distanceTo(player) > 16.0F) continue;
                
                // Method 1: Check OwnableEntity
                if (entity instanceof OwnableEntity ownable) {
                    UUID ownerId = ownable.getOwnerUUID();
                    if (ownerId != null && ownerId.equals(player.getUUID())) {
                        return entity;
                    }
                }
                
                // Method 2: Check entity type registry names / classes
                String name = entity.getType().getDescriptionId().toLowerCase();
                String className = entity.getClass().getSimpleName().toLowerCase();
                if (name.contains("summon") || name.contains("elemental") || name.contains("hound") || name.contains("daemon") || name.contains("basilisk") ||
                    className.contains("summon") || className.contains("elemental") || className.contains("hound") || className.contains("daemon") || className.contains("basilisk") || className.contains("spirit")) {
                    return entity;
                }
            }
        } catch (ConcurrentModificationException ignored) {}
        
        return null;
    }

    /**
     * Returns at once when no player or level is loaded. The single currentPresetOnServer cell
     * tracks which preset the server was last told is active. Each slot action sends a preset
     * change only when it differs, and the tick ends by switching back to originalPresetIdx.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        
        // Auto-disable on death to prevent issues
        if (TrainerSettings.modEnabled && !player.isAlive()) {
            TrainerSettings.modEnabled = false;
            player.sendSystemMessage(Component.literal("\u00A7c[Tensura Trainer] Auto-disabled due to death"));
        }
        
        SkillStorage skillStorage = SkillAPI.getSkillsFrom(player);
        IAbility abilityStorage = TensuraStorages.getAbilityFrom(player);
        IExistence existenceStorage = TensuraStorages.getExistenceFrom(player);
        
        // Without all three storages no slot can be evaluated, so only saved look directions are
        // handed back before returning.
        if (skillStorage == null || abilityStorage == null || existenceStorage == null) {
            for (int p = 0; p < 9; p++) {
                for (int i = 0; i < 6; i++) restoreLook(player, p, i);
            }
            return;
        }
        
        int originalPresetIdx = abilityStorage.getActivePreset();
        // A one-element array mutated in place by every branch that sends a preset change, so
        // later slots in the same tick know what the server already has active.
        final int[] currentPresetOnServer = { originalPresetIdx };
        
        AbilityPreset activePreset = abilityStorage.getPreset(originalPresetIdx);
        if (activePreset == null) {
            for (int p = 0; p < 9; p++) {
                for (int i = 0; i < 6; i++) restoreLook(player, p, i);
            }
            return;
        }

        // --- Restore original preset skills when autoLearnQueueEnabled becomes false ---
        if (TrainerSettings.autoLearnQueueEnabled) {
            if (!hasSavedOriginalSkills) {
                for (int p = 0; p < 9; p++) {
                    AbilityPreset preset = abilityStorage.getPreset(p);
                    if (preset == null || preset.getAbilities() == null) continue;
                    List<AbilitySlot> slots = preset.getAbilities();
                    for (int s = 0; s < slots.size(); s++) {
                        AbilitySlot slot = slots.get(s);
                        if (slot != null && slot.getSkill() != null) {
                            TrainerSettings.originalSkills[p][s] = slot.getSkill().getRegistryName().toString();
                        } else {
                            TrainerSettings.originalSkills[p][s] = "";
                        }
                    }
                }
                hasSavedOriginalSkills = true;
            }
        } else {
            // Once the queue is off, each slot whose current skill differs from the snapshot is
            // put back. The server preset is switched, any pending tap is released, the swap
            // packet is sent, and the local slot is updated so the next comparison sees no
            // difference. Snapshot entries that are null are skipped.
            if (hasSavedOriginalSkills) {
                for (int p = 0; p < 9; p++) {
                    AbilityPreset preset = abilityStorage.getPreset(p);
                    if (preset == null || preset.getAbilities() == null) continue;
                    List<AbilitySlot> slots = preset.getAbilities();
                    for (int s = 0; s < slots.size(); s++) {
                        String origSkillStr = TrainerSettings.originalSkills[p][s];
                        if (origSkillStr == null) continue;
                        AbilitySlot slot = slots.get(s);
                        String currentSkillStr = (slot != null && slot.getSkill() != null) ? slot.getSkill().getRegistryName().toString() : "";
                        if (!origSkillStr.equals(currentSkillStr)) {
                            // An empty snapshot string restores an empty slot by sending a null
                            // id. ResourceLocation.tryParse also gives null for a string it cannot
                            // parse.
                            ResourceLocation origLoc = origSkillStr.isEmpty() ? null : ResourceLocation.tryParse(origSkillStr);
                            if (currentPresetOnServer[0] != p) {
                                PacketHelper.sendPresetChange(p);
                                currentPresetOnServer[0] = p;
                            }
                            // A tap still waiting for its release gets it before its skill leaves
                            // the slot, so the countdown cannot release the restored skill instead.
                            if (releaseTimer[p][s] > 0 && slot != null && slot.getSkill() != null) {
                                PacketHelper.sendRelease(s, slot.getMode(), slot.getSkill().getRegistryName());
                                releaseTimer[p][s] = 0;
                            }
                            PacketHelper.sendSwapSkill(s, p, origLoc, 0);
                            
                            // The local slot takes the skill from the player's own storage. A
                            // snapshot skill the player no longer owns therefore leaves the local
                            // slot empty, even though the swap packet named it.
                            ManasSkill origSkill = null;
                            if (origLoc != null) {
                                Optional<ManasSkillInstance> opt = skillStorage.getSkill(origLoc);
                                if (opt.isPresent()) {
                                    origSkill = opt.get().getSkill();
                                }
                            }
                            abilityStorage.setAbilitySlot(p, s, origSkill, 0);
                            TrainerSettings.autoTrain[p][s] = false; // reset to off
                        }
                    }
                }
                hasSavedOriginalSkills = false;
            }
        }

        // Auto-learning queue feature tick logic
        if (TrainerSettings.autoLearnQueueEnabled) {
            // Mass learning covers all nine presets; otherwise only autoLearnPreset is scanned.
            // For example, autoLearnPreset 4 gives the range 4 up to 5 exclusive.
            int startQPreset = TrainerSettings.massLearningEnabled ? 0 : TrainerSettings.autoLearnPreset;
            int endQPreset = TrainerSettings.massLearningEnabled ? 9 : (TrainerSettings.autoLearnPreset + 1);

            for (int qp = startQPreset; qp < endQPreset; qp++) {
                AbilityPreset qPreset = abilityStorage.getPreset(qp);
                if (qPreset == null) continue;
                List<AbilitySlot> qSlots = qPreset.getAbilities();
                if (qSlots == null) continue;

                // Dynamically get either 3 or 6 based on mod loaded
                int maxQSlots = TrainerSettings.massLearningEnabled ? 3 : (TrainerSettings.isSlotsModLoaded ? 6 : 3);
                
                AbilityPreset qNextPreset = null;
                List<AbilitySlot> qNextSlots = null;
                // With six slots, logical slots 3 to 5 map onto slots 0 to 2 of the next preset,
                // wrapping from preset 8 to preset 0. Mass learning always uses three slots, so it
                // never reaches into a neighbouring preset.
                if (maxQSlots == 6) {
                    int nextPresetIdx = (qp + 1) % 9;
                    qNextPreset = abilityStorage.getPreset(nextPresetIdx);
                    if (qNextPreset != null) qNextSlots = qNextPreset.getAbilities();
                }

                for (int i = 0; i < maxQSlots; i++) {
                    // Example: logical slot i = 4 on preset 8 gives slotIdx 1 and presetIdx 0.
                    int slotIdx = (i >= 3) ? (i - 3) : i;
                    int presetIdx = (i >= 3) ? ((qp + 1) % 9) : qp;
                    List<AbilitySlot> targetSlots = (i >= 3) ? qNextSlots : qSlots;
                    if (targetSlots == null || slotIdx >= targetSlots.size()) continue;

                    // autoLearnSlotEnabled is indexed by the logical slot 0..5, not by the
                    // preset-local slotIdx.
                    if (!TrainerSettings.autoLearnSlotEnabled[i]) continue;

                    AbilitySlot slot = targetSlots.get(slotIdx);
                    // A slot needs a new skill when it is empty, holds a skill the player does not
                    // own, holds a learned skill (mastery 0 or more), or holds an unlearned skill
                    // that is no longer in the active queue.
                    boolean needsSwap = false;
                    if (slot == null || slot.getSkill() == null) {
                        needsSwap = true;
                    } else {
                        ManasSkill skill = slot.getSkill();
                        ResourceLocation skillId = skill.getRegistryName();
                        Optional<ManasSkillInstance> instOpt = skillStorage.getSkill(skillId);
                        if (instOpt.isPresent()) {
                            ManasSkillInstance inst = instOpt.get();
                            if (inst.getMastery() >= 0.0) {
                                needsSwap = true;
                            } else {
                                // check if it is in our active queue
                                if (!TrainerSettings.autoLearnActiveQueue.contains(skillId.toString())) {
                                    needsSwap = true; // not in active queue slots anymore
                                }
                            }
                        } else {
                            needsSwap = true;
                        }
                    }

                    if (needsSwap) {
                        // Find the next un-mastered, uninitiated skill in our active queue
                        ResourceLocation nextSkillLoc = null;
                        // Walks the queue in order and picks the first entry that is active,
                        // parses, is owned with negative mastery, and is not already on a slot
                        // this preset pair manages. Under mass learning it must also be absent
                        // from every slot of every preset. This keeps one skill from being loaded
                        // into two slots.
                        for (String qIdStr : TrainerSettings.autoLearnQueue) {
                            if (!TrainerSettings.autoLearnActiveQueue.contains(qIdStr)) continue; // skip inactive skills
                            ResourceLocation qLoc = ResourceLocation.tryParse(qIdStr);
                            if (qLoc == null) continue;

                            boolean alreadyEquipped = false;
                            
                            // Same slot count formula as maxQSlots, so the duplicate check covers
                            // exactly the slots this pass manages.
                            int checkSlotsLimit = TrainerSettings.massLearningEnabled ? 3 : (TrainerSettings.isSlotsModLoaded ? 6 : 3);
                            for (int s = 0; s < checkSlotsLimit; s++) {
                                int sSlotIdx = (s >= 3) ? (s - 3) : s;
                                List<AbilitySlot> sTargetSlots = (s >= 3) ? qNextSlots : qSlots;
                                if (sTargetSlots == null || sSlotIdx >= sTargetSlots.size()) continue;
                                AbilitySlot sSlot = sTargetSlots.get(sSlotIdx);
                                if (sSlot != null && sSlot.getSkill() != null && sSlot.getSkill().getRegistryName().equals(qLoc)) {
                                    alreadyEquipped = true;
                                    break;
                                }
                            }

                            if (!alreadyEquipped && TrainerSettings.massLearningEnabled) {
                                for (int otherP = 0; otherP < 9; otherP++) {
                                    AbilityPreset otherPreset = abilityStorage.getPreset(otherP);
                                    if (otherPreset == null || otherPreset.getAbilities() == null) continue;
                                    for (AbilitySlot otherSlot : otherPreset.getAbilities()) {
                                        if (otherSlot != null && otherSlot.getSkill() != null && otherSlot.getSkill().getRegistryName().equals(qLoc)) {
                                            alreadyEquipped = true;
                                            break;
                                        }
                                    }
                                    if (alreadyEquipped) break;
                                }
                            }

                            if (alreadyEquipped) continue;

                            Optional<ManasSkillInstance> instOpt = skillStorage.getSkill(qLoc);
                            if (instOpt.isPresent()) {
                                ManasSkillInstance inst = instOpt.get();
                                if (inst.getMastery() < 0.0) {
                                    // This is an uninitiated, un-mastered, unequipped skill!
                                    nextSkillLoc = qLoc;
                                    break;
                                }
                            }
                        }

                        if (nextSkillLoc != null) {
                            Optional<ManasSkillInstance> nextInstOpt = skillStorage.getSkill(nextSkillLoc);
                            if (nextInstOpt.isPresent()) {
                                ManasSkill nextSkill = nextInstOpt.get().getSkill();
                                int targetMode = 0; // auto-learn uses mode 0
                                
                                // The target preset is made the server's active one before the
                                // release and swap packets for this slot are sent.
                                if (currentPresetOnServer[0] != presetIdx) {
                                    PacketHelper.sendPresetChange(presetIdx);
                                    currentPresetOnServer[0] = presetIdx;
                                }
                                // A tap still waiting for its release gets it before its skill
                                // is swapped out.
                                if (releaseTimer[presetIdx][slotIdx] > 0 && slot != null && slot.getSkill() != null) {
                                    PacketHelper.sendRelease(slotIdx, slot.getMode(), slot.getSkill().getRegistryName());
                                }
                                PacketHelper.sendSwapSkill(slotIdx, presetIdx, nextSkillLoc, targetMode);
                                // Updating the local copy right away means the next tick sees an
                                // unlearned, queued skill in the slot and does not swap again.
                                abilityStorage.setAbilitySlot(presetIdx, slotIdx, nextSkill, targetMode);
                                
                                // The new skill starts with autoTrain on, its tick counter and
                                // every timer cleared, and the time-estimate history reset.
                                // Leftovers from the previous skill in this slot therefore cannot
                                // fire a release or skew the estimate.
                                TrainerSettings.autoTrain[presetIdx][slotIdx] = true;
                                TrainerSettings.slotMode[presetIdx][slotIdx] = targetMode;
                                TrainerSettings.status[presetIdx][slotIdx] = "Learning...";
                                TrainerSettings.tickCounter[presetIdx][slotIdx] = 0;
                                releaseTimer[presetIdx][slotIdx] = 0;
                                chargeSentTicks[presetIdx][slotIdx] = 0;
                                summonLockTicks[presetIdx][slotIdx] = 0;
                                summonSentTicks[presetIdx][slotIdx] = 0;
                                summonHoldingTicks[presetIdx][slotIdx] = 0;
                                holdActiveTicks[presetIdx][slotIdx] = 0;
                                isWaitingForResume[presetIdx][slotIdx] = false;
                                lastMastery[presetIdx][slotIdx] = -999.0;
                                masteryGainPerCast[presetIdx][slotIdx] = 0;
                                ticksSinceLastGain[presetIdx][slotIdx] = 0;
                                averageTicksPerGain[presetIdx][slotIdx] = 0;
                                TrainerSettings.estimatedSecondsLeft[presetIdx][slotIdx] = -1;
                            }
                        } else {
                            // Nothing left to learn for this slot; disable auto-train to leave it idle
                            TrainerSettings.autoTrain[presetIdx][slotIdx] = false;
                            TrainerSettings.status[presetIdx][slotIdx] = "Queue Empty";
                            TrainerSettings.estimatedSecondsLeft[presetIdx][slotIdx] = -1;
                        }
                    } else {
                        // Slot is correct and active in the queue, auto-train is ALWAYS enforced
                        TrainerSettings.autoTrain[presetIdx][slotIdx] = true;
                    }
                }
            }

            // Check if the entire queue is fully mastered to auto-disable the feature
            boolean anySlotLearning = false;
            // The completion check scans the same slots as the swap pass. Any enabled slot that
            // still holds a skill with negative mastery sets anySlotLearning.
            int checkStartP = TrainerSettings.massLearningEnabled ? 0 : TrainerSettings.autoLearnPreset;
            int checkEndP = TrainerSettings.massLearningEnabled ? 9 : (TrainerSettings.autoLearnPreset + 1);
            for (int qp = checkStartP; qp < checkEndP; qp++) {
                AbilityPreset checkPreset = abilityStorage.getPreset(qp);
                if (checkPreset == null) continue;
                List<AbilitySlot> checkSlots = checkPreset.getAbilities();
                if (checkSlots == null) continue;
                int maxCheckSlots = TrainerSettings.massLearningEnabled ? 3 : (TrainerSettings.isSlotsModLoaded ? 6 : 3);
                
                AbilityPreset checkNextPreset = null;
                List<AbilitySlot> checkNextSlots = null;
                if (maxCheckSlots == 6) {
                    int nextPresetIdx = (qp + 1) % 9;
                    checkNextPreset = abilityStorage.getPreset(nextPresetIdx);
                    if (checkNextPreset != null) checkNextSlots = checkNextPreset.getAbilities();
                }
                
                for (int i = 0; i < maxCheckSlots; i++) {
                    int slotIdx = (i >= 3) ? (i - 3) : i;
                    List<AbilitySlot> targetSlots = (i >= 3) ? checkNextSlots : checkSlots;
                    if (targetSlots == null || slotIdx >= targetSlots.size()) continue;
                    if (!TrainerSettings.autoLearnSlotEnabled[i]) continue;
                    AbilitySlot slot = targetSlots.get(slotIdx);
                    if (slot != null && slot.getSkill() != null) {
                        Optional<ManasSkillInstance> instOpt = skillStorage.getSkill(slot.getSkill().getRegistryName());
                        if (instOpt.isPresent() && instOpt.get().getMastery() < 0.0) {
                            anySlotLearning = true;
                        }
                    }
                }
            }

            // Also check if there are any remaining uninitiated skills in the queue that are NOT currently equipped!
            boolean anySkillsLeftToLearn = false;
            // A second check catches queue entries that are not equipped yet. Any active, owned
            // entry with negative mastery keeps the queue running.
            for (String qIdStr : TrainerSettings.autoLearnQueue) {
                if (!TrainerSettings.autoLearnActiveQueue.contains(qIdStr)) continue;
                ResourceLocation qLoc = ResourceLocation.tryParse(qIdStr);
                if (qLoc == null) continue;
                Optional<ManasSkillInstance> instOpt = skillStorage.getSkill(qLoc);
                if (instOpt.isPresent() && instOpt.get().getMastery() < 0.0) {
                    anySkillsLeftToLearn = true;
                    break;
                }
            }

            // The queue stops only when both checks find nothing. Because autoLearnQueueEnabled is
            // now false and the snapshot flag is still set, the next tick's restore pass puts the
            // original skills back.
            if (!anySlotLearning && !anySkillsLeftToLearn) {
                if (TrainerSettings.massLearningEnabled) {
                    player.sendSystemMessage(Component.literal("\u00A7a[Tensura Trainer] Mass Learning completed! Restoring original presets..."));
                } else {
                    player.sendSystemMessage(Component.literal("\u00A7a[Tensura Trainer] Auto-learning queue completed!"));
                }
                TrainerSettings.autoLearnQueueEnabled = false;
                TrainerSettings.massLearningEnabled = false;
                TrainerSettings.autoLearnQueue.clear();
                TrainerSettings.autoLearnActiveQueue.clear();
                
                // Turn off auto-train on all slots managed during queue and clean up
                for (int qp = checkStartP; qp < checkEndP; qp++) {
                    AbilityPreset checkPreset = abilityStorage.getPreset(qp);
                    if (checkPreset == null) continue;
                    List<AbilitySlot> checkSlots = checkPreset.getAbilities();
                    if (checkSlots == null) continue;
                    int maxCheckSlots = TrainerSettings.massLearningEnabled ? 3 : (TrainerSettings.isSlotsModLoaded ? 6 : 3);
                    
                    AbilityPreset checkNextPreset = null;
                    List<AbilitySlot> checkNextSlots = null;
                    if (maxCheckSlots == 6) {
                        int nextPresetIdx = (qp + 1) % 9;
                        checkNextPreset = abilityStorage.getPreset(nextPresetIdx);
                        if (checkNextPreset != null) checkNextSlots = checkNextPreset.getAbilities();
                    }
                    
                    for (int j = 0; j < maxCheckSlots; j++) {
                        int slotIdx = (j >= 3) ? (j - 3) : j;
                        int presetIdx = (j >= 3) ? ((qp + 1) % 9) : qp;
                        List<AbilitySlot> targetSlots = (j >= 3) ? checkNextSlots : checkSlots;
                        if (targetSlots == null || slotIdx >= targetSlots.size()) continue;
                        if (TrainerSettings.autoLearnSlotEnabled[j]) {
                            TrainerSettings.autoTrain[presetIdx][slotIdx] = false;
                            TrainerSettings.status[presetIdx][slotIdx] = "Queue Empty";
                            // A slot still holding a toggle, or whose tap still waits for its
                            // release, gets a release so the skill is not left on once the queue
                            // stops.
                            if (TrainerSettings.isHolding[presetIdx][slotIdx] || releaseTimer[presetIdx][slotIdx] > 0) {
                                TrainerSettings.isHolding[presetIdx][slotIdx] = false;
                                AbilitySlot slot = targetSlots.get(slotIdx);
                                if (slot != null && slot.getSkill() != null) {
                                    if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                    PacketHelper.sendRelease(slotIdx, slot.getMode(), slot.getSkill().getRegistryName());
                                }
                            }
                            // Every state machine counter for the slot is cleared, so no
                            // activation in progress carries over once the queue has stopped.
                            chargeSentTicks[presetIdx][slotIdx] = 0;
                            summonLockTicks[presetIdx][slotIdx] = 0;
                            summonSentTicks[presetIdx][slotIdx] = 0;
                            summonHoldingTicks[presetIdx][slotIdx] = 0;
                            holdActiveTicks[presetIdx][slotIdx] = 0;
                            releaseTimer[presetIdx][slotIdx] = 0;
                            isWaitingForResume[presetIdx][slotIdx] = false;
                        }
                    }
                }
            }
        }

        // With the trainer off, all nine presets are scanned regardless of mass learning. Anything
        // held, charging, summoning, casting or waiting for a tap release gets a release, every
        // counter is cleared, status becomes Disabled, and the saved look is handed back.
        if (!TrainerSettings.modEnabled) {
            // Need to clean up active trainers if disabled
            for (int p = 0; p < 9; p++) {
                AbilityPreset preset = abilityStorage.getPreset(p);
                if (preset == null) continue;
                List<AbilitySlot> pSlots = preset.getAbilities();
                if (pSlots == null) continue;
                
                int maxSlots = TrainerSettings.massLearningEnabled ? 3 : (TrainerSettings.isSlotsModLoaded ? 6 : 3);
                AbilityPreset nextPreset = null;
                List<AbilitySlot> nextSlots = null;
                if (maxSlots == 6) {
                    int nextPresetIdx = (p + 1) % 9;
                    nextPreset = abilityStorage.getPreset(nextPresetIdx);
                    if (nextPreset != null) nextSlots = nextPreset.getAbilities();
                }
                
                for (int i = 0; i < maxSlots; i++) {
                    int slotIdx = (i >= 3) ? (i - 3) : i;
                    int presetIdx = (i >= 3) ? ((p + 1) % 9) : p;
                    List<AbilitySlot> targetSlots = (i >= 3) ? nextSlots : pSlots;
                    if (targetSlots == null || slotIdx >= targetSlots.size()) continue;
                    // isHolding covers hold-mode toggles; the next check covers the timed state
                    // machines, whose slots may have isHolding false.
                    if (TrainerSettings.isHolding[presetIdx][slotIdx]) {
                        TrainerSettings.isHolding[presetIdx][slotIdx] = false;
                        AbilitySlot activeSlot = targetSlots.get(slotIdx);
                        if (activeSlot != null && activeSlot.getSkill() != null) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendRelease(slotIdx, activeSlot.getMode(), activeSlot.getSkill().getRegistryName());
                        }
                    }
                    // A charge, summon or cast still in progress on the server, or a tap still
                    // waiting for its release, gets a release as well, even when isHolding is false.
                    if (chargeSentTicks[presetIdx][slotIdx] > 0 || summonSentTicks[presetIdx][slotIdx] > 0 || holdActiveTicks[presetIdx][slotIdx] > 0 || releaseTimer[presetIdx][slotIdx] > 0) {
                        AbilitySlot activeSlot = targetSlots.get(slotIdx);
                        if (activeSlot != null && activeSlot.getSkill() != null) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendRelease(slotIdx, activeSlot.getMode(), activeSlot.getSkill().getRegistryName());
                        }
                    }
                    chargeSentTicks[presetIdx][slotIdx] = 0;
                    summonLockTicks[presetIdx][slotIdx] = 0;
                    summonSentTicks[presetIdx][slotIdx] = 0;
                    summonWaitingTicks[presetIdx][slotIdx] = 0;
                    summonHoldingTicks[presetIdx][slotIdx] = 0;
                    holdActiveTicks[presetIdx][slotIdx] = 0;
                    releaseTimer[presetIdx][slotIdx] = 0;
                    isWaitingForResume[presetIdx][slotIdx] = false;
                    TrainerSettings.status[presetIdx][slotIdx] = "Disabled";
                    // Restores the look for each slot visited, so a summon lock interrupted by
                    // disabling does not leave the camera turned.
                    restoreLook(player, presetIdx, slotIdx);
                }
            }
            // Lets go of the sneak key only when this class pressed it on the previous tick.
            if (forcedShiftLastTick) {
                mc.options.keyShift.setDown(false);
                forcedShiftLastTick = false;
            }
            // Needed here because this branch returns and never reaches the preset restore at the
            // end of the method.
            if (currentPresetOnServer[0] != originalPresetIdx) {
                PacketHelper.sendPresetChange(originalPresetIdx);
            }
            return;
        }

        double magicules = existenceStorage.getMagicule();
        double rawMaxMagicules = EnergyHelper.getMaxMagicule(player);
        // A non-positive maximum is replaced by 100 only so the division stays defined. Such a
        // pool is then left out when energyPct is chosen below.
        double maxMagicules = (rawMaxMagicules <= 0.0) ? 100.0 : rawMaxMagicules;
        double magiculePct = magicules / maxMagicules;

        double aura = existenceStorage.getAura();
        double rawMaxAura = EnergyHelper.getMaxAura(player);
        double maxAura = (rawMaxAura <= 0.0) ? 100.0 : rawMaxAura;
        double auraPct = aura / maxAura;

        double energyPct;
        // The scarcer pool decides. For example, 800 of 1000 magicules (0.8) and 30 of 100 aura
        // (0.3) give 0.3, so thresholds compare against 30 percent.
        if (rawMaxMagicules > 0.0 && rawMaxAura > 0.0) {
            energyPct = Math.min(magiculePct, auraPct);
        } else if (rawMaxMagicules > 0.0) {
            energyPct = magiculePct;
        } else if (rawMaxAura > 0.0) {
            energyPct = auraPct;
        } else {
            energyPct = 1.0; // No magic/aura system active -> ignore energy thresholds
        }

        boolean shiftKeyForced = false;
        // Without mass learning, only the preset active at the start of the tick is trained, plus,
        // with six slots, the first three slots of the next preset.
        int startPreset = TrainerSettings.massLearningEnabled ? 0 : originalPresetIdx;
        int endPreset = TrainerSettings.massLearningEnabled ? 9 : (originalPresetIdx + 1);
        // Marks slots whose summon lock set the look this tick. The restore loop after the slot
        // loop skips them.
        boolean[][] overridingLookThisTick = new boolean[9][6];
        // Registry ids already handled this tick. A skill placed in several slots is driven only
        // by the first slot reached, and the later slots keep whatever status they had.
        List<ResourceLocation> processedSkillsThisTick = new ArrayList<>();
        
        for (int p = startPreset; p < endPreset; p++) {
            AbilityPreset preset = abilityStorage.getPreset(p);
            if (preset == null) continue;
            List<AbilitySlot> slots = preset.getAbilities();
            // Presets with fewer than three slots are skipped entirely, including their extension
            // into the next preset.
            if (slots == null || slots.size() < 3) continue; // Safety check to prevent IndexOutOfBounds
            
            int maxSlots = TrainerSettings.massLearningEnabled ? 3 : (TrainerSettings.isSlotsModLoaded ? 6 : 3);
            AbilityPreset nextPreset = null;
            List<AbilitySlot> nextSlots = null;
            if (maxSlots == 6) {
                int nextPresetIdx = (p + 1) % 9;
                nextPreset = abilityStorage.getPreset(nextPresetIdx);
                if (nextPreset != null) nextSlots = nextPreset.getAbilities();
            }
            
            for (int i = 0; i < maxSlots; i++) {
                int slotIdx = (i >= 3) ? (i - 3) : i;
                int presetIdx = (i >= 3) ? ((p + 1) % 9) : p;
                List<AbilitySlot> targetSlots = (i >= 3) ? nextSlots : slots;
                if (targetSlots == null || slotIdx >= targetSlots.size()) continue;
                
                AbilitySlot slot = targetSlots.get(slotIdx);
                // An empty slot clears its remembered skill key, so a skill placed there later
                // counts as new and gets its mode recomputed.
                if (slot == null || slot.getSkill() == null) {
                    TrainerSettings.status[presetIdx][slotIdx] = "No Skill";
                    TrainerSettings.lastEquippedSkill[presetIdx][slotIdx] = "";
                    if (TrainerSettings.isHolding[presetIdx][slotIdx]) {
                        TrainerSettings.isHolding[presetIdx][slotIdx] = false;
                    }
                    chargeSentTicks[presetIdx][slotIdx] = 0;
                    summonLockTicks[presetIdx][slotIdx] = 0;
                    summonSentTicks[presetIdx][slotIdx] = 0;
                    summonWaitingTicks[presetIdx][slotIdx] = 0;
                    summonHoldingTicks[presetIdx][slotIdx] = 0;
                    holdActiveTicks[presetIdx][slotIdx] = 0;
                    continue;
                }
                
                ManasSkill skill = slot.getSkill();
                ResourceLocation skillId = skill.getRegistryName();
                
                // Each skill is processed only once per tick
                if (processedSkillsThisTick.contains(skillId)) continue;
                processedSkillsThisTick.add(skillId);
                
                Optional<ManasSkillInstance> instanceOpt = skillStorage.getSkill(skillId);
                // The slot names a skill the player does not own, so its counters are cleared and
                // nothing is sent.
                if (!instanceOpt.isPresent()) {
                    TrainerSettings.status[presetIdx][slotIdx] = "Not Equipped";
                    // Reset timers
                    chargeSentTicks[presetIdx][slotIdx] = 0;
                    summonLockTicks[presetIdx][slotIdx] = 0;
                    summonSentTicks[presetIdx][slotIdx] = 0;
                    summonWaitingTicks[presetIdx][slotIdx] = 0;
                    summonHoldingTicks[presetIdx][slotIdx] = 0;
                    holdActiveTicks[presetIdx][slotIdx] = 0;
                    continue;
                }
                
                ManasSkillInstance instance = instanceOpt.get();
                
                // Update auto-mode if skill changed
                String skillKey = skillId.toString() + ":" + slot.getMode();
                if (!skillKey.equals(TrainerSettings.lastEquippedSkill[presetIdx][slotIdx])) {
                    TrainerSettings.lastEquippedSkill[presetIdx][slotIdx] = skillKey;
                    TrainerSettings.slotMode[presetIdx][slotIdx] = getOptimalModeFor(instance, player, slot.getMode());
                }
                
                int slotMode = TrainerSettings.slotMode[presetIdx][slotIdx];
                double mastery = instance.getMastery();
                boolean isServerToggled = instance.isToggled();
                
                // Each tick adds one. A mastery rise stores its size and the tick gap, then zeroes
                // the counter. Example: mastery going from 12.0 to 12.5 after 60 ticks stores a
                // gain of 0.5 and a gap of 60.
                ticksSinceLastGain[presetIdx][slotIdx]++;
                // -999.0 marks that no previous reading exists, so the first tick after a reset
                // only records a baseline.
                if (lastMastery[presetIdx][slotIdx] != -999.0 && mastery > lastMastery[presetIdx][slotIdx]) {
                    double diff = mastery - lastMastery[presetIdx][slotIdx];
                    // Only positive gains update the average
                    if (diff > 0.0) {
                        masteryGainPerCast[presetIdx][slotIdx] = diff;
                        averageTicksPerGain[presetIdx][slotIdx] = ticksSinceLastGain[presetIdx][slotIdx];
                        ticksSinceLastGain[presetIdx][slotIdx] = 0;
                    }
                }
                lastMastery[presetIdx][slotIdx] = mastery;
                
                // estimatedSecondsLeft ETC Calculation
                if (TrainerSettings.autoTrain[presetIdx][slotIdx] && !instance.isMastered(player)) {
                    if (masteryGainPerCast[presetIdx][slotIdx] > 0.0 && averageTicksPerGain[presetIdx][slotIdx] > 0) {
                        // Unlearned skills (negative mastery) aim for 0; learned ones aim for
                        // getMaxMastery, or 100 when that is not positive. Example: mastery 40,
                        // max 100, gain 0.5 and gap 60 give ceil(60 / 0.5) = 120 casts, 7200 ticks
                        // and 360 seconds.
                        double targetVal = (mastery < 0.0) ? 0.0 : ((instance.getMaxMastery() <= 0) ? 100.0 : instance.getMaxMastery());
                        double remaining = targetVal - mastery;
                        double castsNeeded = Math.ceil(remaining / masteryGainPerCast[presetIdx][slotIdx]);
                        double ticksNeeded = castsNeeded * averageTicksPerGain[presetIdx][slotIdx];
                        TrainerSettings.estimatedSecondsLeft[presetIdx][slotIdx] = (int)(ticksNeeded / 20.0);
                    } else {
                        // With no measured gain yet, an unlearned skill is estimated at one point
                        // per cast. Mastery -3 gives 3 casts and 30 seconds.
                        if (mastery < 0.0) {
                            double remaining = 0.0 - mastery;
                            double castsNeeded = Math.ceil(remaining / 1.0);
                            TrainerSettings.estimatedSecondsLeft[presetIdx][slotIdx] = (int)(castsNeeded * 10.0); // ~10 seconds per cast
                        } else {
                            TrainerSettings.estimatedSecondsLeft[presetIdx][slotIdx] = -1;
                        }
                    }
                } else {
                    TrainerSettings.estimatedSecondsLeft[presetIdx][slotIdx] = -1; // Not actively training
                    // Only a paused slot drops its gain history; a mastered slot that still has
                    // autoTrain on keeps it.
                    if (!TrainerSettings.autoTrain[presetIdx][slotIdx]) {
                        lastMastery[presetIdx][slotIdx] = -999.0; // Reset skip check to prevent corrupted first reading on pause
                        masteryGainPerCast[presetIdx][slotIdx] = 0;
                        ticksSinceLastGain[presetIdx][slotIdx] = 0;
                        averageTicksPerGain[presetIdx][slotIdx] = 0;
                    }
                }
                
                // Charge handling is chosen by exact registry path, summon handling by any path
                // containing summon. The charge branch is tested first if both would match.
                boolean isChargeSkill = skillId.getPath().equals("magic_bullet") || skillId.getPath().equals("maximum_magic_bullet");
                boolean isSummonSkill = skillId.getPath().contains("summon");
                
                // Whether the skill is running on the server is read from its tag: a positive
                // BulletID for charge skills, a positive MagicCircleID for Magic skills, and
                // otherwise the instance's toggled flag.
                CompoundTag tag = instance.getOrCreateTag();
                boolean isCurrentlyActive = false;
                if (isChargeSkill) {
                    isCurrentlyActive = tag != null && tag.contains("BulletID") && tag.getInt("BulletID") > 0;
                } else if (skill instanceof Magic) {
                    isCurrentlyActive = tag != null && tag.contains("MagicCircleID") && tag.getInt("MagicCircleID") > 0;
                } else {
                    isCurrentlyActive = isServerToggled;
                }
                
                // The tap countdown runs before the autoTrain check, so a tap already sent is
                // still released after the slot is paused. Example: with tapDelayTicks 5, the
                // release goes out on the fifth tick after the activation.
                if (releaseTimer[presetIdx][slotIdx] > 0) {
                    releaseTimer[presetIdx][slotIdx]--;
                    if (releaseTimer[presetIdx][slotIdx] == 0) {
                        if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                        PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                        TrainerSettings.status[presetIdx][slotIdx] = "Cooldown";
                    }
                }
                
                // A paused slot clears its state machine counters but leaves tickCounter
                // untouched. Its status becomes Idle once no tap release is still pending.
                if (!TrainerSettings.autoTrain[presetIdx][slotIdx]) {
                    TrainerSettings.isHolding[presetIdx][slotIdx] = false;
                    chargeSentTicks[presetIdx][slotIdx] = 0;
                    summonLockTicks[presetIdx][slotIdx] = 0;
                    summonSentTicks[presetIdx][slotIdx] = 0;
                    summonWaitingTicks[presetIdx][slotIdx] = 0;
                    summonHoldingTicks[presetIdx][slotIdx] = 0;
                    holdActiveTicks[presetIdx][slotIdx] = 0;
                    isWaitingForResume[presetIdx][slotIdx] = false;
                    
                    if (releaseTimer[presetIdx][slotIdx] == 0) {
                        TrainerSettings.status[presetIdx][slotIdx] = "Idle";
                    }
                    continue;
                }
                
                // Hysteretic Energy Limiting
                if (TrainerSettings.energyLimitEnabled && mastery >= 0.0) {
                    if (isWaitingForResume[presetIdx][slotIdx]) {
                        if ((energyPct * 100.0) >= TrainerSettings.resumeThreshold) {
                            isWaitingForResume[presetIdx][slotIdx] = false;
                        }
                    } else {
                        if ((energyPct * 100.0) <= TrainerSettings.stopThreshold) {
                            isWaitingForResume[presetIdx][slotIdx] = true;
                        }
                    }
                } else {
                    isWaitingForResume[presetIdx][slotIdx] = false;
                }
                
                // While waiting, a skill the server still reports as active gets a release every
                // tick until it reports inactive.
                if (isWaitingForResume[presetIdx][slotIdx]) {
                    if (isCurrentlyActive) {
                        if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                        PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                    }
                    TrainerSettings.isHolding[presetIdx][slotIdx] = false;
                    chargeSentTicks[presetIdx][slotIdx] = 0;
                    summonLockTicks[presetIdx][slotIdx] = 0;
                    summonSentTicks[presetIdx][slotIdx] = 0;
                    summonWaitingTicks[presetIdx][slotIdx] = 0;
                    summonHoldingTicks[presetIdx][slotIdx] = 0;
                    holdActiveTicks[presetIdx][slotIdx] = 0;
                    TrainerSettings.status[presetIdx][slotIdx] = "Regen (" + (int)(energyPct * 100.0) + "%)";
                    continue;
                }
                
                // trainMasteredSkills lets mastered skills keep cycling. Otherwise they are
                // stopped here and released if still active.
                if (!TrainerSettings.trainMasteredSkills && mastery >= 0.0 && instance.isMastered(player)) {
                    TrainerSettings.status[presetIdx][slotIdx] = "Fully Mastered!";
                    TrainerSettings.isHolding[presetIdx][slotIdx] = false;
                    chargeSentTicks[presetIdx][slotIdx] = 0;
                    summonLockTicks[presetIdx][slotIdx] = 0;
                    summonSentTicks[presetIdx][slotIdx] = 0;
                    summonWaitingTicks[presetIdx][slotIdx] = 0;
                    summonHoldingTicks[presetIdx][slotIdx] = 0;
                    holdActiveTicks[presetIdx][slotIdx] = 0;
                    if (isCurrentlyActive) {
                        if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                        PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                    }
                    continue;
                }
                
                // Negative mastery means unlearned. The slot taps once every 200 ticks, counted in
                // tickCounter, whatever its slotMode, cooldown or energy.
                if (mastery < 0.0) {
                    TrainerSettings.status[presetIdx][slotIdx] = "Learning...";
                    // Tap Mode: send activate/release pairs (toggle on then off to grind mastery)
                    TrainerSettings.tickCounter[presetIdx][slotIdx]++;
                    if (TrainerSettings.tickCounter[presetIdx][slotIdx] >= 200) {
                        TrainerSettings.tickCounter[presetIdx][slotIdx] = 0;
                        if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                        PacketHelper.sendActivation(slotIdx, skillId, slot.getMode());
                        // Schedule release after configurable activation duration
                        releaseTimer[presetIdx][slotIdx] = TrainerSettings.tapDelayTicks;
                        TrainerSettings.status[presetIdx][slotIdx] = "Tapping...";
                    }
                    continue;
                }
                
                // With the queue on, learned skills are not cycled here. On the next tick the swap
                // pass sees mastery of 0 or more and replaces them if the queue has another skill.
                if (TrainerSettings.autoLearnQueueEnabled) {
                    TrainerSettings.status[presetIdx][slotIdx] = "Learned";
                    continue;
                }
                
                // Route to FSM handler based on mode
                if (isChargeSkill) {
                    // ── Magic Bullet FSM ──
                    int bulletId = (tag != null && tag.contains("BulletID")) ? tag.getInt("BulletID") : 0;
                    int powerScale = (tag != null && tag.contains("PowerScale")) ? tag.getInt("PowerScale") : 0;
                    
                    // A positive chargeSentTicks means an activation is outstanding. Energy below
                    // stopThreshold cancels it, a bullet reaching PowerScale 20 is released and
                    // starts a tap delay, and no bullet after 40 ticks drops back to idle so a new
                    // activation can be sent.
                    if (chargeSentTicks[presetIdx][slotIdx] > 0) {
                        if (TrainerSettings.energyLimitEnabled && (energyPct * 100.0) < TrainerSettings.stopThreshold) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                            chargeSentTicks[presetIdx][slotIdx] = 0;
                            TrainerSettings.status[presetIdx][slotIdx] = "Low Energy Cancel";
                        } else {
                            chargeSentTicks[presetIdx][slotIdx]++;
                            
                            if (bulletId > 0) {
                                // Wait in the air until it is charged (2.0x = 20 / 10)
                                if (powerScale >= 20) {
                                    if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                    PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                                    chargeSentTicks[presetIdx][slotIdx] = 0;
                                    releaseTimer[presetIdx][slotIdx] = TrainerSettings.tapDelayTicks;
                                    TrainerSettings.status[presetIdx][slotIdx] = "Optimal Release!";
                                } else {
                                    double currentScale = powerScale / 10.0;
                                    TrainerSettings.status[presetIdx][slotIdx] = "Charging (" + String.format("%.1f", currentScale) + ")";
                                }
                            } else {
                                if (chargeSentTicks[presetIdx][slotIdx] > 40) {
                                    chargeSentTicks[presetIdx][slotIdx] = 0;
                                    TrainerSettings.status[presetIdx][slotIdx] = "Timeout Retry";
                                } else {
                                    TrainerSettings.status[presetIdx][slotIdx] = "Spawning... (" + chargeSentTicks[presetIdx][slotIdx] + ")";
                                }
                            }
                        }
                    } else {
                        // At start, check if it's already active on the server!
                        if (isCurrentlyActive) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                            TrainerSettings.status[presetIdx][slotIdx] = "Retrying Release...";
                        } else {
                            // A new bullet starts only when it is off cooldown, energy is above
                            // stopThreshold (or limiting is off), and no tap release is pending.
                            boolean onCooldown = instance.onCoolDown(slot.getMode());
                            boolean hasEnergy = !TrainerSettings.energyLimitEnabled || (energyPct * 100.0) > TrainerSettings.stopThreshold;
                            if (!onCooldown && hasEnergy && releaseTimer[presetIdx][slotIdx] == 0) {
                                if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                PacketHelper.sendActivation(slotIdx, skillId, slot.getMode());
                                chargeSentTicks[presetIdx][slotIdx] = 1;
                                TrainerSettings.status[presetIdx][slotIdx] = "Activating Bullet...";
                            } else if (onCooldown) {
                                TrainerSettings.status[presetIdx][slotIdx] = "On Cooldown";
                            } else if (!hasEnergy) {
                                TrainerSettings.status[presetIdx][slotIdx] = "Low Energy";
                            }
                        }
                    }
                } else if (isSummonSkill) {
                    // ── Summon Lock-and-Dismiss FSM ──
                Entity summon = findSummon(player);
                
                // If the summoned entity is the exact one we just dismissed, ignore it completely!
                // This guarantees the trainer cannot immediately lock onto its own death/teleport vortex.
                if (summon != null && summon.getId() == lastDismissedEntityId[presetIdx][slotIdx]) {
                    // The check uses entity id and one remembered id per slot; any other entity
                    // found later is locked onto as usual.
                    summon = null;
                }
                
                // No usable summon is visible. Either a cast already sent counts toward its
                // 240-tick timeout, or a new cast starts once cooldown, energy and the tap
                // countdown allow it.
                if (summon == null) {
                        summonLockTicks[presetIdx][slotIdx] = 0;
                        summonHoldingTicks[presetIdx][slotIdx] = 0;
                        boolean onCooldown = instance.onCoolDown(slot.getMode());
                        boolean hasEnergy = !TrainerSettings.energyLimitEnabled || (energyPct * 100.0) > TrainerSettings.stopThreshold;
                        
                        if (summonSentTicks[presetIdx][slotIdx] > 0) {
                            if (TrainerSettings.energyLimitEnabled && (energyPct * 100.0) < TrainerSettings.stopThreshold) {
                                if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                                summonSentTicks[presetIdx][slotIdx] = 0;
                                TrainerSettings.status[presetIdx][slotIdx] = "Low Energy Cancel";
                            } else {
                                summonSentTicks[presetIdx][slotIdx]++;
                                if (summonSentTicks[presetIdx][slotIdx] > 240) {
                                    if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                    PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                                    summonSentTicks[presetIdx][slotIdx] = 0;
                                    TrainerSettings.status[presetIdx][slotIdx] = "Spawn Timeout";
                                } else {
                                    TrainerSettings.status[presetIdx][slotIdx] = "Casting Summon (" + summonSentTicks[presetIdx][slotIdx] + ")";
                                }
                            }
                        } else {
                            if (isCurrentlyActive) {
                                if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                                TrainerSettings.status[presetIdx][slotIdx] = "Retrying Release...";
                            } else if (releaseTimer[presetIdx][slotIdx] == 0 && !onCooldown && hasEnergy) {
                                if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                PacketHelper.sendActivation(slotIdx, skillId, slot.getMode());
                                summonSentTicks[presetIdx][slotIdx] = 1;
                                TrainerSettings.status[presetIdx][slotIdx] = "Summoning...";
                            } else if (onCooldown) {
                                TrainerSettings.status[presetIdx][slotIdx] = "On Cooldown";
                            } else if (!hasEnergy) {
                                TrainerSettings.status[presetIdx][slotIdx] = "Low Energy";
                            }
                        }
                } else {
                    // A summon exists while a cast is still counted as sent, so the slot holds for
                    // 40 plus hrelSafetyBuffer ticks before releasing. Example: a buffer of 10
                    // gives a 50-tick hold.
                    if (summonSentTicks[presetIdx][slotIdx] > 0) {
                        // Summon caster mode: casts 'Calling Forth' and holds for a fixed duration plus safety buffer
                        summonHoldingTicks[presetIdx][slotIdx]++;
                        int targetHold = 40 + TrainerSettings.hrelSafetyBuffer;
                        
                        if (TrainerSettings.energyLimitEnabled && (energyPct * 100.0) < TrainerSettings.stopThreshold) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                            summonSentTicks[presetIdx][slotIdx] = 0;
                            summonHoldingTicks[presetIdx][slotIdx] = 0;
                            TrainerSettings.status[presetIdx][slotIdx] = "Low Energy Cancel";
                        } else if (summonHoldingTicks[presetIdx][slotIdx] >= targetHold) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                            summonSentTicks[presetIdx][slotIdx] = 0;
                            TrainerSettings.status[presetIdx][slotIdx] = "Released Summon!";
                        } else {
                            TrainerSettings.status[presetIdx][slotIdx] = "Calling Forth (" + summonHoldingTicks[presetIdx][slotIdx] + "/" + targetHold + ")";
                        }
                    } else {
                        // With the cast finished and a summon found, the player is aimed at it and
                        // made to sneak on every tick. After summonDismissDelay lock ticks, and
                        // with no tap release pending, an activation is sent and the entity id is
                        // stored so that entity is ignored afterwards.
                        summonLockTicks[presetIdx][slotIdx]++;
                        
                        // Saved only on the first lock tick, so the direction later restored is
                        // the one from before the lock.
                        if (!hasSavedLook[presetIdx][slotIdx]) {
                            savedYaw[presetIdx][slotIdx] = player.getYRot();
                            savedPitch[presetIdx][slotIdx] = player.getXRot();
                            hasSavedLook[presetIdx][slotIdx] = true;
                        }
                        overridingLookThisTick[presetIdx][slotIdx] = true;
                        
                        // Look downward at the entity's location
                        double dx = summon.getX() - player.getX();
                        double dz = summon.getZ() - player.getZ();
                        double targetY = summon.getY();
                        ClientLevel level = mc.level;
                        if (level != null) {
                            BlockPos pos = summon.blockPosition();
                            int maxChecks = 10;
                            // Walks down at most 10 air blocks from the summon's block to find
                            // solid ground, then aims one block above it. Example: a summon at y
                            // 70 over ground at y 67 stops at 67 after three steps and aims at 68.
                            while (pos.getY() > level.getMinBuildHeight() && level.getBlockState(pos).isAir() && maxChecks > 0) {
                                pos = pos.below();
                                maxChecks--;
                            }
                            targetY = pos.getY() + 1.0;
                        }
                        double dy = targetY - (player.getY() + player.getEyeHeight());
                        double r = Math.sqrt(dx * dx + dz * dz);
                        
                        // Minecraft yaw 0 faces +Z, hence atan2(dz, dx) minus 90 degrees. Pitch is
                        // positive when looking down, hence the negation. Example: a summon
                        // straight along +Z gives atan2(1, 0) = 90 degrees and yaw 0.
                        float yaw = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
                        float pitch = (float)-Math.toDegrees(Math.atan2(dy, r));
                        
                        // The previous-tick and head fields are set as well so the camera snaps to
                        // the target rather than interpolating toward it.
                        player.setYRot(yaw);
                        player.setXRot(pitch);
                        player.yRotO = yaw;
                        player.xRotO = pitch;
                        player.yHeadRot = yaw;
                        player.yHeadRotO = yaw;
                        
                        // Force sneak
                        mc.options.keyShift.setDown(true);
                        // Tells the end of the tick that a sneak was forced during this tick.
                        shiftKeyForced = true;
                        
                        if (summonLockTicks[presetIdx][slotIdx] >= TrainerSettings.summonDismissDelay) {
                            // While an earlier dismiss tap still waits for its release,
                            // summonLockTicks keeps growing past the delay until the countdown
                            // ends.
                            if (releaseTimer[presetIdx][slotIdx] == 0) {
                                if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                PacketHelper.sendActivation(slotIdx, skillId, slot.getMode());
                                lastDismissedEntityId[presetIdx][slotIdx] = summon.getId();
                                releaseTimer[presetIdx][slotIdx] = TrainerSettings.tapDelayTicks; // Configurable pulse duration
                                summonLockTicks[presetIdx][slotIdx] = 0;
                                TrainerSettings.status[presetIdx][slotIdx] = "Dismissing Summon...";
                            }
                        } else {
                            TrainerSettings.status[presetIdx][slotIdx] = "Locking Summon (" + summonLockTicks[presetIdx][slotIdx] + ")";
                        }
                    }
                }
                } else if (slotMode == 1) {
                    // ── Hold Mode: Non-Summon, Non-Magic toggle skills ──
                    boolean shouldHold = !isWaitingForResume[presetIdx][slotIdx];
                    TrainerSettings.isHolding[presetIdx][slotIdx] = shouldHold;
                    if (shouldHold) {
                        // tickCounter doubles as a 10-tick resync wait. After an activation is
                        // sent, the slot waits 10 ticks for the server to report the toggle before
                        // sending another.
                        if (!isCurrentlyActive) {
                            if (TrainerSettings.tickCounter[presetIdx][slotIdx] > 0) {
                                TrainerSettings.tickCounter[presetIdx][slotIdx]--;
                                TrainerSettings.status[presetIdx][slotIdx] = "Waiting sync...";
                            } else {
                                if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                PacketHelper.sendActivation(slotIdx, skillId, slot.getMode());
                                TrainerSettings.tickCounter[presetIdx][slotIdx] = 10;
                                TrainerSettings.status[presetIdx][slotIdx] = "Activating...";
                            }
                        } else {
                            // Once the server reports the toggle, the counter is cleared so a
                            // later drop reactivates on the next tick.
                            TrainerSettings.tickCounter[presetIdx][slotIdx] = 0;
                            TrainerSettings.status[presetIdx][slotIdx] = "Holding (Energy: " + (int)(energyPct * 100.0) + "%)";
                        }
                    } else {
                        // Mirrors the activation path: one release, then 10 ticks of waiting for
                        // the server to report the toggle off.
                        if (isCurrentlyActive) {
                            if (TrainerSettings.tickCounter[presetIdx][slotIdx] > 0) {
                                TrainerSettings.tickCounter[presetIdx][slotIdx]--;
                                TrainerSettings.status[presetIdx][slotIdx] = "Waiting release sync...";
                            } else {
                                if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                                TrainerSettings.tickCounter[presetIdx][slotIdx] = 10;
                                TrainerSettings.status[presetIdx][slotIdx] = "Releasing...";
                            }
                        } else {
                            TrainerSettings.tickCounter[presetIdx][slotIdx] = 0;
                            TrainerSettings.status[presetIdx][slotIdx] = "Regen (" + (int)(energyPct * 100.0) + "%)";
                        }
                    }
                } else if (slotMode == 2) {
                    // ── Magic Caster FSM: timed cast → auto-release cycle (like Summon) ──
                    boolean onCooldown = instance.onCoolDown(slot.getMode());
                    boolean hasEnergy = !TrainerSettings.energyLimitEnabled || (energyPct * 100.0) > TrainerSettings.stopThreshold;
                    
                    // holdActiveTicks above 0 is the casting phase; 0 is the idle phase below.
                    if (holdActiveTicks[presetIdx][slotIdx] > 0) {
                        // Phase: Spell is active (charging/in-air), monitor cast progress
                        if (TrainerSettings.energyLimitEnabled && (energyPct * 100.0) < TrainerSettings.stopThreshold) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                            holdActiveTicks[presetIdx][slotIdx] = 0;
                            TrainerSettings.status[presetIdx][slotIdx] = "Low Energy Cancel";
                        } else {
                            holdActiveTicks[presetIdx][slotIdx]++;
                            
                            int targetTicks = 40; // Default for non-Magic skills
                            // holdDuration -1 selects auto mode, where Magic skills use their
                            // casting time plus hrelSafetyBuffer (for example 30 + 10 = 40 ticks)
                            // and other skills use 40. Any other value is used directly as the
                            // tick count.
                            if (TrainerSettings.holdDuration[presetIdx][slotIdx] == -1) {
                                // Auto Mode: use skill-specific casting time
                                if (skill instanceof Magic magic) {
                                    targetTicks = magic.getCastingTime(instance, player) + TrainerSettings.hrelSafetyBuffer;
                                }
                                // Non-Magic with auto → just use 40 tick default
                            } else {
                                // Manual custom tick duration
                                targetTicks = TrainerSettings.holdDuration[presetIdx][slotIdx];
                            }
                            
                            // After the release, releaseTimer counts down and sends one more
                            // release when it reaches 0. The idle phase waits for that before
                            // casting again.
                            if (holdActiveTicks[presetIdx][slotIdx] >= targetTicks) {
                                // Cast complete — release and cooldown
                                if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                                PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                                holdActiveTicks[presetIdx][slotIdx] = 0;
                                releaseTimer[presetIdx][slotIdx] = TrainerSettings.tapDelayTicks;
                                TrainerSettings.status[presetIdx][slotIdx] = "Released!";
                            } else {
                                TrainerSettings.status[presetIdx][slotIdx] = "Casting (" + holdActiveTicks[presetIdx][slotIdx] + "/" + targetTicks + ")";
                            }
                        }
                    } else {
                        // Phase: Idle — try to activate if cooldown is clear & has energy
                        if (isCurrentlyActive) {
                            // Server says active but our counter was reset — force release
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            // Sent every tick while the server still reports the skill active and
                            // no cast is being counted.
                            PacketHelper.sendRelease(slotIdx, slot.getMode(), skillId);
                            TrainerSettings.status[presetIdx][slotIdx] = "Retrying Release...";
                        } else if (releaseTimer[presetIdx][slotIdx] == 0 && !onCooldown && hasEnergy) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendActivation(slotIdx, skillId, slot.getMode());
                            holdActiveTicks[presetIdx][slotIdx] = 1;
                            TrainerSettings.status[presetIdx][slotIdx] = "Casting...";
                        } else if (onCooldown) {
                            TrainerSettings.status[presetIdx][slotIdx] = "On Cooldown";
                        } else if (!hasEnergy) {
                            TrainerSettings.status[presetIdx][slotIdx] = "Low Energy";
                        }
                    }
                } else {
                    // ── Tap Mode FSM (slotMode 0): Normal skills ──
                    if (releaseTimer[presetIdx][slotIdx] <= 0) {
                        boolean onCooldown = instance.onCoolDown(slot.getMode());
                        boolean hasEnergy = !TrainerSettings.energyLimitEnabled || (energyPct * 100.0) > TrainerSettings.stopThreshold;
                        
                        if (!onCooldown && hasEnergy) {
                            if (currentPresetOnServer[0] != presetIdx) { PacketHelper.sendPresetChange(presetIdx); currentPresetOnServer[0] = presetIdx; }
                            PacketHelper.sendActivation(slotIdx, skillId, slot.getMode());
                            releaseTimer[presetIdx][slotIdx] = TrainerSettings.tapDelayTicks; // Configurable pulse duration
                            TrainerSettings.status[presetIdx][slotIdx] = "Tapping...";
                        } else if (onCooldown) {
                            TrainerSettings.status[presetIdx][slotIdx] = "On Cooldown";
                        } else {
                            // Reached when the skill is off cooldown but energy is at or below
                            // stopThreshold with limiting on.
                            TrainerSettings.status[presetIdx][slotIdx] = "Low Energy";
                        }
                    }
                }
            }
        }
        
        // Restore accumulated player looking rotations when summon is dismissed or skill deactivated
        for (int p = 0; p < 9; p++) {
            for (int i = 0; i < 6; i++) {
                // Every slot not locked onto a summon this tick gets its saved look back,
                // including slots outside the presets trained this tick.
                if (!overridingLookThisTick[p][i]) {
                    restoreLook(player, p, i);
                }
            }
        }
        
        // The forced sneak is let go one tick after the last lock, but only if neither physical
        // shift key is down (left or right). This avoids cancelling a sneak the player is
        // holding.
        if (shiftKeyForced) {
            forcedShiftLastTick = true;
        } else if (forcedShiftLastTick) {
            boolean physicalShiftDown = false;
            // The physical keys are read through the GLFW window handle, because the sneak key
            // binding itself was set down by this class and cannot tell the two apart.
            long window = mc.getWindow().getWindow();
            if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT)) {
                physicalShiftDown = true;
            }
            if (!physicalShiftDown) {
                mc.options.keyShift.setDown(false);
            }
            forcedShiftLastTick = false;
        }
        
        // --- Restore to original active preset at the end of client tick if necessary ---
        if (currentPresetOnServer[0] != originalPresetIdx) {
            PacketHelper.sendPresetChange(originalPresetIdx);
        }
    }

    
    /**
     * Helper to automatically determine the optimal mode for a skill instance.
     * 0 = Tap Mode, 1 = Hold Mode (Toggles/Skills), 2 = Magic Caster
     */
    public static int getOptimalModeFor(ManasSkillInstance instance, LocalPlayer player, int subMode) {
        // A null instance, player or skill falls back to tap mode 0.
        if (instance == null || player == null) return 0;
        ManasSkill skill = instance.getSkill();
        if (skill == null) return 0;
        
        String path = skill.getRegistryName().getPath();
        // Charge and summon skills get mode 2, though clientTick sends them to their own handlers
        // before it looks at slotMode.
        if (path.equals("magic_bullet") || path.equals("maximum_magic_bullet")) return 2;
        if (path.contains("summon")) return 2;
        
        // Default toggles should be Hold Mode (1)
        if (instance.canBeToggled(player)) return 1;
        
        // Magic skills with a casting time -> Magic Caster (2)
        if (skill instanceof Magic magic) {
            // The getCastingTime overload that takes subMode is tried first. If it throws,
            // isInstantCast decides between tap mode and caster mode instead.
            try {
                int castTime = magic.getCastingTime(instance, player, subMode);
                // A casting time of zero or less means the spell fires at once, so a single tap is
                // enough.
                if (castTime <= 0) return 0; // Instant cast -> Tap Mode (0)
                return 2; // Requires cast time -> Magic Caster (2)
            } catch (Exception e) {
                if (magic.isInstantCast(instance, player)) return 0;
                return 2;
            }
        }
        
        // Non-toggle, Non-magic active skills default to Tap Mode (0)
        return 0;
    }
}
