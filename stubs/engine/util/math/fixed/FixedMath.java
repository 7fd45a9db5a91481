/*
 * Stand-in for the outside fixed-point library (engine.util.math.fixed.FixedMath), which no registry
 * serves: 16.16 fixed point, the two operations the game calls.
 */
package engine.util.math.fixed;

public final class FixedMath {
	/** a / b in 16.16: div(50, div(100, 240)) gives 120. */
	public static int div(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/** a * b in 16.16: mul(div(55, 110), 145) gives 72. */
	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}
}
