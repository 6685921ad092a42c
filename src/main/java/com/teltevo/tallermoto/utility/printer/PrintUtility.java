/*
 * Builds an ESC/POS byte stream for a receipt printer and writes it to the stream it is given,
 * which may belong to a Bluetooth or a network socket. A caller resets the printer first, then
 * prints text lines, column rows and images in order, and ends with printNewLineAndCut and
 * closeSocket. Characters per line come from the length of the separator line passed in; the image
 * width in dots comes from the paper size. Every write turns an IOException into an
 * UncheckedIOException, so a lost connection stops the print at the first write that fails.
 */
package com.teltevo.tallermoto.utility.printer;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Writes a ticket to a thermal printer as ESC/POS commands. Text goes in code page PC850, which has
 * the Spanish letters; a line is as wide as the separator line.
 */
public class PrintUtility {
    /**
     * IBM850 is Java's name for code page 850, which ESC t 2 selects on the printer. The encoding
     * and the printer's code page must agree, or accented letters print wrong.
     */
    private static final Charset CODE_PAGE = Charset.forName("IBM850");
    private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;

    /**
     * closeSocket flushes this stream but never closes it directly.
     */
    private final OutputStream outputStream;
    private final BluetoothSocket bluetoothSocket;
    private final Socket clientSocket;
    private final Context context;
    /**
     * Characters per line, taken from the separator line's length; a 48-character separator gives
     * 48 columns.
     */
    private final int width;
    /** Raster width in dots: 576 for an 80 mm head, 384 for 58 mm (paper size 1). */
    private final int dots;

    public PrintUtility(int sizePaper, OutputStream outputStream, String font, String linePrint,
                        BluetoothSocket bluetoothSocket, Socket clientSocket, Context context) {
        this.outputStream = outputStream;
        this.bluetoothSocket = bluetoothSocket;
        this.clientSocket = clientSocket;
        this.context = context;
        // linePrint must not be null, since only its length is used.
        this.width = linePrint.length();
        // Any paper size other than 1 gets the 80 mm width.
        this.dots = sizePaper == 1 ? 384 : 576;
    }

    /** ESC @: back to the printer's defaults; then ESC t 2: code page PC850. */
    public void printResetCommand() {
        // The order matters: ESC @ clears every earlier setting, the code page included, so ESC t
        // must follow it.
        write(new byte[]{ESC, '@', ESC, 't', 2});
    }

    /** One line of text; size 0 normal, 2 double; align 0 left, 1 center, 2 right. */
    public void printCustom(String text, byte size, byte align) {
        // GS ! 0x11 doubles both width and height; any size other than 2 prints at normal size.
        // The alignment set with ESC a stays in force for the lines that follow.
        write(new byte[]{GS, '!', size == 2 ? (byte) 0x11 : 0x00, ESC, 'a', align});
        write(text.getBytes(CODE_PAGE));
        // After the line feed the size goes back to normal, so the next text is not enlarged. The
        // alignment is not reset.
        write(new byte[]{LF, GS, '!', 0x00});
    }

    public void printNewLine() {
        write(new byte[]{LF});
    }

    /** Quantity, description and total in columns; a long description continues on the next lines. */
    public void colunm(String quantity, String description, String total) {
        // Passing an empty price drops the unit-price column and gives its 12 characters to the
        // description.
        columns(quantity, description, "", total);
    }

    /** Quantity, description, unit price and total in columns. */
    public void colunm(String quantity, String description, String price, String total) {
        columns(quantity, description, price, total);
    }

