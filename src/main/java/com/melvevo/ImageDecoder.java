/*
 * Contract for decoders that read from a SeekableStream, hold an ImageDecodeParam, report a page
 * count and return a page as a Raster or RenderedImage, with overloads that take a page index.
 */
package com.melvevo;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageDecoder {


    ImageDecodeParam getParam();

    void setParam(ImageDecodeParam param);


    SeekableStream getInputStream();


    int getNumPages() throws IOException;


    Raster decodeAsRaster() throws IOException;


    Raster decodeAsRaster(int page) throws IOException;


    RenderedImage decodeAsRenderedImage() throws IOException;


    RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
