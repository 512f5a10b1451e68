package com.zalrovo.task;

/**
 * Base class for listeners; subclasses supply the callbacks and the parsing.
 */
public abstract class AbstractRequestListener<T> implements RequestListener<T> {
}
