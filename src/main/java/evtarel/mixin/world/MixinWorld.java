/*
 * Replaces or patches World lookups and broadcasts on the server so that vanished players stay
 * hidden. The closest-player and range checks are rewritten in full and always cancel the vanilla
 * method, skipping vanished players and those with field_70128_L set. The attack-target lookup
 * reruns the vanilla search with a vanish-aware predicate. Sound, world-event and block-break
 * broadcasts caused by a vanished player are cancelled, and the sound and world-event packets are
 * re-sent only to viewers the vanish manager permits. Client worlds are left alone wherever
 * field_72995_K is checked.
 */
package evtarel.mixin.world;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import evtarel.vanish.VanishManager;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.SPacketEffect;
import net.minecraft.network.play.server.SPacketSoundEffect;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps vanished players out of server-driven proximity logic and hides vanished mining. */
@Mixin(World.class)
public abstract class MixinWorld {

    /** Closest-player lookup that skips dead and vanished players. */
    @Inject(method = "getClosestPlayerToEntity", at = @At("HEAD"), cancellable = true)
    private void evtarel$ignoreVanished(Entity entityIn, double distance, CallbackInfoReturnable<EntityPlayer> cir) {
        World world = (World) (Object) this;

        // -1 marks "nothing found yet", since a real squared distance is never negative.
        double closestDistSq = -1.0D;
        EntityPlayer closest = null;

        for (EntityPlayer player : world.field_73010_i) { // playerEntities
            if (player.field_70128_L) {
                continue;
            }

            if (player instanceof EntityPlayerMP && VanishManager.isVanished((EntityPlayerMP) player)) {
                continue;
            }

            double distSq = player.func_70092_e(entityIn.field_70165_t, entityIn.field_70163_u, entityIn.field_70161_v);

            // A negative distance means no limit. Otherwise distance 8 allows distSq below 64, so
            // a player at distSq 50 qualifies, and a later one replaces it only with a strictly
            // smaller distSq.
            if ((distance < 0.0D || distSq < distance * distance) && (closestDistSq == -1.0D || distSq < closestDistSq)) {
                closestDistSq = distSq;
                closest = player;
            }
        }

        // Setting the return value cancels the vanilla body, so null is returned when every player
        // was skipped or out of range.
        cir.setReturnValue(closest);
    }

    /** Range check that skips dead and vanished players. */
    @Inject(method = "isAnyPlayerWithinRangeAt", at = @At("HEAD"), cancellable = true)
    private void evtarel$ignoreVanishedRange(double x, double y, double z, double range,
                                              CallbackInfoReturnable<Boolean> cir) {
        World world = (World) (Object) this;

        for (EntityPlayer player : world.field_73010_i) {
            if (player.field_70128_L) {
                continue;
            }

            if (player instanceof EntityPlayerMP && VanishManager.isVanished((EntityPlayerMP) player)) {
                continue;
            }

            double dx = player.field_70165_t - x;
            double dy = player.field_70163_u - y;
            double dz = player.field_70161_v - z;

            // Compares squared distances to avoid a square root. With range 4, a player 3 blocks
            // away on each axis gives 27 < 16, which is false.
            if (dx * dx + dy * dy + dz * dz < range * range) {
                cir.setReturnValue(true);
                return;
            }
        }

        // Reached only when no non-vanished, non-skipped player was strictly inside the range.
        cir.setReturnValue(false);
    }

    /** Makes monsters never target vanished players (natural hostility). */
    @Inject(method = "getNearestAttackablePlayer(DDDDDLcom/google/common/base/Function;Lcom/google/common/base/Predicate;)Lnet/minecraft/entity/player/EntityPlayer;",
        at = @At("RETURN"), cancellable = true)
    private void evtarel$neverAttackVanished(double posX, double posY, double posZ, double maxXZDistance, double maxYDistance,
                                              Function<EntityPlayer, Double> playerToDouble, Predicate<EntityPlayer> predicate,
                                              CallbackInfoReturnable<EntityPlayer> cir) {
        // Injected at RETURN, so the vanilla search has already run and its result is checked
        // here.
        EntityPlayer found = cir.getReturnValue();

        if (VanishManager.isUntargetable(found)) {
            World world = (World) (Object) this;
            // Repeats the vanilla search with the caller's predicate wrapped so that vanished
            // players are rejected too. The second result is returned as is, and may be null.
            cir.setReturnValue(world.func_184150_a(posX, posY, posZ, maxXZDistance, maxYDistance, playerToDouble,
                VanishManager.notVanishedAnd(predicate)));
        }
    }

