/*
 * Moves a position through [min, max] one step at a time, optionally wrapping at the ends,
 * reversing direction or repeating the current value on next.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.index;

public class CircularIndex extends AbstractIndex {

    private boolean loop;
    private boolean reverse;
    private boolean repeatCurrent;

    CircularIndex(long min, long max, long current, boolean loop, boolean reverse, boolean repeatCurrent) {
        super(min, max, current);
        this.loop = loop;
        this.reverse = reverse;
        this.repeatCurrent = repeatCurrent;
    }

    /**
     * Here forward means decreasing: with forward true the step is blocked at min, otherwise at
     * max, unless loop allows wrapping.
     */
    private boolean canStep(boolean forward) {
        if (loop) {
            return true;
        }
        boolean atEnd = forward ? current <= min : current >= max;
        if (atEnd) {
            return false;
        } else {
            return true;
        }
    }

    // when looping, stepping past either end wraps around to the other end
    private long stepTo(boolean forward) {
        if (loop) {
            if (forward) {
                return current == min ? max : current - 1;
            } else {
                return current == max ? min : current + 1;
            }
        } else {
            if (forward) {
                return current - 1;
            } else {
                return current + 1;
            }
        }
    }

    @Override
    protected long stepBackward() {
        // With reverse false, moveBackward steps down and moveForward steps up; for min 0, max 4,
        // current 4 and loop on, moveForward wraps to 0.
        return stepTo(!reverse);
    }

    @Override
    protected long stepForward() {
        return stepTo(reverse);
    }

    @Override
    protected long stepNext() {
        // With repeatCurrent the position stays put, so moveNext returns the same value on every
        // call.
        return repeatCurrent ? current : stepForward();
    }

    @Override
    public boolean canMoveBackward() {
        return canStep(!reverse);
    }

    @Override
    public boolean canMoveForward() {
        return canStep(reverse);
    }

    @Override
    public boolean canMoveNext() {
        return repeatCurrent || canMoveForward();
    }

    @Override
    public Index fork() {
        // The copy shares no state with this index, so moving one leaves the other unchanged.
        return new CircularIndex(min, max, current, loop, reverse, repeatCurrent);
    }
}
