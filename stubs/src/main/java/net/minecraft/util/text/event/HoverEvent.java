/* Stand-in for Minecraft 1.12.2's HoverEvent (host class). */
package net.minecraft.util.text.event;

import net.minecraft.util.text.ITextComponent;

/**
 * Equality is by identity, unlike in vanilla.
 */
public class HoverEvent {
    public enum Action { SHOW_TEXT, SHOW_ITEM, SHOW_ENTITY }

    private final Action action;
    private final ITextComponent value;

    public HoverEvent(Action action, ITextComponent value) {
        this.action = action;
        this.value = value;
    }

}
