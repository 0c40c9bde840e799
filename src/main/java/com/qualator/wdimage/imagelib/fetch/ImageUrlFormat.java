/*
 * Mutable holder for the parameters that ImageUrls.buildUrl receives when shaping a network image
 * URL. FetchRequest fills it from the builder. Its width and height also drive ResizeOptions when
 * both are positive. It only stores values and never validates them.
 */
package com.qualator.wdimage.imagelib.fetch;

public class ImageUrlFormat {

    /**
     * Width and height default to 0; FetchRequest.getWidth and getHeight read them straight from
     * here.
     */
    private int width;
    private int height;
    private int cp;
    private int sd;
    private int tagColor;
    private String tagTxt;
    private int zoom;
    private String imgFormat;
    private boolean isUrlFormat;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public int getSd() {
        return sd;
    }

    public void setSd(int sd) {
        this.sd = sd;
    }

    public int getTagColor() {
        return tagColor;
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
    }

    public String getTagTxt() {
        return tagTxt;
    }

    public void setTagTxt(String tagTxt) {
        this.tagTxt = tagTxt;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
    }

    @Deprecated
    public void setUrlFormat(boolean urlFormat) {
        isUrlFormat = urlFormat;
    }

    /**
     * Lists all nine fields, which makes it handy for debug logging of a request's URL settings.
     */
    @Override
    public String toString() {
        return "WdImgUrlFormat{" +
                "width=" + width +
                ", height=" + height +
                ", cp=" + cp +
                ", sd=" + sd +
                ", tagColor=" + tagColor +
                ", tagTxt='" + tagTxt + '\'' +
                ", zoom=" + zoom +
                ", imgFormat='" + imgFormat + '\'' +
                ", isUrlFormat=" + isUrlFormat +
                '}';
    }


}
