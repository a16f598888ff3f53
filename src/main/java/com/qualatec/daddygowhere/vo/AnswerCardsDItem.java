package com.qualatec.daddygowhere.vo;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.util.FileUtil;

import java.io.File;
import java.io.Serializable;

@DatabaseTable(tableName = "answers_download")
public class AnswerCardsDItem implements Serializable {

    @DatabaseField(id = true)
    private String id = "";

    /**
     * Stored as the page's key; foreignAutoRefresh makes ORMLite load the full AnswerPage when
     * this record is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private AnswerPage page; // 购买记录对应的页面对象


    @DatabaseField
    private long totalSize = 0;
    @DatabaseField
    private long downloadSize = 0;
    @DatabaseField
    private String downloadPath = "";
    @DatabaseField
    private String packName = "";
    @DatabaseField
    private String objectMetadata = "";
    @DatabaseField
    private String savePath = "";
    @DatabaseField
    private String buy = "-1";

    @DatabaseField
    private String md5 = "";
    @DatabaseField
    private String fileMd5 = "";//校验文件当前

    @DatabaseField
    private int state;//STATE_READDY = 1;STATE_PAUSE = 2;STATE_DOWNLOADING = 3;

    public String getObjectMetadata() {
        return objectMetadata;
    }

    public void setObjectMetadata(String objectMetadata) {
        this.objectMetadata = objectMetadata;
    }

    public String getId() {
        return id;
    }

    public AnswerPage getPage() {
        return page;
    }

    public void setPage(AnswerPage page) {
        this.page = page;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileMd5() {
        return fileMd5;
    }


    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public AnswerCards getAnswerCards() {
        // With savePath "/data/ans" and id "42", this reads "/data/ans/42/config.json".
        String js = FileUtil.getFileContent(savePath + File.separator + id + File.separator + "config.json");


        Gson gson = new Gson();
        AnswerCards cards = gson.fromJson(js, AnswerCards.class);

        return cards;
    }

    public void save(AnswerCards answerCards) {
        String answerPath = savePath + File.separator + id + File.separator + "config.json";

        Gson gson = new Gson();

        String js = gson.toJson(answerCards);
        // Writes to the same config.json that getAnswerCards reads, so a save followed by a read
        // returns the stored state.
        FileUtil.saveFileContent(answerPath, js);

    }

    public String getQuestion(int index) {

        // The returned path always carries the mp3 suffix from Constant, whether or not the rename
        // below ran or succeeded.
        String sr = savePath + File.separator + id + File.separator + "page_audio_" + index + "." + Constant.getSUFFIX("mp3");
        if (!new File(sr).exists()) {
            // 音频文件尚未改名时，将原文件改为音频后缀
            String srFilePath = savePath + File.separator + id + File.separator + "page_audio_" + index + "." + Constant.getSUFFIX("");
            // If only the file with the default suffix exists, it is renamed to the audio suffix
            // so the returned path points at a real file. For example, page_audio_2 with the
            // default suffix becomes page_audio_2 with the mp3 suffix.
            FileUtil.renameFileType(srFilePath, Constant.getSUFFIX("mp3"));
        }
        return sr;
    }

    public File getBg(int index) {
        // Background and answer images keep the default suffix and are never renamed, unlike the
        // audio in getQuestion.
        String b = savePath + File.separator + id + File.separator + "page_bg_" + index + "." + Constant.getSUFFIX("");
        return new File(b);
    }

    public String getAnswer(int index) {
        return savePath + File.separator + id + File.separator + "page_lucbg_" + index + "." + Constant.getSUFFIX("");
    }

}
