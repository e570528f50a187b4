// Stand-in for an avatar library: a badge drawn on the avatar's ring.
package c.c.a.i;

public abstract class b_2 {
    public String text = "";
    public int angle = 45;
    public int textColor = 0xFFFFFFFF;
    public int color = 0xFFFF0000;

    public void a(String text) {
        this.text = text;
    }

    /** The badge's place on the ring, in degrees clockwise from three o'clock. */
    public void a(int angle) {
        this.angle = angle;
    }

    public void a(int textColor, int color) {
        this.textColor = textColor;
        this.color = color;
    }
}
