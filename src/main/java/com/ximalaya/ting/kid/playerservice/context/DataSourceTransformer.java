/*
 * Declares a single hook that turns one data source string into another.
 */
package com.ximalaya.ting.kid.playerservice.context;

public interface DataSourceTransformer {
    String transform(String dataSource);
}
