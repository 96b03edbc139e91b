// Stand-in for the game client: the path of the attack effect on the screen; nothing is drawn here.
public class PathFinder {

    public static void findPath(ObjectList points, Point from, int heading) {
    }
}
