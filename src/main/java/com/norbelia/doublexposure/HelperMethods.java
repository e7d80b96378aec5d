package com.norbelia.doublexposure;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Static bitmap helpers; both methods work on a new copy made by Bitmap.copy and leave the source
 * bitmap as it was.
 */
public class HelperMethods {
    /**
     * Adaptive threshold: a pixel turns black when it is more than t (15%) darker than the mean of
     * the window around it, found in constant time from a summed area table.
     */
    public static Bitmap GrayscaleToBin(Bitmap source) {
        // RGB_565 has no alpha channel, so the 0 and 0xFFFFFF written at the end read back as
        // opaque black and opaque white; alphaToBlack depends on that.
        Bitmap bm = source.copy(Bitmap.Config.RGB_565, true);
        int width = bm.getWidth();
        int height = bm.getHeight();
        //pixels[] --> stores pixel values of bitmap.
        int [] pixels = new int [width * height];
        bm.getPixels(pixels, 0, width, 0, 0, width, height);
        // binarised pixel values are stored in threshold[]
        int size = width * height;
        // For a 640 px wide image, s = 80 and s2 = 40.
        int s = width / 8;   // size of mask(local window) to define at 1/8 the width Of Image
        int s2 = s >> 1; //  Right shift operator ==> (s / 2).
        double t = .15; // pixel above 'T' in the local window will be white
        //  (Threshold)
        double it = 1.0 - t;  // ( Feature , i.e input threshold to be supplied,
        // can be used to adjust the threshold or can be used for adaptive thresholding)

        int[] integral = new int[size]; // Array of integral image
        int[] threshold = new int[size];// Thresholded image

        int x1,y1,x2,y2;   //Coordinates of the parts of the image for summed area table
        int diff,sum,ind,ind1,ind2,ind3;

        // Integral of the first column (running sum down the column)

        sum = 0;
        for (ind = 0; ind < size; ind += width) {
            // Only the lowest byte, the blue channel, counts as intensity; on grey input all
            // channels are equal.
            sum += (pixels[ind] & 0xFF);
            integral[ind] = sum;
        }

        // Integral Image is calculated = output array (sum of intensity of rectangular area(Summed Area Table))

        x1 = 0;
        for (int i = 1; i < width; i++) {
            // set the left corners
            sum = 0;
            // The pixel judged is s2 columns behind i, and ind3 walks down its column s2 rows
            // behind j, so the window's right and bottom edges are already summed.
            ind3 = i-s2;
            // do the first corner if needed
            if(i > s)
                x1 = i - s;
            diff = i - x1;

            // Top left hand corner of the local area to x1,y1
            for (int j = 0; j < height; j++) {
                ind = i+(j*width);
                sum += (pixels[ind] & 0xFF);
                // sum of the values of the lowest colour byte of the pixels in this column
                // sum = s(x1,y1) + (sum(x2,y2)) - (sum(x2,y1)) - (sum(x1,y2))
                integral[ind] = integral[ind - 1] + sum;
                // integral Image is being calculated here
                if ((i >= s2) && (j >= s2)) {
                    if(j < s)
                        y1 = 0;
                    else
                        y1 = j - s;
                    ind1 = y1*width;
                    ind2 = j*width;
                    // Pixel times window area is compared with the window sum times 0.85, which
                    // avoids a division. Example: with a window mean of 100, a pixel of 84 gives
                    // 84 < 85 and turns black, while 86 stays white.
                    if (((pixels[ind3] & 0xFF) * (j-y1) * diff) < (integral[ind2+i] - integral[ind1+i] - integral[ind2+x1] + integral[ind1+x1])* it) {
                        threshold[ind3] = 0; // set pixel value to 0 (black)
                    } else
                        threshold[ind3] = 0xFFFFFF; // set pixel value to ( 16777215 i.e. white)
                    ind3+=width;
                }
            }
        }

        // Fill the right edge of each row and the whole of the last rows

        y1 = 0;
        // The first pass never reaches the last s2 columns or the last s2 rows; this pass fills
        // them, with windows clipped to the image.
        for (int j = 0; j < height; j++) {
            int i = 0;
            y2 = height-1;
            if(j < height-s2){
                i = width-s2;
                y2 = j+s2;
            }
            ind = i+(j*width);
            // y1 is never reset and only grows, so the value from the previous row carries over.
            if(j > s2)
                y1 = j-s2;
            ind1 = y1*width;
            ind2 = y2*width;
            diff = y2 - y1;
            for (; i < width; i++) {
                if (i < s2)
                    x1 = 0;
                else
                    x1 = i - s2;
                x2 = i + s2;
                if (x2 >= width)
                    x2 = width - 1;
                if (((pixels[ind] & 0xFF) * (x2-x1) * diff) < (integral[ind2 + x2] - integral[ind1+x2] - integral[ind2+x1] + integral[ind1+x1])* it) {
                    threshold[ind] = 0;
                } else
                    threshold[ind] = 0xFFFFFF;
                ind++;
            }
        }

        bm.setPixels(threshold, 0, width, 0, 0, width, height);
        return bm;
    }

    public static Bitmap alphaToBlack(Bitmap image) {

        // Make opaque black pixels fully transparent

        Bitmap myBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        int[] allpixels = new int[myBitmap.getHeight() * myBitmap.getWidth()];
        myBitmap.getPixels(allpixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());
        myBitmap.setHasAlpha(true);

        for(int i =0; i<allpixels.length; i++) {
            // Only opaque black matches; every other value, including black with other alpha, is
            // kept.
            if(allpixels[i] == Color.BLACK)
                allpixels[i] = 0;
        }
        myBitmap.setPixels(allpixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());
        return myBitmap;

    }
}
