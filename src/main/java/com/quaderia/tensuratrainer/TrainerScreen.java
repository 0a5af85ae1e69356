/*
 * Drives the trainer window as one immediate-mode pass. layout draws every control, or, when given
 * no graphics, finds the control under a click, so drawing and hit-testing cannot disagree. Each
 * control helper (button, toggle, stepper) draws only while graphics is set and reports a click
 * through take, which lets just the first hovered control act in a pass. The tabs read and write
 * TrainerSettings' static fields directly, and opening the screen adds locked skills to the
 * auto-learn queue. The wheel moves the Priority Queue offset, which the next pass clamps.
 */
package com.quaderia.tensuratrainer;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilityPreset;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The main skill trainer interface, opened with K: the Slots, Settings and Auto Queue tabs over
 * TrainerSettings, which TrainerTicker reads on the next tick. render and mouseClicked both walk
 * layout, so a click always lands on the control drawn under it.
 */
public class TrainerScreen extends TrainerBaseScreen {
    /**
     * Array positions are the values activeTab and slotMode store.
     */
    private static final String[] TAB_NAMES = {"Slots", "Settings", "Auto Queue"};
    private static final String[] MODE_NAMES = {"Tap", "Hold", "H-REL"};
    /**
     * Rows of the Priority Queue shown at once; the scroll clamp also uses it as the page size.
     */
    private static final int QUEUE_ROWS = 7;

    private int activeTab = 0; // 0: Slots, 1: Settings, 2: Auto Queue
    /**
     * Can go below zero or past the end after scrolling; queueTab clamps it before any row is
     * read.
     */
    private int queueScroll = 0;

    // The pass in progress: what to draw with (null while a click is handled), the mouse, and
    // whether the click was already taken by a control.
    private GuiGraphics graphics;
    private double mouseX;
    private double mouseY;
    private boolean clicking;
    private boolean clickTaken;

    public TrainerScreen() {
        super(Component.literal("Tensura Trainer"));
    }

