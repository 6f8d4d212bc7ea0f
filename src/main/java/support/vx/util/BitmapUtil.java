package support.vx.util;

/**
 * Here only the ScaleType choices for fitting a bitmap into a box.
 */
public class BitmapUtil {

    /**
     * How an image is fitted into a wanted width and height.
     */
    public enum ScaleType {
        /**
         * Fills the whole box, cutting off what reaches beyond it.
         */
        CROP,
        /**
         * Fits wholly inside the box, keeping its proportions.
         */
        INSIDE
    }

}
