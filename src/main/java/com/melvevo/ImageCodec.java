package com.melvevo;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Makes decoders for one image format; the decoding itself is done by javax.imageio. A stream
 * that is not an image of that format gives an IOException from the decode calls.
 */
public abstract class ImageCodec {

    /** The javax.imageio format name: "bmp", "gif" or "jpeg". */
    protected abstract String getFormatName();

    public ImageDecoder createImageDecoder(final InputStream src, final ImageDecodeParam param) {
        final String format = getFormatName();
        // The reader is made lazily on the first page count or decode, so creating a decoder reads
        // no bytes.
        return new ImageDecoder() {
            private ImageDecodeParam decodeParam = param;
            private ImageReader reader;

            private ImageReader reader() throws IOException {
                if (reader == null) {
                    // The first registered reader for the format is used.
                    Iterator readers = ImageIO.getImageReadersByFormatName(format);
                    if (!readers.hasNext())
                        throw new IOException("no reader for " + format);
                    reader = (ImageReader) readers.next();
                    // src is wrapped once, and all later calls share that one reader and its
                    // stream.
                    reader.setInput(ImageIO.createImageInputStream(src));
                }
                return reader;
            }

            public ImageDecodeParam getParam() {
                return decodeParam;
            }

            public void setParam(ImageDecodeParam p) {
                decodeParam = p;
            }

            /** Reads from a plain InputStream, so there is no SeekableStream to give. */
            public SeekableStream getInputStream() {
                return null;
            }

            public int getNumPages() throws IOException {
                // Passing true lets the reader scan the whole stream to count images, which can be
                // slow for long inputs.
                return reader().getNumImages(true);
            }

            public Raster decodeAsRaster() throws IOException {
                return decodeAsRaster(0);
            }

            public Raster decodeAsRaster(int page) throws IOException {
                // A null param means default read settings. A reader whose canReadRaster is false
                // throws UnsupportedOperationException.
                return reader().readRaster(page, null);
            }

            public RenderedImage decodeAsRenderedImage() throws IOException {
                return decodeAsRenderedImage(0);
            }

            public RenderedImage decodeAsRenderedImage(int page) throws IOException {
                try {
                    return reader().read(page);
                } catch (RuntimeException e) {
                    throw new IOException("cannot decode " + format, e);
                }
            }
        };
    }
}
