/* Stand-in for Minecraft 1.12.2's DamageSource (host class). */
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    public static final DamageSource field_76368_d = new DamageSource("inWall", null);
    public static final DamageSource field_76379_h = new DamageSource("fall", null);
    public static final DamageSource field_76380_i = new DamageSource("outOfWorld", null);

    private final String damageType;
    private final Entity trueSource;

    public DamageSource(String damageType, Entity trueSource) {
        this.damageType = damageType;
        this.trueSource = trueSource;
    }

    /** causePlayerDamage, causeMobDamage */
    public static DamageSource causeEntityDamage(Entity attacker) {
        // Every attacker gets type "player" here, while vanilla's causeMobDamage uses "mob".
        return new DamageSource("player", attacker);
    }

    /** getTrueSource */
    public Entity func_76346_g() {
        return trueSource;
    }
}
