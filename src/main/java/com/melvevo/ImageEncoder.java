/*
 * Contract for encoders that hold an ImageEncodeParam and write a Raster with its ColorModel, or a
 * RenderedImage, to their OutputStream.
 */
package com.melvevo;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

public interface ImageEncoder {

    ImageEncodeParam getParam();

    void setParam(ImageEncodeParam param);


    OutputStream getOutputStream();


    void encode(Raster ras, ColorModel cm) throws IOException;


    void encode(RenderedImage im) throws IOException;
}
