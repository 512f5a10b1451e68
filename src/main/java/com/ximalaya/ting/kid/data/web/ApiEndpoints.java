package com.ximalaya.ting.kid.data.web;

import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider;

/**
 * Static access to the payment and scene endpoints. Every URL comes from the shared
 * WebUrlProvider, so it follows the environment set there.
 */
public class ApiEndpoints {

    private static WebUrlProvider urls() {
        return WebUrlProvider.getInstance();
    }

    /**
     * Xi point (xi bean) products on sale.
     */
    public static String getXiPointSkusUrl() {
        return urls().xiBeanProductUrl();
    }

    /**
     * Order and direct payment of an album.
     */
    public static String getPlaceOrderUrl() {
        return urls().albumPlaceTradeOrderUrl();
    }

    /**
     * Order and direct payment of a PEP book.
     */
    public static String getPlacePepOrderUrl() {
        return urls().pepPlaceTradeOrderUrl();
    }

    /**
     * The user's bought albums, page by page.
     */
    public static String getPaidOrdersUrl() {
        return urls().myAlbumOrderByPageUrl();
    }

    /**
     * Generic trade order with direct payment (xi points, products).
     */
    public static String getTradeOrderUrl() {
        return urls().placeTradeOrderUrl();
    }

    /**
     * Scene types and their sub-scenes (listen-list types and categories).
     */
    public static String getScenesUrl() {
        return urls().tingListTypesAndCategoriesUrl();
    }

    /**
     * The listen list of one sub-scene (category).
     */
    public static String getScenePlaylistUrl() {
        return urls().categoryTingListUrl();
    }

    /**
     * Copyright (region) check of albums.
     */
    public static String copyrightUrl() {
        return urls().queryCopyrightUrl();
    }
}
