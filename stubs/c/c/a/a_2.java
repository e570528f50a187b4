// Stand-in for an avatar library: a photo source for the avatar drawable c.c.a.b_2.
package c.c.a;

import android.graphics.Bitmap;

public class a_2 {
    public Bitmap a;
}
