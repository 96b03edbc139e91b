// Stand-in for the game client: an item lying on the map.
public class Monster {

    public int uid, state, x, y, posX, posY;

    public boolean dead;

    public long lastKill;

    public Template info;
}
