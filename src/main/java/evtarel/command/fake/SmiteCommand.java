/*
 * Spawns a lightning bolt at the position of one named player or of every player in the server's
 * list, with a mode argument choosing the bolt's effect-only flag. Execution checks the argument
 * count, then the mode, then resolves targets, so a bad mode fails before any lookup or spawn. The
 * sender gets one summary line and the action is logged once, however many bolts were spawned.
 */
package evtarel.command.fake;

import evtarel.EvtaRel;
import evtarel.command.KnownPlayers;
import evtarel.moderation.Moderation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/** {@code /smite <player|*> [harm|harmless]} - spawn a lightning bolt over a player. */
public class SmiteCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "smite";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/smite <player|*> [harm|harmless]";
    }

    @Override
    public int func_82362_a() {
        return 3;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // One or two arguments: the target, then an optional mode.
        if (args.length < 1 || args.length > 2) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }
        // Optional mode arg: the default (and "harmless") spawns an effect-only bolt; "harm" spawns a normal bolt.
        boolean harmless = true;
        if (args.length == 2) {
            String mode = args[1].toLowerCase(Locale.ROOT);
            // The word is lower-cased first, so "HARM" also works; "damage" and "true" are extra
            // aliases that tab completion does not offer.
            if (mode.equals("harm") || mode.equals("damage") || mode.equals("true")) {
                harmless = false;
            } else if (mode.equals("harmless") || mode.equals("false")) {
                harmless = true;
            } else {
                // Any other word, e.g. "strong", fails here before targets are resolved, so no
                // bolt is spawned.
                throw new WrongUsageException("Mode must be 'harm' or 'harmless': " + this.func_71518_a(sender));
            }
        }
        // Both the single-player and "*" cases fill one list, so a single spawn loop serves both.
        List<EntityPlayerMP> targets = new ArrayList<>();
        if (args[0].equals("*")) {
            targets.addAll(server.func_184103_al().func_181057_v());
            if (targets.isEmpty()) {
                throw new CommandException("No players are currently online.");
            }
        } else {
            targets.add(CommandBase.func_184888_a(server, sender, args[0]));
        }
        for (EntityPlayerMP target : targets) {
            // The world and x, y, z that the bolt constructor takes all come from the target, and
            // the bolt is added to that same world, so with "*" each player gets a separate bolt
            // where they stand.
            EntityLightningBolt bolt = new EntityLightningBolt(target.field_70170_p, target.field_70165_t, target.field_70163_u, target.field_70161_v, harmless);
            target.field_70170_p.func_72942_c(bolt);
        }
        String modeText = harmless ? "harmless" : "harmful";
        // With "*" the report gives a count, e.g. "all online players (3)"; otherwise it names the
        // single resolved player, who is the only entry in the list.
        String who = args[0].equals("*") ? "all online players (" + targets.size() + ")" : targets.get(0).func_70005_c_();
        sender.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Smote " + who + " (" + modeText + ")."));
        EvtaRel.LOGGER.info("[Smite] " + Moderation.senderName(sender) + " smote " + who + " (" + modeText + ")");
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            options.add("*");
            options.addAll(KnownPlayers.names(server));
            return CommandBase.func_175762_a(args, options);
        }
        if (args.length == 2) {
            // For the mode position, only "harm" and "harmless" are suggested.
            return CommandBase.func_175762_a(args, Arrays.asList("harm", "harmless"));
        }
        return Collections.emptyList();
    }
}
