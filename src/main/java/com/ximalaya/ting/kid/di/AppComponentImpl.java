/*
 * Wires activities, fragments, view models, repositories, presenters, dialogs and a checker to
 * background tasks, as a Dagger-style component built on dagger.internal helpers. A Builder
 * supplies a ServiceModule, or a default one, and the private constructor stores it and runs
 * initialize. initialize wraps seven module-backed factories in DoubleCheck, so each service, the
 * work executor and the result scheduler are made once per component. Most public inject methods
 * forward to a private helper, which calls create methods to build new task objects from those
 * cached providers and hands them to static setter classes on the target. Every injection
 * therefore gets fresh tasks, while all of them share the same services, executor and scheduler.
 */
package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.ActivityListenerInjector;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.CopyrightService;
import com.ximalaya.ting.kid.domain.service.PaymentService;
import com.ximalaya.ting.kid.domain.service.SceneService;
import com.ximalaya.ting.kid.fragment.AlbumFragmentFieldSetter;
import com.ximalaya.ting.kid.fragment.LoadingFragmentFieldSetter;
import com.ximalaya.ting.kid.fragment.TrackPlayerFieldSetter;
import com.ximalaya.ting.kid.fragment.WebFragmentFieldSetter;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerInjector;
import com.ximalaya.ting.kid.fragment.album.ListenerInjector;
import com.ximalaya.ting.kid.fragment.childinfo.ChildCreatorInjector;
import com.ximalaya.ting.kid.fragment.childinfo.DefaultChildFragmentInjector;
import com.ximalaya.ting.kid.fragment.childinfo.InputChildInfoFragment;
import com.ximalaya.ting.kid.fragment.childinfo.InputDefaultChildFragment;
import com.ximalaya.ting.kid.fragment.course.CourseFragmentInjector;
import com.ximalaya.ting.kid.fragment.course.QuizFragmentInjector;
import com.ximalaya.ting.kid.fragment.course.RecommendCoursesFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailInjector;
import com.ximalaya.ting.kid.fragment.exampleclass.ExamplePhotoUploadInjector;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleQuestionInjector;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleRecordInjector;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitInjector;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleVideoPlayerInjector;
import com.ximalaya.ting.kid.fragment.growth.TrackSourceBinder;
import com.ximalaya.ting.kid.fragment.record.RecordPresenterBinder;
import com.ximalaya.ting.kid.fragment.record.RecordSetInjector;
import com.ximalaya.ting.kid.fragment.scene.SceneFragmentKt;
import com.ximalaya.ting.kid.fragment.subscribetrack.SubscribeTrackFragmentBinder;
import com.ximalaya.ting.kid.fragment.injector.DetailFragmentInjector;
import com.ximalaya.ting.kid.fragment.injector.ListFragmentInjector;
import com.ximalaya.ting.kid.fragment.injector.ReadFragmentInjector;
import com.ximalaya.ting.kid.preload.CachedTracksTask;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.ScenePlaylistInjector;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.SceneViewModelInjector;
import com.ximalaya.ting.kid.util.CopyrightChecker;
import com.ximalaya.ting.kid.util.CopyrightCheckerInjector;
import com.ximalaya.ting.kid.widget.dialog.AddRecordDialog;
import com.ximalaya.ting.kid.widget.dialog.AddRecordDialogInjector;
import com.ximalaya.ting.kid.widget.dialog.copyright.CopyrightDialogInjector;
import com.ximalaya.ting.kid.widget.dialog.copyright.CopyrightLocationDialog;
import com.ximalaya.ting.kid.widget.popup.PlayListPopupWindow;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Holds one set of cached providers per instance. Two components built from the same module keep
 * separate DoubleCheck caches, so they share service objects only if ServiceModule itself hands
 * back shared ones.
 */
public final class AppComponentImpl implements AppComponent {


    /**
     * The same module passed to initialize. It is kept because the scene view-model injections
     * hand it to LiveDataFactory each time they run.
     */
    private final ServiceModule appModule;

    /**
     * Content service used by most create methods. Like every provider field here, it is assigned
     * only in initialize and is null before that. After the DoubleCheck wrap it returns the same
     * instance on every get().
     */
    private Provider<ContentService> contentServiceProvider;
    /**
     * Work executor passed to every task built in this component. Each create method calls get()
     * on this provider, so all tasks receive one shared executor.
     */
    private Provider<WorkExecutorProvider> workExecutorProvider;

    /**
     * Result scheduler passed alongside the executor to every task. Because it is cached the same
     * way, all tasks built here receive the same scheduler object.
     */
    private Provider<ResultSchedulerProvider> resultSchedulerProvider;

    /**
     * Account service behind the punch info, condition punch, punch observer, age-group, add and
     * remove collection, and last-play-record tasks.
     */
    private Provider<AccountService> accountService;

    private Provider<CopyrightService> copyrightService;

    /**
     * Scene service, read only by the scenes task and the scene playlist task.
     */
    private Provider<SceneService> sceneService;

    /**
     * Payment service, read only by createPlaceOrderUseCase.
     */
    private Provider<PaymentService> paymentService;


    /**
     * Returns a new builder for {@link AppComponentImpl}.
     */
    public static Builder newBuilder() {
        // This is the only way to obtain a component, because the constructor is private.
        return new Builder();
    }

    /**
     * A builder for {@link AppComponentImpl}.
     */
    public static final class Builder {
        /**
         * Null until serviceModule(...) is called. build fills in a default when it is still null
         * at that point.
         */
        private ServiceModule serviceModule;

        private Builder() {
        }

