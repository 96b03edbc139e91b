// Stand-in for the game client: the names the game gives its NPC characters.
public class Attributes {

    public static ObjectList npcNames = new ObjectList();

    public static boolean isNpc(String name) {
        return npcNames.contains(name);
    }
}
