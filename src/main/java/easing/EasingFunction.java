package easing;

/**
 * An easing curve: the value at time t of a change from begin by change over duration.
 */
public interface EasingFunction {
    double calculate(double t, double begin, double change, double duration);
}
