package evtarel.disguise;

import evtarel.EvtaRel;
import evtarel.mixin.entity.AccessorEntityTracker;
import evtarel.vanish.VanishManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.EntityTracker;
import net.minecraft.entity.EntityTrackerEntry;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.storage.AnvilChunkLoader;

/**
 * Lets a player appear as a mob: a mob is spawned at the player's position and
 * follows them, while the player's own body is hidden from other players.
 */
public final class MobDisguiseManager
{
	/**
	 * Drop chance given back to a hand slot that holds the mob's own item again.
	 */
	private static final float DEFAULT_HAND_DROP_CHANCE = 0.085F;
	/**
	 * A negative drop chance is used for a hand slot holding the wearer's item.
	 */
	private static final float NEVER_DROP = -1.0F;
	// Fixed id of the modifier that locks the mob's movement speed to zero.
	private static final UUID SPEED_LOCK_ID = UUID.fromString("5d0f0a51-6a0e-4f0e-9b1c-6f5f0d1c7a11");
	/**
	 * HANDS and HAND_SLOTS are parallel: index 0 is the main hand and index 1 the off hand.
	 * ownItems and lastHeld use the same order.
	 */
	private static final EnumHand[] HANDS = {EnumHand.MAIN_HAND, EnumHand.OFF_HAND};
	private static final EntityEquipmentSlot[] HAND_SLOTS =
	{
		EntityEquipmentSlot.MAINHAND, EntityEquipmentSlot.OFFHAND
	};

	/**
	 * One disguise in progress: the mob, its type name, its own held items and
	 * what the wearer last held.
	 */
	private static final class Session
	{
		final EntityLiving mob;
		final String mobName;
		final ItemStack[] ownItems = {ItemStack.field_190927_a, ItemStack.field_190927_a};
		// Copies of what the wearer last held, to notice changes.
		final ItemStack[] lastHeld = {ItemStack.field_190927_a, ItemStack.field_190927_a};

		Session(EntityLiving mob, String mobName)
		{
			this.mob = mob;
			this.mobName = mobName;
		}
	}

	/**
	 * Disguise of each player, by player UUID; there is at most one per player. Every entry here
	 * has a matching entry in OWNERS under its mob's entity id, and both are added and removed
	 * together.
	 */
	private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
	/**
	 * Wearer of each disguise mob, by the mob's entity id.
	 */
	private static final Map<Integer, UUID> OWNERS = new ConcurrentHashMap<>();
	// So that a failure to give the mob a target is only logged once.
	private static boolean warnedAttackFailure = false;

	private MobDisguiseManager() {}

	/**
	 * Only the sessions are forgotten; no mob is removed and no body is shown again.
	 */
	public static void reset()
	{
		SESSIONS.clear();
		OWNERS.clear();
	}

	public static boolean hasAny()
	{
		return !SESSIONS.isEmpty();
	}

	/**
	 * Whether this player is currently disguised as a mob.
	 */
	public static boolean isMobDisguised(final UUID playerId)
	{
		return playerId != null && SESSIONS.containsKey(playerId);
	}

	/**
	 * Whether this entity is a disguised player whose body is hidden.
	 */
	public static boolean isBodyHidden(final Entity entity)
	{
		return entity instanceof EntityPlayerMP && SESSIONS.containsKey(entity.func_110124_au());
	}

	/**
	 * Whether this entity is the mob of an active disguise.
	 */
	public static boolean isDisguiseMob(final Entity entity)
	{
		return getSessionOfMob(entity) != null;
	}

	/**
	 * Whether that mob is the disguise of that player.
	 */
	public static boolean isMobOf(final Entity entity, final EntityPlayerMP wearer)
	{
		if (entity == null || wearer == null) return false;
		final Session session = SESSIONS.get(wearer.func_110124_au());
		return session != null && session.mob == entity;
	}

