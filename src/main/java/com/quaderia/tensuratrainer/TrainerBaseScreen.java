/*
 * Gives the trainer's screens one set of drawing helpers built from solid fills, the tab button
 * texture and the screen's font, plus a UI click sound. drawRoundedRect is the base shape: the
 * panel, footer button and tooltip helpers each call it with their own colours and border
 * thickness. drawTooltip turns section-sign coded lines into styled components through
 * parseLegacyText, sizes a box to the widest line and keeps the box on screen. Every helper draws
 * straight into the GuiGraphics it is handed, so callers decide the drawing order and layering.
 */
package com.quaderia.tensuratrainer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The drawing helpers and the click sound that TrainerScreen and TrainerHelpScreen share.
 */
abstract class TrainerBaseScreen extends Screen {
    protected TrainerBaseScreen(Component title) {
        super(title);
    }

    /**
     * Plays at pitch 1.0 through the shared sound manager; TrainerScreen calls it only after a
     * control has taken a click.
     */
    void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Rounds the corners by leaving the four outermost corner pixels undrawn. The body covers
     * x+1..x+w-1 for the full height, plus one-pixel side columns without their end rows. The
     * border strips stop two pixels short of each corner, and a single border pixel fills each
     * diagonal step. The border is drawn after the body so it paints over it; with w=10, h=10 and
     * thickness 1, the top strip spans x+2..x+8 and one corner pixel sits at (x+1, y+1).
     */
    void drawRoundedRect(GuiGraphics guiGraphics, int x, int y, int w, int h, int color, int borderColor, int borderThickness) {
        guiGraphics.fill(x + 1, y, x + w - 1, y + h, color);
        guiGraphics.fill(x, y + 1, x + 1, y + h - 1, color);
        guiGraphics.fill(x + w - 1, y + 1, x + w, y + h - 1, color);

        guiGraphics.fill(x + 2, y, x + w - 2, y + borderThickness, borderColor);
        guiGraphics.fill(x + 2, y + h - borderThickness, x + w - 2, y + h, borderColor);
        guiGraphics.fill(x, y + 2, x + borderThickness, y + h - 2, borderColor);
        guiGraphics.fill(x + w - borderThickness, y + 2, x + w, y + h - 2, borderColor);

        guiGraphics.fill(x + 1, y + 1, x + 2, y + 2, borderColor);
        guiGraphics.fill(x + w - 2, y + 1, x + w - 1, y + 2, borderColor);
        guiGraphics.fill(x + 1, y + h - 2, x + 2, y + h - 1, borderColor);
        guiGraphics.fill(x + w - 2, y + h - 2, x + w - 1, y + h - 1, borderColor);
    }

