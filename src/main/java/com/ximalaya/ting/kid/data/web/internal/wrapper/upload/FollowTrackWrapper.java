/*
 * Maps a follow-read recording's fields onto a FollowTrack domain object. IDs, types, text, counts
 * and timestamps are copied directly. The score and wrong-word details arrive as JSON strings, and
 * convert parses them into ScoreInfo and WrongWord with the shared response Gson.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo;
import com.ximalaya.ting.kid.domain.model.upload.WrongWord;

/**
 * Although BaseWrapper is typed to FollowTrack, convert reads only this class's own fields, not
 * data.
 */
public class FollowTrackWrapper extends BaseWrapper<FollowTrack> implements Convertible<FollowTrack> {
    //相关id etc.
    public long setId;
    private long recordId;
    private long readRecordId;
    private long readSetId;
    private long albumId;

    //状态类 etc.
    private int readType;
    private int readSetType;
    private int gradeType;
    public int audioTransCodeStatus;

    //内容类信息
    private String title;
    public String author; //作者
    private long duration; //录音时长
    public String coverPath;
    public String readTitle; //跟读题目
    public String readText; //跟读文本
    public String playPath; //播放地址
    public int playCount; //录音播放次数
    /**
     * Holds JSON text, not an object. It is parsed in convert.
     */
    private String scoreInfo;
    private String wrongWord;
    private long createAt;//录音创建时间

    @Override
    public FollowTrack convert() {
        FollowTrack track = new FollowTrack();
        track.setDuration(duration);
        track.setSetRecordId(readRecordId);
        track.setReadSetId(readSetId);
        track.setReadRecordId(readRecordId);
        track.setSetType(readSetType);
        track.setReadType(readType);
        track.setRecordId(recordId);
        track.setTitle(title);
        track.setCreateTime(createAt);
        track.setCoverPath(coverPath);
        track.setAuthor(author);
        track.setReadText(readText);
        track.setReadTitle(readTitle);
        track.setSetId(setId);
        track.setPlayCount(playCount);
        track.setAudioTransCodeStatus(audioTransCodeStatus);
        track.setPlayPath(playPath);
        track.setGradeType(gradeType);
        track.setAlbumId(albumId);
        // The shared Gson from ResponseHandler is used so that these nested strings parse with the
        // same configuration as the responses themselves.
        Gson gson = ResponseHandler.gson;
        // Both parses share one try. If scoreInfo is malformed, the exception skips the wrongWord
        // parse too. The stack trace is printed and the track is still returned with every field
        // set before the failure.
        try {
            // A null string leaves the score unset rather than parsing null.
            if (scoreInfo != null) {
                track.setScoreInfo(gson.fromJson(scoreInfo, ScoreInfo.class));
            }
            if (wrongWord != null) {
                track.setWrongWord(gson.fromJson(wrongWord, WrongWord.class));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return track;
    }
}