	@Nullable
	private static Session getSessionOfMob(final Entity entity)
	{
		// Quick exit while no disguise exists.
		if (entity == null || OWNERS.isEmpty()) return null;
		final UUID ownerId = OWNERS.get(entity.func_145782_y());
		if (ownerId == null) return null;
		final Session session = SESSIONS.get(ownerId);
		// Only the very same mob counts, in case another entity has the id.
		return session != null && session.mob == entity ? session : null;
	}

	/**
	 * The mob type of the player's disguise, or null when there is none.
	 */
	@Nullable
	public static String describe(final UUID playerId)
	{
		final Session session = playerId == null ? null : SESSIONS.get(playerId);
		return session == null ? null : session.mobName;
	}

	/**
	 * Creates the given mob at the player's position and disguises the player as
	 * it.
	 *
	 * @return null on success, otherwise the reason it failed.
	 */
	@Nullable
	public static String start(final EntityPlayerMP player, final ResourceLocation id, @Nullable final NBTTagCompound data)
	{
		if (!(player.field_70170_p instanceof WorldServer))
		{
			return "the player is not in a loaded world";
		}
		final WorldServer world = (WorldServer) player.field_70170_p;

		// A copy of the given data, with the requested id and without passengers.
		final boolean hasData = data != null;
		final NBTTagCompound recipe = hasData ? data.func_74737_b() : new NBTTagCompound();
		// The requested id replaces any id already in the given data.
		recipe.func_74778_a("id", id.toString());
		recipe.func_82580_o("Passengers");

		final Entity created;
		try
		{
			// Created from the data as if loaded from a chunk, not yet in the world.
			created = AnvilChunkLoader.func_186054_a(recipe, world, player.field_70165_t, player.field_70163_u,
				player.field_70161_v, false);
		}
		catch (final Throwable t)
		{
			EvtaRel.LOGGER.warn("Mob disguise: creating " + id + " threw an error", t);
			return "it threw an error while being created (details are in the server log)";
		}
		if (created == null)
		{
			return "the game could not create it";
		}
		if (!(created instanceof EntityLiving))
		{
			return "it is not a mob";
		}
		final EntityLiving mob = (EntityLiving) created;
		// At the player's position, with the player's facing.
		mob.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v, player.field_70177_z,
			player.field_70125_A);

		if (!hasData)
		{
			// The normal spawn setup, only without given data; a failure there is
			// not fatal.
			try
			{
				mob.func_180482_a(world.func_175649_E(new BlockPos(mob)), null);
			}
			catch (final Throwable t)
			{
				EvtaRel.LOGGER.warn("Mob disguise: " + id + " failed its normal spawn setup; continuing without it", t);
			}
		}
		// Ends any earlier disguise of this player.
		stop(player, true, false);

		// AI stays on.
		mob.func_94061_f(false);
		// Never despawns.
		mob.func_110163_bv();
		// Cannot walk on its own.
		lockSpeed(mob, true);
		// No gravity; its position follows the wearer.
		mob.func_189654_d(true);

		// The type name is the requested id, whatever the data held.
		final Session session = new Session(mob, id.toString());
		// The mob's own held items, given back when the wearer's hands are empty.
		session.ownItems[0] = mob.func_184614_ca().func_77946_l();
		session.ownItems[1] = mob.func_184592_cb().func_77946_l();

		final UUID playerId = player.func_110124_au();
		// Both maps are filled before the mob is added, so isDisguiseMob already holds for it
		// while the world adds it. Both entries are removed again if the spawn fails.
		SESSIONS.put(playerId, session);
		OWNERS.put(mob.func_145782_y(), playerId);