    /** Every learned skill still locked (mastery below 0) that the queue lacks joins it, active. */
    @Override
    protected void init() {
        // Skipped when there is no player or no skill storage. The contains check keeps an id from
        // being queued twice when init runs again.
        SkillStorage skills = this.minecraft.player == null ? null : SkillAPI.getSkillsFrom(this.minecraft.player);
        if (skills == null) return;
        for (ManasSkillInstance instance : skills.getLearnedSkills()) {
            String id = instance.getSkill().getRegistryName().toString();
            if (instance.getMastery() < 0.0 && !TrainerSettings.autoLearnQueue.contains(id)) {
                TrainerSettings.autoLearnQueue.add(id);
                TrainerSettings.autoLearnActiveQueue.add(id);
            }
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawing is the pass with clicking false, so take never reports a hit here.
        layout(guiGraphics, mouseX, mouseY, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Runs the pass with no graphics. The button number is not read, so any mouse button acts
        // on a control; when nothing took the click, the base Screen handles it.
        if (layout(null, mouseX, mouseY, true)) {
            playClickSound();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The wheel scrolls the Priority Queue; layout keeps the offset within the list. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // On the other tabs the wheel is ignored and reported as unhandled.
        if (activeTab != 2) return false;
        // signum turns any wheel amount into one row; wheel up (positive) moves toward the top of
        // the list.
        queueScroll -= (int) Math.signum(scrollY);
        return true;
    }

    /**
     * Draws the screen when guiGraphics is given, or else hands the click to the control under the
     * mouse. Returns true when a control took the click.
     */
    private boolean layout(GuiGraphics guiGraphics, double mouseX, double mouseY, boolean clicking) {
        this.graphics = guiGraphics;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.clicking = clicking;
        // Reset every pass so one click can act at most once.
        this.clickTaken = false;

        // The same 360x240 centred box, content panel, tabs and footer as TrainerHelpScreen.
        int left = (this.width - 360) / 2;
        int top = (this.height - 240) / 2;
        if (guiGraphics != null) {
            // Only in the draw pass: the translucent backdrop, the bordered 360x240 box, and the
            // content panel from top+30 to top+205 that the tabs draw into.
            guiGraphics.fill(0, 0, this.width, this.height, 0x900A0A0A);
            drawRoundedRect(guiGraphics, left, top, 360, 240, 0xFF051C2C, 0xFF737F8C, 3);
            drawCyanPanel(guiGraphics, left + 8, top + 30, 344, 175);
        }

        for (int t = 0; t < TAB_NAMES.length; t++) {
            // Tabs are 64 wide on a 68 step, so they start at left+12, left+80 and left+148 with
            // 4-pixel gaps.
            int tx = left + 12 + t * 68;
            boolean tabHover = hovered(tx, top + 12, 64, 14);
            int textColor = t == activeTab ? 0xFF0D0D0D : (tabHover ? 0xFFFFFFFF : 0xFFCCCCCC);
            if (guiGraphics != null) drawPremiumButton(guiGraphics, tx, top + 12, 64, 14, TAB_NAMES[t], t == activeTab || tabHover, true, textColor);
            // Tabs are walked before the tab content, so a tab click switches activeTab and the
            // rest of the pass walks the new tab without acting on it.
            if (take(tabHover)) activeTab = t;
        }

        // Any activeTab other than 0 or 1 falls through to the queue tab.
        if (activeTab == 0) {
            slotsTab(left, top);
        } else if (activeTab == 1) {
            settingsTab(left, top);
        } else {
            queueTab(left, top);
        }

        // 140 plus half of the 80-pixel width is 180, the middle of the 360-wide box.
        int helpX = left + 140;
        int footerY = top + 218;
        boolean helpHover = hovered(helpX, footerY, 80, 14);
        if (guiGraphics != null) {
            drawFooterButton(guiGraphics, helpX, footerY, 80, 14, "HELP", helpHover, 0xFFFFFFFF);
            if (helpHover) {
                // Drawn last in the pass so it sits above every other control.
                drawTooltip(guiGraphics, List.of("\u00A76Trainer Guide", "\u00A7fHow each mode and setting works."), (int) mouseX, (int) mouseY);
            }
        }
        // Hands this screen to the help screen so its Back returns to the same instance, with tab
        // and scroll kept.
        if (take(helpHover)) this.minecraft.setScreen(new TrainerHelpScreen(this));
        return clickTaken;
    }

    /** The slots TrainerTicker trains for the active preset, walked as the ticker walks them. */
    private void slotsTab(int left, int top) {
        // With no ability storage, the tab returns before even the header is drawn.
        IAbility abilities = this.minecraft.player == null ? null : TensuraStorages.getAbilityFrom(this.minecraft.player);
        if (abilities == null) return;
        int activePreset = abilities.getActivePreset();
        text("\u00A76Preset " + (activePreset + 1) + "  \u00A7fSkill / Status / Left / Train / Mode / Hold", left + 14, top + 38);

        // Mass learning caps the rows at three even with the slots mod loaded.
        int maxSlots = TrainerSettings.isSlotsModLoaded && !TrainerSettings.massLearningEnabled ? 6 : 3;
        for (int i = 0; i < maxSlots; i++) {
            // Positions four to six are the next preset's first three slots.
            int p = i >= 3 ? (activePreset + 1) % 9 : activePreset;
            // Example: with preset 8 active, row 4 maps to preset 0 slot 0 through the modulo 9,
            // and row 1 to preset 8 slot 0.
            int s = i >= 3 ? i - 3 : i;
            AbilityPreset preset = abilities.getPreset(p);
            // A missing preset or slot skips the row but keeps its place, since y comes from i.
            if (preset == null || preset.getAbilities() == null || s >= preset.getAbilities().size()) continue;
            AbilitySlot slot = preset.getAbilities().get(s);
            String skill = slot == null || slot.getSkill() == null ? "-" : slot.getSkill().getRegistryName().getPath();

            // Rows are 24 pixels apart, so row 6 sits at top+172, inside the panel that ends at
            // top+205.
            int y = top + 52 + i * 24;
            text(String.valueOf(i + 1), left + 14, y + 3);
            text(fit(skill, 74), left + 26, y + 3);
            text(fit(TrainerSettings.status[p][s], 78), left + 104, y + 3);
            int secondsLeft = TrainerSettings.estimatedSecondsLeft[p][s];
            // A negative value means no estimate and leaves the column blank; 125 seconds shows as
            // 2:05.
            if (secondsLeft >= 0) text(String.format("%d:%02d", secondsLeft / 60, secondsLeft % 60), left + 186, y + 3);

            TrainerSettings.autoTrain[p][s] = toggle(left + 218, y, TrainerSettings.autoTrain[p][s]);
            if (button(left + 248, y, 34, 14, MODE_NAMES[TrainerSettings.slotMode[p][s]], 0xFFFFFFFF)) {
                // Cycles 0 Tap, 1 Hold, 2 H-REL, then back to Tap.
                TrainerSettings.slotMode[p][s] = (TrainerSettings.slotMode[p][s] + 1) % 3;
            }
            // Auto (-1) sits below 10; 200 is the top.
            int hold = TrainerSettings.holdDuration[p][s];
            // Trace: "+" on Auto gives 10, on 190 gives 200, and 200 stays. "-" on 20 gives 10, on
            // 10 gives Auto, and Auto stays Auto.
            TrainerSettings.holdDuration[p][s] = stepper(left + 286, y, hold < 0 ? "Auto" : hold + "t", hold,
                hold <= 10 ? -1 : hold - 10, hold < 0 ? 10 : Math.min(200, hold + 10));
        }
    }

    /**
     * Rows are 22 pixels apart, with labels at left+14 and controls at left+200; each stepper
     * clamps its own next value.
     */
    private void settingsTab(int left, int top) {
        int x = left + 200;
        int y = top + 38;
        text("Energy Limiter", left + 14, y + 3);
        TrainerSettings.energyLimitEnabled = toggle(x, y, TrainerSettings.energyLimitEnabled);

        int stop = TrainerSettings.stopThreshold;
        text("STOP AT", left + 14, y + 25);
        // Steps of 5 within 0..100: from 15, "-" gives 10, then 5, 0, and 0 again. The stop and
        // resume thresholds are stepped independently of each other.
        TrainerSettings.stopThreshold = stepper(x, y + 22, stop + "%", stop, Math.max(0, stop - 5), Math.min(100, stop + 5));

        int resume = TrainerSettings.resumeThreshold;
        text("RESUME AT", left + 14, y + 47);
        TrainerSettings.resumeThreshold = stepper(x, y + 44, resume + "%", resume, Math.max(0, resume - 5), Math.min(100, resume + 5));

        // At 0 the tap release would never be scheduled, so the delay stays at 1 or more.
        int tapDelay = TrainerSettings.tapDelayTicks;
        text("Tap Delay", left + 14, y + 69);
        TrainerSettings.tapDelayTicks = stepper(x, y + 66, tapDelay + "t", tapDelay, Math.max(1, tapDelay - 1), tapDelay + 1);

        int buffer = TrainerSettings.hrelSafetyBuffer;
        text("H-Rel Buffer", left + 14, y + 91);
        // H-Rel Buffer and Dismiss Delay have only a floor of 0 and no ceiling.
        TrainerSettings.hrelSafetyBuffer = stepper(x, y + 88, buffer + "t", buffer, Math.max(0, buffer - 1), buffer + 1);

        int dismiss = TrainerSettings.summonDismissDelay;
        text("Dismiss Delay", left + 14, y + 113);
        TrainerSettings.summonDismissDelay = stepper(x, y + 110, dismiss + "t", dismiss, Math.max(0, dismiss - 1), dismiss + 1);

        text("Train Mastered", left + 14, y + 135);
        TrainerSettings.trainMasteredSkills = toggle(x, y + 132, TrainerSettings.trainMasteredSkills);
    }

    private void queueTab(int left, int top) {
        int y = top + 38;
        text("Auto-Learn Queue", left + 14, y + 3);
        // massLearningEnabled also limits the Slots tab to three rows.
        TrainerSettings.autoLearnQueueEnabled = toggle(left + 120, y, TrainerSettings.autoLearnQueueEnabled);
        text("Mass Learning", left + 184, y + 3);
        TrainerSettings.massLearningEnabled = toggle(left + 290, y, TrainerSettings.massLearningEnabled);

        int preset = TrainerSettings.autoLearnPreset;
        text("Target Preset", left + 14, y + 23);
        // Stored zero-based in 0..8 and shown one-based, so the display reads 1 to 9.
        TrainerSettings.autoLearnPreset = stepper(left + 100, y + 20, String.valueOf(preset + 1), preset,
            Math.max(0, preset - 1), Math.min(8, preset + 1));

        // The first autoLearnSlots queue positions are on, the rest off.
        text("Queue Slots", left + 184, y + 23);
        if (button(left + 290, y + 20, 28, 14, String.valueOf(TrainerSettings.autoLearnSlots), 0xFFFFFFFF)) {
            // Cycles 1..3, or 1..6 with the slots mod: with a cap of 3, 3 % 3 + 1 gives 1 and 1 %
            // 3 + 1 gives 2.
            TrainerSettings.autoLearnSlots = TrainerSettings.autoLearnSlots % (TrainerSettings.isSlotsModLoaded ? 6 : 3) + 1;
            // All six flags are rewritten on each click, so positions past the cap end up off.
            for (int i = 0; i < 6; i++) TrainerSettings.autoLearnSlotEnabled[i] = i < TrainerSettings.autoLearnSlots;
        }

        if (this.graphics != null) drawCyanPanel(this.graphics, left + 14, top + 78, 332, 122);
        text("\u00A76Priority Queue", left + 20, top + 82);
        List<String> queue = TrainerSettings.autoLearnQueue;
        // Clamped to 0..size-7: with 9 entries the largest offset is 2, and with fewer than 7
        // entries the offset is always 0.
        queueScroll = Math.max(0, Math.min(queueScroll, queue.size() - QUEUE_ROWS));
        // Also stops early when the list is shorter than a page.
        for (int row = 0; row < QUEUE_ROWS && queueScroll + row < queue.size(); row++) {
            int index = queueScroll + row;
            String id = queue.get(index);
            // Rows are 14 pixels apart, so the seventh sits at top+178, inside the box that ends
            // at top+200.
            int rowY = top + 94 + row * 14;
            boolean active = TrainerSettings.autoLearnActiveQueue.contains(id);
            // The box shows and flips membership in autoLearnActiveQueue; the order itself lives
            // in autoLearnQueue.
            if (button(left + 20, rowY, 20, 12, active ? "[x]" : "[ ]", 0xFFFFFFFF)) {
                if (active) TrainerSettings.autoLearnActiveQueue.remove(id);
                else TrainerSettings.autoLearnActiveQueue.add(id);
            }
            text((index + 1) + ". " + id, left + 46, rowY + 2);
            // The button is evaluated before the index check so the arrow is still drawn on the
            // first row, where the click is taken but nothing moves. Because take lets one action
            // through per pass, an entry moved here is not moved again when the loop reaches its
            // new row.
            if (button(left + 300, rowY, 14, 12, "^", 0xFFFFFFFF) && index > 0) {
                Collections.swap(queue, index, index - 1);
            }
            if (button(left + 318, rowY, 14, 12, "v", 0xFFFFFFFF) && index < queue.size() - 1) {
                Collections.swap(queue, index, index + 1);
            }
        }
    }

    /** Both edges are inclusive, as in TrainerHelpScreen. */
    private boolean hovered(int x, int y, int w, int h) {
        // Example: a 64-wide control at x=12 answers for mouse x from 12 through 76.
        return this.mouseX >= x && this.mouseX <= x + w && this.mouseY >= y && this.mouseY <= y + h;
    }

    /** True once per click, for the first control under the mouse. */
    private boolean take(boolean hovered) {
        // Drawing passes get false, and so does every control after the first taker, while each
        // control is still drawn and hit-tested.
        if (!this.clicking || !hovered || this.clickTaken) return false;
        this.clickTaken = true;
        return true;
    }

    private void text(String text, int x, int y) {
        if (this.graphics != null) drawString(this.graphics, text, x, y);
    }

    private boolean button(int x, int y, int w, int h, String text, int textColor) {
        boolean hovered = hovered(x, y, w, h);
        if (this.graphics != null) drawPremiumButton(this.graphics, x, y, w, h, text, hovered, true, hovered ? 0xFFFFFFFF : textColor);
        return take(hovered);
    }

    /** An ON/OFF button; returns the value after this pass. */
    private boolean toggle(int x, int y, boolean on) {
        // Flips only when clicked: the result is on XOR clicked.
        return on != button(x, y, 26, 14, on ? "ON" : "OFF", on ? 0xFF55FF55 : 0xFFFF5555);
    }

    /** A "-" value "+" row; returns lower or higher when their button is clicked, else value. */
    private int stepper(int x, int y, String shown, int value, int lower, int higher) {
        // The value text is centred in the 36 pixels between the "-" at x..x+12 and the "+" at
        // x+48; only one of the two can take a click in a pass.
        if (button(x, y, 12, 14, "-", 0xFFFFFFFF)) value = lower;
        text(shown, x + 12 + (36 - this.font.width(shown)) / 2, y + 3);
        if (button(x + 48, y, 12, 14, "+", 0xFFFFFFFF)) value = higher;
        return value;
    }

    /**
     * Drops one character at a time from the end until the text fits in maxWidth pixels.
     */
    private String fit(String text, int maxWidth) {
        while (this.font.width(text) > maxWidth) text = text.substring(0, text.length() - 1);
        return text;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }
}
