package evtarel.command;

import com.mojang.authlib.Agent;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.ProfileLookupCallback;

import evtarel.EvtaRel;
import evtarel.disguise.DisguiseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * <pre>
 *   /disguise &lt;name&gt;              disguise yourself as &lt;name&gt;
 *   /disguise &lt;player|*&gt; &lt;name&gt;   disguise someone else, or every online player as &lt;name&gt;
 *   /disguise clear [player|*]    remove a disguise (yourself, a player, or *)
 * </pre>
 *
 * {@code clear} alone clears yourself, {@code clear <player>} clears that player
 * and {@code clear *} clears everyone. {@code /disguise <player> clear} also
 * clears that player.
 *
 * <p>The disguised identity's texture is fetched from Mojang by name. If no such
 * name exists a default skin is shown.
 */
public class DisguiseCommand extends CommandBase {

    /**
     * Both the permission check and the reported level use this value, so they stay in step.
     */
    private static final int PERMISSION_LEVEL = 4;
    /**
     * 1 to 16 letters, digits or underscores. Bad names are rejected before any network lookup is
     * made.
     */
    private static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z0-9_]{1,16}$");

    @Override
    public String func_71517_b() {
        return "disguise";
    }

    @Override
    public List<String> func_71514_a() {
        return Collections.singletonList("dis");
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/disguise <disguise>  or  /disguise <player|*> <disguise>  or  /disguise clear [player|*]";
    }

    @Override
    public int func_82362_a() {
        return PERMISSION_LEVEL;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(final MinecraftServer server, final ICommandSender sender, String[] args)
            throws CommandException {
        // Only one or two arguments are accepted.
        if (args.length < 1 || args.length > 2) throw new WrongUsageException(func_71518_a(sender));

        // "clear" in either position selects the clear path. "/disguise Steve clear" clears Steve,
        // and "/disguise clear Steve" does the same. So "clear" can never be used as a disguise
        // name.
        boolean clear = args[0].equalsIgnoreCase("clear")
                || (args.length == 2 && args[1].equalsIgnoreCase("clear"));

        final String targetArg;
        final String name;
        if (clear) {
            if (args[0].equalsIgnoreCase("clear")) {
                targetArg = args.length == 2 ? args[1] : null;
            } else {
                targetArg = args[0];
            }
            name = null;
        } else if (args.length == 2) {
            targetArg = args[0];
            name = args[1];
        } else {
            targetArg = null;
            name = args[0];
        }
        // Only an exact "*" means every online player.
        final boolean all = targetArg != null && targetArg.equals("*");

        // Clear path.
        if (clear) {
            if (all) {
                int count = 0;
                // Players who were not disguised are skipped and not counted.
                for (EntityPlayerMP p : server.func_184103_al().func_181057_v()) {
                    if (DisguiseManager.isDisguised(p.func_110124_au())) {
                        DisguiseManager.clear(p);
                        // Non-op targets are cleared silently.
                        tellIfOp(server, p, "You are no longer disguised.");
                        count++;
                    }
                }
                tell(sender, "Cleared disguises for all online players (" + count + " were disguised).");
                return;
            }
            EntityPlayerMP target = targetArg != null
                    ? func_184888_a(server, sender, targetArg) : self(sender);
            // Compares by reference. A console sender never matches, so it always gets the named
            // reply.
            boolean self = target == sender.func_174793_f();
            if (!DisguiseManager.isDisguised(target.func_110124_au())) {
                tell(sender, self ? "You are not disguised." : target.func_70005_c_() + " is not disguised.");
                return;
            }
            DisguiseManager.clear(target);
            tellIfOp(server, target, "You are no longer disguised.");
            if (!self) tell(sender, target.func_70005_c_() + " is no longer disguised.");
            return;
        }

        // The name is non-null here because every clear path has returned.
        if (!VALID_NAME.matcher(name).matches()) {
            throw new CommandException("'" + name + "' is not a valid player name.");
        }

        // Resolve a target for the disguise: self, or a specific online player.
        EntityPlayerMP target = all ? null : (targetArg != null
                ? func_184888_a(server, sender, targetArg) : self(sender));
        // With "*" there is no single target. The own-name check below is skipped, and the sender
        // is disguised along with everyone else.
        boolean self = target != null && target == sender.func_174793_f();

        // A player cannot disguise themselves as their own name - that is a no-op.
        if (target != null && name.equalsIgnoreCase(target.func_70005_c_())) {
            throw new CommandException(self
                    ? "That is you. Use /disguise clear to remove a disguise."
                    : "That is " + target.func_70005_c_() + "'s own name. Use /disguise clear "
                    + target.func_70005_c_() + " to remove a disguise.");
        }

        // Already-cached Mojang profile for an online player resolves instantly.
        EntityPlayerMP online = server.func_184103_al().func_152612_a(name);
        // An online player's profile is copied straight away with no network call, and the
        // disguise is applied synchronously.
        if (online != null) {
            GameProfile copy = copyOf(online.func_146103_bH());
            if (all) applyAll(server, sender, copy);
            else apply(server, sender, target, copy);
            return;
        }

        // A Mojang lookup blocks, so it runs on a background thread. The result is queued back to
        // the server thread to apply.
        tell(sender, "Looking up " + name + "...");
        // Only the UUID is kept and the player is fetched again after the lookup. The original
        // entity may have disconnected or been replaced by a relog.
        final UUID targetId = target != null ? target.func_110124_au() : null;
        final String targetName = target != null ? target.func_70005_c_() : null;
        Thread lookup = new Thread(new Runnable() {
            @Override
            public void run() {
                final GameProfile found = lookupProfile(server, name);
                server.func_152344_a(new Runnable() {
                    @Override
                    public void run() {
                        if (all) {
                            // Uses whoever is online when the lookup finishes, not when the
                            // command was issued.
                            applyAll(server, sender, found);
                        } else {
                            EntityPlayerMP current = server.func_184103_al().func_177451_a(targetId);
                            if (current != null) {
                                apply(server, sender, current, found);
                            } else {
                                tell(sender, targetName + " went offline before the disguise could be applied.");
                            }
                        }
                    }
                });
            }
        }, "EvtaRel disguise lookup");
        // As a daemon, a pending lookup does not hold the JVM open at shutdown.
        lookup.setDaemon(true);
        lookup.start();
    }

    /** The sender cast to a player, required for the bare (no-target) forms. */
    private static EntityPlayerMP self(ICommandSender sender) throws CommandException {
        // Console and other non-player senders must name a target.
        if (sender.func_174793_f() instanceof EntityPlayerMP) {
            return (EntityPlayerMP) sender.func_174793_f();
        }
        throw new WrongUsageException("Console must name the player: /disguise <player|*> <disguise>");
    }

    private static void apply(MinecraftServer server, ICommandSender sender, EntityPlayerMP target,
                               GameProfile as) {
        DisguiseManager.disguise(target, as);
        // An empty textures entry means the client will render a default skin, so the player is
        // told why.
        boolean hasSkin = !as.getProperties().get("textures").isEmpty();
        String skinNote = hasSkin ? "" : " No skin was found for that name, so others see a default skin.";
        tellIfOp(server, target, "You are now disguised as " + as.getName() + "." + skinNote);
        // A self-disguise gets one message, not two.
        if (target != sender.func_174793_f()) {
            tell(sender, target.func_70005_c_() + " is now disguised as " + as.getName() + "." + skinNote);
        }
    }

    private static void applyAll(MinecraftServer server, ICommandSender sender, GameProfile as) {
        List<EntityPlayerMP> players = server.func_184103_al().func_181057_v();
        for (EntityPlayerMP p : players) {
            DisguiseManager.disguise(p, as);
            tellIfOp(server, p, "You are now disguised as " + as.getName() + ".");
        }
        tell(sender, "Disguised all online players (" + players.size()
                + ") as " + as.getName() + ".");
    }

    /** Sends the message only if the player is an op. */
    private static void tellIfOp(MinecraftServer server, EntityPlayerMP player, String text) {
        // The op check is made against the player's own profile.
        if (server.func_184103_al().func_152596_g(player.func_146103_bH())) {
            tell(player, text);
        }
    }

    /**
     * Fetches the real profile for {@code name} from Mojang, including the skin
     * property the client needs. If Mojang cannot supply textures, hands back a
     * textureless profile so the disguise still applies (the client then renders
     * a default skin, with a note). Falls back to an offline-mode UUID only when
     * Mojang cannot produce a usable profile at all.
     */
    static GameProfile lookupProfile(MinecraftServer server, String name) {
        try {
            final GameProfile[] holder = new GameProfile[1];
            // The holder is read straight after this call, so the callback must have run by then.
            // A failed lookup leaves it null.
            server.func_152359_aw().findProfilesByNames(new String[] {name}, Agent.MINECRAFT,
                    new ProfileLookupCallback() {
                        @Override
                        public void onProfileLookupSucceeded(GameProfile profile) {
                            holder[0] = profile;
                        }

                        @Override
                        public void onProfileLookupFailed(GameProfile profile, Exception exception) {
                            // leave holder null -> treated as not found below
                        }
                    });
            // A profile with no id counts as not found.
            if (holder[0] != null && holder[0].getId() != null) {
                // fillProfileProperties populates the textures; if the fill call
                // returns null, fall back to the looked-up profile itself.
                GameProfile filled = server.func_147130_as()
                        .fillProfileProperties(holder[0], true);
                // Always returns a copy, never the profile held by the session service.
                return copyOf(filled != null ? filled : holder[0]);
            }
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Disguise lookup for '" + name + "' failed", t);
        }
        // Mojang is unreachable or the name doesn't exist. Build a name-only profile
        // with the offline-mode UUID so the disguise still applies; the client falls
        // back to a default skin with no texture property.
        return new GameProfile(EntityPlayer.func_175147_b(name), name);
    }

    /** Returns a fresh profile carrying the source's id, name and textures. */
    static GameProfile copyOf(GameProfile source) {
        // A new profile gets its own property map, so the disguise does not share properties with
        // the source player. Only textures are carried over, and every other property is dropped.
        GameProfile copy = new GameProfile(source.getId(), source.getName());
        copy.getProperties().putAll("textures", source.getProperties().get("textures"));
        return copy;
    }

    private static void tell(ICommandSender to, String text) {
        to.func_145747_a(new TextComponentString(TextFormatting.GRAY + text));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                      String[] args, @Nullable BlockPos targetPos) {
        // The first argument may be "clear", "*" or a known player name.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            options.add("clear");
            options.add("*");
            options.addAll(KnownPlayers.names(server));
            return func_175762_a(args, options);
        }
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("clear")) {
                // /disguise clear <player|*>
                List<String> options = new ArrayList<>();
                options.add("*");
                // Clearing only offers names of players online now.
                Collections.addAll(options, server.func_71213_z());
                return func_175762_a(args, options);
            }
            // /disguise <player> <disguise>
            return func_175762_a(args, KnownPlayers.names(server));
        }
        return Collections.emptyList();
    }

}
