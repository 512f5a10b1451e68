/*
 * Enumerates upload categories, each built from a numeric id, a server-facing name and a Chinese
 * description. Only the name is kept and exposed through getName, so the id and the description
 * are dropped when each constant is created.
 */
package com.ximalaya.ting.android.upload.common;

/**
 * 文件类型
 */
public enum ImageType {
	audio(1, "audio", "音频"),
	/**
	 * The name passed here differs from the constant's own name: getName returns "face", not
	 * "header".
	 */
	header(2, "face", "头像"),
	cover(3, "cover", "封面"),
	attachment(4, "attachment", "附件图片"),
	subtitle(5, "subtitle", "字幕"),
	tag(6, "tag", "标签图片"),
	album(7, "album", "专辑封面"),
	headerThumb(8, "headerThumb", "头像缩略图"),
	category(9, "category", "分类图片"),
	/**
	 * getName returns "picture" here, which differs from the constant's own spelling.
	 */
	pictrue(10, "picture", "任意不裁剪的图片"),
	appLoading(11, "appLoading", "子 app loading 图"),
	appBackground(12, "appBackground", "app用到的背景图"),
	discoverThumb(13, "discoverThumb", "发现也首页图片"),
	discoverRecommend(14, "discoverRecommend", "发现页小编推荐"),
	subappBackground(15, "subappBackground", "子APP背景图"),
	appFocus(16, "appFocus", "app发现页焦点图"),
	audioPc(17, "audioPc", "pc端上传的音频"),
	selectedAlbum(18, "selectedAlbum", "精选集封面"),
	appLoadingIpad(19, "appLoadingIpad", "子apploading图for ipad"),
	specialAlbum(20, "specialAlbum", "专题图片"),
	subappIcon(21, "subappIcon", "子app icon"),
	activity(22, "activity", "活动封面"),
	appLoadingIphone6(23, "appLoadingIphone6", "子apploading图for iphone6"),
	androidSubappIcon(24, "androidSubappIcon", "android子app Icon"),
	zoneLogo(25, "zoneLogo", "圈子LOGO图"),
	postPicture(26, "postPicture", "帖子图片"),
	liveRadio(27, "liveRadio", "直播电台"),
	liveRadioProgram(28, "liveRadioProgram", "直播节目"),
	adBanner(29, "adBanner", "banner广告"),
	adComment(30, "adComment", "评论顶部广告"),
	specialAlbumCut(31, "specialAlbumCut", "专题图片手工裁剪的"),
	adLoading(32, "adLoading", "开屏广告"),
	adFeed(33, "adFeed", "feed广告图"),
	postReply(34, "postReply", "帖子回复图片"),
	bussinessAlbum(35,"bussinessAlbum","版权系统试音封面"),
	liveActivity(36, "liveActivity", "直播活动的图片"),
	richAudio(37, "richAudio", "富音频"),
	//富音频插图, 和 富音频 是一样的
	richAudioInset(37, "richAudioInset","富音频插图"),
	liveChat(38, "liveChat", "直播聊天"),
	liveSlide(39, "liveSlide", "主播直播幻灯片"),
	liveCover(40, "liveCover", "主播直播封面图"),
	chaos(41, "chaos", "听友圈"),
	video(42, "video", "视频"),
	photoAlbum(43,"photoAlbum","相册图片"),
	weikecover(44, "weikecover", "直播微课封面"),
	weikebackground(45, "weikebackground", "直播微课背景"),
	documentation(46, "documentation", "企业版文档"),
	dubshowImage(47, "dubshowImage", "配音秀图片"),
	dubshowCover(48, "dubshowCover", "配音秀封面"),
	communityLogo(49, "communityLogo", "新版圈子logo"),
	communityArticle(50, "communityArticle", "圈子内帖子图片"),
	dubshowVideo(51, "dubshowVideo", "视频配音秀"),
	chaosVideo(52, "chaosVideo", "听友圈短视频"),
	songSheetCover(53, "songSheetCover", "音乐库歌单封面")
	;
	/**
	 * Holds the second constructor argument, the only state each constant carries.
	 */
	private String name;

	/**
	 * Both id and the description argument are discarded. Constants that share an id, such as
	 * richAudio and richAudioInset with 37, are therefore told apart only by identity and name.
	 */
	private ImageType(int id, String name, String mallCommodityTypeLinked) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
}
