// Stand-in for the game client: its list class; java.util.Vector does the work.
public class ObjectList extends java.util.Vector<Object> {
}
