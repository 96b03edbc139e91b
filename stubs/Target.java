// Stand-in for the game client: a monster on the map.
public class Target {

    public int objectId, kind, state, tier, health, maxHealth, x, y, drawX, drawY;

    public boolean isPriority, isFrozen, isStunned, isSilenced;

    private Template info = new Template();

    // Its rank is the monster's base health
    public Template getInfo() {
        return info;
    }
}
