/*
 * Declares member injection entry points: each overload takes one object whose injectable fields
 * are filled from the services the module provides. The overloads cover the main activity,
 * repositories, view models, fragments, presenters, dialogs, a popup window and a checker, so any
 * class that wants injection must be listed here by its own type or a supertype.
 */
package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.preload.repository.CourseUnitRepository;
import com.ximalaya.ting.kid.preload.repository.TrackRepository;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.ScenePlaylistViewModel;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.SceneViewModel;
import com.ximalaya.ting.kid.fragment.AlbumFragment;
import com.ximalaya.ting.kid.fragment.TrackPlayerFragment;
import com.ximalaya.ting.kid.fragment.subscribetrack.SubscribedAlbumFragment;
import com.ximalaya.ting.kid.fragment.subscribetrack.SubscribedPicBookFragment;
import com.ximalaya.ting.kid.fragment.subscribetrack.SubscribeTrackFragment;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragment.album.PicBookAlbumFragment;
import com.ximalaya.ting.kid.fragment.injector.TagAlbumFragment;
import com.ximalaya.ting.kid.fragment.injector.TagDetailFragment;
import com.ximalaya.ting.kid.fragment.injector.TagSingleFragment;
import com.ximalaya.ting.kid.fragment.course.QuizFragment;
import com.ximalaya.ting.kid.fragment.course.RecommendCoursesFragment;
import com.ximalaya.ting.kid.fragment.course.UserCoursesFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExamplePhotoUploadFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleVideoPlayerFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleQuestionFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleRecordFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment;
import com.ximalaya.ting.kid.fragment.BaseWebFragment;
import com.ximalaya.ting.kid.fragment.AlbumTracksFragment;
import com.ximalaya.ting.kid.fragment.record.NewRecordAlbumDetailFragment;
import com.ximalaya.ting.kid.fragment.record.AlbumRecordDetailFragment;
import com.ximalaya.ting.kid.fragment.record.RecordAlbumEditFragment;
import com.ximalaya.ting.kid.fragment.record.RecordAlbumFragment;
import com.ximalaya.ting.kid.fragment.childinfo.InputChildInfoFragment;
import com.ximalaya.ting.kid.fragment.childinfo.InputDefaultChildFragment;
import com.ximalaya.ting.kid.fragment.scene.SceneFragment;
import com.ximalaya.ting.kid.fragment.picbookcollect.PictureBookPlayingFragment;
import com.ximalaya.ting.kid.fragment.column.SubscriptionPresenter;
import com.ximalaya.ting.kid.fragment.column.ListPresenter;
import com.ximalaya.ting.kid.fragment.growth.GrowthBaseFragment;
import com.ximalaya.ting.kid.util.CopyrightChecker;
import com.ximalaya.ting.kid.viewmodel.album.ContentViewModel;
import com.ximalaya.ting.kid.viewmodel.album.CourseUnitListViewModel;
import com.ximalaya.ting.kid.widget.dialog.AddRecordDialog;
import com.ximalaya.ting.kid.widget.dialog.copyright.CopyrightLocationDialog;
import com.ximalaya.ting.kid.widget.popup.PlayListPopupWindow;

/**
 * Java picks the overload from the argument's compile-time type. A subclass of a listed type
 * matches that type's overload, and only the members known to that declared type are injected.
 */
public interface AppComponent {

    void inject(MainActivity activity);

    /**
     * Repositories are injected like screens, so they can reach the services without constructor
     * parameters.
     */
    void inject(CourseUnitRepository courseUnitRepository);

    void inject(TrackRepository repository);

    /**
     * View models appear here by concrete type, so each view model class that needs services needs
     * its own line.
     */
    void inject(ScenePlaylistViewModel scenePlaylistViewModel);

    void inject(SceneViewModel sceneViewModel);

    void inject(AlbumFragment fragment);

    void inject(TrackPlayerFragment fragment);

    void inject(SubscribedAlbumFragment fragment);

    void inject(SubscribedPicBookFragment fragment);

    void inject(SubscribeTrackFragment fragment);

    void inject(AlbumContainerFragment fragment);

    void inject(PicBookAlbumFragment fragment);

    void inject(TagAlbumFragment fragment);

    void inject(TagDetailFragment fragment);

    void inject(TagSingleFragment fragment);

    void inject(QuizFragment fragment);

    void inject(RecommendCoursesFragment fragment);

    void inject(UserCoursesFragment fragment);

    /**
     * The example class screens each have their own overload, even though they share a package.
     */
    void inject(ExampleDetailFragment fragment);

    void inject(ExamplePhotoUploadFragment fragment);

    void inject(ExampleVideoPlayerFragment fragment);

    void inject(ExampleQuestionFragment fragment);

    void inject(ExampleRecordFragment fragment);

    void inject(ExampleUnitFragment fragment);

    void inject(BaseWebFragment fragment);

    /**
     * Written with its full name because the class is not imported. Overload choice still follows
     * the declared type.
     */
    void inject(com.ximalaya.ting.kid.fragment.AbstractWebViewFragment fragment);

    void inject(AlbumTracksFragment fragment);

    /**
     * Record album screens: detail, edit and list, each injected separately.
     */
    void inject(NewRecordAlbumDetailFragment fragment);

    void inject(AlbumRecordDetailFragment fragment);

    void inject(RecordAlbumEditFragment fragment);

    void inject(RecordAlbumFragment fragment);

    void inject(InputChildInfoFragment fragment);

    void inject(InputDefaultChildFragment fragment);

    void inject(SceneFragment fragment);

    void inject(PictureBookPlayingFragment fragment);

    /**
     * Presenters in the column package are injected the same way as fragments.
     */
    void inject(SubscriptionPresenter presenter);

    void inject(ListPresenter presenter);

    void inject(GrowthBaseFragment fragment);

    void inject(CopyrightChecker copyrightChecker);

    void inject(ContentViewModel contentViewModel);

    void inject(CourseUnitListViewModel courseUnitListViewModel);

    /**
     * Dialogs and the playlist popup also get their dependencies through this interface rather
     * than from their caller.
     */
    void inject(AddRecordDialog addRecordDialog);

    void inject(CopyrightLocationDialog copyrightLocationDialog);

    void inject(PlayListPopupWindow playListPopupWindow);
}
