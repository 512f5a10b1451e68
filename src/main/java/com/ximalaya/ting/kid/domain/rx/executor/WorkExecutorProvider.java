/*
 * Supplies the Executor on which a use case runs its work.
 */
package com.ximalaya.ting.kid.domain.rx.executor;

import java.util.concurrent.Executor;

public interface WorkExecutorProvider {
    Executor getExecutor();
}
