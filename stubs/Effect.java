// Stand-in for the game client: an effect on the character; duration and start in seconds.
public class Effect {

    public Template info;

    public int duration, startedAt;
}