    /**
     * A one-pixel border, used for the content panel and the Priority Queue box.
     */
    void drawCyanPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        drawRoundedRect(guiGraphics, x, y, w, h, 0xFF031420, 0xFF47525E, 1);
    }

    void drawPremiumButton(GuiGraphics guiGraphics, int x, int y, int width, int height, String text, boolean hovered, boolean active, int textColor) {
        net.minecraft.resources.ResourceLocation BUTTON_TEX = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/button.png");
        // The texture holds three 20-pixel bands in a 200x60 sheet: v=0 for an active button, 20
        // when inactive and 40 when hovered; inactive wins over hovered.
        float vOffset = 0;
        if (!active) {
            vOffset = 20f;
        } else if (hovered) {
            vOffset = 40f;
        }

        // Stretches the chosen 200x20 band to width by height, so every button size reuses the
        // same art.
        guiGraphics.blit(BUTTON_TEX, x, y, width, height, 0f, vOffset, 200, 20, 200, 60);

        int textW = this.font.width(text);
        int textX = x + (width - textW) / 2;
        // Centres the text assuming glyphs 8 pixels high: a 14-high button puts the text at y+3.
        int textY = y + (height - 8) / 2;
        guiGraphics.drawString(this.font, text, textX, textY, textColor, false);
    }

    void drawFooterButton(GuiGraphics guiGraphics, int x, int y, int w, int h, String text, boolean hovered, int defaultTextColor) {
        // Hover lightens the fill and turns the border and text white; the 2-pixel border is
        // thicker than the panel's.
        int bg = hovered ? 0xFF0A2B44 : 0xFF051C2C;
        int border = hovered ? 0xFFFFFFFF : 0xFF737F8C;
        int textColor = hovered ? 0xFFFFFFFF : defaultTextColor;
        drawRoundedRect(guiGraphics, x, y, w, h, bg, border, 2);
        int textW = this.font.width(text);
        guiGraphics.drawString(this.font, text, x + (w - textW) / 2, y + (h - 8) / 2, textColor, false);
    }

    void drawString(GuiGraphics guiGraphics, String text, int x, int y) {
        guiGraphics.drawString(this.font, text, x, y, 0xFFFFFFFF, false);
    }

    /**
     * Splits on the section sign and styles each piece by the character right after that sign. A
     * piece carries only its own code's style, so codes do not stack across pieces. Text before
     * the first sign is appended plain; when the string opens with the sign, split yields an empty
     * first piece, which the isEmpty check skips. Example: "§6Trainer Guide" becomes one gold
     * "Trainer Guide" segment. An unknown code drops its character and leaves the rest unstyled.
     */
    private Component parseLegacyText(String text) {
        if (text == null) return Component.empty();
        net.minecraft.network.chat.MutableComponent root = Component.literal("");
        String[] parts = text.split("\u00A7");
        int startIdx = text.startsWith("\u00A7") ? 0 : 1;
        if (startIdx == 1 && parts.length > 0) {
            root.append(Component.literal(parts[0]));
        }
        for (int i = startIdx; i < parts.length; i++) {
            String part = parts[i];
            // Two signs in a row give an empty piece, which is skipped rather than read as a code.
            if (part.isEmpty()) continue;
            char code = part.charAt(0);
            String content = part.substring(1);
            net.minecraft.network.chat.MutableComponent segment = Component.literal(content);
            switch (code) {
                case '0': segment.withStyle(net.minecraft.ChatFormatting.BLACK); break;
                case '1': segment.withStyle(net.minecraft.ChatFormatting.DARK_BLUE); break;
                case '2': segment.withStyle(net.minecraft.ChatFormatting.DARK_GREEN); break;
                case '3': segment.withStyle(net.minecraft.ChatFormatting.DARK_AQUA); break;
                case '4': segment.withStyle(net.minecraft.ChatFormatting.DARK_RED); break;
                case '5': segment.withStyle(net.minecraft.ChatFormatting.DARK_PURPLE); break;
                case '6': segment.withStyle(net.minecraft.ChatFormatting.GOLD); break;
                case '7': segment.withStyle(net.minecraft.ChatFormatting.GRAY); break;
                case '8': segment.withStyle(net.minecraft.ChatFormatting.DARK_GRAY); break;
                case '9': segment.withStyle(net.minecraft.ChatFormatting.BLUE); break;
                case 'a': segment.withStyle(net.minecraft.ChatFormatting.GREEN); break;
                case 'b': segment.withStyle(net.minecraft.ChatFormatting.AQUA); break;
                case 'c': segment.withStyle(net.minecraft.ChatFormatting.RED); break;
                case 'd': segment.withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE); break;
                case 'e': segment.withStyle(net.minecraft.ChatFormatting.YELLOW); break;
                case 'f': segment.withStyle(net.minecraft.ChatFormatting.WHITE); break;
                case 'k': segment.withStyle(net.minecraft.ChatFormatting.OBFUSCATED); break;
                case 'l': segment.withStyle(net.minecraft.ChatFormatting.BOLD); break;
                case 'm': segment.withStyle(net.minecraft.ChatFormatting.STRIKETHROUGH); break;
                case 'n': segment.withStyle(net.minecraft.ChatFormatting.UNDERLINE); break;
                case 'o': segment.withStyle(net.minecraft.ChatFormatting.ITALIC); break;
                case 'r': segment.withStyle(net.minecraft.ChatFormatting.RESET); break;
            }
            root.append(segment);
        }
        return root;
    }

    /**
     * Null or empty lists draw nothing at all.
     */
    void drawTooltip(GuiGraphics guiGraphics, List<String> lines, int mouseX, int mouseY) {
        if (lines == null || lines.isEmpty()) return;
        List<Component> componentLines = new java.util.ArrayList<>();
        for (String line : lines) {
            componentLines.add(parseLegacyText(line));
        }

        int maxW = 0;
        for (Component line : componentLines) {
            maxW = Math.max(maxW, this.font.width(line));
        }
        int tooltipW = maxW + 16;
        int tooltipH = componentLines.size() * 11 + 10;
        // Starts 12 pixels right of and above the cursor. It flips to the cursor's left when it
        // would pass the right edge, lifts to 4 pixels above the bottom when too low, and never
        // starts above y=4.
        int tx = mouseX + 12;
        int ty = mouseY - 12;

        if (tx + tooltipW > this.width) {
            tx = mouseX - tooltipW - 8;
        }
        if (ty + tooltipH > this.height) {
            ty = this.height - tooltipH - 4;
        }
        if (ty < 4) ty = 4;

        drawRoundedRect(guiGraphics, tx, ty, tooltipW, tooltipH, 0xFF051C2C, 0xFF737F8C, 1);
        for (int i = 0; i < componentLines.size(); i++) {
            // Lines start 8 pixels in and 6 down, matching the padding counted in the size.
            guiGraphics.drawString(this.font, componentLines.get(i), tx + 8, ty + 6 + i * 11, 0xFFFFFFFF, false);
        }
    }
}
