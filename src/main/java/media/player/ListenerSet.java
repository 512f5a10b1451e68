package media.player;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listener set of the player. Iteration works on a snapshot, so a listener may add or remove
 * listeners from inside a callback; each listener is held once, in the order it was added.
 */
class ListenerSet<T> extends CopyOnWriteArraySet<T> {
}
