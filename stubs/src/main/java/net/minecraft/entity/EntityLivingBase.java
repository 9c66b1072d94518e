/* Stand-in for Minecraft 1.12.2's EntityLivingBase (host class): health, attributes, held items, falls. */
package net.minecraft.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public abstract class EntityLivingBase extends Entity {
    public float field_70759_as;
    public float field_70761_aq;
    private float health;
    private final Map<IAttribute, IAttributeInstance> attributes = new HashMap<>();
    protected final Map<EntityEquipmentSlot, ItemStack> equipment = new EnumMap<>(EntityEquipmentSlot.class);

    protected EntityLivingBase(World world) {
        super(world);
        // Only three attributes are registered here, while vanilla also registers armour and
        // armour toughness.
        registerAttribute(SharedMonsterAttributes.field_111267_a, 20.0D);
        registerAttribute(SharedMonsterAttributes.field_111266_c, 0.0D);
        registerAttribute(SharedMonsterAttributes.field_111263_d, 0.1D);
        this.health = 20.0F;
    }

    protected void registerAttribute(IAttribute attribute, double base) {
        attributes.put(attribute, new ModifiableAttributeInstance(attribute, base));
    }

    @Override
    public String describe() {
        return super.describe() + " | health " + health + " | speed "
                + func_110148_a(SharedMonsterAttributes.field_111263_d).func_111126_e() + " | holds "
                + func_184614_ca() + ", " + func_184592_cb();
    }

    /** getHealth */
    public float func_110143_aJ() {
        return health;
    }

    /** getEntityAttribute */
    public IAttributeInstance func_110148_a(IAttribute attribute) {
        return attributes.get(attribute);
    }

    /** isPotionActive (no potion effects run in the stand-in) */
    public boolean func_70644_a(Potion potion) {
        // Always false here, unlike vanilla, which reports whether the effect is active.
        return false;
    }

    /** getRNG */
    public Random func_70681_au() {
        return rand;
    }

    /** getItemStackFromSlot */
    public ItemStack func_184582_a(EntityEquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.field_190927_a);
    }

    /** setItemStackToSlot */
    public void func_184201_a(EntityEquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** getHeldItem */
    public ItemStack func_184586_b(EnumHand hand) {
        return func_184582_a(hand == EnumHand.MAIN_HAND ? EntityEquipmentSlot.MAINHAND : EntityEquipmentSlot.OFFHAND);
    }

    /** getHeldItemMainhand */
    public ItemStack func_184614_ca() {
        return func_184586_b(EnumHand.MAIN_HAND);
    }

    /** getHeldItemOffhand */
    public ItemStack func_184592_cb() {
        return func_184586_b(EnumHand.OFF_HAND);
    }

    /** attackEntityFrom: posts LivingAttackEvent; an uncancelled hit takes health, knocks back away from
     *  the attacker and may kill. */
    public boolean func_70097_a(DamageSource source, float amount) {
        // Unlike vanilla, no invulnerability ticks, armour or absorption reduce the hit here.
        if (field_70128_L || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        Entity attacker = source.func_76346_g();
        if (attacker != null) {
            func_70653_a(attacker, 0.4F, attacker.field_70165_t - field_70165_t, attacker.field_70161_v - field_70161_v);
        }
        if (health <= 0.0F) {
            func_70645_a(source);
        }
        return true;
    }

    /** onDeath: posts LivingDeathEvent, then the entity is dead. */
    public void func_70645_a(DamageSource cause) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) {
            return;
        }
        health = 0.0F;
        func_70106_y();
    }

    /** knockBack: posts LivingKnockBackEvent, then pushes the entity away. */
    public void func_70653_a(Entity attacker, float strength, double xRatio, double zRatio) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, strength, xRatio, zRatio);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        // Forge then uses any strength and ratios that listeners set on the event and rolls
        // knockback resistance, but this stub does neither.
        double length = Math.sqrt(xRatio * xRatio + zRatio * zRatio);
        if (length > 0) {
            field_70159_w = field_70159_w / 2 - xRatio / length * strength;
            field_70179_y = field_70179_y / 2 - zRatio / length * strength;
        }
    }

    /** fall: posts LivingFallEvent; falls past three blocks do damage. */
    public void func_180430_e(float distance, float damageMultiplier) {
        if (MinecraftForge.EVENT_BUS.post(new LivingFallEvent(this, distance, damageMultiplier))) {
            return;
        }
        // Forge uses the distance and multiplier that listeners set on the event, but this stub
        // ignores them.
        int damage = (int) Math.ceil((distance - 3.0F) * damageMultiplier);
        if (damage > 0) {
            func_70097_a(DamageSource.field_76379_h, damage);
        }
    }
}
