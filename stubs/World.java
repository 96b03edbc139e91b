// Stand-in for the game client: the map the character is on, with what is on it.
public class World {

    private static World world = new World();

    // Players in each zone of this map
    public int[] distances = new int[0];

    public static ObjectList party = new ObjectList();

    public static ObjectList players = new ObjectList();

    public static ObjectList targets = new ObjectList();

    public static ObjectList monsters = new ObjectList();

    // Skill codes by skill id
    public static int[] skillCodes = new int[0];

    // The maps the game knows; map N is read at index N - 1
    public static MapInfo[] mapInfos = new MapInfo[0];

    public static World instance() {
        return world;
    }

    public static void showMessage(String text) {
        Client.instance().keep("showMessage " + text);
    }

    // Id 13 is the zone keeper
    public static Player findPlayerById(int id) {
        for (int i = 0; i < players.size(); ++i) {
            Player player = (Player) players.elementAt(i);
            if (player.id == id) {
                return player;
            }
        }
        return null;
    }

    public static void sendTeleport(int a, int b, int c) {
        Client.instance().keep("sendTeleport " + a + " " + b + " " + c);
    }
}
