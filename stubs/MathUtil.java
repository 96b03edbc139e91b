// Stand-in for the game client: its integer math helpers.
public class MathUtil {

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
    }
}
