// The bot's settings
public class Config {

    public static int pathIndex = -1;

    public static int cycleIndex = 0;

    public static long lastUpdate;

    public static boolean useCycle;

    public static int[] cycleList = new int[0];

    // The party leader's name
    public static String ownerName;

    public static boolean usePathList;

    // The spots to work, of Integer
    public static ObjectList pathX = new ObjectList();

    /**
     * Holds the y of the spot whose x sits at the same index of pathX, so the two lists are filled
     * in pairs.
     */
    public static ObjectList pathY = new ObjectList();

    // Hunt the players that Attributes names
    public static boolean autoLoot;

    public static boolean keepItems;

    // Pick nothing up
    public static boolean skipMonsters;

    // -1: no limit
    public static int monsterRange = -1;

    // -1: no limit
    public static int maxDistance = -1;

    public static int originX;

    public static int originY;

    // Names never attacked
    public static ObjectList excluded = new ObjectList();

    // Item categories to pick up, of Integer
    public static ObjectList pickKinds = new ObjectList();

    public static boolean isExcluded(String name) {
        // A listed name is left alone even when autoLoot would hunt it, as huntsListedPlayer
        // shows.
        return excluded.contains(name);
    }

    public static boolean isTargetMonsterKind(Template info) {
        // The category is boxed for the lookup, so pickKinds must hold Integer values, as the
        // tests add them.
        return pickKinds.contains(info.category);
    }
}
