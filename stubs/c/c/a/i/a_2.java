// Stand-in for an avatar library: a round badge.
package c.c.a.i;

public class a_2 extends b_2 {
}