        /**
         * Sets the given module on the returned Builder. This method is optional.
         */
        public Builder serviceModule(ServiceModule serviceModule) {
            // Preconditions.checkNotNull throws a NullPointerException on null. A null module is
            // therefore rejected here, instead of being silently replaced by the default in build.
            this.serviceModule = Preconditions.checkNotNull(serviceModule);
            return this;
        }

        /**
         * Returns a new {@link AppComponentImpl} built from the arguments set on this builder.
         */
        public AppComponent build() {
            // A default ServiceModule is created only when none was set. The builder then keeps
            // that default, so a second build call on the same builder reuses the same module
            // object.
            if (this.serviceModule == null) {
                this.serviceModule = new ServiceModule();
            }
            // Each build returns a new component with its own DoubleCheck providers, even when two
            // builds reuse the same module.
            return new AppComponentImpl(this.serviceModule);
        }
    }

    @Override
    public void inject(MainActivity mainActivity) {
        // The activity gets two freshly built tasks as its state and event listeners. Injecting it
        // again builds two new ones.
        injectMainActivity(mainActivity);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.scene.SceneFragment sceneFragment) {
        injectSceneFragment(sceneFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.scene.viewmodel.SceneViewModel sceneViewModel) {
        injectSceneViewModel(sceneViewModel);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.scene.viewmodel.ScenePlaylistViewModel scenePlaylistViewModel) {
        injectScenePlaylistViewModel(scenePlaylistViewModel);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.subscribetrack.SubscribedAlbumFragment subscribedAlbumFragment) {

    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.subscribetrack.SubscribedPicBookFragment subscribedPicBookFragment) {

    }

    @Override
    public void inject(PlayListPopupWindow playListPopupWindow) {
        injectPlayListPopupWindow(playListPopupWindow);
    }

    @Override
    public void inject(RecommendCoursesFragment recommendCoursesFragment) {

    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.picbookcollect.PictureBookPlayingFragment pictureBookPlayingFragment) {

    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.subscribetrack.SubscribeTrackFragment subscribeAlbumFragment) {
         // The parameter is named subscribeAlbumFragment but is a SubscribeTrackFragment. Only a
         // remove-collection task is set on it.
         injectSubscribeTrackFragment(subscribeAlbumFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.album.PicBookAlbumFragment picBookAlbumFragment) {
         injectPicBookAlbumFragment(picBookAlbumFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.viewmodel.album.CourseUnitListViewModel courseUnitListViewModel) {
        injectCourseUnitListViewModel(courseUnitListViewModel);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.viewmodel.album.ContentViewModel contentViewModel) {
        injectContentViewModel(contentViewModel);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.TrackPlayerFragment trackPlayerFragment) {
         injectTrackPlayerFragment(trackPlayerFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.preload.repository.TrackRepository trackRepository) {
         injectTrackRepository(trackRepository);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.preload.repository.CourseUnitRepository courseUnitRepository) {
         injectCourseUnitRepository(courseUnitRepository);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.injector.TagAlbumFragment tagAlbumFragment) {
         injectTagAlbumFragment(tagAlbumFragment);
    }

    /**
     * The TagDetailFragment is routed through injectReadFragment, which sets only its tag detail
     * task.
     */
    @Override
    public void inject(com.ximalaya.ting.kid.fragment.injector.TagDetailFragment readFragment) {
         injectReadFragment(readFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.injector.TagSingleFragment tagSingleFragment) {
         injectTagSingleFragment(tagSingleFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.column.ListPresenter listPresenter) {
        injectListPresenter(listPresenter);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.column.SubscriptionPresenter subscriptionPresenter) {
        injectSubscriptionPresenter(subscriptionPresenter);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.BaseWebFragment baseWebFragment) {
         injectBaseWebFragment(baseWebFragment);
    }

    /** Nothing to set: the fragment reads its account service from the service manager itself. */
    @Override
    public void inject(com.ximalaya.ting.kid.fragment.AbstractWebViewFragment fragment) {
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.AlbumFragment albumFragment) {
        injectAlbumFragment(albumFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.course.QuizFragment quizFragment) {
        injectQuizFragment(quizFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.AlbumTracksFragment loadingFragment) {
         // The AlbumTracksFragment is routed through injectLoadingFragment, which sets its cached
         // tracks task.
         injectLoadingFragment(loadingFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment albumFragment) {
         // The parameter is named albumFragment but is the container fragment. It receives three
         // preload and playback tasks, not the collection tasks that AlbumFragment gets.
         injectAlbumContainerFragment(albumFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.growth.GrowthBaseFragment growthBaseFragment) {
         injectGrowthBaseFragment(growthBaseFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.record.RecordAlbumFragment recordAlbumFragment) {
         injectRecordAlbumFragment(recordAlbumFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.record.AlbumRecordDetailFragment albumRecordDetailFragment) {
         injectAlbumRecordDetailFragment(albumRecordDetailFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.record.NewRecordAlbumDetailFragment newRecordAlbumDetailFragment) {
         injectNewRecordAlbumDetailFragment(newRecordAlbumDetailFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.record.RecordAlbumEditFragment recordAlbumEditFragment) {
         injectRecordAlbumEditFragment(recordAlbumEditFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment exampleUnitFragment) {
         injectExampleUnitFragment(exampleUnitFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.exampleclass.ExampleQuestionFragment exampleQuestionFragment) {
         injectExampleQuestionFragment(exampleQuestionFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.exampleclass.ExampleVideoPlayerFragment exampleVideoPlayerFragment) {
         injectExampleVideoPlayerFragment(exampleVideoPlayerFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment exampleDetailFragment) {
         injectExampleDetailFragment(exampleDetailFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.exampleclass.ExampleRecordFragment exampleRecordFragment) {
         injectExampleRecordFragment(exampleRecordFragment);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.exampleclass.ExamplePhotoUploadFragment examplePhotoUploadFragment) {
         injectExamplePhotoUploadFragment(examplePhotoUploadFragment);
    }

    @Override
    public void inject(InputDefaultChildFragment inputDefaultChildFragment) {
         injectInputDefaultChildFragment(inputDefaultChildFragment);
    }

    @Override
    public void inject(InputChildInfoFragment inputChildInfoFragment) {
         injectInputChildInfoFragment(inputChildInfoFragment);
    }

    @Override
    public void inject(AddRecordDialog addRecordDialog) {
         injectAddRecordDialog(addRecordDialog);
    }

    @Override
    public void inject(CopyrightLocationDialog copyrightLocationDialog) {
         injectCopyrightLocationDialog(copyrightLocationDialog);
    }

    @Override
    public void inject(com.ximalaya.ting.kid.fragment.course.UserCoursesFragment fragment) {
        injectUserCoursesFragment(fragment);
    }

    @Override
    public void inject(CopyrightChecker checker) {
        injectCopyrightChecker(checker);
    }

    /**
     * Private, so a component can come only from Builder.build, which guarantees a non-null
     * module.
     */
    private AppComponentImpl(ServiceModule serviceModule) {
        this.appModule = serviceModule;
        // This must run before any create method. Until it does, all seven provider fields are
        // null, and any get() on them would throw a NullPointerException.
        initialize(serviceModule);

    }

    /**
     * Builds a new TracksUseCase on every call. Only the three constructor arguments are shared,
     * and they come from the cached providers. Only injectTrackRepository uses it.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.TracksUseCase createTracksUseCase() {
        return new com.ximalaya.ting.kid.domain.rx.recommend.TracksUseCase(
            contentServiceProvider.get(),
            workExecutorProvider.get(),
            resultSchedulerProvider.get());
    }

    /**
     * Takes only the executor and scheduler, with no service. It is used for the
     * AlbumTracksFragment.
     */
    private CachedTracksTask createCachedTracksTask() {
        return new CachedTracksTask(
                workExecutorProvider.get(),
                resultSchedulerProvider.get());
    }

    /**
     * Called by both the tag album and tag single injections, each getting its own instance.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.TagAlbumsUseCase createTagAlbumsUseCase() {
        return new com.ximalaya.ting.kid.domain.rx.recommend.TagAlbumsUseCase(
                contentServiceProvider.get(),
                workExecutorProvider.get(),
                resultSchedulerProvider.get());
    }

    /**
     * Like the cached tracks task, it takes only the executor and scheduler. It serves the course
     * unit list view model.
     */
    private com.ximalaya.ting.kid.preload.CachedCourseUnitsTask createCachedCourseUnitsTask () {
        return new com.ximalaya.ting.kid.preload.CachedCourseUnitsTask(workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Used only by the new record album detail injection, which passes it to injectRouter.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.RecordTypeTwoTask createRecordTypeTwoTask() {
        return new com.ximalaya.ting.kid.domain.rx.recommend.RecordTypeTwoTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Used only through injectReadFragment for the TagDetailFragment.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.TagDetailTask createTagDetailTask () {
        return new com.ximalaya.ting.kid.domain.rx.recommend.TagDetailTask(
                contentServiceProvider.get(), workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Feeds the CourseUnitRepository through its setCourseUnitService setter.
     */
    private com.ximalaya.ting.kid.domain.rx.course.CourseUnitsTask createCourseUnitsTask () {
        return new com.ximalaya.ting.kid.domain.rx.course.CourseUnitsTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Besides any direct use, createQuizLoadTask calls this to build its own private quiz task.
     */
    private com.ximalaya.ting.kid.domain.rx.course.QuizTask createQuizTask () {
        return new com.ximalaya.ting.kid.domain.rx.course.QuizTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Called only from createQuizLoadTask, so each quiz load task owns a distinct answers task.
     */
    private com.ximalaya.ting.kid.domain.rx.course.QuizAnswersTask createQuizAnswersTask () {
        return new com.ximalaya.ting.kid.domain.rx.course.QuizAnswersTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Builds a PostQuizAnswersTask. Its only caller is injectQuizFragment, which passes it to
     * setPostAnswers.
     */
    private com.ximalaya.ting.kid.domain.rx.course.PostQuizAnswersTask createQuizAnswersPostTask () {
        return new com.ximalaya.ting.kid.domain.rx.course.PostQuizAnswersTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Called by both the user courses fragment and the growth fragment. Each gets a separate
     * instance built on the same content service.
     */
    private com.ximalaya.ting.kid.domain.rx.course.UserCoursesTask createUserCoursesTask () {
        return new com.ximalaya.ting.kid.domain.rx.course.UserCoursesTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Account-backed. Used only by the base web fragment, which passes it to setPageLoader.
     */
    private com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoTask createPunchInfoTask () {
        return new com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoTask(accountService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Account-backed. Used only by injectMainActivity, which passes it to setEventListener.
     */
    private com.ximalaya.ting.kid.domain.rx.task.punch.ConditionPunchObserverTask createPunchConditionTask () {
        return new com.ximalaya.ting.kid.domain.rx.task.punch.ConditionPunchObserverTask(accountService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Account-backed. Shared by both child-info fragments, each receiving a separate instance.
     */
    private com.ximalaya.ting.kid.domain.rx.task.agegroup.QueryAgeGroupTask createQueryAgeGroupTask () {
        return new com.ximalaya.ting.kid.domain.rx.task.agegroup.QueryAgeGroupTask(accountService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Account-backed. Four injections call it: the picture-book album, album, track player and
     * scene fragments. Each gets its own instance.
     */
    private com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask createAddCollectionTask () {
        return new com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask(accountService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Account-backed. Five injections call it: the same four as the add task, plus the subscribe
     * track fragment.
     */
    private com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask createRemoveCollectionTask () {
        return new com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask(
                accountService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }
    /**
     * Takes no service, only the executor and scheduler. Its only caller is the picture-book album
     * injection.
     */
    private com.ximalaya.ting.kid.domain.rx.userdata.PutRecordTask createPutRecordTask () {
        return new com.ximalaya.ting.kid.domain.rx.userdata.PutRecordTask(
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * One of the three record type tasks given to the new record album detail fragment.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.AllRecordTypesTask createAllRecordTypesTask () {
        return new com.ximalaya.ting.kid.domain.rx.recommend.AllRecordTypesTask(contentServiceProvider.get(), workExecutorProvider.get(),
                resultSchedulerProvider.get());
    }

    /**
     * Passed to that same fragment through injectDataSource.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.RecordTypeOneTask createRecordTypeOneTask () {
        return new com.ximalaya.ting.kid.domain.rx.recommend.RecordTypeOneTask(contentServiceProvider.get(), workExecutorProvider.get(),
                resultSchedulerProvider.get());
    }

    /**
     * Handed to SubscriptionPresenter through PresenterInjector.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.ColumnItemsUseCase createColumnItemsUseCase() {
        return new com.ximalaya.ting.kid.domain.rx.recommend.ColumnItemsUseCase(
                contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Handed to ListPresenter through ListPresenterInjector.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.ColumnsUseCase createColumnsUseCase() {
        return new com.ximalaya.ting.kid.domain.rx.recommend.ColumnsUseCase(
                contentServiceProvider.get(),
                workExecutorProvider.get(),
                resultSchedulerProvider.get());
    }

    /**
     * Feeds ContentViewModel through injectRepository.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.ContentDetailUseCase createContentDetailUseCase() {
        return new com.ximalaya.ting.kid.domain.rx.recommend.ContentDetailUseCase(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Used only by injectMainActivity, as the state listener.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.NewerRecommendAlbumUseCase createNewerRecommendAlbumUseCase() {
        return new com.ximalaya.ting.kid.domain.rx.recommend.NewerRecommendAlbumUseCase(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Used only by the growth fragment, paired there with a user courses task.
     */
    private com.ximalaya.ting.kid.domain.rx.recommend.RecommendChannelsUseCase createRecommendChannelsUseCase () {
        return new com.ximalaya.ting.kid.domain.rx.recommend.RecommendChannelsUseCase(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Given to the example unit fragment as setQueryUnits.
     */
    private com.ximalaya.ting.kid.domain.rx.example.ExampleClassTask createExampleClassTask () {
        return new com.ximalaya.ting.kid.domain.rx.example.ExampleClassTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Given to the example unit fragment as setQueryUnitIds.
     */
    private com.ximalaya.ting.kid.domain.rx.example.ExampleUnitIdsTask createExampleUnitIdsTask () {
        return new com.ximalaya.ting.kid.domain.rx.example.ExampleUnitIdsTask(
                contentServiceProvider.get(), workExecutorProvider.get(),
                resultSchedulerProvider.get());
    }

    /**
     * Called by three example fragments: question, video player and record. Each gets a new
     * instance.
     */
    private com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask createExampleUnitItemTask() {
        return new com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Called by four example fragments: question, video player, photo upload and record. None of
     * them share an instance.
     */
    private com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask createPostExampleUnitItemTask() {
        return new com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Used by both the example unit fragment and the example detail fragment, one instance each.
     */
    private com.ximalaya.ting.kid.domain.rx.example.ExampleSubjectTask createExampleSubjectTask() {
        return new com.ximalaya.ting.kid.domain.rx.example.ExampleSubjectTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Called by the record detail and record edit injections, each building its own.
     */
    private com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumDetailTask createUgcAlbumDetailTask () {
        return new com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumDetailTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Used only by the record album fragment presenter.
     */
    private com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumsTask createUgcAlbumsTask () {
        return new com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumsTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * One of four UGC tasks set on the AlbumRecordDetailFragment.
     */
    private com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumRecordsTask createUgcAlbumRecordsTask () {
        return new com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumRecordsTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Also set on the AlbumRecordDetailFragment, through injectAddUgcRecords.
     */
    private com.ximalaya.ting.kid.domain.rx.upload.AddUgcAlbumRecordsTask createAddUgcAlbumRecordsTask () {
        return new com.ximalaya.ting.kid.domain.rx.upload.AddUgcAlbumRecordsTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Used only by the add record dialog as its callback.
     */
    private com.ximalaya.ting.kid.domain.rx.upload.RecordsNotInMyAlbumsTask createRecordsNotInMyAlbumsTask () {
        return new com.ximalaya.ting.kid.domain.rx.upload.RecordsNotInMyAlbumsTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Set on the AlbumRecordDetailFragment, through injectDelUgcRecords.
     */
    private com.ximalaya.ting.kid.domain.rx.upload.DelUgcAlbumRecordsTask createDelUgcAlbumRecordsTask () {
        return new com.ximalaya.ting.kid.domain.rx.upload.DelUgcAlbumRecordsTask(contentServiceProvider.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    private com.ximalaya.ting.kid.domain.rx.task.HasCopyrightTask createHasCopyrightTask () {
        return new com.ximalaya.ting.kid.domain.rx.task.HasCopyrightTask(copyrightService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Takes only the executor and scheduler. The album container passes it to
     * setCourseContentManager.
     */
    private com.ximalaya.ting.kid.preload.PreloadTracksTask createPreloadTracksTask () {
        return new com.ximalaya.ting.kid.preload.PreloadTracksTask(workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Also takes only the executor and scheduler. The album container passes it to
     * setAlbumContentManager.
     */
    private com.ximalaya.ting.kid.preload.PreloadCourseUnitsTask createPreloadCourseUnitsTask () {
        return new com.ximalaya.ting.kid.preload.PreloadCourseUnitsTask(workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Scene-backed. Used only by the scene view model, whose LiveData is obtained separately.
     */
    private com.ximalaya.ting.kid.domain.rx.scene.ScenesTask createScenesTask () {
        return new com.ximalaya.ting.kid.domain.rx.scene.ScenesTask(sceneService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Scene-backed. Called by both the playlist popup window and the scene playlist view model,
     * one instance each.
     */
    private com.ximalaya.ting.kid.domain.rx.scene.ScenePlaylistTask createScenePlaylistTask () {
        return new com.ximalaya.ting.kid.domain.rx.scene.ScenePlaylistTask(sceneService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Composes two freshly built tasks, a QuizTask and a QuizAnswersTask, with the same cached
     * executor and scheduler. One call therefore creates three task objects, and the inner two
     * belong to this load task alone.
     */
    private com.ximalaya.ting.kid.preload.QuizLoadTask createQuizLoadTask () {
        return new com.ximalaya.ting.kid.preload.QuizLoadTask(createQuizTask(),
                createQuizAnswersTask(), workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * Account-backed. Used by the example unit fragment and by the album fragment, where it goes
     * to setAlbumDetailsLoader.
     */
    private com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoObserverTask createPunchInfoObserverTask () {
        return new com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoObserverTask(accountService.get(),
                workExecutorProvider.get(), resultSchedulerProvider.get());
    }

    /**
     * The argument order differs from every other task here: executor and scheduler come first and
     * the payment service last. A change to this constructor has to be matched here, not copied
     * from the other create methods.
     */
    private com.ximalaya.ting.kid.domain.rx.task.payment.PlaceOrderUseCase createPlaceOrderUseCase() {
        return new com.ximalaya.ting.kid.domain.rx.task.payment.PlaceOrderUseCase(
                workExecutorProvider.get(),
                resultSchedulerProvider.get(),
                paymentService.get());
    }

    /**
     * Account-backed. The album container uses it as its playback manager.
     */
    private com.ximalaya.ting.kid.preload.LastPlayRecordTask createLastPlayRecordTask() {
        return new com.ximalaya.ting.kid.preload.LastPlayRecordTask(
                accountService.get(),
                workExecutorProvider.get(),
                resultSchedulerProvider.get());
    }

    /**
     * Like every private inject helper below, it hands freshly created tasks to static setter
     * classes and returns the same instance it was given.
     */
    private com.ximalaya.ting.kid.preload.repository.CourseUnitRepository injectCourseUnitRepository(com.ximalaya.ting.kid.preload.repository.CourseUnitRepository instance) {
        com.ximalaya.ting.kid.preload.repository.CourseUnitRepositoryInjector.setCourseUnitService(instance, createCourseUnitsTask());
        return instance;
    }

    /**
     * ListPresenter and SubscriptionPresenter use different injector classes and different use
     * cases: columns here, column items in the next method.
     */
    private com.ximalaya.ting.kid.fragment.column.ListPresenter injectListPresenter(com.ximalaya.ting.kid.fragment.column.ListPresenter instance) {
        com.ximalaya.ting.kid.fragment.column.ListPresenterInjector.inject(instance, createColumnsUseCase());
        return instance;
    }

    private com.ximalaya.ting.kid.fragment.column.SubscriptionPresenter injectSubscriptionPresenter(com.ximalaya.ting.kid.fragment.column.SubscriptionPresenter instance) {
        com.ximalaya.ting.kid.fragment.column.PresenterInjector.inject(instance, createColumnItemsUseCase());
        return instance;
    }

    /**
     * Injecting a repository twice builds a second TracksUseCase instead of reusing the first.
     */
    private com.ximalaya.ting.kid.preload.repository.TrackRepository injectTrackRepository(com.ximalaya.ting.kid.preload.repository.TrackRepository instance) {
        com.ximalaya.ting.kid.preload.repository.TrackRepositoryInjector.setTrackService(instance, createTracksUseCase());
        return instance;
    }

    /**
     * Builds four separate tasks, each on the same cached content service, executor and scheduler.
     * No task is passed into another, so the four setter calls do not depend on each other's
     * order.
     */
    private com.ximalaya.ting.kid.fragment.record.AlbumRecordDetailFragment injectAlbumRecordDetailFragment(com.ximalaya.ting.kid.fragment.record.AlbumRecordDetailFragment instance) {
        com.ximalaya.ting.kid.fragment.record.RecordDetailInjector.injectAlbumRecords(instance, createUgcAlbumRecordsTask());
        com.ximalaya.ting.kid.fragment.record.RecordDetailInjector.injectAlbumDetail(instance, createUgcAlbumDetailTask());
        com.ximalaya.ting.kid.fragment.record.RecordDetailInjector.injectAddUgcRecords(instance, createAddUgcAlbumRecordsTask());
        com.ximalaya.ting.kid.fragment.record.RecordDetailInjector.injectDelUgcRecords(instance, createDelUgcAlbumRecordsTask());
        return instance;
    }

    /**
     * Gets a CachedCourseUnitsTask, which has no service argument.
     */
    private com.ximalaya.ting.kid.viewmodel.album.CourseUnitListViewModel injectCourseUnitListViewModel(com.ximalaya.ting.kid.viewmodel.album.CourseUnitListViewModel instance) {
        com.ximalaya.ting.kid.viewmodel.album.CourseUnitListViewModelInjector.injectService(instance, createCachedCourseUnitsTask());
        return instance;
    }

    /**
     * Gets a ContentDetailUseCase through injectRepository.
     */
    private com.ximalaya.ting.kid.viewmodel.album.ContentViewModel injectContentViewModel(com.ximalaya.ting.kid.viewmodel.album.ContentViewModel instance) {
        com.ximalaya.ting.kid.viewmodel.album.ContentViewModelInjector.injectRepository(instance, createContentDetailUseCase());
        return instance;
    }

    /**
     * setStateListener receives a NewerRecommendAlbumUseCase and setEventListener a
     * ConditionPunchObserverTask. The first uses the content service and the second the account
     * service.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
        ActivityListenerInjector.setStateListener(instance, createNewerRecommendAlbumUseCase());
        ActivityListenerInjector.setEventListener(instance, createPunchConditionTask());
        return instance;
    }

    /**
     * setCourseContentManager receives a PreloadTracksTask, setAlbumContentManager a
     * PreloadCourseUnitsTask, and setPlaybackManager a LastPlayRecordTask. Only the last of the
     * three needs a service (the account service).
     */
    private com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment injectAlbumContainerFragment(com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment instance) {
        AlbumContainerInjector.setCourseContentManager(instance, createPreloadTracksTask());
        AlbumContainerInjector.setAlbumContentManager(instance, createPreloadCourseUnitsTask());
        AlbumContainerInjector.setPlaybackManager(instance, createLastPlayRecordTask());
        return instance;
    }

    /**
     * Each callback gets its own task: the load callback an AddCollectionTask, the error callback
     * a RemoveCollectionTask, and the result callback a PutRecordTask. The last is built without
     * any service.
     */
    private com.ximalaya.ting.kid.fragment.album.PicBookAlbumFragment injectPicBookAlbumFragment(com.ximalaya.ting.kid.fragment.album.PicBookAlbumFragment instance) {
        ListenerInjector.setLoadCallback(instance, createAddCollectionTask());
        ListenerInjector.setErrorCallback(instance, createRemoveCollectionTask());
        ListenerInjector.setResultCallback(instance, createPutRecordTask());
        return instance;
    }

    /**
     * TagAlbumFragment and TagSingleFragment both receive a TagAlbumsUseCase through different
     * injector classes, ListFragmentInjector here and ReadFragmentInjector below.
     */
    private com.ximalaya.ting.kid.fragment.injector.TagAlbumFragment injectTagAlbumFragment(com.ximalaya.ting.kid.fragment.injector.TagAlbumFragment instance) {
        ListFragmentInjector.injectTagAlbumsUseCase(instance, createTagAlbumsUseCase());
        return instance;
    }

    /**
     * The helper is named injectReadFragment but takes a TagDetailFragment. ReadFragmentInjector
     * is used by injectTagSingleFragment instead.
     */
    private com.ximalaya.ting.kid.fragment.injector.TagDetailFragment injectReadFragment(com.ximalaya.ting.kid.fragment.injector.TagDetailFragment instance) {
        DetailFragmentInjector.injectTagDetailTask(instance, createTagDetailTask());
        return instance;
    }

    private com.ximalaya.ting.kid.fragment.injector.TagSingleFragment injectTagSingleFragment(com.ximalaya.ting.kid.fragment.injector.TagSingleFragment instance) {
        ReadFragmentInjector.injectTagAlbumsUseCase(instance, createTagAlbumsUseCase());
        return instance;
    }

    /**
     * Three record type tasks, all from the content service: all types to injectPresenter, type
     * one to injectDataSource, and type two to injectRouter.
     */
    private com.ximalaya.ting.kid.fragment.record.NewRecordAlbumDetailFragment injectNewRecordAlbumDetailFragment(com.ximalaya.ting.kid.fragment.record.NewRecordAlbumDetailFragment instance) {
        com.ximalaya.ting.kid.fragment.record.NewRecordAlbumDetailInjector.injectPresenter(instance, createAllRecordTypesTask());
        com.ximalaya.ting.kid.fragment.record.NewRecordAlbumDetailInjector.injectDataSource(instance, createRecordTypeOneTask());
        com.ximalaya.ting.kid.fragment.record.NewRecordAlbumDetailInjector.injectRouter(instance, createRecordTypeTwoTask());
        return instance;
    }

    /**
     * Sets four tasks. Only the punch info observer uses the account service; the unit ids, unit
     * and subject tasks use the content service.
     */
    private com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment injectExampleUnitFragment(com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment instance) {
        ExampleUnitInjector.setQueryUnitIds(instance, createExampleUnitIdsTask());
        ExampleUnitInjector.setQueryUnits(instance, createExampleClassTask());
        ExampleUnitInjector.setObservePunchInfo(instance, createPunchInfoObserverTask());
        ExampleUnitInjector.setSubjectInfo(instance, createExampleSubjectTask());
        return instance;
    }

    /**
     * Gets a fresh pair of item tasks, one to read and one to post. No other example fragment sees
     * the same two objects.
     */
    private com.ximalaya.ting.kid.fragment.exampleclass.ExampleQuestionFragment injectExampleQuestionFragment(com.ximalaya.ting.kid.fragment.exampleclass.ExampleQuestionFragment instance) {
        ExampleQuestionInjector.setExampleItemInfoLoader(instance, createExampleUnitItemTask());
        ExampleQuestionInjector.setPostExampleItemInfoLoader(instance, createPostExampleUnitItemTask());
        return instance;
    }

    /**
     * Receives the same two task types as the question fragment, through the setter names of
     * ExampleVideoPlayerInjector.
     */
    private com.ximalaya.ting.kid.fragment.exampleclass.ExampleVideoPlayerFragment injectExampleVideoPlayerFragment(com.ximalaya.ting.kid.fragment.exampleclass.ExampleVideoPlayerFragment instance) {
        ExampleVideoPlayerInjector.setExampleItemInfoService(instance, createExampleUnitItemTask());
        ExampleVideoPlayerInjector.setPostExampleItemInfoService(instance, createPostExampleUnitItemTask());
        return instance;
    }

    /**
     * Receives only the post task, with no read task.
     */
    private com.ximalaya.ting.kid.fragment.exampleclass.ExamplePhotoUploadFragment injectExamplePhotoUploadFragment(com.ximalaya.ting.kid.fragment.exampleclass.ExamplePhotoUploadFragment instance) {
        ExamplePhotoUploadInjector.setPostExampleItemInfo(instance, createPostExampleUnitItemTask());
        return instance;
    }

    /**
     * Again a read and a post task, each built new for this fragment.
     */
    private com.ximalaya.ting.kid.fragment.exampleclass.ExampleRecordFragment injectExampleRecordFragment(com.ximalaya.ting.kid.fragment.exampleclass.ExampleRecordFragment instance) {
        ExampleRecordInjector.setExampleItemInfoUseCase(instance, createExampleUnitItemTask());
        ExampleRecordInjector.setPostExampleItemUseCase(instance, createPostExampleUnitItemTask());
        return instance;
    }

    /**
     * Gets only the subject task. The unit fragment builds its own separate one.
     */
    private com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment injectExampleDetailFragment(com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment instance) {
        ExampleDetailInjector.setSubjectInfo(instance, createExampleSubjectTask());
        return instance;
    }

    /**
     * setChannelLoader receives the PlaceOrderUseCase and setPageLoader the PunchInfoTask.
     * Injecting this fragment therefore touches both the payment and account providers.
     */
    private com.ximalaya.ting.kid.fragment.BaseWebFragment injectBaseWebFragment(com.ximalaya.ting.kid.fragment.BaseWebFragment instance) {
        WebFragmentFieldSetter.setChannelLoader(instance, createPlaceOrderUseCase());
        WebFragmentFieldSetter.setPageLoader(instance, createPunchInfoTask());
        return instance;
    }

    /**
     * Named for a loading fragment but takes an AlbumTracksFragment. It sets only the cached
     * tracks task, which needs no service.
     */
    private com.ximalaya.ting.kid.fragment.AlbumTracksFragment injectLoadingFragment(com.ximalaya.ting.kid.fragment.AlbumTracksFragment instance) {
        LoadingFragmentFieldSetter.setCachedTracksTask(instance, createCachedTracksTask());
        return instance;
    }

    /**
     * setAlbumObserver gets an AddCollectionTask, setAlbumListLoader a RemoveCollectionTask, and
     * setAlbumDetailsLoader a PunchInfoObserverTask. All three are account-backed.
     */
    private com.ximalaya.ting.kid.fragment.AlbumFragment injectAlbumFragment(com.ximalaya.ting.kid.fragment.AlbumFragment instance) {
        AlbumFragmentFieldSetter.setAlbumObserver(instance, createAddCollectionTask());
        AlbumFragmentFieldSetter.setAlbumListLoader(instance, createRemoveCollectionTask());
        AlbumFragmentFieldSetter.setAlbumDetailsLoader(instance, createPunchInfoObserverTask());
        return instance;
    }

    /**
     * Gets an add and a remove collection task as its player observer and callback.
     */
    private com.ximalaya.ting.kid.fragment.TrackPlayerFragment injectTrackPlayerFragment (com.ximalaya.ting.kid.fragment.TrackPlayerFragment instance) {
        TrackPlayerFieldSetter.setPlayerObserver(instance, createAddCollectionTask());
        TrackPlayerFieldSetter.setPlayerCallback(instance, createRemoveCollectionTask());
        return instance;
    }

    /**
     * Builds four task objects in one injection: the QuizLoadTask with its inner QuizTask and
     * QuizAnswersTask, plus a PostQuizAnswersTask.
     */
    private com.ximalaya.ting.kid.fragment.course.QuizFragment injectQuizFragment (com.ximalaya.ting.kid.fragment.course.QuizFragment instance) {
        QuizFragmentInjector.setUserQuiz(instance, createQuizLoadTask());
        QuizFragmentInjector.setPostAnswers(instance, createQuizAnswersPostTask());
        return instance;
    }

    /**
     * Gets a UserCoursesTask separate from the one any growth fragment holds.
     */
    private com.ximalaya.ting.kid.fragment.course.UserCoursesFragment injectUserCoursesFragment(com.ximalaya.ting.kid.fragment.course.UserCoursesFragment fragment) {
        CourseFragmentInjector.setUserCourseService(fragment, createUserCoursesTask());
        return fragment;
    }

    /**
     * Binds a scene playlist task through a helper class rather than an injector.
     */
    private PlayListPopupWindow injectPlayListPopupWindow (PlayListPopupWindow instance) {
        com.ximalaya.ting.kid.widget.popup.PlayListPopupWindowHelper.bindPlaylist(instance, createScenePlaylistTask());
        return instance;
    }

    /**
     * The playlist LiveData is fetched from LiveDataFactory with the component's module on
     * every injection. This component does not cache it behind a provider, so whether two view
     * models see one LiveData is up to that factory.
     */
    private com.ximalaya.ting.kid.fragment.scene.viewmodel.ScenePlaylistViewModel injectScenePlaylistViewModel(com.ximalaya.ting.kid.fragment.scene.viewmodel.ScenePlaylistViewModel instance) {
        ScenePlaylistInjector.setPlaylistLoader(instance, createScenePlaylistTask());
        ScenePlaylistInjector.setPlaylistLiveData(instance, LiveDataFactory.provideLiveData(appModule));
        return instance;
    }

    /**
     * Same as the playlist view model: the LiveData is requested again on each injection, not cached
     * in this component.
     */
    private com.ximalaya.ting.kid.fragment.scene.viewmodel.SceneViewModel injectSceneViewModel(com.ximalaya.ting.kid.fragment.scene.viewmodel.SceneViewModel instance) {
        SceneViewModelInjector.setSceneLoader(instance, createScenesTask());
        SceneViewModelInjector.setSceneLiveData(instance, LiveDataFactory.provideLiveData(appModule));
        return instance;
    }

    /**
     * Receives an add collection task as its album subscription and a remove collection task as
     * its play subscription.
     */
    private com.ximalaya.ting.kid.fragment.scene.SceneFragment injectSceneFragment(com.ximalaya.ting.kid.fragment.scene.SceneFragment sceneFragment) {
        SceneFragmentKt.setAlbumRxSubscription(sceneFragment, createAddCollectionTask());
        SceneFragmentKt.setPlayRxSubscription(sceneFragment, createRemoveCollectionTask());
        return sceneFragment;
    }

    /**
     * Receives only a remove collection task, with no add task.
     */
    private com.ximalaya.ting.kid.fragment.subscribetrack.SubscribeTrackFragment injectSubscribeTrackFragment(com.ximalaya.ting.kid.fragment.subscribetrack.SubscribeTrackFragment instance) {
        SubscribeTrackFragmentBinder.setCollectionOperation(instance, createRemoveCollectionTask());
        return instance;
    }

    /**
     * The dialog's callback is a task built on the content service.
     */
    private AddRecordDialog injectAddRecordDialog (AddRecordDialog dialog) {
        AddRecordDialogInjector.setCallback(dialog, createRecordsNotInMyAlbumsTask());
        return dialog;
    }

    /**
     * Builds a new HasCopyrightTask for each dialog injected.
     */
    private CopyrightLocationDialog injectCopyrightLocationDialog(CopyrightLocationDialog dialog) {
        CopyrightDialogInjector.injectPresenter(dialog, createHasCopyrightTask());
        return dialog;
    }

    /**
     * The checker takes the task through setPayInfo. Each checker gets its own instance.
     */
    private CopyrightChecker injectCopyrightChecker (CopyrightChecker checker) {
        CopyrightCheckerInjector.setPayInfo(checker, createHasCopyrightTask());
        return checker;
    }

    /**
     * The presenter set here is a UGC albums task.
     */
    private com.ximalaya.ting.kid.fragment.record.RecordAlbumFragment injectRecordAlbumFragment(com.ximalaya.ting.kid.fragment.record.RecordAlbumFragment instance) {
        RecordPresenterBinder.setPresenter(instance, createUgcAlbumsTask());
        return instance;
    }

    /**
     * Receives a UGC album detail task, separate from the one given to the record detail fragment.
     */
    private com.ximalaya.ting.kid.fragment.record.RecordAlbumEditFragment injectRecordAlbumEditFragment(com.ximalaya.ting.kid.fragment.record.RecordAlbumEditFragment instance) {
        RecordSetInjector.injectCallback(instance, createUgcAlbumDetailTask());
        return instance;
    }

    /**
     * Two tasks: recommended channels and user courses, both on the content service.
     */
    private com.ximalaya.ting.kid.fragment.growth.GrowthBaseFragment injectGrowthBaseFragment(com.ximalaya.ting.kid.fragment.growth.GrowthBaseFragment instance) {
        TrackSourceBinder.setRecommendCourseChannelsUseCase(instance, createRecommendChannelsUseCase());
        TrackSourceBinder.setUserCourseUseCase(instance, createUserCoursesTask());
        return instance;
    }

    /**
     * Both child-info fragments get a QueryAgeGroupTask, through different injector classes.
     */
    private InputChildInfoFragment injectInputChildInfoFragment(InputChildInfoFragment instance) {
        ChildCreatorInjector.inject(instance, createQueryAgeGroupTask());
        return instance;
    }

    /**
     * Same task type as the input child info fragment, but through DefaultChildFragmentInjector.
     */
    private InputDefaultChildFragment injectInputDefaultChildFragment(InputDefaultChildFragment instance) {
        DefaultChildFragmentInjector.inject(instance, createQueryAgeGroupTask());
        return instance;
    }

    /**
     * All seven providers are built from the same module, and none is passed to another, so their
     * order here does not matter. What matters is that this method runs only from the constructor,
     * before any create method reads a field.
     */
    private void initialize(final ServiceModule serviceModule) {
        // DoubleCheck.provider memoizes: the wrapped factory runs on the first get() only, later
        // calls return that same object, and the first call is synchronized so concurrent callers
        // still get one instance.
        this.contentServiceProvider = DoubleCheck.provider(ContentServiceFactory.create(serviceModule));
        // Cached the same way, so every task this component builds shares one executor and, from
        // the next line, one scheduler.
        this.workExecutorProvider = DoubleCheck.provider(WorkExecutorProviderFactory.create(serviceModule));
        this.resultSchedulerProvider = DoubleCheck.provider(ResultSchedulerProviderFactory.create(serviceModule));
        this.accountService = DoubleCheck.provider(AccountServiceFactory.create(serviceModule));
        this.copyrightService = DoubleCheck.provider(CopyrightServiceFactory.create(serviceModule));
        this.sceneService = DoubleCheck.provider(SceneServiceFactory.create(serviceModule));
        this.paymentService = DoubleCheck.provider(PaymentServiceFactory.create(serviceModule));
    }
}
