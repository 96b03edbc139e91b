// Stand-in for the game client: the state of the map the character is on (its id, its zone) and of key input.
public class InputState {

    // The map's id
    public static int mode;

    // The zone
    public static byte currentIndex;

    public static int lockY;

    // Travels to the map when the game knows it
    public static boolean hasSkill(int map) {
        for (int i = 0; i < World.mapInfos.length; ++i) {
            if (World.mapInfos[i].mapId == map) {
                mode = map;
                Player.self().mapId = map;
                Client.instance().keep("travel " + map);
                return true;
            }
        }
        return false;
    }

    public static boolean isBlockedKey(int map) {
        return false;
    }

    // No key input is pending here
    public static void resetInput() {
    }

    // The ground is flat here
    public static int adjustY(int x, int y) {
        return y;
    }

    // The map after this one among those the game knows, or -1
    public static int findNextSkill(int map) {
        for (int i = 0; i + 1 < World.mapInfos.length; ++i) {
            if (World.mapInfos[i].mapId == map) {
                return World.mapInfos[i + 1].mapId;
            }
        }
        return -1;
    }
}
