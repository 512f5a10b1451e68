/*
 * Lets code outside the fragment's own class assign the two use cases on a GrowthBaseFragment by
 * writing its fields directly.
 */
package com.ximalaya.ting.kid.fragment.growth;

import com.ximalaya.ting.kid.domain.rx.course.UserCoursesTask;
import com.ximalaya.ting.kid.domain.rx.recommend.RecommendChannelsUseCase;

public final class TrackSourceBinder {

	public static void setRecommendCourseChannelsUseCase(GrowthBaseFragment fragment, RecommendChannelsUseCase useCase) {
		fragment.recommendCourseChannelsUseCase = useCase;
	}

	public static void setUserCourseUseCase(GrowthBaseFragment fragment, UserCoursesTask useCase) {
		fragment.userCourseUseCase = useCase;
	}

}
