package game.battle;

/**
 * An actor that an attack can be aimed at. Every MovingActor is one; a skill slot hands out its
 * caster as one (SkillSlot.getTarget).
 */
public interface Targetable {
}
