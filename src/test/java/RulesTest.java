/*
 * Pins down the single rules the modes rest on: how enqueueTarget sets tiers, how the next zone is
 * chosen, how targets are scored by tier, crowd and distance, when a fight holds back, when buffs
 * and target skills are cast, what is picked up, and where a mode walks first. Helpers nextZone,
 * casts and picks each set up one case, run one fresh frame through Fixture.run, and return one
 * value read from InputState or the Client log, so each assertion checks one input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The rules that the jobs rest on
public class RulesTest extends Fixture {

    @Test
    public void enqueueTargetTiers() {
        Target hundredfold = monster(1, 0, 0, 0);
        // Base health is 100, so 10000 is a hundredfold and gets tier 2.
        hundredfold.maxHealth = 10000;
        Target kind89 = monster(2, 0, 0, 0);
        kind89.maxHealth = 500;
        // Kind 89 lifts a fivefold 500 to tier 2, while the plain fivefold below stays at tier 0.
        kind89.kind = 89;
        Target fivefold = monster(3, 0, 0, 0);
        fivefold.maxHealth = 500;
        Target plain = monster(4, 0, 0, 0);
        Target tier3 = monster(5, 3, 0, 0);
        tier3.maxHealth = 1000;
        Target dead = monster(6, 0, 0, 0);
        dead.maxHealth = 1000;
        dead.state = 0;
        Target priority = monster(7, 0, 0, 0);
        priority.isPriority = true;
        // Enqueued in World.targets order, so the list order follows the order the monsters were
        // made.
        for (int i = 0; i < World.targets.size(); ++i) {
            BotAgent.enqueueTarget((Target) World.targets.elementAt(i));
        }
        assertEquals(2, hundredfold.tier);
        assertEquals(2, kind89.tier);
        assertEquals(0, fivefold.tier);
        // Three listed: the hundredfold, kind 89 and, third, the priority one; the fivefold,
        // plain, already-tiered and dead ones stay out.
        assertEquals(3, BotAgent.targetList.size());
        assertSame(priority, BotAgent.targetList.elementAt(2));
    }

    // The zone a mode with the zone keeper beside it moves to when nothing is left to fight
    private int nextZone(BotAgent bot, int zone) {
        Player.autoTarget = true;
        World.players.removeAllElements();
        player(13, "keeper", 0, 500, 100);
        InputState.currentIndex = (byte) zone;
        run(bot);
        // Read back after the frame, since the Client's sendSkill writes the chosen zone into
        // currentIndex.
        return InputState.currentIndex;
    }

    @Test
    public void nextZone() {
        World.instance().distances = new int[] { 5, 9, 1, 3 };
        // Four zones with distances 5, 9, 1, 3: from zone 3 the Knight goes to 0; with
        // cycleBackward, from 0 it goes to 2.
        assertEquals(0, nextZone(new Knight(), 3));
        Player.cycleBackward = true;
        assertEquals(2, nextZone(new Knight(), 0));
        World.instance().distances = new int[12];
        // Twelve zones all at distance 0: the Cleric goes from 3 to 5.
        assertEquals(5, nextZone(new Cleric(), 3));
        Config.useCycle = true;
        Config.cycleList = new int[] { 4, 7 };
        // With useCycle the list decides: from zone 0 the next is 7.
        assertEquals(7, nextZone(new Knight(), 0));

        // With no keeper, zone items take the zone on maps 99, 103 and 134 to 137 alone
        Item zoneItem = new Item();
        zoneItem.info = skill(37, 0, 0).info;
        zoneItem.slot = 4;
        me.items.addElement(zoneItem);
        Config.useCycle = false;
        World.players.removeAllElements();
        me.mapId = InputState.mode = 99;
        run(new Knight());
        // On map 99 with item 37 in slot 4 and no keeper, it stops and sends zone 8 with the
        // item's slot.
        assertSent("sendStop", "sendSkill 8 4");
        me.mapId = InputState.mode = 1;
        run(new Knight());
        assertSent();
    }

    @Test
    public void targetScoreAndFlags() {
        Player.cycleBackward = true;
        Player.skillRangeB = true;
        // Tiers 0 and 2 are used here; monsters 2 and 3 are tier 2.
        monster(1, 0, 520, 100);
        monster(2, 2, 540, 100);
        monster(3, 2, 560, 100);
        monster(4, 0, 800, 300);
        monster(5, 0, 850, 300);
        // The crowd counts the selected monsters around it; then the nearest
        run(new Knight());
        // Monster 4 with neighbour 5 has a crowd of two, monster 1 alone only one, so 4 wins over
        // the nearer 1 and is sent with 5.
        assertSent("moveTo 800 300", "useSkill 0", "sendTargets 4,5 - 1");
        // The tier comes before the crowd
        monster(6, 1, 500, 600);
        // Cleared so the frame chooses again instead of keeping the last target.
        me.target = null;
        run(new Knight());
        // Tier 1 monster 6 alone at 500,600 beats the pair of plain monsters.
        assertSent("moveTo 500 600", "useSkill 0", "sendTargets 6 - 1");
        // With no flags, no tier is fought
        Player.cycleBackward = Player.skillRangeB = false;
        me.target = null;
        run(new Knight());
        assertSent();
    }

    @Test
    public void fightHoldsBack() {
        Player.cycleBackward = true;
        Target target = monster(5, 0, 550, 100);
        me.weapon.lastUse = System.currentTimeMillis();
        me.weapon.cooldown = 60000;
        Knight bot = new Knight();
        bot.resetState();
        bot.think();
        // The weapon was just used with a one-minute cooldown: the bot only walks to the target
        // and marks the weapon pending.
        assertSent("moveTo 550 100");
        assertTrue(me.weapon.pending);

        // A target that has moved out of reach is dropped
        me.weapon.cooldown = 0;
        me.weapon.rangeX = 10;
        target.x = target.drawX = 600;
        Client.instance().sent.removeAllElements();
        // Same bot, no reset, so the held target is checked again and, with rangeX 10, dropped.
        bot.think();
        assertSent();
        assertNull(me.target);

        me.weapon.rangeX = 1000;
        Config.maxDistance = 100;
        // With maxDistance 100 the frame sends nothing.
        run(new Knight());
        assertSent();
        Config.maxDistance = -1;

        // Channeling: an effect of kind 12 while hurt and able to heal
        me.canHeal = true;
        me.hp = 50;
        Effect channel = new Effect();
        channel.info = skill(0, 0, 0).info;
        channel.info.kind = 12;
        me.effects.addElement(channel);
        run(new Knight());
        // A kind-12 effect at hp 50 of 100 with canHeal: nothing is sent until the effect is
        // removed.
        assertSent();
        me.effects.removeAllElements();
        run(new Knight());
        // The target is now at 600,100, where the earlier step moved it.
        assertSent("moveTo 600 100", "useSkill 0", "sendTargets 5 - 1");
        assertSame(target, me.target);

        // No weapon: it goes to the target and holds back
        me.weapon = null;
        run(new Knight());
        assertSent("moveTo 600 100");
    }

    @Test
    public void dodgeOrAttack() {
        Player.cycleBackward = true;
        monster(1, 0, 520, 100);
        Knight bot = new Knight();
        bot.resetState();
        bot.targetX = 50;
        bot.targetY = 60;
        // targetX and targetY set after resetState are the spot it returns to.
        bot.think();
        assertSent("moveTo 520 100", "useSkill 0", "sendTargets 1 - 1");
        // A tracked strong monster that the flags don't select: back to the previous spot
        tracked(2, 540, 100);
        Client.instance().sent.removeAllElements();
        bot.think();
        assertSent("showMessage Né", "moveTo 50 60");
        // Selected by the flags, it is fought
        Player.skillRangeB = true;
        me.target = null;
        run(new Knight());
        // With skillRangeB the tracked monster 2 is fought and listed before plain 1.
        assertSent("moveTo 540 100", "useSkill 0", "sendTargets 2,1 - 1");
    }

    // Whether a mode, started with this one skill beside its weapon, casts it in its first frame
    private boolean casts(BotAgent bot, Skill skill) {
        // Emptied so the mode knows only this one skill beside its weapon.
        me.skills.removeAllElements();
        me.skills.addElement(skill);
        run(bot);
        return sent("useSkill " + skill.info.id);
    }

    @Test
    public void buffsWaitForTheirRules() {
        Player.useBuffs = true;
        Effect effect = new Effect();
        effect.info = skill(0, 0, 50).info;
        effect.duration = 10;
        effect.startedAt = (int) (System.currentTimeMillis() / 1000L);
        me.effects.addElement(effect);
        // A running effect of code 50 lasting 10 seconds holds back the code 50 buff; at duration
        // 1 the buff is cast.
        assertFalse(casts(new Knight(), skill(5, 2, 50)));
        effect.duration = 1;
        assertTrue(casts(new Knight(), skill(5, 2, 50)));

        Player.hpGuard = true;
        Player.hpGuardPercent = 50;
        me.canHeal = true;
        // hpGuard at 50 percent: code 15 is not cast at full hp, and is cast at hp 40 of 100.
        assertFalse(casts(new Knight(), skill(15, 2, 15)));
        me.hp = 40;
        assertTrue(casts(new Knight(), skill(15, 2, 15)));

        // Code 67 is cast only with autoMount on and no mount.
        assertFalse(casts(new Knight(), skill(67, 2, 67)));
        Player.autoMount = true;
        assertTrue(casts(new Knight(), skill(67, 2, 67)));
        me.mount = new Object();
        assertFalse(casts(new Knight(), skill(67, 2, 67)));

        // Code 31 is cast only with allowSkill31 on.
        assertFalse(casts(new Knight(), skill(31, 2, 31)));
        Player.allowSkill31 = true;
        assertTrue(casts(new Knight(), skill(31, 2, 31)));

        Player.useBuffs = false;
        // With useBuffs off the Knight casts nothing, yet the Hunter still casts the buff.
        assertFalse(casts(new Knight(), skill(5, 2, 50)));
        assertTrue(casts(new Hunter(), skill(5, 2, 50)));
    }

    @Test
    public void targetSkillsFollowTargetState() {
        Player.useBuffs = true;
        Player.cycleBackward = true;
        Target target = monster(1, 0, 520, 100);
        assertTrue(casts(new Knight(), skill(3, 3, 3)));
        // A type 3 skill of code 3 is cast on the full-health target; at health 40 it is not.
        assertSent("moveTo 520 100", "useSkill 3", "sendTargets 1 - 1");
        target.health = 40;
        assertFalse(casts(new Knight(), skill(3, 3, 3)));
        // Code 25 is cast only once the target is stunned; code 7 is held on a frozen target.
        assertFalse(casts(new Knight(), skill(25, 1, 25)));
        target.health = 100;
        assertFalse(casts(new Knight(), skill(25, 1, 25)));
        target.isStunned = true;
        assertTrue(casts(new Knight(), skill(25, 1, 25)));
        target.isFrozen = true;
        assertFalse(casts(new Knight(), skill(7, 1, 7)));
    }

    // Whether a mode picks the item up in its first frame
    private boolean picks(BotAgent bot, Monster item) {
        // dead is cleared so every call can pick the same item; a pick marks it dead.
        item.dead = false;
        run(bot);
        return sent("sendAttackId " + item.uid);
    }

    @Test
    public void pickUpRules() {
        Config.pickKinds.addElement(19);
        Config.pickKinds.addElement(3);
        Monster coin = item(7, 1, 19, 540, 120);
        Notifier.blocked = true;
        assertTrue(picks(new Knight(), coin));
        // With Notifier.blocked the Knight sends one sendAttackId, not four as in
        // picksUpCoinAndWalksBack.
        assertSent("moveTo 540 120", "sendAttackId 7", "moveTo 500 100");
        Notifier.blocked = false;
        // The Cleric never picks up, and skipMonsters or a monsterRange of 30 each stop the
        // Knight.
        assertFalse(picks(new Cleric(), coin));
        Config.skipMonsters = true;
        assertFalse(picks(new Knight(), coin));
        Config.skipMonsters = false;
        Config.monsterRange = 30;
        assertFalse(picks(new Knight(), coin));
        Config.monsterRange = -1;
        World.monsters.removeAllElements();

        // Other kinds: when the party counts more than two, or it stacks with one in the bag
        Monster gem = item(8, 40, 3, 540, 120);
        assertFalse(picks(new Knight(), gem));
        member(me);
        member(player(2, "a", 0, 0, 0));
        member(player(3, "b", 0, 0, 0));
        // Three members, the character and two more, let the gem be picked.
        assertTrue(picks(new Knight(), gem));
        World.party.removeAllElements();
        gem.info.canRevive = true;
        Item held = new Item();
        held.info = gem.info;
        me.items.addElement(held);
        // With canRevive and an item of the same template in the bag, it is picked without a
        // party.
        assertTrue(picks(new Knight(), gem));

        // Item 218, for class 1 only
        Monster special = item(9, 218, 0, 540, 120);
        assertFalse(picks(new Knight(), special));
        me.classInfo.id = 1;
        assertTrue(picks(new Knight(), special));
    }

    @Test
    public void spotByModeAndLeavingFirst() {
        BotAgent[] modes = { new Ranger(), new Knight(), new Cleric(), new Hunter() };
        for (int i = 0; i < modes.length; ++i) {
            reset();
            me.mapId = 2;
            player(13, "keeper", 0, 800, 100);
            Target there = monster(5, 0, 650, 150);
            InputState.mode = 1;
            modes[i].targetX = 650;
            modes[i].targetY = 150;
            run(modes[i]);
            assertTrue(sent("moveTo 650 150"));
            // Ranger and Knight walk to the spot without taking its monster as target; Cleric and
            // Hunter take it.
            assertSame(i < 2 ? null : there, me.target);
        }
        // From maps 139 to 148 it leaves first, away from the zone keeper
        InputState.mode = 140;
        run(new Knight());
        // It walks to 400,100 and stops.
        assertSent("moveTo 400 100", "sendStop");
    }

    @Test
    public void sweepOrder() {
        monster(2, 0, 600, 200);
        monster(3, 0, 550, 200);
        monster(1, 1, 500, 50);
        Knight bot = new Knight();
        bot.resetState();
        bot.isStopped = true;
        bot.think();
        // In sweep mode plain monsters are fought with no flags set, nearer 3 first; tier 1
        // monster 1 is left.
        assertSent("moveTo 550 200", "useSkill 0", "sendTargets 3,2 - 1");
        // On maps 157 to 159 only priority targets
        monster(4, 0, 900, 900).isPriority = true;
        InputState.mode = 157;
        // skillId matches the mode, so think stays on map 157 instead of travelling.
        bot.skillId = 157;
        me.target = null;
        Client.instance().sent.removeAllElements();
        bot.think();
        assertSent("moveTo 900 900", "useSkill 0", "sendTargets 4 - 1");
    }
}
