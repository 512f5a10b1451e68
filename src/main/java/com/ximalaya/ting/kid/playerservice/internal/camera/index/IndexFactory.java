/*
 * Entry points for building the two index kinds through fluent builders whose setters return the
 * builder for chaining.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.index;

public class IndexFactory {

    public static LoopIndexBuilder loopBuilder() {
        return new LoopIndexBuilder();
    }

    public static RandomIndexBuilder randomBuilder() {
        return new RandomIndexBuilder();
    }

    /**
     * Fields left unset default to 0 and false, so a bare build() gives a non-looping index fixed
     * at 0.
     */
    public static class LoopIndexBuilder {

        private long min;
        private long max;
        private long current;
        private boolean loop;
        private boolean reverse;
        private boolean repeatCurrent;

        /**
         * Bounds are checked only when the index is built, by the AbstractIndex constructor, which
         * throws IllegalArgumentException for combinations such as min 5 with max 2.
         */
        public CircularIndex build() {
            return new CircularIndex(min, max, current, loop, reverse, repeatCurrent);
        }

        public LoopIndexBuilder setCurrent(long current) {
            this.current = current;
            return this;
        }

        public LoopIndexBuilder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public LoopIndexBuilder setRepeatCurrent(boolean repeatCurrent) {
            this.repeatCurrent = repeatCurrent;
            return this;
        }

        public LoopIndexBuilder setMax(long max) {
            this.max = max;
            return this;
        }

        public LoopIndexBuilder setMin(long min) {
            this.min = min;
            return this;
        }

        public LoopIndexBuilder setReverse(boolean reverse) {
            this.reverse = reverse;
            return this;
        }
    }

    /**
     * Random indexes take only bounds and a start position; they have no loop, reverse or repeat
     * options.
     */
    public static class RandomIndexBuilder {

        private long min;
        private long max;
        private long current;

        /**
         * Each build() creates a new index, so one builder can produce several independent ones.
         */
        public RandomIndex build() {
            return new RandomIndex(min, max, current);
        }

        public RandomIndexBuilder setCurrent(long current) {
            this.current = current;
            return this;
        }

        public RandomIndexBuilder setMax(long max) {
            this.max = max;
            return this;
        }

        public RandomIndexBuilder setMin(long min) {
            this.min = min;
            return this;
        }
    }
}
