/*
 * Asks the JVM for a garbage collection, then sleeps 10 ms; any exception is printed and
 * swallowed.
 */
package util.memory;

public class MemoryUtil {

	public static int lastSize;

	public static int passes;

	public static float ratio;

	public static void collectGarbage() {
		try {
			System.gc();

			Thread.sleep(10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
