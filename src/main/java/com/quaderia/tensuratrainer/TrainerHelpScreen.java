/*
 * Draws a centred 360 by 240 help panel with five tabs, a text block for the selected tab, three
 * footer buttons and at most one tooltip, and handles clicks on those same areas. The only state
 * is the selected tab index and the screen to return to. render and mouseClicked each recompute
 * the same geometry from the current screen size, so any change to positions or sizes must be made
 * in both or clicks will stop matching what is drawn. Closing the screen, whether from the back
 * button or the base close path, restores the parent screen.
 */
package com.quaderia.tensuratrainer;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TrainerHelpScreen extends TrainerBaseScreen {
    /**
     * Screen restored by onClose; it is stored as given, with no null check here.
     */
    private final Screen parent;
    /**
     * Index into the tab order used by tabNames and the content chain in render; only mouseClicked
     * changes it, always to a loop index from 0 to 4, and it starts at 0 so the guide opens on the
     * first tab.
     */
    private int activeTab = 0; // 0: Tap, 1: Hold, 2: H-REL, 3: Auto Queue, 4: Config

    public TrainerHelpScreen(Screen parent) {
        super(Component.literal("Trainer Help Guide"));
        this.parent = parent;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw semi-transparent dark overlay background
        guiGraphics.fill(0, 0, this.width, this.height, 0x900A0A0A);

        // Panel size is fixed and does not scale with the window, so a window narrower than 360
        // gives a negative left and the panel runs past both edges.
        int containerWidth = 360;
        int containerHeight = 240;
        // Integer centring, for example a width of 480 gives left = (480 - 360) / 2 = 60.
        int left = (this.width - containerWidth) / 2;
        int top = (this.height - containerHeight) / 2;

        // Modal base panel (Dark theme)
        drawRoundedRect(guiGraphics, left, top, containerWidth, containerHeight, 0xFF051C2C, 0xFF737F8C, 3);

        // Content panel
        drawCyanPanel(guiGraphics, left + 8, top + 30, 344, 175);

        // Draw Tabs
        int tabY = top + 12;
        // Array order must match the activeTab indices, the tooltip chain below and the content
        // chain further down.
        String[] tabNames = {"Tap Mode", "Hold Mode", "H-REL Mode", "Auto Queue", "Settings"};
        // Stays null when nothing is hovered; a later hover assignment in this method replaces an
        // earlier one.
        List<String> activeTooltip = null;

        // The bound 5 is hard-coded rather than taken from tabNames.length, so adding a tab means
        // changing this loop, the click loop and the name array together.
        for (int t = 0; t < 5; t++) {
            // Tabs are 64 wide on a 68 pixel stride, leaving 4 pixel gaps; the last tab (t = 4)
            // spans left + 284 to left + 348, inside the 360 wide panel.
            int tx = left + 12 + t * 68;
            boolean active = t == activeTab;
            // Bounds are inclusive on both sides, the same test mouseClicked uses, so the pixel at
            // tx + 64 still counts as the tab.
            boolean tabHover = mouseX >= tx && mouseX <= tx + 64 && mouseY >= tabY && mouseY <= tabY + 14;

            // The selected tab gets dark text because it is drawn highlighted; the other tabs
            // brighten to white only while hovered.
            int textColor = active ? 0xFF0D0D0D : (tabHover ? 0xFFFFFFFF : 0xFFCCCCCC);
            drawPremiumButton(guiGraphics, tx, tabY, 64, 14, tabNames[t], active || tabHover, true, textColor);

            // Tabs do not overlap, so at most one tab sets a tooltip per frame.
            if (tabHover) {
                if (t == 0) {
                    activeTooltip = List.of(
                        "\u00A76Tap Mode Guide",
                        "\u00A7fClick to view help instructions",
                        "\u00A7ffor instant-cast skill automation."
                    );
                } else if (t == 1) {
                    activeTooltip = List.of(
                        "\u00A76Hold Mode Guide",
                        "\u00A7fClick to view help instructions",
                        "\u00A7ffor continuous casting abilities."
                    );
                } else if (t == 2) {
                    activeTooltip = List.of(
                        "\u00A76H-REL Mode Guide",
                        "\u00A7fClick to view help instructions",
                        "\u00A7ffor charge/release spell automation."
                    );
                } else if (t == 3) {
                    activeTooltip = List.of(
                        "\u00A76Auto-Queue Guide",
                        "\u00A7fClick to view help instructions",
                        "\u00A7ffor locked skill learning queue."
                    );
                } else if (t == 4) {
                    activeTooltip = List.of(
                        "\u00A76Settings Guide",
                        "\u00A7fClick to view help instructions",
                        "\u00A7ffor global configuration settings."
                    );
                }
            }
        }

        // Render content of active tab
        int textY = top + 38;
        // Every content line below is offset from textX and textY, so the whole block moves with
        // the panel; lines within a paragraph are 12 pixels apart with larger gaps between
        // sections.
        int textX = left + 15;

        // Only one branch runs; an activeTab outside 0 to 4 would draw tabs and footer with an
        // empty content area.
        if (activeTab == 0) {
            drawString(guiGraphics, "\u00A76=== TAP MODE CORE AUTOMATION ===", textX, textY);
            drawString(guiGraphics, "\u00A7fDesigned for instant-cast abilities (spells, sword arts).", textX, textY + 15);
            drawString(guiGraphics, "\u00A7e- Operation:\u00A7f Sends the skill activation packet, waits", textX, textY + 35);
            drawString(guiGraphics, "\u00A7f  the configurable 'Tap Delay' (ticks), then sends", textX, textY + 47);
            drawString(guiGraphics, "\u00A7f  the release packet. Bypasses long channels.", textX, textY + 59);
            drawString(guiGraphics, "\u00A7e- Cooldown Logic:\u00A7f Queries real-time cooldown states", textX, textY + 75);
            drawString(guiGraphics, "\u00A7f  and fires immediately when the timer expires.", textX, textY + 87);
            drawString(guiGraphics, "\u00A7d- Locked Skill Learning:\u00A7f If a skill has negative", textX, textY + 107);
            drawString(guiGraphics, "\u00A7f  mastery points (locked), taps once every 10 seconds", textX, textY + 119);
            // Lowest content line on any tab is at textY + 143, that is top + 181, which stays
            // inside the content panel ending at top + 205.
            drawString(guiGraphics, "\u00A7f  completely AFK until the path is unlocked.", textX, textY + 131);
        } else if (activeTab == 1) {
            drawString(guiGraphics, "\u00A76=== HOLD MODE CORE AUTOMATION ===", textX, textY);
            drawString(guiGraphics, "\u00A7fDesigned for continuous auras, flight, and toggle buffs.", textX, textY + 15);
            drawString(guiGraphics, "\u00A7e- Operation:\u00A7f Continually sends casting packets to keep", textX, textY + 35);
            drawString(guiGraphics, "\u00A7f  the ability active. Earns mastery points per tick.", textX, textY + 47);
            drawString(guiGraphics, "\u00A7d- Network Recovery:\u00A7f Automatically re-holds the channel", textX, textY + 67);
            drawString(guiGraphics, "\u00A7f  if server tick lag drops the connection.", textX, textY + 79);
        } else if (activeTab == 2) {
            drawString(guiGraphics, "\u00A76=== HOLD-RELEASE (H-REL) AUTOMATION ===", textX, textY);
            drawString(guiGraphics, "\u00A7fCrucial for magic spells requiring charge/casting time.", textX, textY + 15);
            drawString(guiGraphics, "\u00A7e- Operation:\u00A7f Holds the activation packet open for", textX, textY + 35);
            drawString(guiGraphics, "\u00A7f  the cast duration, then releases to fire the spell.", textX, textY + 47);
            drawString(guiGraphics, "\u00A7e- Custom Durations:\u00A7f Configured slot-by-slot in GUI.", textX, textY + 67);
            drawString(guiGraphics, "\u00A7f  - \u00A7aAuto Mode\u00A7f: Automatically queries the skill's actual", textX, textY + 79);
            drawString(guiGraphics, "\u00A7f    casting time from the mod's code database.", textX, textY + 91);
            drawString(guiGraphics, "\u00A7f  - \u00A7dManual Override\u00A7f: Sets a fixed tick delay (10-200t).", textX, textY + 103);
            drawString(guiGraphics, "\u00A7b- Summons & Bullets:\u00A7f Automatically cast with safe", textX, textY + 123);
            drawString(guiGraphics, "\u00A7f  hold-release timing, bypassing 10-minute cooldowns.", textX, textY + 135);
        } else if (activeTab == 3) {
            drawString(guiGraphics, "\u00A76=== AUTO-LEARNING QUEUE GUIDE ===", textX, textY);
            drawString(guiGraphics, "\u00A7fDesigned to automatically learn locked (negative mastery) skills.", textX, textY + 15);
            drawString(guiGraphics, "\u00A7e- How it works:\u00A7f Scans all your skills for negative mastery.", textX, textY + 35);
            drawString(guiGraphics, "\u00A7f  Assigns them to your target preset slots dynamically.", textX, textY + 47);
            drawString(guiGraphics, "\u00A7e- Priority Reordering:\u00A7f Click the \u00A76^\u00A7f and \u00A76v\u00A7f buttons in", textX, textY + 67);
            drawString(guiGraphics, "\u00A7f  the Priority Queue panel to prioritize learning order.", textX, textY + 79);
            drawString(guiGraphics, "\u00A7e- Active Selection:\u00A7f Toggle the checkboxes to enable/disable", textX, textY + 99);
            drawString(guiGraphics, "\u00A7f  specific skills from being queued for auto-learning.", textX, textY + 111);
            drawString(guiGraphics, "\u00A7e- Multi-Slot Training:\u00A7f Dedicate 1, 2, or 3 slots in your", textX, textY + 131);
            drawString(guiGraphics, "\u00A7f  selected preset. Slots will train different skills simultaneously.", textX, textY + 143);
        } else if (activeTab == 4) {
            drawString(guiGraphics, "\u00A76=== GLOBAL CONFIGURATION GUIDE ===", textX, textY);
            drawString(guiGraphics, "\u00A7e- Energy Limiter:\u00A7f Pauses when below 'STOP AT',", textX, textY + 15);
            drawString(guiGraphics, "\u00A7f  resumes above 'RESUME AT'. Protects energy.", textX, textY + 27);
            drawString(guiGraphics, "\u00A7e- Tap Delay:\u00A7f Ticks between activate & release.", textX, textY + 43);
            drawString(guiGraphics, "\u00A7e- H-Rel Buffer:\u00A7f Extra ticks added to H-REL casts.", textX, textY + 59);
            drawString(guiGraphics, "\u00A7e- Dismiss Delay:\u00A7f Ticks before crouch-dismissing.", textX, textY + 75);
            drawString(guiGraphics, "\u00A7e- Train Mastered:\u00A7f Allows casting of 100% mastered skills.", textX, textY + 91);
            drawString(guiGraphics, "\u00A7e- Keybinds:\u00A7a[K]\u00A7f opens UI. \u00A7a[I]\u00A7f toggles mod on/off.", textX, textY + 107);
        }

        // Footer Buttons
        int footerY = top + 218;
        // Three 80 wide buttons at offsets 14, 140 and 266 end at left + 346, and footerY = top +
        // 218 puts them below the content panel and inside the 240 high frame.
        int discordX = left + 14;
        int backX = left + 140;
        int supportX = left + 266;
        int btnW = 80;
        int btnH = 14;

        // Each hover test is independent and uses the same inclusive bounds as the footer checks
        // in mouseClicked.
        boolean backHover = mouseX >= backX && mouseX <= backX + btnW && mouseY >= footerY && mouseY <= footerY + btnH;
        drawFooterButton(guiGraphics, backX, footerY, btnW, btnH, "BACK", backHover, 0xFFFFFFFF);

        boolean discordHover = mouseX >= discordX && mouseX <= discordX + btnW && mouseY >= footerY && mouseY <= footerY + btnH;
        drawFooterButton(guiGraphics, discordX, footerY, btnW, btnH, "Discord", discordHover, 0xFF5865F2);

        boolean supportHover = mouseX >= supportX && mouseX <= supportX + btnW && mouseY >= footerY && mouseY <= footerY + btnH;
        drawFooterButton(guiGraphics, supportX, footerY, btnW, btnH, "Support Me", supportHover, 0xFFFF5E5B);

        // This chain can replace a tab tooltip, but the tab row (top + 12 to top + 26) and footer
        // row (top + 218 to top + 232) never overlap, so in practice only one source is set.
        if (backHover) {
            activeTooltip = List.of(
                "\u00A76Return to Main Screen",
                "\u00A7fGo back to the main skill trainer interface."
            );
        } else if (discordHover) {
            activeTooltip = List.of(
                "\u00A76Discord Server",
                "\u00A7fClick to join our official Discord server."
            );
        } else if (supportHover) {
            activeTooltip = List.of(
                "\u00A7dSupport Me",
                "\u00A7fClick to support mod development on Ko-fi."
            );
        }

        // Drawn last so the tooltip sits on top of every panel and button drawn before it.
        if (activeTooltip != null && !activeTooltip.isEmpty()) {
            drawTooltip(guiGraphics, activeTooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // These constants repeat the ones in render and must stay equal to them for hit-testing to
        // match the drawing.
        int containerWidth = 360;
        int containerHeight = 240;
        int left = (this.width - containerWidth) / 2;
        int top = (this.height - containerHeight) / 2;

        // Check tabs
        int tabY = top + 12;
        // First matching tab wins and consumes the click; clicking the already selected tab still
        // plays the sound and returns true.
        for (int t = 0; t < 5; t++) {
            int tx = left + 12 + t * 68;
            if (mouseX >= tx && mouseX <= tx + 64 && mouseY >= tabY && mouseY <= tabY + 14) {
                this.activeTab = t;
                playClickSound();
                return true;
            }
        }

        // Check footer buttons
        int footerY = top + 218;
        int discordX = left + 14;
        int backX = left + 140;
        int supportX = left + 266;
        int btnW = 80;
        int btnH = 14;

        // One shared vertical test guards all three footer buttons, since they sit on the same
        // row.
        if (mouseY >= footerY && mouseY <= footerY + btnH) {
            // Back delegates to onClose, so it behaves the same as any other close path that calls
            // it.
            if (mouseX >= backX && mouseX <= backX + btnW) {
                playClickSound();
                onClose();
                return true;
            }
            if (mouseX >= discordX && mouseX <= discordX + btnW) {
                playClickSound();
                // Any exception from opening the external browser is swallowed, so a failure
                // leaves this screen open and the click still counts as handled.
                try {
                    net.minecraft.Util.getPlatform().openUri(java.net.URI.create("https://chat.example/trainer"));
                } catch (Exception ignored) {}
                return true;
            }
            if (mouseX >= supportX && mouseX <= supportX + btnW) {
                playClickSound();
                try {
                    net.minecraft.Util.getPlatform().openUri(java.net.URI.create("https://donate.example/trainer"));
                } catch (Exception ignored) {}
                return true;
            }
        }

        // Clicks outside every tab and button fall through to the base class handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // The screen's minecraft reference is only set once the screen has been initialised, so
        // the check avoids a null dereference if this is called earlier.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
