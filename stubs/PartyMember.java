// Stand-in for the game client: a member of the character's party.
public class PartyMember {

    public int id;

    public Player player;
}
