/*
 * Mutable bean for one play record, used as the row written to and read back from PlayRecordTable
 * and as the source of each uploaded entry. toContentValues maps sixteen fields to columns of the
 * same names and leaves out id, so the database assigns _id. The table's other reserve columns are
 * never written here.
 */
package com.ximalaya.ting.kid.service.play.record.bean;

import android.content.ContentValues;

public class StoredPlayRecord {

    /**
     * Holds the row's _id once queryUnuploaded reads it back; it stays 0 until setId is called.
     */
    private int id;
    private String trackId;
    /**
     * saveAndUpload refuses records whose duration is 0 or less.
     */
    private int duration;
    private int playedSecs;
    private long startedAt;
    private byte playType;
    /**
     * 0 is the value queryUnuploaded selects, so a new record counts as pending unless
     * setUploadState changes it.
     */
    private byte uploadState = 0;
    private String title;
    private int trackTotal;
    private int fileSize;
    private String artist;
    private String url;
    private String imgUrl;
    private String albumTitle;
    /**
     * Sent as the query id when reserveInt1 is 7.
     */
    private String reserveText1;
    /**
     * A value of 7 adds the query id and extra info to the upload.
     */
    private int reserveInt1;// business_type

    private String albumId;

    /**
     * A null argument throws NullPointerException, and null string fields become NULL columns. The
     * keys must match DBHelper's column names exactly, or insertRecord gets -1.
     */
    public static ContentValues toContentValues(StoredPlayRecord playRecord){
        ContentValues values = new ContentValues();
        values.put("trackId", playRecord.getTrackId());
        values.put("albumId", playRecord.getAlbumId());
        values.put("duration", playRecord.getDuration());
        values.put("playedSecs", playRecord.getPlayedSecs());
        values.put("startedAt", playRecord.getStartedAt());
        // The byte is boxed and stored as an integer column value.
        values.put("playType", playRecord.getPlayType());
        values.put("uploadState", playRecord.getUploadState());
        values.put("title", playRecord.getTitle());
        values.put("trackTotal", playRecord.getTrackTotal());
        values.put("fileSize", playRecord.getFileSize());
        values.put("artist", playRecord.getArtist());
        values.put("url", playRecord.getUrl());
        values.put("imgUrl", playRecord.getImgUrl());
        values.put("albumTitle", playRecord.getAlbumTitle());
        values.put("reserveInt1", playRecord.getReserveInt1());// business_type
        values.put("reserveText1", playRecord.getReserveText1());
        return values;
    }

    public void setPlayedSecs(int playedSecs){
        this.playedSecs = playedSecs;
    }

    public void setStartedAt(long startedAt){
        this.startedAt = startedAt;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setTrackId(String trackId){
        this.trackId = trackId;
    }

    public void setTrackTotal(int trackTotal){
        this.trackTotal = trackTotal;
    }

    /**
     * Any nonzero value keeps the record out of queryUnuploaded once stored.
     */
    public void setUploadState(byte uploadState){
        this.uploadState = uploadState;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void setReserveText1(String text){
        this.reserveText1 = text;
    }


    public String getAlbumId(){
        return albumId;
    }
    public String getAlbumTitle(){
        return albumTitle;
    }

    public String getArtist(){
        return artist;
    }

    public int getReserveInt1(){
        return reserveInt1;
    }
    public int getDuration(){
        return duration;
    }

    public int getFileSize(){
        return fileSize;
    }

    public int getId(){
        return id;
    }

    public String getImgUrl(){
        return imgUrl;
    }

    public byte getPlayType(){
        return playType;
    }

    public int getPlayedSecs(){
        return playedSecs;
    }

    public long getStartedAt(){
        return startedAt;
    }

    public String getTitle(){
        return title;
    }
    public String getTrackId(){
        return trackId;
    }

    public int getTrackTotal(){
        return trackTotal;
    }

    public byte getUploadState(){
        return uploadState;
    }

    public String getUrl(){
        return url;
    }

    public String getReserveText1(){
        return reserveText1;
    }


    public void setAlbumId(String albumId){
        this.albumId = albumId;
    }

    public void setAlbumTitle(String albumTitle){
        this.albumTitle = albumTitle;
    }

    public void setArtist(String artist){
        this.artist = artist;
    }

    public void setReserveInt1(int reserveInt1){
        this.reserveInt1 = reserveInt1;
    }
    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setFileSize(int fileSize){
        this.fileSize = fileSize;
    }

    /**
     * Setting id before insertion has no effect on the stored row, since toContentValues skips it.
     */
    public void setId(int id){
        this.id = id;
    }

    public void setImgUrl(String imgUrl){
        this.imgUrl = imgUrl;
    }

    /**
     * queryUnuploaded narrows the stored int to a byte before calling this.
     */
    public void setPlayType(byte playType){
        this.playType = playType;
    }
}
