/* Stand-in for Minecraft 1.12.2's Style (host class): colour, bold, italic, click/hover, insertion. */
package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

/**
 * Equality is by identity here, while vanilla's Style compares its fields.
 */
public class Style {
    private TextFormatting color;
    private Boolean bold;
    private Boolean italic;
    private ClickEvent clickEvent;
    private HoverEvent hoverEvent;
    private String insertion;

    /** setColor */
    public Style func_150238_a(TextFormatting color) {
        this.color = color;
        return this;
    }

    /** setBold */
    public Style func_150227_a(Boolean bold) {
        this.bold = bold;
        return this;
    }

    /** setItalic */
    public Style func_150217_b(Boolean italic) {
        this.italic = italic;
        return this;
    }

    /** setClickEvent */
    public Style func_150241_a(ClickEvent event) {
        this.clickEvent = event;
        return this;
    }

    /** setHoverEvent */
    public Style func_150209_a(HoverEvent event) {
        this.hoverEvent = event;
        return this;
    }

    /** getInsertion */
    public String func_179986_j() {
        // A null insertion stays null, while vanilla falls back to the parent style's insertion.
        return insertion;
    }

    /** setInsertion */
    public Style func_179989_a(String insertion) {
        this.insertion = insertion;
        return this;
    }

    /** createShallowCopy */
    public Style func_150232_l() {
        Style copy = new Style();
        copy.color = color;
        copy.bold = bold;
        copy.italic = italic;
        copy.clickEvent = clickEvent;
        copy.hoverEvent = hoverEvent;
        copy.insertion = insertion;
        return copy;
    }
}
