package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor writes for an app's Glide module, which this build does
 * not run: Glide loads this class by name and builds every RequestManager through its factory,
 * here the app's GlideRequestManager that GlideRequestFactory casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequestManager::new;
    }
}
