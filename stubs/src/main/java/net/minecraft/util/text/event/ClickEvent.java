/* Stand-in for Minecraft 1.12.2's ClickEvent (host class). */
package net.minecraft.util.text.event;

/**
 * Equality is by identity, unlike in vanilla.
 */
public class ClickEvent {
    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

}
