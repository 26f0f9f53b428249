/*
 * Loads a BMP, GIF or JPG file chosen by its extension, decodes the first page through the
 * matching codec and reduces it to a one-bit bitmap packed as bytes of eight vertically stacked
 * pixels. readimage tries the three readers in turn; each checks the extension, opens the file
 * through checkfileexist and then calls getdatabuf, with failure reported through the shared
 * filenotfound and badimage flags. getdatabuf leaves the packed bitmap in image, sized by acwidth
 * and acheight, together with currentWidth and currentHeight. All of this is instance state that
 * each read overwrites, so one object serves one read at a time.
 */
package com.melvevo;

import java.awt.image.DataBufferByte;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class createbitmap {

    /**
     * Opened by checkfileexist and closed at the end of getdatabuf.
     */
    FileInputStream	ff;		// input stream of the opened file
    SeekableStream	fs;

    static String result;
    boolean		filenotfound = false;
    boolean		findimage = false;
    boolean		badimage = false;
    // the decode dumps its buffers to c:\testaaa*.txt only when this is set
    static boolean	debugf = false;


    public int		currentWidth;	// 拿到的圖檔寬度
    public int		currentHeight;	//	拿到的圖檔高度
    int		currentMinX,currentMinY;

    int	numband;  // 1 -> gray
    int dataelementsize;
    int	pixelstride;
    int	scanlinestride;

    /**
     * After getdatabuf, holds acwidth*8*acheight packed bytes in column order.
     */
    public byte [] image;
    /**
     * Count of eight-pixel column groups, so the bitmap is acwidth*8 columns wide.
     */
    public int acwidth;
    /**
     * Count of eight-row bands, the height rounded up to a multiple of eight and divided by eight.
     */
    public int acheight;

    /**
     * Callers test filenotfound rather than the returned stream; the flag is set when the file is
     * missing, is unreadable or fails to open.
     */
    public FileInputStream checkfileexist(String filename)   {
	File f = new File(filename); // 產生一個File物件

	filenotfound = false;

	try{
	    if (f.exists()) {
		if (f.canRead()) { // 判斷是否存在與可讀
		    ff = new FileInputStream(filename);
		}else{
			filenotfound = true;
			System.out.println("file can not read : " + filename);
		}
	    }else{
			filenotfound = true;
			System.out.println("file not found : " + filename);
		}
	}catch(Exception e){
			filenotfound = true;
			System.out.println("file not found : " + filename);
	}

	return ff;
    }

    /**
     * The match is case-sensitive and uses only the first three characters of type, so "logo.bmp"
     * matches "bmp" while "logo.BMP" and "logo.jpeg" do not.
     */
    public boolean checkfiletype(String filename,String type)   {

	if(filename == null){
	   return false;
	}

	if(type == null){
	   return false;
	}

	char [] fi = filename.toCharArray();
	char [] fo = type.toCharArray();
	int len = filename.length();

	// too short to carry a ".xxx" extension
	if(len < 4 || fo.length < 3)    return false;

	if(fi[len-4]!='.')    return false;

	if(fi[len-3]!=fo[0])    return false;
	if(fi[len-2]!=fo[1])    return false;
	if(fi[len-1]!=fo[2])    return false;

	return true;
    }


    public boolean readbmpimage(String filename)  {

	if(!checkfiletype(filename,"bmp"))	return(false);

	BMPCodec ee = new BMPCodec();
	badimage = false;
	filenotfound = false;

	FileInputStream ff = checkfileexist(filename);

	if(filenotfound){
		// file not found
		return(false);
	}

	getdatabuf(ee,ff);

	if(badimage){
		return(false);
	}

	return(true);
    }

    public boolean readgifimage(String filename)  {

	if(!checkfiletype(filename,"gif"))	return(false);

	GIFCodec ee = new GIFCodec();

	badimage = false;
	filenotfound = false;

	FileInputStream ff = checkfileexist(filename);

	if(filenotfound){
		// file not found
		return(false);
	}

	getdatabuf(ee,ff);

	if(badimage){
		return(false);
	}

	return(true);
    }

    public boolean readjpgimage(String filename)  {

	if(!checkfiletype(filename,"jpg"))	return(false);

	JPEGCodec ee = new JPEGCodec();
	badimage = false;
	filenotfound = false;

	FileInputStream ff = checkfileexist(filename);

	if(filenotfound){
		// file not found
		return(false);
	}

	getdatabuf(ee,ff);

	if(badimage){
		return(false);
	}

	return(true);
    }

    /**
     * Each reader rejects other extensions, so at most one of them attempts a decode.
     */
    public boolean readimage(String filename)   {

	if(readbmpimage(filename))return(true);
	if(readgifimage(filename))return(true);
	if(readjpgimage(filename))return(true);

	return(false);
    }

    /**
     * Writes the whole backing array of the buffer, replacing any existing file.
     */
    public void writedata(DataBufferByte db, String filename) throws IOException{
	FileOutputStream		         fo;

	fo = new FileOutputStream(filename);
	fo.write(db.getData());
	fo.close();

    }

    public DataBufferByte getdatabuf(ImageCodec ee,FileInputStream ff){

	DataBufferByte		db = null;
	ImageDecoder id;


// Breaking out of this labelled block on failure skips straight to closing the input stream.
future:	{
	try{
		id = ee.createImageDecoder(ff,null);
	}catch (RuntimeException e){
		// A decoder that cannot be created marks the image bad, so the read*image callers fail.
		badimage = true;
		break future;
	}

	try{

		id.getNumPages();

		RenderedImage	 ri = id.decodeAsRenderedImage(0);
		WritableRaster tile = (WritableRaster) ri.getTile(0,0);
		db = (DataBufferByte) tile.getDataBuffer();

		tile.getParent();

		currentWidth = tile.getWidth();
	        currentHeight = tile.getHeight();

	        currentMinX = tile.getMinX();
	        currentMinY = tile.getMinY();

		numband = tile.getNumBands();

		tile.getSampleModel();

		tile.getNumDataElements();

		image = db.getData();

		FileOutputStream		         fo;

		if (debugf) {
		fo = new FileOutputStream("c:\\testaaa3.txt");
		fo.write(image);
		fo.close();
		}

		int len = image.length;

		int	bit = 1;

		// guess the bits per pixel from the ratio of pixels to buffer bytes
		int	totaldot = currentHeight * currentWidth;
		// The pixel-to-byte ratio picks the depth, and later tests override earlier ones; for a
		// 64x16 one-bit image, 1024 pixels against 128 bytes lies between 896 and 1152, so bit is
		// 1, and if nothing matches, bit stays 1.
		if((totaldot<(len*9))&(totaldot>(len*7)))	bit = 1;
		if((totaldot<(len*3))&(totaldot>(len*1)))	bit = 4;
		if((totaldot)==(len))
							bit = 8;
		if((totaldot*3)==(len))
							bit = 24;

		// For that example, 128/16 gives 8 bytes per line and a realwidth of 64 pixels.
		int bytesperline = len/currentHeight;
		int realwidth = bytesperline * 8;

		switch(bit){
		case 1:
			realwidth = bytesperline * 8;
   			break;
		case 4:
			realwidth = bytesperline * 2;
	   		break;
		case 8:
			realwidth = bytesperline;
	   		break;
		case 24:
			realwidth = bytesperline / 3;
	   		break;
		}

		// Holds one byte per pixel: 0 where the source pixel is set and 1 otherwise.
		byte [] realdata = new byte[realwidth * currentHeight];	// 每byte一個點

		byte [] bitm = new byte[8];
		bitm[0] = (byte)(0x80);
		bitm[1] = (byte)(0x40);
		bitm[2] = (byte)(0x20);
		bitm[3] = (byte)(0x10);
		bitm[4] = (byte)(0x08);
		bitm[5] = (byte)(0x04);
		bitm[6] = (byte)(0x02);
		bitm[7] = (byte)(0x01);

//  byte image  -> realdata

		int ptr = 0;
		byte [] nibble = new byte[2];
		nibble[0] = (byte)(0xf0);
		nibble[1] = (byte)(0x0f);

		for(int i=0;i<currentHeight;i++){
			switch(bit){
			   case 1:
				for(int j=0;j<bytesperline;j++){
					for(int k=0;k<8;k++){
						// bitm[k] selects bit 7-k, so the leftmost pixel of each byte comes from
						// its high bit.
						if((image[j+i*bytesperline]&(bitm[k])) == (bitm[k])){
							realdata[ptr] = 0;	// black
						}else{
							realdata[ptr] = 1;	// white
						}
						ptr++;
					}
				}
		   		break;
			   case 4:
				for(int j=0;j<bytesperline;j++){
					for(int k=0;k<2;k++){
						// Each nonzero nibble gives 0, the high nibble before the low one.
						if((image[j+i*bytesperline]&(nibble[k])) != 0){
							realdata[ptr] = 0;	// black
						}else{
							realdata[ptr] = 1;	// white
						}
						ptr++;
					}
				}
		   		break;
			   case 8:
				for(int j=0;j<bytesperline;j++){
					if((image[j+i*bytesperline]&(bitm[0])) != 0){
						realdata[ptr] = 0;
					}else{
						realdata[ptr] = 1;
					}
					ptr++;
				}
		   		break;
			   case 24:
				// Steps three bytes per pixel and tests only the high bit of the first byte of
				// each triple.
				for(int j=0;j<bytesperline;j+=3){
					if((image[j+i*bytesperline] & bitm[0]) != 0){
						realdata[ptr] = 0;
					}else{
						realdata[ptr] = 1;
					}
					ptr++;
				}
		   		break;
			}
		}


		// A height of 10 gives two bands; rows 10 to 15 of the second band are left as zero bits.
		acheight = (int)Math.ceil(currentHeight/8.0);
		acwidth = (int)Math.ceil(realwidth/8.0);

		// pack every 8 rows into one byte per column, top row in the high bit
		byte [][] buf2 = new byte[acheight][acwidth*8];
		for(int i=0;i<acheight;i++){
			for(int j=0;j<acwidth*8;j++){
	                    buf2[i][j]=0;
			    for(int k=0;k<8;k++){
	                        int row = i*8+k;
				if(row < currentHeight){
				   int pixel = row*realwidth+j;
				   // Columns at or past currentWidth stay zero, so padding out to acwidth*8 is
				   // blank.
				   if(j < currentWidth){
				      		int op = realdata[pixel];
				      		if(op==1){
				      			op = buf2[i][j];
				      			// Each k adds a different bit exactly once, so the sum acts as
				      			// setting that bit: row i*8 goes to 0x80 and row i*8+7 to 0x01.
				      			op = op + bitm[k];
				      			buf2[i][j] = (byte)op;
				      		}
				   }
				}
	                    }
			}
		}

		if (debugf) {
		fo = new FileOutputStream("c:\\testaaa1.txt");
		fo.write(realdata);
		fo.close();

		fo = new FileOutputStream("c:\\testaaa2.txt");
                for(int i = 0 ; i < acheight ; i++){
		    fo.write(buf2[i]);
		}
		fo.close();

		fo = new FileOutputStream("c:\\testaaa.txt");
                for(int i = 0 ; i < acheight ; i++){
		    for(int k=0;k<8;k++){
                    	for(int j=0; j<acwidth*8; j++) {
				byte oop;
               			if(((buf2[i][j])&(bitm[k]))==bitm[k]){
					oop = '1';
               			}else{
					oop = ' ';
	               		}
				fo.write(oop);
	            	}
			// Ends each text row of the dump with CR LF.
			byte oop = (byte)13;
			fo.write(oop);
			oop = 10;
			fo.write(oop);
		    }
	        }
		fo.close();
		}

		byte [] buf3 = new byte[acheight*acwidth*8];

		ptr = 0;
		// Stores the bands column by column, so the bytes for column j sit at j*acheight up to
		// j*acheight+acheight-1; with acheight 2, that is column 0 band 0, column 0 band 1, then
		// column 1 band 0.
		for(int j=0;j<acwidth*8;j++){
			for(int i=0;i<acheight;i++){
				buf3[ptr] = buf2[i][j];
				ptr++;
			}
		}
		image = buf3;

		if (debugf) {
		fo = new FileOutputStream("c:\\testaaa4.txt");
		fo.write(image);
		fo.close();
		}

	}catch (IOException e){
		badimage = true;
		System.out.println("decode as renderedimage");
		break future;
	}
}

		// the decoded image is kept, so the file is let go
		try {
			// Reached on success and after either break, so the stream is closed on every path; a
			// failed close is ignored.
			ff.close();
		} catch (IOException e) {
		}
				// Returns the tile's raw buffer, not the packed bitmap, and null when decoding
				// failed before the buffer was fetched.
				return(db);
    }

}
