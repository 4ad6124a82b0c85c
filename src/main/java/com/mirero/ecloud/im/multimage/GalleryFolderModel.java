/*
 * Holds what the folder grid needs for each folder: its name, one media path used for its cover,
 * an image id and an item count.
 */
package com.mirero.ecloud.im.multimage;

public class GalleryFolderModel {
    /**
     * 文件夹名称
     */
    private String folderName;
    /**
     * 文件夹内图片地址
     */
    private String  imgPath;
    /**
     * 文件夹内图片数量
     */
    private String imgCount;

    /**
     * 文件夹内图片id
     */
    private long imageid;


    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * The count is text, shown as given with a 张 suffix by GalleryFolderAdapter.
     */
    public String getImgCount() {
        return imgCount;
    }

    public void setImgCount(String imgCount) {
        this.imgCount = imgCount;
    }
    /**
     * Passed to the image loader to fetch the cover of non-video folders.
     */
    public long getImageid() {
        return imageid;
    }

    public void setImageid(long value) {
        this.imageid = value;
    }

    /**
     * Lists name, path and count; imageid is left out.
     */
    @Override
    public String toString() {
        return "GallerFolderModel [folderName=" + folderName + ", imgPath="
                + imgPath + ", imgCount=" + imgCount + "]";
    }
}
