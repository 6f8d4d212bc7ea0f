/*
 * Builds one IvCode with white background and black text, then checks its text against a
 * restricted alphabet, its bitmap size against its reported size, and counts pixels whose blue
 * channel is below 0x80. NATIVE graphics mode makes Robolectric really draw, so text pixels exist
 * to count.
 */
package support.vx.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IvCodeTest {

    @Test
    public void codeIsFourReadableCharactersDrawnOnTheBackground() {
        IvCode ivCode = new IvCode.Builder().setBackgroundColor(Color.WHITE).setTextColor(Color.BLACK).build();

        // Four characters, with 0, 1, I, L and O left out of the class.
        assertTrue(ivCode.getText(), ivCode.getText().matches("[2-9A-HJKMNP-Z]{4}"));
        Bitmap bitmap = ivCode.getBitmap();
        assertEquals(bitmap.getWidth(), ivCode.getWidth());
        assertEquals(bitmap.getHeight(), ivCode.getHeight());
        // Alpha is forced to full, so only the color channels of the corner pixel are compared
        // with white.
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0) | 0xff000000);
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if ((bitmap.getPixel(x, y) & 0xff) < 0x80) {
                    dark++;
                }
            }
        }
        // More than 100 dark pixels shows text was drawn onto the white background.
        assertTrue("text drawn: " + dark, dark > 100);
    }
}