    private void columns(String quantity, String description, String price, String total) {
        // Fixed widths are 6 for quantity, 12 for unit price when shown, and 14 for total; the
        // description gets the rest. With a 48-character line that is 48 − 6 − 12 − 14 = 16, or 28
        // without a price.
        int right = 14, middle = price.isEmpty() ? 0 : 12, left = 6;
        // The line must be wider than the fixed columns (more than 32 with a price, or more than
        // 20 without) so that each pass takes at least one character of the description.
        int descWidth = width - left - middle - right;
        String rest = description;
        boolean first = true;
        // The do-while always prints at least one row, even for an empty description.
        do {
            // With descWidth 16, a 40-character description prints in rows of 16, 16 and 8
            // characters.
            String part = rest.length() > descWidth ? rest.substring(0, descWidth) : rest;
            rest = rest.substring(part.length());
            // Quantity, price and total appear only on the first row; later rows leave those
            // columns blank. Text longer than its column is cut by pad.
            String line = pad(first ? quantity : "", left, false) + pad(part, descWidth, false)
                    + (middle > 0 ? pad(first ? price : "", middle, true) : "") + pad(first ? total : "", right, true);
            // Left alignment is set on every row, because alignment from earlier centred text
            // would otherwise carry over.
            write(new byte[]{ESC, 'a', 0});
            write(line.getBytes(CODE_PAGE));
            write(new byte[]{LF});
            first = false;
        } while (!rest.isEmpty());
    }

    private static String pad(String text, int size, boolean right) {
        // Text at or over the size is cut to fit, so the columns never shift.
        if (text.length() >= size) return text.substring(0, size);
        // A new char array is filled with NUL characters, which replace turns into spaces; a size
        // of 6 with "2" gives five spaces.
        String spaces = new String(new char[size - text.length()]).replace('\0', ' ');
        // right puts the spaces first, which lines numbers up on the column's right edge.
        return right ? spaces + text : text + spaces;
    }

    /** The logo at that address, or null when it can't be had. Runs off the main thread. */
    public Bitmap decodeLogo(String url) {
        try {
            // submit().get() blocks until Glide has the bitmap, which is why this must run off the
            // main thread. Any failure, including a bad URL or no network, returns null, and
            // printPhoto then prints nothing.
            return Glide.with(context).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** GS v 0: the image in black and white, centred, scaled to the paper when wider. */
    public void printPhoto(Bitmap bitmap) {
        // A null bitmap, such as one from decodeLogo, prints nothing.
        if (bitmap == null) return;
        if (bitmap.getWidth() > dots)
            bitmap = Bitmap.createScaledBitmap(bitmap, dots, bitmap.getHeight() * dots / bitmap.getWidth(), false);
        // Each row packs 8 pixels per byte, rounding up, so an image 300 pixels wide needs 38
        // bytes per row.
        int bytesWide = (bitmap.getWidth() + 7) / 8, height = bitmap.getHeight();
        byte[] data = new byte[8 + bytesWide * height];
        // GS v 0 with mode 0, followed by the width in bytes and the height in dots, each written
        // low byte first; a height of 300 is sent as 0x2C, 0x01.
        byte[] header = {GS, 'v', '0', 0, (byte) bytesWide, (byte) (bytesWide >> 8), (byte) height, (byte) (height >> 8)};
        System.arraycopy(header, 0, data, 0, header.length);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Integer luminance uses weights of 299, 587 and 114 per thousand. Pure red gives
                // 255 * 299 / 1000 = 76, so it prints black.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // Only pixels that are dark and mostly opaque set a bit, so transparent areas stay
                // white. The leftmost pixel of each byte is its top bit, so x = 9 sets 0x40 in
                // byte 1 of the row.
                if (Color.alpha(pixel) > 127 && luminance < 128)
                    data[8 + y * bytesWide + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        // Centres the image. This alignment also stays in force for whatever is printed next.
        write(new byte[]{ESC, 'a', 1});
        write(data);
        write(new byte[]{LF});
    }

    /** Feeds three lines and cuts the paper (GS V 1). */
    public void printNewLineAndCut() {
        // ESC d 3 feeds three lines, and then GS V 1 cuts the paper.
        write(new byte[]{ESC, 'd', 3, GS, 'V', 1});
    }

    /** Sends what is buffered and closes the printer's connection, also after a failed print. */
    public void closeSocket() {
        try {
            // A failed flush is only logged, so the sockets below still get closed.
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Each socket is closed only when it was given.
            if (clientSocket != null) clientSocket.close();
            if (bluetoothSocket != null) bluetoothSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write(byte[] bytes) {
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            // Wrapping keeps checked exceptions out of the print methods. A caller that catches
            // UncheckedIOException should still call closeSocket.
            throw new UncheckedIOException(e);
        }
    }
}
