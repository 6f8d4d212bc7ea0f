/*
 * Shows two kinds of layout-based dialog over a Robolectric activity and checks their views and
 * how they close. The SimpleDialog subclass fills its content text and OK button in the
 * no-argument onCreate() hook; the test reads that text back through its view id and checks that
 * OK dismisses the dialog. The anonymous FreeDialog, built from a layout id, looks up its views
 * with findViewByID after super.onCreate; its Cancel button must fire the cancel listener and
 * close the dialog. The main looper is idled after show() and after each click, so posted work
 * runs before the asserts.
 */
package support.vx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.util.SimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Dialogs made from a layout: SimpleDialog binds its views in onCreate and hands on to the
 * screen's own onCreate(); an anonymous FreeDialog wires its buttons in its onCreate override.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeDialogTest {

    @Test
    public void simpleDialogShowsItsLayoutAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test relies on content and btnOk being bound already when this hook runs after
        // show().
        SimpleDialog dialog = new SimpleDialog(activity) {
            @Override
            protected void onCreate() {
                content.setText("确定退出登录吗？");
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertEquals("确定退出登录吗？", ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        // performClick returns true only when a click listener is attached, so this also proves
        // onCreate() wired the button.
        assertTrue(dialog.btnOk.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anonymousDialogFindsItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] cancelled = {false};
        FreeDialog dialog = new FreeDialog(activity, R.layout.house_list_dialog_load_cityarea) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                // Called first so the dialog's own setup runs before any of its views are looked
                // up.
                super.onCreate(savedInstanceState);
                TextView text = findViewByID(R.id.text);
                text.setText("正在连接...");
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
            }
        };
        // A one-element array lets the lambda record the cancel, since captured locals must be
        // effectively final.
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = dialog.findViewByID(R.id.text);
        assertEquals("正在连接...", text.getText().toString());
        dialog.findViewByID(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dialog.cancel() calls the cancel listener and also dismisses, so both checks come from
        // one click.
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }
}
