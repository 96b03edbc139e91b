/**
 * Unlike Hunter, Knight and Ranger, this mode never picks items up before it fights.
 */
public class Cleric extends BotAgent {

    // One frame of the bot
    protected void think() {
        // The character is down
        if (isSelfDown()) {
            waitForRevive(true);
            return;
        }
        // Sweep mode sets skillId to the next map; else the map the mode was started on
        int map = skillId >= 0 ? skillId : (int) savedMana;
        // Travelling takes the whole frame, so nothing is fought until the character is on that
        // map.
        if (InputState.mode != map) {
            travelTo(map, targetIndex, targetX, targetY);
            return;
        }
        updateAi(-1, buildFlags(Player.cycleBackward, Player.skillRangeB, Player.mapLevel));
    }
}
