// Stand-in for the game client: an item in the character's bag.
public class Item {

    public Template info;

    public int slot;
}
