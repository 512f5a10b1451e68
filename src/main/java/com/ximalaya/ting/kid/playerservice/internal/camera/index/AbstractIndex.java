/*
 * Base for a bounded position in [min, max] that checks its bounds once and sends every move
 * through a guard. Each move method asks the matching can-method and throws
 * IndexOutOfBoundsException when it refuses. Otherwise it stores whatever the subclass's step
 * method computes as the new current.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.index;

public abstract class AbstractIndex implements Index {

    protected final long min;
    protected final long max;
    protected long current;

    /**
     * Requires 0 <= min <= max and min <= current <= max; for example (0, 4, 5) is rejected
     * because current exceeds max.
     */
    public AbstractIndex(long min, long max, long current) {
        if (min < 0) {
            throw new IllegalArgumentException(String.format("argument min can not less than 0 (%d, %d, %d)!",
                min,
                max,
                current));
        }
        if (max < min) {
            throw new IllegalArgumentException(String.format("argument max can not less than min (%d, %d, %d)!",
                min,
                max,
                current));
        }
        if (current < min || current > max) {
            throw new IllegalArgumentException(String.format("argument cur can not less than min or great than max (%d, %d, %d)!",
                min,
                max,
                current));
        }
        this.min = min;
        this.max = max;
        this.current = current;
    }

    @Override
    public long getCurrent() {
        return current;
    }

    @Override
    public final long moveBackward() throws IndexOutOfBoundsException {
        if (!canMoveBackward()) {
            throw new IndexOutOfBoundsException("can not move backward!");
        }
        // current still holds the old position while stepBackward runs, so subclasses compute from
        // it and only this assignment changes it.
        current = stepBackward();
        return current;
    }

    @Override
    public final long moveForward() throws IndexOutOfBoundsException {
        if (!canMoveForward()) {
            throw new IndexOutOfBoundsException("can not move forward!");
        }
        current = stepForward();
        return current;
    }

    @Override
    public final long moveNext() throws IndexOutOfBoundsException {
        if (!canMoveNext()) {
            throw new IndexOutOfBoundsException("can not move next!");
        }
        current = stepNext();
        return current;
    }

    /**
     * Step methods return the new position without assigning it, and they are called only after
     * the matching can-method returned true.
     */
    protected abstract long stepBackward();

    protected abstract long stepForward();

    protected abstract long stepNext();
}
