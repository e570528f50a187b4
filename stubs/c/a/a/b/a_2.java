// Stand-in for a letter-icon library's colour generator: the same key always gets the same colour
// of a fixed palette.
package c.a.a.b;

public class a_2 {

    public static final a_2 b = new a_2(new int[]{0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB,
            0xFF64B5F6, 0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFFF8A65, 0xFFA1887F});

    private final int[] colors;

    private a_2(int[] colors) {
        this.colors = colors;
    }

    public int a(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
