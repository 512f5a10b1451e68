package com.jaltalor.wrapper.rx;

import com.jaltalor.rxcore.RxBus;

/**
 * The RxBus handed out over RxJava 1. RxBus declares no members, so there is nothing to back yet.
 */
public class RxBusImpl implements RxBus {
}
