// Stand-in for the game client: one monster or player hit by the attack effect, and its map.
public class TargetEntry {

    public MapInfo map;

    public Target target;

    public Player player;
}
