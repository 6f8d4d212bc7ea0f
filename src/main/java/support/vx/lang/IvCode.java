/*
 * Makes an image check code: Builder.build picks four characters from a 31-character alphabet and
 * draws each into its own quarter of a 240 by 90 bitmap, with random shift and tilt. It then draws
 * noise lines across the text and returns the text together with the bitmap, so the caller can
 * show getBitmap and keep getText for the answer.
 */
package support.vx.lang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Image check code: a random text drawn into a bitmap, which the user types back.
 */
public class IvCode {

    private final String mText;
    private final Bitmap mBitmap;

    private IvCode(String text, Bitmap bitmap) {
        mText = text;
        mBitmap = bitmap;
    }

    public String getText() {
        return mText;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    public static class Builder {

        /**
         * Letters and digits that cannot be mistaken for one another (no 0/O, 1/I/L).
         */
        private static final String CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
        private static final int LENGTH = 4;
        private static final int WIDTH = 240;
        private static final int HEIGHT = 90;
        private static final int NOISE_LINES = 4;

        private int mBackgroundColor = Color.WHITE;
        private int mTextColor = Color.BLACK;

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public IvCode build() {
            Random random = new Random();
            StringBuilder text = new StringBuilder(LENGTH);
            for (int i = 0; i < LENGTH; i++) {
                // nextInt(31) gives an index from 0 to 30, so each of the 31 characters is equally
                // likely at every position.
                text.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }

            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(mBackgroundColor);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(mTextColor);
            paint.setFakeBoldText(true);
            // The text is 54 px tall (60% of the 90 px height), leaving room for the vertical
            // jitter below.
            paint.setTextSize(HEIGHT * 0.6f);

            // Each character gets its own cell, with a small random shift and tilt.
            int cell = WIDTH / LENGTH;
            for (int i = 0; i < LENGTH; i++) {
                String c = String.valueOf(text.charAt(i));
                // Each cell is 60 px wide; the glyph is centred in its cell and then moved by -4
                // to +4 px. The baseline sits near 63 px, moved by -5 to +5 px.
                float x = i * cell + (cell - paint.measureText(c)) / 2 + random.nextInt(9) - 4;
                float y = HEIGHT * 0.7f + random.nextInt(11) - 5;
                // Saving and restoring the canvas limits the tilt of -15 to +15 degrees, taken
                // around the glyph's baseline start, to this one character.
                canvas.save();
                canvas.rotate(random.nextInt(31) - 15, x, y);
                canvas.drawText(c, x, y, paint);
                canvas.restore();
            }

            // The lines reuse the text paint, so they share the text colour and cross the
            // characters, which were drawn before them.
            paint.setStrokeWidth(2);
            for (int i = 0; i < NOISE_LINES; i++) {
                canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                        random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
            }
            return new IvCode(text.toString(), bitmap);
        }
    }

}
