package media.player;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Hands the media source factories the one data source built for the url being played.
 */
class DataSourceFactory implements DataSource.Factory {

    private final DataSource dataSource;

    DataSourceFactory(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DataSource createDataSource() {
        return dataSource;
    }
}
