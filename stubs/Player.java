// Stand-in for the game client: a character, the one the game plays, and the client's own auto-play settings.
public class Player {

    public static Player me = new Player();

    public static boolean hasParty, cycleBackward, skillRangeB, mapLevel, autoTarget, autoSkill, useBuffs, autoMount, allowSkill31, hpGuard, avoidPlayers;

    public static int hpGuardPercent;

    public int id, team, partyId = -1, ownerId = -1, x, y, hp, maxHp, mp, state, level, mapId;

    public long health;

    public String name;

    public boolean canHeal;

    public Skill weapon;

    public ObjectList skills = new ObjectList();

    public ObjectList effects = new ObjectList();

    // The bag, of Item
    public ObjectList items = new ObjectList();

    // Null while not mounted
    public Object mount;

    public Target target;

    public Player targetPlayer;

    public Monster targetMonster;

    public Template classInfo = new Template();

    public TargetEntry[] pathTargets;

    public static Player self() {
        return me;
    }

    public int halfWidth() {
        return 12;
    }

    public int halfHeight() {
        return 24;
    }

    public int getHeading() {
        return 0;
    }

    // The skill's animation; nothing is drawn here
    public void useSkill(int code, int dir) {
    }

    public static void moveTo(int x, int y) {
        me.x = x;
        me.y = y;
        Client.instance().keep("moveTo " + x + " " + y);
    }

    public static Item findItem(int id) {
        for (int i = 0; i < me.items.size(); ++i) {
            Item item = (Item) me.items.elementAt(i);
            if (item.info.id == id) {
                return item;
            }
        }
        return null;
    }

    public static boolean hasItem(int id) {
        return findItem(id) != null;
    }

    public static int findItemSlot(int id) {
        Item item = findItem(id);
        return item != null ? item.slot : -1;
    }

    public static boolean canReach(int x, int y) {
        return x >= 0 && y >= 0;
    }

    public static int countPartyMembers() {
        return World.party.size();
    }
}
