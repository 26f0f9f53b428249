package com.melvevo;

/**
 * Decodes JPEG files through javax.imageio.
 */
public class JPEGCodec extends ImageCodec {

    /**
     * "jpeg" is the ImageIO format name that the JPEG reader is looked up by.
     */
    protected String getFormatName() {
        return "jpeg";
    }
}
