/*
 * Holds one static, process-wide set of service implementations. Startup code calls initialize
 * with every service, which builds a new locator and replaces any earlier one. Callers then use
 * getInstance and fetch individual services through the getters. Before initialize runs,
 * getInstance returns null, so any call made through it fails.
 */
package com.ximalaya.ting.kid.domain.service;

public class ServiceLocator {

    /**
     * Null until initialize runs; getInstance returns it as it is.
     */
    private static ServiceLocator instance;

    public static void initialize(
            AccountService accountService,
            ContentService contentService,
            SceneService sceneService,
            PaymentService paymentService,
            BaseService baseService,
            DownloadTrackService downloadTrackService,
            WhiteListService whiteListService,
            CopyrightService copyrightService
    ) {
        // Each call builds a fresh locator. Later getInstance callers see the new services, while
        // code still holding the old instance keeps the old ones.
        instance = new ServiceLocator(
                accountService,
                contentService,
                sceneService,
                paymentService,
                baseService,
                downloadTrackService,
                whiteListService,
                copyrightService
        );
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    private AccountService accountService;

    private ContentService contentService;

    private SceneService sceneService;

    private PaymentService paymentService;

    private DownloadTrackService downloadTrackService;

    private CopyrightService copyrightService;

    private WhiteListService whiteListService;

    private ServiceLocator(
            AccountService accountService,
            ContentService contentService,
            SceneService sceneService,
            PaymentService paymentService,
            BaseService baseService,
            DownloadTrackService downloadTrackService,
            WhiteListService whiteListService,
            CopyrightService copyrightService
    ) {
        this.accountService = accountService;
        this.contentService = contentService;
        this.sceneService = sceneService;
        this.paymentService = paymentService;
        this.downloadTrackService = downloadTrackService;
        this.whiteListService = whiteListService;
        this.copyrightService = copyrightService;
    }

    /**
     * Only the download service's callbacks are cleared here; the null check covers an initialize
     * call that was given no download service.
     */
    public void clearCallbacks(){
        if (null != downloadTrackService){
            downloadTrackService.clearCallback();
        }
    }

    /**
     * Each getter returns whatever was passed to initialize, null included.
     */
    public AccountService getAccountService() {
        return accountService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public CopyrightService getCopyrightService() {
        return copyrightService;
    }

    public DownloadTrackService getDownloadTrackService() {
        return downloadTrackService;
    }

    public PaymentService getPaymentService() {
        return paymentService;
    }

    public SceneService getSceneService() {
        return sceneService;
    }

    public WhiteListService getWhiteListService() {
        return whiteListService;
    }
}
