/*
 * Renders text as a square QR code bitmap sized in dp, painting set modules opaque black and all
 * other pixels opaque white.
 */
package com.dalvelio.launcher2.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dalvelio.launcher2.YellApplication;

public final class QRCode
{

    public static Bitmap getQRCodeImage(String text, int widthDp)
    {
        int dim;
        // Converts dp to physical pixels with truncation, so 100 dp at density 1.5 gives 150 for
        // both sides.
        dim = (int) (widthDp * YellApplication.getAppContext().getResources().getDisplayMetrics().density);
        Writer qrCodeWriter = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try
        {
            bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, dim, dim);
        }
        catch (WriterException e) 
        {
            // Callers get null when encoding fails and must check for it.
            return null; 
        }

        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        
        int[] pixels = new int[matrixWidth * matrixHeight];
        
        for (int y = 0; y < matrixHeight; y++)
        {
            // Pixels are row-major, so offset starts row y and matches the matrixWidth stride
            // given to setPixels.
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) 
            {
                pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bmp = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bmp;
    }

}
