// Stand-in for the game client: its notices and alarm sound, kept in the client's list of messages.
public class Notifier {

    public static boolean enabled, suppressOutput;

    // The game refused the last action, such as a pick-up into a full bag; set by the game's part
    public static boolean blocked;

    public static void alert() {
        Client.instance().keep("alert");
    }

    public static void reset() {
        blocked = false;
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static boolean isSilent() {
        return !blocked;
    }

    public static void notifyTeleport() {
        Client.instance().keep("notifyTeleport");
    }
}