    /**
     * A sound caused by a vanished player is delivered to permitted viewers only, within the normal
     * sound range; container and recent click sounds may be muted as well.
     */
    @Inject(method = "playSound(Lnet/minecraft/entity/player/EntityPlayer;DDDLnet/minecraft/util/SoundEvent;Lnet/minecraft/util/SoundCategory;FF)V",
        at = @At("HEAD"), cancellable = true)
    private void evtarel$muteVanishedSound(@Nullable EntityPlayer player, double x, double y, double z, SoundEvent soundIn,
                                            SoundCategory category, float volume, float pitch, CallbackInfo ci) {
        World world = (World) (Object) this;

        if (world.field_72995_K || soundIn == null) {
            return;
        }

        // Volume above 1 widens the reach linearly: volume 2 gives 32 blocks, while volume 0.5
        // still gives 16.
        double radius = volume > 1.0F ? 16.0D * volume : 16.0D;
        // The vanish manager decides from the player and position whether a vanished player caused
        // this sound. When it did, the vanilla broadcast is replaced below.
        EntityPlayerMP source = VanishManager.findVanishedSource(world, player, x, y, z);

        if (source != null) {
            // Cancel before sending, so the vanilla broadcast never reaches viewers who are not
            // permitted.
            ci.cancel();

            // only permitted viewers hear it
            VanishManager.sendToPermitted(source, player, x, y, z, radius,
                new SPacketSoundEffect(soundIn, category, x, y, z, volume, pitch));

            return;
        }

        // Container sounds are only cancelled when the manager reports that it muted the packet
        // itself. Otherwise vanilla plays them normally.
        if (VanishManager.isContainerSound(soundIn)) {
            if (VanishManager.muteContainerSound(world, player, x, y, z, radius,
                new SPacketSoundEffect(soundIn, category, x, y, z, volume, pitch))) {
                ci.cancel();
                return;
            }
        }

        // Last check; if the manager does not claim the sound, the vanilla playSound runs
        // unchanged.
        if (VanishManager.muteRecentClickSound(world, player, category, x, y, z, radius,
            new SPacketSoundEffect(soundIn, category, x, y, z, volume, pitch))) {
            ci.cancel();
        }
    }

    /** World events (smoke, block breaking, door slams, button clicks...) by a vanished player
     *  are delivered to permitted viewers only. */
    @Inject(method = "playEvent(Lnet/minecraft/entity/player/EntityPlayer;ILnet/minecraft/util/math/BlockPos;I)V",
        at = @At("HEAD"), cancellable = true)
    private void evtarel$muteVanishedEvent(@Nullable EntityPlayer player, int type, BlockPos pos, int data, CallbackInfo ci) {
        World world = (World) (Object) this;

        if (world.field_72995_K) {
            return;
        }

        // Events carry only a block position, so NaN is passed for the coordinates and the source
        // is looked up from the player argument.
        EntityPlayerMP source = VanishManager.findVanishedSource(world, player, Double.NaN, Double.NaN, Double.NaN);

        if (source == null) {
            return;
        }

        ci.cancel();

        // Block coordinates are widened to doubles, and a fixed 64-block radius is used for the
        // re-sent effect packet.
        VanishManager.sendToPermitted(source, player, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), 64.0D,
            new SPacketEffect(type, pos, data, false));
    }

    /** Hide vanished players mining (breaking overlay) from regular players' view. */
    @Inject(method = "sendBlockBreakProgress", at = @At("HEAD"), cancellable = true)
    private void evtarel$hideBreakProgress(int breakerId, BlockPos pos, int progress, CallbackInfo ci) {
        World world = (World) (Object) this;

        // Skips the entity lookup entirely while nobody is vanished.
        if (world.field_72995_K || !VanishManager.hasAnyVanished()) {
            return;
        }

        // The breaker is resolved by entity id. An unknown id gives no EntityPlayerMP, so progress
        // is sent normally.
        Entity breaker = world.func_73045_a(breakerId);

        if (breaker instanceof EntityPlayerMP && VanishManager.isVanished((EntityPlayerMP) breaker)) {
            ci.cancel();
        }
    }
}
