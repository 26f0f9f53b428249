package com.melvevo;

/**
 * Decodes GIF files through javax.imageio.
 */
public class GIFCodec extends ImageCodec {

    /**
     * This name goes to ImageIO.getImageReadersByFormatName and must match a registered reader.
     */
    protected String getFormatName() {
        return "gif";
    }
}
