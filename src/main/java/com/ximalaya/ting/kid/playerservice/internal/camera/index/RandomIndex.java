/*
 * Moves to random positions while remembering up to 25 visited values. Stepping backward and then
 * forward again replays earlier picks before any new ones are drawn.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.index;

import java.util.Random;

public class RandomIndex extends AbstractIndex {

    /**
     * Each draw seeds a fresh Random from this value and then advances it, so two indexes holding
     * the same seed yield the same sequence.
     */
    private long seed = System.currentTimeMillis();
    private FixedLengthQueue<Long> history;
    private int historyPos;

    RandomIndex(long min, long max, long current) {
        super(min, max, current);
        history = new FixedLengthQueue<>(25);
        historyPos = 0;
        history.addFirst(current);
    }

    // picks a random value in [0, max] that differs from the current one
    private long nextRandom() {
        if (max == 0) {
            return 0;
        }
        long i;
        do {
            i = Math.abs(newRandom().nextLong()) % (max + 1);
        } while (i == current);
        return i;
    }

    private Random newRandom() {
        Random ret = new Random(seed);
        seed = ret.nextLong();
        return ret;
    }

    @Override
    protected long stepBackward() {
        // At the head of the history a new value is drawn and prepended, and historyPos stays 0 to
        // point at it.
        if (historyPos > 0) {
            --historyPos;
            return history.get(historyPos);
        } else {
            long next = nextRandom();
            history.addFirst(next);
            return next;
        }
    }

    @Override
    protected long stepForward() {
        if (historyPos < history.size() - 1) {
            ++historyPos;
            return history.get(historyPos);
        } else {
            long next = nextRandom();
            // addLast returns non-null only when the full queue dropped its head; that shift
            // already leaves historyPos, e.g. 24 of 25, on the new last entry.
            if (history.addLast(next) == null) {
                ++historyPos;
            }
            return next;
        }
    }

    @Override
    protected long stepNext() {
        return stepForward();
    }

    @Override
    public boolean canMoveBackward() {
        return true;
    }

    @Override
    public boolean canMoveForward() {
        return true;
    }

    @Override
    public boolean canMoveNext() {
        return canMoveForward();
    }

    @Override
    public Index fork() {
        RandomIndex ret = new RandomIndex(min, max, current);
        ret.seed = seed;
        ret.historyPos = historyPos;
        ret.history = new FixedLengthQueue<>(history);
        return ret;
    }
}
