// Stand-in for an avatar library: a letter source (text on a coloured circle) for c.c.a.b_2.
package c.c.a;

public class h {
    String letter = "";
    int color = 0xFF9E9E9E;

    public void a(String letter) {
        this.letter = letter;
    }

    public void a(int color) {
        this.color = color;
    }
}
