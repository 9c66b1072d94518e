/*
 * Hooks CommandBase's player and entity lookups so that names resolve through disguises and hidden
 * players stay hidden. At the head of getPlayer and getEntity, a name that
 * DisguiseManager.findWearer maps to a player returns that player at once. The exception is a
 * vanished wearer when the sender can't see vanished players; then the vanilla lookup runs. At the
 * return of both methods, a resolved player is turned into the usual not-found exception whenever
 * evtarel$mustNotFind agrees. getEntityName's result is replaced by DisguiseManager.toScoreName
 * when that differs.
 */
package evtarel.mixin.command;

import evtarel.disguise.DisguiseManager;
import evtarel.vanish.VanishManager;

import net.minecraft.command.CommandBase;
import net.minecraft.command.EntityNotFoundException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side resolution for commands that take a player name: disguised names
 * resolve to their wearer, while a vanished player (for senders who cannot see
 * vanished players) or a disguised player looked up by the real name behaves
 * as if nobody had that name.
 */
@Mixin(CommandBase.class)
public abstract class MixinCommandBase
{
    @Inject(
        method = "getPlayer(Lnet/minecraft/server/MinecraftServer;"
               + "Lnet/minecraft/command/ICommandSender;"
               + "Ljava/lang/String;)"
               + "Lnet/minecraft/entity/player/EntityPlayerMP;",
        at = @At("HEAD"),
        cancellable = true)
    private static void evtarel$findDisguisedPlayer(MinecraftServer server, ICommandSender sender,
            String target, CallbackInfoReturnable<EntityPlayerMP> cir)
    {
        // A null result leaves the vanilla lookup to run unchanged.
        final EntityPlayerMP wearer =
                DisguiseManager.findWearer(server.func_184103_al(), target);
        if (wearer == null)
        {
            return;
        }
        // A vanished wearer isn't handed to a sender who can't see vanished players; the lookup
        // falls through to vanilla.
        if (VanishManager.isVanished(wearer) && !VanishManager.canSeeVanished(sender))
        {
            return;
        }
        // Setting the return value on this cancellable head injection ends getPlayer with the
        // wearer and skips the vanilla search.
        cir.setReturnValue(wearer);
    }

    @Inject(
        method = "getPlayer(Lnet/minecraft/server/MinecraftServer;"
               + "Lnet/minecraft/command/ICommandSender;"
               + "Ljava/lang/String;)"
               + "Lnet/minecraft/entity/player/EntityPlayerMP;",
        at = @At("RETURN"))
    private static void evtarel$blockTargetingHiddenPlayer(MinecraftServer server,
            ICommandSender sender, String target, CallbackInfoReturnable<EntityPlayerMP> cir)
            throws PlayerNotFoundException
    {
        final EntityPlayerMP resolved = cir.getReturnValue();
        // A null result passes through untouched.
        if (resolved != null && evtarel$mustNotFind(resolved, sender, target))
        {
            // Same error as if nobody had that name.
            throw new PlayerNotFoundException("commands.generic.player.notFound", target);
        }
    }

    @Inject(
        method = "getEntity(Lnet/minecraft/server/MinecraftServer;"
               + "Lnet/minecraft/command/ICommandSender;"
               + "Ljava/lang/String;"
               + "Ljava/lang/Class;)"
               + "Lnet/minecraft/entity/Entity;",
        at = @At("HEAD"),
        cancellable = true)
    private static void evtarel$findDisguisedEntity(MinecraftServer server, ICommandSender sender,
            String target, Class<?> targetClass, CallbackInfoReturnable<Entity> cir)
    {
        final EntityPlayerMP wearer =
                DisguiseManager.findWearer(server.func_184103_al(), target);
        // The wearer must also fit targetClass; a lookup for a class EntityPlayerMP can't be
        // assigned to falls through to vanilla.
        if (wearer == null || !targetClass.isAssignableFrom(wearer.getClass()))
        {
            return;
        }
        if (VanishManager.isVanished(wearer) && !VanishManager.canSeeVanished(sender))
        {
            return;
        }
        cir.setReturnValue(wearer);
    }

    @Inject(
        method = "getEntity(Lnet/minecraft/server/MinecraftServer;"
               + "Lnet/minecraft/command/ICommandSender;"
               + "Ljava/lang/String;"
               + "Ljava/lang/Class;)"
               + "Lnet/minecraft/entity/Entity;",
        at = @At("RETURN"))
    private static void evtarel$blockTargetingHiddenEntity(MinecraftServer server,
            ICommandSender sender, String target, Class<?> targetClass,
            CallbackInfoReturnable<Entity> cir) throws EntityNotFoundException
    {
        final Entity resolved = cir.getReturnValue();
        // Non-player entities are never blocked, and instanceof also lets null pass.
        if (resolved instanceof EntityPlayerMP
                && evtarel$mustNotFind((EntityPlayerMP) resolved, sender, target))
        {
            // Carries target as the argument, as an unknown name would.
            throw new EntityNotFoundException("commands.generic.entity.notFound", target);
        }
    }

    /** Scoreboard names resolved by commands follow the disguise. */
    @Inject(
        method = "getEntityName(Lnet/minecraft/server/MinecraftServer;"
               + "Lnet/minecraft/command/ICommandSender;"
               + "Ljava/lang/String;)"
               + "Ljava/lang/String;",
        at = @At("RETURN"),
        cancellable = true)
    private static void evtarel$scoreboardNameFollowsDisguise(MinecraftServer server,
            ICommandSender sender, String target, CallbackInfoReturnable<String> cir)
    {
        // Only a non-null name that differs replaces the result; otherwise getEntityName's own
        // value stands.
        final String name = cir.getReturnValue();
        final String shown = DisguiseManager.toScoreName(server, name);
        if (shown != null && !shown.equals(name))
        {
            cir.setReturnValue(shown);
        }
    }

    /**
     * True when resolved must look absent to sender. Senders who can see vanished players are
     * never blocked. Other senders are blocked from vanished players, and from a disguised player
     * named by the real name, compared ignoring case; for example, a disguised player really named
     * Steve is not found when someone types steve.
     */
    private static boolean evtarel$mustNotFind(EntityPlayerMP resolved, ICommandSender sender,
            String target)
    {
        if (VanishManager.canSeeVanished(sender))
        {
            return false;
        }
        return VanishManager.isVanished(resolved)
                || (DisguiseManager.isDisguised(resolved.func_110124_au())
                        && resolved.func_70005_c_().equalsIgnoreCase(target));
    }
}
