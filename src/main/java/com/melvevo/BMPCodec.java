package com.melvevo;

/**
 * Decodes BMP files through javax.imageio.
 */
public class BMPCodec extends ImageCodec {

    /**
     * This name goes to ImageIO.getImageReadersByFormatName and must match a registered reader.
     */
    protected String getFormatName() {
        return "bmp";
    }
}
