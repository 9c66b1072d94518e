/*
 * Parses the mob-disguise command and hands the real work to MobDisguiseManager. In that class,
 * start puts a player into a mob disguise, onWearerGone takes it off, and describe names the
 * current disguise or returns null when there is none. Execution first splits the arguments at the
 * first one that opens with a brace: everything before it is the player and mob, and everything
 * from it on is NBT text. A clear request branches off early. Otherwise the player is resolved,
 * the mob id is looked up in the Forge entity registry, the NBT is parsed, and the disguise is
 * started for one player or for every online player. Tab completion offers the same argument
 * shapes.
 */
package evtarel.command;

import evtarel.disguise.MobDisguiseManager;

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
import net.minecraft.entity.EntityList;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTException;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * {@code /mobdisguise <player> <mob> [{nbt}]} / {@code /mobdis} / {@code /mobdisguise clear} -
 * replaces a player with a mob mannequin.
 *
 * <p>Other players see the mob; the wearer does not. MobDisguiseManager does the disguising;
 * this class only parses the command and gives feedback.
 *
 * <p>The mob can be followed by extra NBT in curly braces:
 * <pre>
 *   /mobdis skeleton                        (self)
 *   /mobdis RealPlayer zombie {Baby:1b}
 *   /mobdis iron_golem {PlayerCreated:1b}
 *   /mobdis clear [player]
 * </pre>
 */
public class MobDisguiseCommand extends CommandBase {

    /**
     * Both the reported required level and the permission check use this one value, so the two
     * cannot disagree.
     */
    private static final int PERMISSION_LEVEL = 4;

    @Override
    public String func_71517_b() {
        return "mobdisguise";
    }

    @Override
    public List<String> func_71514_a() {
        return Collections.singletonList("mobdis");
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/mobdis [player|*] <mob> [{nbt}]  or  /mobdis clear [player|*]";
    }

