/*
 * A position that can move backward, forward or to its next value within limits, with guard
 * methods to check first and fork to copy it.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.index;

public interface Index {

    boolean canMoveBackward();

    boolean canMoveForward();

    boolean canMoveNext();

    Index fork();

    long getCurrent();

    long moveBackward() throws IndexOutOfBoundsException;

    long moveForward() throws IndexOutOfBoundsException;

    long moveNext() throws IndexOutOfBoundsException;

}
