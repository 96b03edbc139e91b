/*
 * Gives each bot test the same starting world: a fresh own Player, empty world and party lists,
 * cleared config and bot queues, and a Client log that tests read back as the ordered list of
 * messages the bot sent. Builders such as monster, item and player both create an object and add
 * it to the World list the bot scans, so a test only calls them. run then empties the log, resets
 * a mode and runs one think frame, and assertSent compares the whole log in order.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;

// Resets the stand-ins' and the bot's static state before each test: a character on map 1 of two, zone 0 of three, with a weapon skill
public abstract class Fixture {

    protected Player me;

    @Before
    public void reset() {
        // Emptied first so messages from an earlier test, or from an earlier pass of a loop in the
        // same test, can't leak into assertSent.
        Client.instance().sent.removeAllElements();
        // Player.me is the shared character the bot reads; the field holds the same object, so a
        // test can change the character after reset.
        me = Player.me = new Player();
        me.id = 1;
        me.name = "me";
        me.hp = me.maxHp = 100;
        me.mapId = 1;
        me.x = 500;
        me.y = 100;
        me.weapon = skill(0, 1, 0);
        // Ranges of 1000 put everything on the test map within reach; maxTargets caps how many ids
        // one sendTargets carries.
        me.weapon.rangeX = me.weapon.rangeY = 1000;
        me.weapon.maxTargets = 5;
        // Every flag starts off so a test turns on only those its case needs; with none set,
        // targetScoreAndFlags expects no tier to be fought.
        Player.hasParty = Player.cycleBackward = Player.skillRangeB = Player.mapLevel = Player.autoTarget = Player.autoSkill = false;
        Player.useBuffs = Player.autoMount = Player.allowSkill31 = Player.hpGuard = Player.avoidPlayers = false;
        Player.hpGuardPercent = 0;
        World.party.removeAllElements();
        World.players.removeAllElements();
        World.targets.removeAllElements();
        World.monsters.removeAllElements();
        // A new zeroed array each time, so values written during one test can't carry into the
        // next.
        World.skillCodes = new int[100];
        World.mapInfos = new MapInfo[] { map(1), map(2) };
        // Three entries give zones 0 to 2; the nextZone test swaps in other arrays to check other
        // counts.
        World.instance().distances = new int[3];
        InputState.mode = 1;
        InputState.currentIndex = 0;
        Notifier.enabled = Notifier.blocked = false;
        Attributes.npcNames.removeAllElements();
        Config.useCycle = Config.usePathList = Config.autoLoot = Config.keepItems = Config.skipMonsters = false;
        Config.cycleList = new int[0];
        Config.ownerName = null;
        Config.monsterRange = Config.maxDistance = -1;
        Config.originX = Config.originY = 0;
        Config.pathX.removeAllElements();
        Config.pathY.removeAllElements();
        Config.excluded.removeAllElements();
        Config.pickKinds.removeAllElements();
        // The bot's queues are static, so they outlive any BotAgent instance and must be emptied
        // here as well as World's lists.
        BotAgent.clearTargets();
        BotAgent.clearPlayers();
        BotAgent.primaryTargets.removeAllElements();
        BotAgent.secondaryTargets.removeAllElements();
    }

    static MapInfo map(int id) {
        MapInfo map = new MapInfo();
        map.mapId = id;
        return map;
    }

    static Skill skill(int id, int type, int code) {
        Skill skill = new Skill();
        skill.info = new Template();
        skill.info.id = id;
        skill.info.type = type;
        skill.info.code = code;
        return skill;
    }

    // A plain monster on the map, of base health 100
    static Target monster(int id, int tier, int x, int y) {
        Target monster = new Target();
        monster.objectId = id;
        monster.tier = tier;
        monster.state = 2;
        // With base health 100, tracked raises maxHealth to 1000, ten times the base, which
        // tracksStrongMonsterOnce expects to give tier 1.
        monster.getInfo().rank = 100;
        monster.health = monster.maxHealth = 100;
        // Both position pairs are set alike, so whichever the bot reads gives the same spot.
        monster.x = monster.drawX = x;
        monster.y = monster.drawY = y;
        World.targets.addElement(monster);
        return monster;
    }

    // A strong monster on the map, tracked as the game does when it appears
    static Target tracked(int id, int x, int y) {
        Target monster = monster(id, 0, x, y);
        monster.maxHealth = 1000;
        // enqueueTarget sets the tier from the health and lists the monster; a second call is
        // expected to add nothing.
        BotAgent.enqueueTarget(monster);
        return monster;
    }

    // An item lying on the map
    static Monster item(int uid, int id, int category, int x, int y) {
        Monster item = new Monster();
        item.uid = uid;
        item.info = new Template();
        item.info.id = id;
        item.info.category = category;
        // Both position pairs set alike, as for monsters.
        item.x = item.posX = x;
        item.y = item.posY = y;
        World.monsters.addElement(item);
        return item;
    }

    static Player player(int id, String name, int team, int x, int y) {
        Player player = new Player();
        player.id = id;
        player.name = name;
        player.team = team;
        player.hp = player.maxHp = 100;
        player.x = x;
        player.y = y;
        World.players.addElement(player);
        return player;
    }

    static PartyMember member(Player player) {
        PartyMember member = new PartyMember();
        member.id = player.id;
        member.player = player;
        World.party.addElement(member);
        return member;
    }

    static void assertSent(String... messages) {
        // The whole log is compared in order, so an extra or missing message fails as well as a
        // wrong one; with no arguments it expects that nothing was sent.
        assertEquals(Arrays.asList(messages), Client.instance().sent);
    }

    static boolean sent(String message) {
        return Client.instance().sent.contains(message);
    }

    // A mode created and reset, as the game starts it, then one frame
    static BotAgent run(BotAgent bot) {
        Client.instance().sent.removeAllElements();
        // resetState before think, as when a mode starts; tests that must set a field such as
        // isStopped or isActive between the two call them by hand instead.
        bot.resetState();
        bot.think();
        return bot;
    }
}
