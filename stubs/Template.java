// Stand-in for the game client: the fixed description of a skill, effect, item, monster or class.
public class Template {

    public int id, type, code, kind, category, rank;

    public boolean canRevive;
}