		// Another mod could refuse the spawn or throw.
		boolean added;
		try
		{
			added = world.func_72838_d(mob);
		}
		catch (final Throwable t)
		{
			EvtaRel.LOGGER.warn("Mob disguise: spawning " + id + " threw an error", t);
			added = false;
		}
		if (!added)
		{
			// Not spawned: drop the session and show the body again.
			SESSIONS.remove(playerId);
			OWNERS.remove(mob.func_145782_y());
			// An earlier disguise may have been ended above without showing the body, so the body
			// is shown here even though this call never hid it.
			showBody(player);
			return "the world refused to spawn it (another mod or the difficulty setting may be blocking it)";
		}

		// The body is hidden only once the mob is in the world.
		hideBody(player);
		// lastHeld starts empty, so an empty hand is skipped here and the mob keeps its own item.
		// A held item is copied to the mob at once.
		syncHeldItems(player, session);
		syncPosition(player, session);
		notifyStaff(player, player.func_70005_c_() + " is now disguised as the mob " + describe(playerId) + ".");
		return null;
	}

	/**
	 * Ends the player's disguise.
	 *
	 * @param removeMob whether the mob is removed or kept in the world.
	 * @param restoreBody whether the player's body is shown again.
	 * @return whether there was a disguise to end.
	 */
	public static boolean stop(final EntityPlayerMP player, final boolean removeMob, final boolean restoreBody)
	{
		// The session is removed first, so a second call returns false and does nothing.
		final Session session = SESSIONS.remove(player.func_110124_au());
		if (session == null) return false;
		OWNERS.remove(session.mob.func_145782_y());

		release(session, removeMob);
		if (restoreBody) showBody(player);
		return true;
	}

	/**
	 * Removes the session's mob, or, when it is kept, lets it move and fall again.
	 */
	private static void release(final Session session, final boolean removeMob)
	{
		final EntityLiving mob = session.mob;
		if (removeMob)
		{
			// A mob already marked dead is not removed twice.
			if (!mob.field_70128_L) mob.func_70106_y();
		}
		else
		{
			lockSpeed(mob, false);
			mob.func_189654_d(false);
		}
	}

	/**
	 * Ends the disguise after its mob died or was removed, and tells the wearer
	 * and the staff.
	 */
	private static void endBecauseMobIsGone(final EntityPlayerMP player, final Session session)
	{
		// No health left means it was killed, otherwise it was removed.
		final boolean killed = session.mob.func_110143_aJ() <= 0.0F;
		final String mobName = session.mobName;

		// The mob is kept rather than removed because it already died or left the world. A false
		// result means the disguise was ended elsewhere, so nothing is announced twice.
		if (!stop(player, false, true)) return;
		tellIfOp(player, killed
			? "Your mob disguise (" + mobName + ") was killed." : "Your mob disguise (" + mobName + ") was removed.");
		notifyStaff(player, player.func_70005_c_()
			+ "'s mob disguise (" + mobName + ") " + (killed ? "was killed." : "was removed."));
	}

	/**
	 * Called when an entity dies; ends the disguise whose mob it was.
	 */
	public static void onEntityDied(final Entity entity, final MinecraftServer server)
	{
		final Session session = getSessionOfMob(entity);
		if (session == null || server == null) return;

		// If the wearer is offline nothing happens here; tick then drops the session and removes
		// the mob.
		final UUID ownerId = OWNERS.get(entity.func_145782_y());
		final EntityPlayerMP player = ownerId == null ? null
			: server.func_184103_al().func_177451_a(ownerId);
		if (player != null) endBecauseMobIsGone(player, session);
	}

	/**
	 * Ends the disguise because of something that happened to the wearer, and
	 * tells the staff when a note is given.
	 */
	public static void onWearerGone(final EntityPlayerMP player, final boolean restoreBody, final String staffNote)
	{
		// The name is read first because stop removes the session that describe reads.
		final String mobName = describe(player.func_110124_au());
		// Staff only hear of it when there was a disguise to end.
		if (stop(player, true, restoreBody) && staffNote != null)
		{
			notifyStaff(player, player.func_70005_c_() + "'s mob disguise (" + mobName
				+ ") ended: " + staffNote + ".");
		}
	}

	/**
	 * Checks each disguise: it ends when the wearer is offline, the mob is gone,
	 * or the wearer died or changed dimension; otherwise the held items are
	 * mirrored onto the mob.
	 */
	public static void tick(final MinecraftServer server)
	{
		if (SESSIONS.isEmpty() || server == null) return;
		// Entries are removed while this loop runs; the map's iterator allows that and does not
		// throw.
		for (final Map.Entry<UUID, Session> entry : SESSIONS.entrySet())
		{
			final Session session = entry.getValue();
			final EntityPlayerMP player = server.func_184103_al().func_177451_a(entry.getKey());

			// The wearer is offline: drop the session and remove the mob.
			if (player == null)
			{
				// The session is dropped directly, since stop needs an online player. The body is
				// not shown because the wearer is not connected.
				SESSIONS.remove(entry.getKey());
				OWNERS.remove(session.mob.func_145782_y());
				release(session, true);
				continue;
			}
			if (!session.mob.func_70089_S())
			{
				endBecauseMobIsGone(player, session);
				continue;
			}
			// A wearer who died, or whose world is no longer the mob's world, ends the disguise
			// and gets the body back.
			if (player.field_70128_L || player.field_70170_p != session.mob.field_70170_p)
			{
				onWearerGone(player, true, player.field_70128_L ? "they died" : "they changed dimension");
				// Only a dimension change is told to the wearer; a death is only reported to the
				// staff.
				if (!player.field_70128_L)
				{
					tellIfOp(player, "Your mob disguise ended because you changed dimension.");
				}
				continue;
			}

			syncHeldItems(player, session);
		}
	}

	/**
	 * Moves each living disguise mob in this world to its wearer.
	 */
	public static void syncWorld(final World world)
	{
		if (SESSIONS.isEmpty()) return;
		final MinecraftServer server = world.func_73046_m();
		if (server == null) return;

		for (final Map.Entry<UUID, Session> entry : SESSIONS.entrySet())
		{
			final Session session = entry.getValue();
			// Only mobs in this world are moved, and only to a wearer in the same world.
			if (session.mob.field_70170_p != world || !session.mob.func_70089_S()) continue;
			final EntityPlayerMP player = server.func_184103_al().func_177451_a(entry.getKey());
			if (player != null && !player.field_70128_L && player.field_70170_p == world)
			{
				syncPosition(player, session);
			}
		}
	}

	private static void syncPosition(final EntityPlayerMP player, final Session session)
	{
		final EntityLiving mob = session.mob;
		mob.func_70080_a(player.field_70165_t, player.field_70163_u, player.field_70161_v, player.field_70177_z,
			player.field_70125_A);
		mob.func_70034_d(player.field_70759_as);
		mob.field_70761_aq = player.field_70761_aq;
		// No motion of its own.
		mob.field_70159_w = 0.0D;
		mob.field_70181_x = 0.0D;
		mob.field_70179_y = 0.0D;
		// The ground state follows the wearer.
		mob.field_70122_E = player.field_70122_E;
		// No falls of its own; the wearer's falls are passed on in onWearerFell.
		mob.field_70143_R = 0.0F;
	}

	/**
	 * Gives the mob what the wearer holds, or its own items back for empty
	 * hands. Copies are stored and compared, so changes to a held stack are
	 * noticed too.
	 */
	private static void syncHeldItems(final EntityPlayerMP player, final Session session)
	{
		for (int i = 0; i < HANDS.length; i++)
		{
			final ItemStack held = player.func_184586_b(HANDS[i]);
			if (ItemStack.func_77989_b(held, session.lastHeld[i])) continue;
			session.lastHeld[i] = held.func_77946_l();
			// lastHeld is already updated, so a failure here is not retried until the hand changes
			// again.
			try
			{
				if (held.func_190926_b())
				{
					// Empty hand: the mob's own item, with the default drop chance.
					session.mob.func_184201_a(HAND_SLOTS[i], session.ownItems[i].func_77946_l());
					session.mob.func_184642_a(HAND_SLOTS[i], DEFAULT_HAND_DROP_CHANCE);
				}
				else
				{
					// The wearer's item, which the mob never drops.
					session.mob.func_184201_a(HAND_SLOTS[i], held.func_77946_l());
					session.mob.func_184642_a(HAND_SLOTS[i], NEVER_DROP);
				}
			}
			catch (final Throwable t)
			{
				EvtaRel.LOGGER.warn("Mob disguise: " + session.mobName + " could not be given a held item", t);
			}
		}
	}

	/**
	 * Makes the mob target what the disguised wearer attacks.
	 *
	 * @return whether the wearer is disguised and an operator.
	 */
	public static boolean onWearerAttack(final EntityPlayerMP player, final Entity target)
	{
		// Returns false when the wearer is not disguised or not an operator. Otherwise it returns
		// true, even when the target is not living, is the wearer's own mob, or could not be set.
		final Session session = SESSIONS.get(player.func_110124_au());
		if (session == null) return false;
		final MinecraftServer server = player.field_70170_p.func_73046_m();
		if (server == null || !server.func_184103_al().func_152596_g(player.func_146103_bH())) return false;
		try
		{
			if (target instanceof EntityLivingBase && target != session.mob)
			{
				session.mob.func_70624_b((EntityLivingBase) target);
			}
		}
		catch (final Throwable t)
		{
			// A single flag for all disguises, so only the first failure after start-up is logged.
			if (!warnedAttackFailure)
			{
				warnedAttackFailure = true;
				EvtaRel.LOGGER.warn("Mob disguise: " + session.mobName
					+ " could not be given a target. This warning only prints once.", t);
			}
		}
		return true;
	}

	/**
	 * Passes knockback taken by a disguise mob on to its wearer, honouring the
	 * mob's knockback resistance.
	 */
	public static void onMobKnockedBack(final Entity mobEntity, final float strength,
			final double vecX, final double vecZ)
	{
		final Session session = getSessionOfMob(mobEntity);
		if (session == null) return;

		final MinecraftServer server = mobEntity.field_70170_p.func_73046_m();
		final UUID ownerId = OWNERS.get(mobEntity.func_145782_y());
		final EntityPlayerMP player = server == null || ownerId == null ? null
			: server.func_184103_al().func_177451_a(ownerId);
		if (player == null || player.field_70128_L) return;

		double resist = 0.0D;
		final IAttributeInstance resistance = session.mob.func_110148_a(SharedMonsterAttributes.field_111266_c);
		if (resistance != null) resist = resistance.func_111126_e();
		// A resistance of 0.6 skips 60% of knockbacks. With 1.0 or more every knockback is
		// skipped, and with 0 none is.
		if (session.mob.func_70681_au().nextDouble() < resist) return;

		final double length = Math.sqrt(vecX * vecX + vecZ * vecZ);
		// A zero-length push would divide by zero. A strength of zero or less is ignored.
		if (length < 0.0001D || strength <= 0.0F) return;
		// Halves the current motion, then adds the push.
		player.field_70159_w = player.field_70159_w / 2.0D - vecX / length * strength;
		player.field_70179_y = player.field_70179_y / 2.0D - vecZ / length * strength;
		if (player.field_70122_E)
		{
			// The wearer is only lifted while on the ground, and at most to 0.4: a strength of 0.5
			// from rest gives 0.4, not 0.5.
			player.field_70181_x = Math.min(0.4D, player.field_70181_x / 2.0D + strength);
		}
		// Sends the new motion to the client.
		player.field_70133_I = true;
	}

	/**
	 * Lets the mob take the fall damage of its wearer's fall.
	 */
	public static void onWearerFell(final EntityPlayerMP player, final float distance, final float damageMultiplier)
	{
		final Session session = SESSIONS.get(player.func_110124_au());
		// A dead or removed mob takes no fall damage.
		if (session == null || !session.mob.func_70089_S()) return;
		try
		{
			session.mob.func_180430_e(distance, damageMultiplier);
		}
		catch (final Throwable t)
		{
			EvtaRel.LOGGER.warn("Mob disguise: " + session.mobName + " could not take fall damage", t);
		}
	}

	/**
	 * Locks the mob's movement speed to zero, or lifts the lock. Any earlier
	 * modifier with the fixed id is removed first.
	 */
	private static void lockSpeed(final EntityLiving mob, final boolean lock)
	{
		final IAttributeInstance speed = mob.func_110148_a(SharedMonsterAttributes.field_111263_d);
		if (speed == null) return;
		// Any modifier with this id is removed before adding, so locking twice, or locking again
		// after an unlock, leaves exactly one modifier.
		final AttributeModifier existing = speed.func_111127_a(SPEED_LOCK_ID);
		if (existing != null) speed.func_111124_b(existing);
		// Operation 2 multiplies the final value by one plus the amount, so -1.0 always gives
		// zero: a base speed of 0.25 becomes 0.25 × (1 − 1) = 0.
		if (lock) speed.func_111121_a(new AttributeModifier(SPEED_LOCK_ID, "EvtaRel mob disguise", -1.0D, 2));
	}

	@Nullable
	private static EntityTrackerEntry getTrackerEntry(final EntityPlayerMP player)
	{
		if (!(player.field_70170_p instanceof WorldServer)) return null;
		// The tracker entry the game uses to decide who sees the player.
		final EntityTracker tracker = ((WorldServer) player.field_70170_p).func_73039_n();
		return ((AccessorEntityTracker) tracker).evtarel$getTrackedEntityHashTable().func_76041_a(player.func_145782_y());
	}

	private static void hideBody(final EntityPlayerMP player)
	{
		final EntityTrackerEntry entry = getTrackerEntry(player);
		if (entry == null) return;
		// On a copy, since removing a viewer changes the set.
		for (final EntityPlayerMP viewer : new ArrayList<>(entry.field_73134_o))
		{
			entry.func_73123_c(viewer);
		}
	}

	private static void showBody(final EntityPlayerMP player)
	{
		final MinecraftServer server = player.field_70170_p.func_73046_m();
		final EntityTrackerEntry entry = getTrackerEntry(player);
		if (server == null || entry == null) return;
		// Lets every other player track the body again.
		for (final EntityPlayerMP viewer : server.func_184103_al().func_181057_v())
		{
			if (viewer != player) entry.func_73117_b(viewer);
		}
	}

	/**
	 * Sends a gray message to the player, only when connected and an operator.
	 */
	public static void tellIfOp(final EntityPlayerMP player, final String text)
	{
		final MinecraftServer server = player.field_70170_p.func_73046_m();
		// A player with no connection gets nothing.
		if (server == null || player.field_71135_a == null) return;
		if (!server.func_184103_al().func_152596_g(player.func_146103_bH())) return;
		player.func_145747_a(new TextComponentString(TextFormatting.GRAY + text));
	}

	private static void notifyStaff(final EntityPlayerMP about, final String text)
	{
		final MinecraftServer server = about.field_70170_p.func_73046_m();
		if (server == null) return;
		final TextComponentString msg = new TextComponentString(
			TextFormatting.GRAY + "[" + TextFormatting.LIGHT_PURPLE + "Disguise" + TextFormatting.GRAY + "] " + text);
		// The server console always gets the message.
		server.func_145747_a(msg);
		for (final EntityPlayerMP viewer : server.func_184103_al().func_181057_v())
		{
			// Only other players who can see vanished players.
			if (viewer == about || !VanishManager.canSeeVanished(viewer)) continue;
			viewer.func_145747_a(msg);
		}
	}
}
