package easing;

/**
 * Cubic ease-out: fast at first, settling gently at the end.
 */
public class DefaultEasing implements EasingFunction {

    @Override
    public double calculate(double t, double begin, double change, double duration) {
        if (duration <= 0)
            return begin + change;
        double p = t / duration - 1;
        return change * (p * p * p + 1) + begin;
    }
}
