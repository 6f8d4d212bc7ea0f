/*
 * Describes one image and can build itself from an upload reply string. The two-argument
 * constructor sorts the reply into over-limit, error or a comma-separated result, and fills
 * thumUrl, url and id from it. Other fields are set directly by callers.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

public class Picture implements Serializable {

    public String url;
    public String thumUrl;
    public String id;
    public int pictureCount; //在用
    public String guid;
    public String pictureType;
    public String pictureTypeName;
    public int maxnum;
    public boolean isError; //上传失败时为真
    public boolean isExceedMaxnum; //添加图片超过最大时为真
    public String filePath;//在用  // 上传获取的图片Url

    public String cityId; // 城市id 在用
    public boolean isEditCaver;//在用

    public Picture() {
    }

    public Picture(String result) {
        // "ALIVINGROOM" is not one of the two types with special handling, so this constructor
        // always takes the thumbnail-plus-id branch.
        this(result, "ALIVINGROOM");
    }

    /**
     * @param result
     * @param pictureType 图片类型
     */
    public Picture(String result, String pictureType) {
        Logx.d("picture <<" + result + ", pictureType:" + pictureType);
        // This check runs first, so an "exceedmaxnum" reply in any letter case leaves isError
        // false and sets no URL fields.
        isExceedMaxnum = "exceedmaxnum".equalsIgnoreCase(result);
        if (!isExceedMaxnum) {
            // A null or empty reply counts as an error, so the split below runs only on non-empty
            // text.
            isError = "error".equalsIgnoreCase(result) || EmptyUtil.isEmpty(result);
            if (!isError) {
                // Expects at least two comma-separated parts; for "t.jpg,42" the default branch
                // sets thumUrl and url to "t.jpg" and id to "42".
                String[] array = result.split(",");
                // For these two types the second part is taken as the full image URL, so id stays
                // null.
                if ("RENTHOUSEDOCUMENTWITHSIGN".equals(pictureType)
                        || "HOUSEAGREEMENT".equals(pictureType)) {
                    this.thumUrl = array[0];
                    this.url = array[1];
                } else {
                    this.thumUrl = array[0];
                    this.id = array[1];
                    this.url = array[0];
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Picture [isExceedMaxnum=" + isExceedMaxnum + ", isError="
                + isError + ", thumUrl=" + thumUrl + ", url=" + url + ", id="
                + id + ", pictureCount=" + pictureCount + ", guid=" + guid
                + ", pictureType=" + pictureType + ", maxnum=" + maxnum
                + ", filePath=" + filePath + ", cityId=" + cityId + "]";
    }

}
