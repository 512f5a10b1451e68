/* Stand-in for ExoPlayer 2.11's DefaultDataSourceFactory: makes DefaultDataSources. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public DefaultDataSource createDataSource() {
        return new DefaultDataSource(context, userAgent);
    }
}
