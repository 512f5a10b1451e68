package com.ximalaya.xiaoya.internal.business.nlu;

/**
 * NLU part of the SDK. Results arrive over the ASR socket (see AsrSocketListener), so it declares
 * no calls of its own.
 */
public interface INluSdk {
}
