/*
 * Finds the title and back views of a SupportActivity's bar in its window's decor view, once, when
 * constructed. A title that still reads the R.string.unkown text is replaced by the activity's
 * class name, and a click on the back view calls the activity's onBackPressed. Availability
 * follows the activity, and the instance findViewByID searches the decor view, returning null when
 * none is held.
 */
package support.vx.app;

import android.view.View;
import android.widget.TextView;

import support.vx.R;
import support.vx.lang.Available;
import support.vx.util.ViewUtil;

/**
 * Helper that wraps an activity's title bar (the activity twin of SupportBarFragment): the title
 * view supportBarTitle and the back view supportBarBack, looked up in the activity's window.
 */
public class SupportBar implements Available {

    private SupportActivity mActivity;

    private View mView;

    private TextView mTitle;

    private View mBack;

    public SupportBar(SupportActivity activity) {
        this.mActivity = activity;
        // Must be built after setContentView; otherwise the lookups return null.
        this.mView = activity.getWindow().getDecorView();
        this.mTitle = findViewByID(R.id.supportBarTitle);

        fixTitleIfUnkown();

        mBack = findViewByID(R.id.supportBarBack);
        // A layout without a back view gets no listener, and getBack() then returns null.
        if (mBack != null) {
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSupportActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * 填充空标题
     */
    private void fixTitleIfUnkown() {
        if (mTitle != null) {
            String unkown = getSupportActivity().getResources().getString(R.string.unkown);
            // Only an exact match is replaced; any other text, an empty one included, is left as
            // it is.
            if (unkown.equals(mTitle.getText().toString())) {
                mTitle.setText(getSupportActivity().getClass().getSimpleName());
            }
        }
    }

    public TextView getTitle() {
        return mTitle;
    }

    public View getBack() {
        return mBack;
    }

    protected SupportActivity getSupportActivity() {
        return mActivity;
    }

    @Override
    public boolean isAvailable() {
        return mActivity.isAvailable();
    }

    public View getView() {
        return mView;
    }

    public <T extends View> T findViewByID(int id) {
        return (mView == null) ? null : ViewUtil.<T>findViewByID(mView, id);
    }

    public static <T extends View> T findViewByID(View view, int id) {
        return ViewUtil.findViewByID(view, id);
    }

}
