// Stand-in for the game client: its connection to the game's server; it sends nothing, it keeps and prints each message in order.
public class Client {

    private static Client client = new Client();

    public ObjectList sent = new ObjectList();

    public static Client instance() {
        return client;
    }

    void keep(String message) {
        sent.addElement(message);
        System.out.println(message);
    }

    // A list is written as its elements' ids joined by commas, or "-" when empty
    private static String ids(ObjectList list) {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < list.size(); ++i) {
            Object element = list.elementAt(i);
            ids.append(i > 0 ? "," : "").append(element instanceof Target ? ((Target) element).objectId : ((Player) element).id);
        }
        return list.size() > 0 ? ids.toString() : "-";
    }

    public void sendStop() {
        keep("sendStop");
    }

    // A zone change: the server's answer puts the character in that zone
    public void sendSkill(int zone, int slot) {
        keep("sendSkill " + zone + " " + slot);
        InputState.currentIndex = (byte) zone;
    }

    public void sendChat(String text) {
        keep("sendChat " + text);
    }

    public void useSkill(int skillId) {
        keep("useSkill " + skillId);
    }

    public void sendAttack() {
        keep("sendAttack");
    }

    public void sendTargets(ObjectList targets, ObjectList players, int type) {
        keep("sendTargets " + ids(targets) + " " + ids(players) + " " + type);
    }

    public void setTargetMode(int mode) {
        keep("setTargetMode " + mode);
    }

    public void sendAttackId(int id) {
        keep("sendAttackId " + id);
    }

    public void sendSelect(int id) {
        keep("sendSelect " + id);
    }

    public void sendPartyRequest(int id) {
        keep("sendPartyRequest " + id);
    }

    public void useItemById(int slot) {
        keep("useItemById " + slot);
    }
}
