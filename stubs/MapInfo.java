// Stand-in for the game client: a map the game knows.
public class MapInfo {

    public int mapId;
}
