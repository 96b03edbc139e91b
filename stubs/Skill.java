// Stand-in for the game client: a skill of the character's.
public class Skill {

    public Template info;

    public long lastUse, cooldown;

    public boolean pending;

    public int rangeX, rangeY, maxTargets, damage;

    public boolean isReady() {
        return System.currentTimeMillis() - lastUse >= cooldown;
    }
}
