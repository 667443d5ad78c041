/*
 * Small integer helpers that share one random generator.
 */
import java.util.Random;

final class MathUtil {
    private static final Random rng = new Random();

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    // a random value, never negative
    public static int random() {
        // The unsigned shift drops the sign bit, so results run from 0 to 2^31-1.
        return rng.nextInt() >>> 1;
    }
}
