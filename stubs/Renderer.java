// Stand-in for the game client: its screen; nothing is drawn here.
public class Renderer {

    public static void redraw() {
    }
}
