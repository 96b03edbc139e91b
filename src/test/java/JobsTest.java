/*
 * Checks one behaviour of the bot per test, driving whole frames through run or think and reading
 * the Client log. Each expected list is a trace of the frame's decisions: a moveTo to where the
 * bot goes, then what it uses or sends there. Fixture's reset runs before each test, and tests
 * that loop over the four modes call it again per mode so each starts from the same world.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// One test for each thing the bot does, started as the game starts it
public class JobsTest extends Fixture {

    @Test
    public void eachModeAttacksMonsterInReach() {
        // Ranger, Knight and Hunter share one think body and Cleric differs only by not calling
        // pickUpItems, so with no item on the map all four must send the same three messages.
        BotAgent[] modes = { new Ranger(), new Knight(), new Cleric(), new Hunter() };
        for (int i = 0; i < modes.length; ++i) {
            reset();
            Player.cycleBackward = true;
            monster(5, 0, 550, 100);
            run(modes[i]);
            // sendTargets writes target ids, then player ids or "-", then a type: here monster 5
            // alone, no player, type 1.
            assertSent("moveTo 550 100", "useSkill 0", "sendTargets 5 - 1");
        }
    }

    @Test
    public void tracksStrongMonsterOnce() {
        Target strong = tracked(1, 0, 0);
        // A second enqueue must neither add a second entry nor raise the tier again.
        BotAgent.enqueueTarget(strong);
        assertEquals(1, strong.tier);
        assertEquals(1, BotAgent.targetList.size());
        BotAgent.dequeueTarget(strong);
        assertTrue(BotAgent.targetList.isEmpty());
        BotAgent.enqueueTarget(strong);
        BotAgent.clearTargets();
        assertTrue(BotAgent.targetList.isEmpty());
    }

    @Test
    public void watchesHostilePlayers() {
        Notifier.enabled = true;
        Player.avoidPlayers = true;
        Player.cycleBackward = true;
        monster(5, 0, 550, 100);
        Player rival = player(7, "rival", 3, 700, 100);
        // A hostile team raises the Notifier alert at once, before any frame runs.
        BotAgent.trackPlayer(rival);
        assertSent("alert");
        run(new Knight());
        // With avoidPlayers on and a hostile player tracked, the Knight only shows a message.
        assertSent("showMessage Né");
        run(new Cleric());
        // The Cleric attacks instead, and its player list carries the rival's id 7.
        assertSent("moveTo 550 100", "useSkill 0", "sendTargets 5 7 1");
        rival.team = 0;
        // Re-tracked on team 0 the rival no longer counts as hostile, so the Knight fights and the
        // player list is back to "-".
        BotAgent.trackPlayer(rival);
        run(new Knight());
        assertSent("moveTo 550 100", "useSkill 0", "sendTargets 5 - 1");
    }

    @Test
    public void fightsBestTargetWithCrowdAndHostilePlayers() {
        Player.cycleBackward = true;
        me.weapon.maxTargets = 4;
        monster(5, 0, 550, 100);
        monster(6, 0, 640, 100);
        monster(7, 0, 700, 100);
        player(8, "rival", 3, 600, 100);
        player(9, "rival2", 3, 610, 100);
        player(10, "friend", 0, 600, 100);
        run(new Knight());
        // The bot walks to 640 rather than the nearer 550; the three monster ids plus rival 8 make
        // four, the weapon's maxTargets, and rival2 and the team-0 friend are not listed.
        assertSent("moveTo 640 100", "useSkill 0", "sendTargets 6,5,7 8 1");

        // A spot that can't be reached directly: a nearby one instead
        World.targets.removeAllElements();
        World.players.removeAllElements();
        me.target = null;
        me.mapId = InputState.mode = 35;
        monster(5, 0, 1428, 528);
        run(new Knight());
        // On map 35 the bot stands at 1452,552, 24 off the monster on each axis, rather than on
        // it.
        assertSent("moveTo 1452 552", "useSkill 0", "sendTargets 5 - 1");
    }

    /**
     * The timeout ends the test should the pass over a path with no monster never finish.
     */
    @Test(timeout = 5000)
    public void worksFirstSafeSpotOfPath() {
        Player.cycleBackward = true;
        Config.usePathList = true;
        Config.pathX.addElement(300);
        Config.pathY.addElement(100);
        Config.pathX.addElement(700);
        Config.pathY.addElement(100);
        monster(1, 0, 300, 100);
        tracked(2, 320, 100);
        Target second = monster(3, 0, 700, 100);
        run(new Knight());
        // The first spot holds the tracked strong monster 2, so the bot goes on to 700,100 and
        // there only selects monster 3.
        assertSent("moveTo 700 100", "sendSelect 3");
        assertSame(second, me.target);

        // No spot with a monster: one pass, then on
        World.targets.removeAllElements();
        run(new Knight());
        assertSent();
    }

    @Test
    public void dodgesToNextZone() {
        Player.autoTarget = true;
        player(13, "keeper", 0, 500, 100);
        tracked(2, 520, 100);
        BotAgent bot = run(new Knight());
        // With autoTarget on and the keeper beside the character, a tracked strong monster makes
        // it show a message, stop and change to zone 1.
        assertSent("showMessage Né", "sendStop", "sendSkill 1 -1");
        // targetIndex keeps the zone the bot moved to.
        assertEquals(1, bot.targetIndex);
    }

    @Test
    public void castsReadyBuff() {
        Player.useBuffs = true;
        me.skills.addElement(skill(5, 2, 50));
        run(new Knight());
        // The type 2 skill is cast and followed by sendAttack; no moveTo, as there is no target.
        assertSent("useSkill 5", "sendAttack");
    }

    @Test
    public void revivesFallenPartyMemberOrWaits() {
        Player.hasParty = true;
        me.classInfo.id = 6;
        Skill revive = skill(9, 4, 0);
        revive.lastUse = System.currentTimeMillis();
        // The revive skill was just used and waits a minute, yet the frame still walks to the
        // fallen member at 800,100 and sends it a party request.
        revive.cooldown = 60000;
        me.skills.addElement(revive);
        member(me);
        Player fallen = player(2, "fallen", 0, 800, 100);
        fallen.hp = 0;
        member(fallen);
        run(new Knight());
        assertSent("moveTo 800 100", "sendPartyRequest 2");

        // Down, with no living reviver in the party: its tracked monsters are cleared
        me.hp = 0;
        tracked(3, 0, 0);
        run(new Knight());
        assertTrue(BotAgent.targetList.isEmpty());
        // The fallen member is now alive and of class 6, so the downed character waits with a
        // message and keeps its tracked monster.
        fallen.hp = 100;
        fallen.classInfo.id = 6;
        tracked(3, 0, 0);
        run(new Knight());
        assertSent("showMessage Chờ hồi sinh!");
        assertEquals(1, BotAgent.targetList.size());
    }

    @Test
    public void huntsListedPlayer() {
        Config.autoLoot = true;
        Attributes.npcNames.addElement("Bob");
        me.level = 5;
        Item potion = new Item();
        potion.info = skill(257, 0, 0).info;
        potion.slot = 3;
        me.items.addElement(potion);
        Player bob = player(7, "Bob", 1, 600, 100);
        BotAgent bot = run(new Knight());
        // Item 257 in slot 3 is used, then target mode 3 and an attack on Bob's id 7 alone with
        // type 2.
        assertSent("useItemById 3", "setTargetMode 3", "useSkill 0", "sendTargets - 7 2");

        World.players.removeAllElements();
        Client.instance().sent.removeAllElements();
        // With Bob gone the next frame only sets target mode back to 0.
        bot.think();
        assertSent("setTargetMode 0");

        World.players.addElement(bob);
        // Bob returns but is excluded, so nothing is sent.
        Config.excluded.addElement("Bob");
        Client.instance().sent.removeAllElements();
        bot.think();
        assertSent();
    }

    @Test
    public void picksUpCoinAndWalksBack() {
        Config.pickKinds.addElement(19);
        Monster coin = item(7, 1, 19, 540, 120);
        run(new Knight());
        // The coin at 540,120 gets four sendAttackId, then the character walks back to its spot at
        // 500,100, and the coin ends marked dead.
        assertSent("moveTo 540 120", "sendAttackId 7", "sendAttackId 7", "sendAttackId 7", "sendAttackId 7", "moveTo 500 100");
        assertTrue(coin.dead);
    }

    @Test
    public void travelsToStartMapTakesZoneAndWalksToSpot() {
        me.mapId = 2;
        player(13, "keeper", 0, 800, 100);
        Knight bot = new Knight();
        bot.targetX = 650;
        bot.targetY = 100;
        InputState.mode = 1;
        run(bot);
        // On map 2 with the mode started on map 1, the frame travels, walks to the keeper at
        // 800,100, takes zone 0, then walks to the saved spot 650,100.
        assertSent("travel 2", "moveTo 800 100", "sendStop", "sendSkill 0 -1", "moveTo 650 100");
        assertEquals(0, bot.targetIndex);
    }

    @Test
    public void partyLeaderChangesZoneWhenNothingIsLeft() {
        Player.autoTarget = true;
        player(13, "keeper", 0, 500, 100);
        member(me);
        Knight bot = new Knight();
        bot.resetState();
        // isActive must be set after resetState and before think, which run can't do; as party
        // leader the bot then tells the party its new zone 1 by chat.
        bot.isActive = true;
        bot.think();
        assertSent("sendStop", "sendSkill 1 -1", "sendChat khu 1");
    }

    @Test
    public void sweepsOnToNextMapWhenClear() {
        Knight bot = new Knight();
        bot.resetState();
        bot.isStopped = true;
        bot.think();
        // With isStopped, the first frame only sets skillId to the next map, 2; the second travels
        // there and the mode becomes 2.
        assertEquals(2, bot.skillId);
        bot.think();
        assertSent("travel 2");
        assertEquals(2, InputState.mode);
    }

    @Test
    public void serverMessageTakesWeaponDamageFromMana() {
        me.weapon.damage = 10;
        me.mp = 50;
        Knight bot = new Knight();
        bot.setMode((byte) 60);
        bot.setData(new byte[] { 0, 0, 0, 1 });
        // Message 60 with data naming character 1 takes the weapon's damage 10 from mana, 50 down
        // to 40.
        bot.applyPenalty();
        assertEquals(40, me.mp);
        bot.setMode((byte) 61);
        bot.setData(new byte[] { 0, 0, 0, 2 });
        // Message 61 naming character 2 leaves mana at 40.
        bot.applyPenalty();
        assertEquals(40, me.mp);
        me.mp = 10;
        bot.setData(new byte[] { 0, 0, 0, 1 });
        // Still message 61, now naming character 1 with mana 10: mana stays 10.
        bot.applyPenalty();
        assertEquals(10, me.mp);
    }

    @Test
    public void dispatchesAttackedTargetsToEffect() {
        Player.cycleBackward = true;
        Target first = monster(5, 0, 550, 100);
        Target second = monster(6, 0, 560, 100);
        Player rival = player(8, "rival", 3, 600, 100);
        run(new Knight());
        // The last frame's targets go into me.pathTargets: monster entries first in sent order,
        // then one per player, with no target and the map passed in.
        BotAgent.dispatchTargets(World.mapInfos[0]);
        TargetEntry[] entries = me.pathTargets;
        assertEquals(3, entries.length);
        assertSame(first, entries[0].target);
        assertSame(second, entries[1].target);
        assertSame(rival, entries[2].player);
        assertNull(entries[2].target);
        assertSame(World.mapInfos[0], entries[2].map);
    }
}
