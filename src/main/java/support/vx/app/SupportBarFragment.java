/*
 * Wraps a SupportFragment's root view as a bar with an optional title view and back view, found by
 * their ids. It is not a Fragment itself. The root view is read once in the constructor, so the
 * bar must be built after the fragment has a view; otherwise every lookup returns null.
 * Availability and the host activity both come from the wrapped fragment.
 */
package support.vx.app;

import android.view.View;
import android.widget.TextView;

import support.vx.R;
import support.vx.lang.Available;
import support.vx.util.ViewUtil;

public class SupportBarFragment implements Available {

    private SupportFragment mFragment;

    private View mView;

    private TextView mTitle;

    private View mBack;

    public SupportBarFragment(SupportFragment fragment) {
        this.mFragment = fragment;
        this.mView = this.mFragment.getView();
        this.mTitle = findViewByID(R.id.supportBarTitle);

        fixTitleIfUnkown();

        mBack = findViewByID(R.id.supportBarBack);
        if (mBack != null) {
            // The click goes through SupportActivity.onBackPressed, so the fragment back stack and
            // confirmBackPressed apply just as they do for the hardware back key.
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
            // Only a title whose text equals the R.string.unkown resource is replaced, with the
            // host activity's simple class name. When a title view exists, the fragment must be
            // attached to an activity at this point.
            if (unkown.equals(mTitle.getText().toString())) {
                String activityClassName = getSupportActivity().getClass().getSimpleName();
                mTitle.setText(activityClassName);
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
        return this.mFragment.getSupportActivity();
    }

    @Override
    public boolean isAvailable() {
        return mFragment.isAvailable();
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
