/* Stand-in for Minecraft 1.12.2's TextComponentTranslation (host class), rendered with the server's
 * en_us table; an unknown key is rendered as the key itself, used as its own format. */
package net.minecraft.util.text;

import java.util.HashMap;
import java.util.Map;

public class TextComponentTranslation extends TextComponentBase {
    private static final Map<String, String> EN_US = new HashMap<>();

    static {
        String[] table = {
            "chat.type.text", "<%s> %s",
            "chat.type.announcement", "[%s] %s",
            "chat.type.admin", "[%s: %s]",
            "chat.type.emote", "* %s %s",
            "commands.op.success", "Opped %s",
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game",
            "commands.players.list", "There are %s/%s players online:",
            "commands.generic.player.notFound", "That player cannot be found",
            "commands.generic.entity.notFound", "That entity cannot be found",
            "commands.generic.permission", "You do not have permission to use this command",
            "commands.generic.usage", "Usage: %s",
            "commands.generic.notFound", "Unknown command. Try /help for a list of commands",
            "commands.generic.num.invalid", "'%s' is not a valid number",
            "commands.generic.num.tooSmall", "The number you have entered (%s) is too small, it must be at least %s",
            "commands.generic.num.tooBig", "The number you have entered (%s) is too big, it must be at most %s",
            "commands.message.display.incoming", "%s whispers to you: %s",
            "commands.message.display.outgoing", "You whisper to %s: %s",
        };
        for (int i = 0; i < table.length; i += 2) {
            EN_US.put(table[i], table[i + 1]);
        }
    }

    private final String key;
    private final Object[] formatArgs;

    public TextComponentTranslation(String key, Object... args) {
        this.key = key;
        this.formatArgs = args;
    }

    /** getKey */
    public String func_150268_i() {
        return key;
    }

    /** getFormatArgs */
    public Object[] func_150271_j() {
        return formatArgs;
    }

    @Override
    public String func_150261_e() {
        String format = EN_US.getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '%' && i + 1 < format.length() && format.charAt(i + 1) == 's') {
                out.append(next < formatArgs.length ? argText(formatArgs[next++]) : "%s");
                i++;
            } else if (c == '%' && i + 3 < format.length() && format.charAt(i + 2) == '$') {
                // Only one digit is read, and the char after "$" is skipped unchecked, while
                // vanilla's pattern also reads multi-digit indexes.
                int index = format.charAt(i + 1) - '1';
                out.append(index >= 0 && index < formatArgs.length ? argText(formatArgs[index]) : "");
                i += 3;
            } else {
                // Each "%" of "%%" is copied as is, while vanilla renders "%%" as one "%".
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof ITextComponent ? ((ITextComponent) arg).func_150260_c() : String.valueOf(arg);
    }

    @Override
    public TextComponentTranslation func_150259_f() {
        // The clone is shallow, so component arguments are shared, while vanilla copies each one
        // with createCopy.
        return copyInto(new TextComponentTranslation(key, formatArgs.clone()));
    }
}