    @Override
    public int func_82362_a() {
        return PERMISSION_LEVEL;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // Permission is decided by the sender against level 4 and the primary name, so the mobdis
        // alias follows the same rule.
        return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // NBT is the one argument containing spaces; glue it back together before parsing
        int nbtStart = -1;
        // Only the first argument starting with '{' matters. For example, Bob zombie {Baby:1b,
        // Health:5f} gives nbtStart 2 and head [Bob, zombie], and the later pieces are rejoined
        // for parsing below.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("{")) {
                nbtStart = i;
                break;
            }
        }
        String[] head = nbtStart < 0 ? args : Arrays.copyOfRange(args, 0, nbtStart);
        // Having nothing before the NBT is a usage error; this covers a bare /mobdis and an
        // argument list that starts with '{'.
        if (head.length == 0) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // Clear is recognised in first position (clear, clear Bob) or in second position of a
        // two-word head (Bob clear).
        boolean clear = head[0].equalsIgnoreCase("clear")
                || (head.length == 2 && head[1].equalsIgnoreCase("clear"));
        if (clear) {
            // Clear takes no NBT and at most one player, so clear Bob extra or clear {x} fails
            // with the usage text.
            if (nbtStart >= 0 || head.length > 2) {
                throw new WrongUsageException(func_71518_a(sender));
            }
            // For clear alone the target is null, meaning the sender; for clear Bob and for Bob
            // clear the target is Bob.
            String targetName = head[0].equalsIgnoreCase("clear") ? (head.length == 2 ? head[1] : null) : head[0];
            // The wildcard only touches players that currently have a mob disguise, so count
            // reports how many were removed, not how many are online.
            if (targetName != null && targetName.equals("*")) {
                int count = 0;
                for (EntityPlayerMP p : server.func_184103_al().func_181057_v()) {
                    if (MobDisguiseManager.isMobDisguised(p.func_110124_au())) {
                        // The description is captured before onWearerGone so the message can still
                        // name the disguise that was taken off.
                        String was = MobDisguiseManager.describe(p.func_110124_au());
                        MobDisguiseManager.onWearerGone(p, true, "cleared by " + sender.func_70005_c_());
                        MobDisguiseManager.tellIfOp(p, "Your mob disguise (" + was + ") was removed.");
                        count++;
                    }
                }
                tell(sender, "Removed mob disguises from all online players (" + count + " were disguised).");
                return;
            }
            // Without a name the sender must be a player, because self throws a usage error for
            // any other sender.
            EntityPlayerMP target = targetName != null
                    ? CommandBase.func_184888_a(server, sender, targetName) : self(sender);
            // Comparing the target with the sender's entity decides whether the sender also gets a
            // separate confirmation.
            boolean isSelf = target == sender.func_174793_f();
            String was = MobDisguiseManager.describe(target.func_110124_au());
            // A null from describe is how a missing disguise is detected; nothing is removed in
            // that case.
            if (was == null) {
                tell(sender, isSelf ? "You have no mob disguise." : target.func_70005_c_() + " has no mob disguise.");
                return;
            }
            MobDisguiseManager.onWearerGone(target, true, "cleared by " + sender.func_70005_c_());
            MobDisguiseManager.tellIfOp(target, "Your mob disguise (" + was + ") was removed.");
            if (!isSelf) {
                tell(sender, target.func_70005_c_() + "'s mob disguise (" + was + ") was removed.");
            }
            return;
        }

        // [player] <mob> [{nbt}]  - the player is optional
        int count = head.length;
        // After the clear branch, one word means the mob for the sender and two words mean player
        // then mob. The NBT was already split off.
        if (count < 1 || count > 2) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // '*' is a wildcard only in the player position. target stays null for it, and the loop
        // below supplies each online player instead.
        boolean all = count == 2 && head[0].equals("*");
        EntityPlayerMP target = all ? null
                : count == 2 ? CommandBase.func_184888_a(server, sender, head[0]) : self(sender);

        // accept "minecraft:zombie" and plain "zombie"
        ResourceLocation mobId = resolveMob(head[count - 1]);

        NBTTagCompound nbt = null;
        // The NBT text is every argument from nbtStart joined back with spaces. A parse failure
        // becomes a CommandException carrying the parser's message.
        if (nbtStart >= 0) {
            try {
                nbt = JsonToNBT.func_180713_a(CommandBase.func_180529_a(args, nbtStart));
            } catch (NBTException e) {
                throw new CommandException("That NBT could not be read: " + e.getMessage());
            }
        }

        // "*" performs the mob disguise on every player currently online.
        if (all) {
            List<EntityPlayerMP> players = server.func_184103_al().func_181057_v();
            int success = 0;
            // Players whose start call returns a problem are skipped silently and left out of
            // success, so the total can be lower than the online count.
            for (EntityPlayerMP p : players) {
                String problem = MobDisguiseManager.start(p, mobId, nbt);
                if (problem == null) {
                    MobDisguiseManager.tellIfOp(p, "You are now disguised as the mob " + mobId + ".");
                    success++;
                }
            }
            tell(sender, "Disguised " + success + " online players as the mob " + mobId + ".");
            return;
        }

        // A non-null return from start is the reason the disguise failed. For a single target,
        // that reason aborts the command.
        String problem = MobDisguiseManager.start(target, mobId, nbt);
        if (problem != null) {
            throw new CommandException("Could not spawn " + mobId + " for the mob disguise: " + problem + ".");
        }
        // The manager's description is shown rather than the typed id, so the messages name what
        // start actually set up.
        String now = MobDisguiseManager.describe(target.func_110124_au());
        MobDisguiseManager.tellIfOp(target, "You are now disguised as the mob " + now + ". Other players see it; you do not.");
        if (target != sender.func_174793_f()) {
            tell(sender, target.func_70005_c_() + " is now disguised as the mob " + now + ".");
        }
    }

    // ==================================================== helpers

    private static EntityPlayerMP self(ICommandSender sender) throws CommandException {
        // Only a server-side player entity can be its own target; every other sender reaches the
        // error below.
        if (sender.func_174793_f() instanceof EntityPlayerMP) {
            return (EntityPlayerMP) sender.func_174793_f();
        }
        throw new WrongUsageException("Console must name the player: /mobdis <player|*> <mob> [{nbt}]");
    }

    /**
     * Turns what the admin typed into a registered mob id. Accepts a full id such as
     * "minecraft:zombie", or a bare path such as "zombie" when only one mod registers it.
     */
    private static ResourceLocation resolveMob(String typed) throws CommandException {
        // Lower-casing first lets Zombie and MINECRAFT:ZOMBIE resolve the same as zombie.
        String lower = typed.toLowerCase(Locale.ROOT);
        try {
            // A bare path gets the default minecraft namespace, so when minecraft:zombie is
            // registered, zombie resolves here and never reaches the scan below. The scan only
            // matters for paths registered under other namespaces.
            ResourceLocation direct = new ResourceLocation(lower);
            if (ForgeRegistries.ENTITIES.containsKey(direct)) {
                return direct;
            }
        } catch (RuntimeException ignored) {
            // not something ResourceLocation can even parse; fall through to the nicer error
        }
        // The path scan runs only for input without a colon. A full id that failed the direct
        // lookup goes straight to the unknown-mob error.
        if (!lower.contains(":")) {
            ResourceLocation match = null;
            for (ResourceLocation key : ForgeRegistries.ENTITIES.getKeys()) {
                String full = key.toString();
                // Compares the part after the first colon, so a key such as modid:ghost matches
                // typed ghost. A second match stops the scan with an error naming both ids.
                if (full.substring(full.indexOf(':') + 1).equals(lower)) {
                    if (match != null) {
                        throw new CommandException("More than one mod has a mob called '" + typed
                                + "'. Use the full name, e.g. " + match + " or " + key + ".");
                    }
                    match = key;
                }
            }
            if (match != null) {
                return match;
            }
        }
        throw new CommandException("'" + typed + "' is not a known mob.");
    }

    /**
     * Every reply from this command is plain gray text.
     */
    private static void tell(ICommandSender to, String text) {
        to.func_145747_a(new TextComponentString(TextFormatting.GRAY + text));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        // The first word may be clear, '*', an online player, or already the mob, since the player
        // is optional. Player options and registry mob names are therefore both offered.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            options.add("clear");
            options.add("*");
            Collections.addAll(options, server.func_71213_z());
            List<String> out = new ArrayList<>(CommandBase.func_175762_a(args, options));
            // the mob itself: names from the entity registry
            out.addAll(CommandBase.func_175762_a(args, EntityList.func_180124_b()));
            return out;
        }
        if (args.length == 2) {
            // After clear, only a player or '*' fits. Otherwise the second word is completed as a
            // mob name.
            if (args[0].equalsIgnoreCase("clear")) {
                List<String> options = new ArrayList<>();
                options.add("*");
                Collections.addAll(options, server.func_71213_z());
                return CommandBase.func_175762_a(args, options);
            }
            return CommandBase.func_175762_a(args, EntityList.func_180124_b());
        }
        // Nothing is suggested for the NBT or any later word.
        return Collections.emptyList();
    }
}
