/*
 * Lets the user enter or edit a bank card, with its number, holder name, bank, branch and a
 * province-city pair picked on wheels, and then sends it to the server. open puts the card in a
 * temporary in-memory store keyed by the intent and sets an edit flag. onCreateSupport takes the
 * card out again and fills the form from it, or starts from an empty BankCard. checkInfo validates
 * the fields and copies them into that card, and AddOrEditBankCardLoader runs the request behind a
 * blocking dialog, offers a retry on network errors and finishes the activity on success.
 * BankAreaDialog writes the chosen province and city back into mBankProvince, mBankcity and the
 * city text.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BankCardAddOrEditApi;
import com.quavozo.app.api.impl.entity.BankCard;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class BankCardAddOrEditActivity extends SupportActivity {
    /**
     * The shared app singleton. Its temporary memory store, keyed by the intent, carries the card
     * from open to onCreateSupport.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private AreaData mAreaData;
    private EditText mBankCardNumberEdit;
    private EditText mBankCardNameEdit;
    private EditText mBankTypeEdit;
    private EditText mBankBranchEdit;
    private TextView mBankCityEdit;
    private View mOkBtn;
    private BankAreaDialog mBankAreaDialog;
    private BankCard mBankCard;
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_BANK_CARD = "extra_bank_card";
    /**
     * Read from EXTRA_TYPE. It picks the title and the result toasts, and the loader passes it to
     * the API.
     */
    private boolean mIsEdit;

    /**
     * Set by the area dialog's OK button, or rebuilt from the card in initValue. A null mBankcity
     * blocks submission in checkInfo.
     */
    private AreaEntry mBankcity;
    private AreaEntry mBankProvince;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // made here, not as a field: its DAO reads the assets, which the activity has only once attached
        mAreaData = new AreaData(this);
        setContentView(R.layout.activity_bank_card_add_or_edit);
        // If this yields null, an empty BankCard is created below instead of filling the form.
        mBankCard = (BankCard) mData.getTmpMemoryData().removeIntentObject(getIntent(), EXTRA_BANK_CARD);
        mIsEdit = getIntent().getBooleanExtra(EXTRA_TYPE, false);
        new SupportBar(this).getTitle().setText(mIsEdit ? "修改银行卡信息" : "添加银行卡");
        // initView must run before initValue, which writes into the views that initView finds.
        initView();
        if (mBankCard != null) {
            initValue();
        } else {
            // checkInfo fills this card on submit. In edit mode the passed card is updated in
            // place, so fields this form does not show keep their values.
            mBankCard = new BankCard();
        }

    }

    private void initView() {
        mBankCardNumberEdit = (EditText) findViewByID(R.id.bankCardNumberEdit);
        mBankCardNameEdit = (EditText) findViewByID(R.id.bankCardNameEdit);
        mBankTypeEdit = (EditText) findViewByID(R.id.bankTypeEdit);
        mBankBranchEdit = (EditText) findViewByID(R.id.bankBranchEdit);
        mBankCityEdit = (TextView) findViewByID(R.id.bankCityEdit);
        mOkBtn = findViewById(R.id.okBtn);
        TextViewUtil.bankCardNumAddSpace(mBankCardNumberEdit);
        // Built once and reused, so the province list is loaded once. Each show creates a new
        // FreeDialog.
        mBankAreaDialog = new BankAreaDialog();
        mBankCityEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mBankAreaDialog.show();

            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkInfo()) {
                    // A new loader is made for each tap, and checkInfo has already written the
                    // form values into mBankCard. The loader holds this activity only through a
                    // weak reference.
                    new AddOrEditBankCardLoader(BankCardAddOrEditActivity.this, mBankCard, mIsEdit).execute();
                }
            }
        });
    }

    /**
     * Copies the card into the form and rebuilds the province and city entries from its ids and
     * names. Submitting without reopening the area dialog therefore keeps the saved location. The
     * city text uses the "province-city" form that BankAreaDialog.initData splits on "-".
     */
    public void initValue() {
        mBankCardNumberEdit.setText(mBankCard.cardNumber);
        mBankCardNameEdit.setText(mBankCard.realName);
        mBankTypeEdit.setText(mBankCard.bankName);
        mBankBranchEdit.setText(mBankCard.branchBankName);
        mBankCityEdit.setText(mBankCard.provinceName + "-" + mBankCard.cityName);
        mBankcity = new AreaEntry();
        mBankProvince = new AreaEntry();
        mBankcity.setId(mBankCard.cityId);
        mBankcity.n = mBankCard.cityName;
        mBankProvince.setId(mBankCard.provinceId);
        mBankProvince.n = mBankCard.provinceName;
    }

    /**
     * Checks the fields in form order and stops at the first empty one, showing a toast and
     * returning false. Only when every check passes does it copy the trimmed values into mBankCard
     * and return true, so a failed check leaves the card unchanged. For example, " 6222 0000 " is
     * trimmed to "6222 0000", and the space removal then makes it "62220000".
     */
    private boolean checkInfo() {
        String bankCardNumber = mBankCardNumberEdit.getText().toString().trim().replace(" ", "");
        if (EmptyUtil.isEmpty(bankCardNumber)) {
            showToast("请填写银行卡号");
            return false;
        }

        String bankCardName = mBankCardNameEdit.getText().toString().trim();
        if (EmptyUtil.isEmpty(bankCardName)) {
            showToast("请填写银行卡开户姓名");
            return false;
        }

        String bankType = mBankTypeEdit.getText().toString().trim();
        if (EmptyUtil.isEmpty(bankType)) {
            showToast("请填写开户银行");
            return false;
        }

        String bankBranch = mBankBranchEdit.getText().toString().trim();
        if (EmptyUtil.isEmpty(bankBranch)) {
            showToast("请填写开户支行");
            return false;
        }

        // Only the city is checked. It is null when the chosen province had no cities, so that
        // choice cannot be submitted. mBankProvince is set whenever mBankcity is, so the province
        // reads below have a value.
        if (EmptyUtil.isEmpty(mBankcity)) {
            showToast("请选择银行卡办理城市  ");
            return false;
        }

        mBankCard.cardNumber = bankCardNumber;
        mBankCard.realName = bankCardName;
        mBankCard.bankName = bankType;
        mBankCard.branchBankName = bankBranch;
        mBankCard.cityId = mBankcity.getStrId();
        mBankCard.cityName = mBankcity.n;
        mBankCard.provinceId = mBankProvince.getStrId();
        mBankCard.provinceName = mBankProvince.n;
        return true;
    }

    private void showToast(String content) {
        if (content != null) {
            ToastUtil.showShort(content);
        }
    }

    /**
     * The province and city picker. Wheel 1 lists provinces, and its scroll listener (OnScrolled)
     * rebuilds wheel 2 with the cities of the shown province. Only wheels 1 and 2 feed the OK
     * result, and wheel 3 is hidden in initView.
     */
    public class BankAreaDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener {
        Context mContext;
        FreeDialog mDialog;
        WheelView mWheelView1;
        WheelView mWheelView2;
        WheelView mWheelView3;
        WheelView mWheelView4;
        List<AreaEntry> mList1 = new ArrayList<AreaEntry>();
        List<AreaEntry> mList2 = new ArrayList<AreaEntry>();
        List<AreaEntry> mList3 = new ArrayList<AreaEntry>();
        List<AreaEntry> mList4 = new ArrayList<AreaEntry>();
        TextView mDialogTitleText;
        FrameLayout mOkBtn;
        FrameLayout mCancelBtn;
        String defaultPid = "";

        /**
         * The positions to preselect. initData fills them from the current city text, and
         * showSimpleWheelView2 and showSimpleWheelView3 clamp them to the size of the new list.
         */
        private int index1 = 0;
        private int index2 = 0;
        private int index3 = 0;

        /**
         * mAreaData must already exist. onCreateSupport creates it before initView builds this
         * dialog.
         */
        public BankAreaDialog() {
            mContext = getContext();
            mList1 = mAreaData.getProvices();
        }

        /**
         * The wheel views exist only after FreeDialog.onCreate, so initView and initData run
         * there. The province wheel is then built from mList1 and moved to index1, the saved
         * province.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    BankAreaDialog.this.initView();
                    BankAreaDialog.this.initData();
                    SimpleDnameWheelView nameWheelView = new SimpleDnameWheelView(BankAreaDialog.this.mContext, mAreaData.getNameList(mList1), mWheelView1);
                    nameWheelView.setOnScrollerWheelViewListener(BankAreaDialog.this);
                    mWheelView1.setCurrentItem(index1);
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Clamps index2 to the last item before building the wheel. For example, index2 5 with 3
         * cities becomes 2, and an empty list gives -1.
         */
        public void showSimpleWheelView2(List<AreaEntry> list) {
            mList2 = list;
            if (index2 > mList2.size() - 1) {
                index2 = mList2.size() - 1;
            }
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList2), mWheelView2, index2);
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String data) {

                }
            });
        }

        /**
         * The same clamping as showSimpleWheelView2, applied to index3 and mList3.
         */
        public void showSimpleWheelView3(List<AreaEntry> list) {
            mList3 = list;
            if (index3 > mList3.size() - 1) {
                index3 = mList3.size() - 1;
            }
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList3), mWheelView3, index3);
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String data) {

                }
            });
        }

        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
            mWheelView4 = (WheelView) mDialog.findViewByID(R.id.wheelView4);
            mWheelView3.setVisibility(View.GONE);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("开户城市选择");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = "";
                    int s1 = mWheelView1.getCurrentItem();
                    // The province is always taken from wheel 1. The city is updated only when the
                    // chosen province has cities; otherwise mBankcity is cleared.
                    AreaEntry provinceData = mList1.get(s1);
                    text += provinceData.n;
                    mBankProvince = provinceData;

                    // Reads mList2, the list that wheel 2 was last built from. s2 is used only
                    // when that list is non-empty.
                    int s2 = mWheelView2.getCurrentItem();
                    if (mList2.size() > 0) {
                        text += "-" + mList2.get(s2).n;
                        mBankcity = mList2.get(s2);
                    } else {
                        mBankcity = null;
                    }
                    // The text is either "province" or "province-city". initData later splits it
                    // on "-" to preselect the wheels.
                    mBankCityEdit.setText(text);
                    mDialog.dismiss();
                }
            });
            mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        /**
         * Restores an earlier choice from the city text. For "A-B", mList2 becomes A's cities and
         * index1 is A's position in mList1, and mList3 becomes B's areas and index2 is B's
         * position in mList2. A third part only sets index3. Empty text leaves the indexes and
         * lists as they are.
         */
        private void initData() {
            String cityText = mBankCityEdit.getText().toString();
            if (!EmptyUtil.isEmpty(cityText)) {
                String[] parts = cityText.split("-");
                if (parts.length > 0) {
                    mList2 = mAreaData.getCitysByPname(parts[0]);
                    index1 = mAreaData.getIndex(parts[0], mList1);
                }
                if (parts.length > 1) {
                    mList3 = mAreaData.getAreasByCname(parts[1]);
                    index2 = mAreaData.getIndex(parts[1], mList2);
                }
                if (parts.length > 2) {
                    index3 = mAreaData.getIndex(parts[2], mList3);
                }
            }
        }

        /**
         * Receives the text shown on wheel 1, passes it to getCitysByPname and rebuilds wheel 2
         * with that province's cities, using the clamped index2. When there are no cities, wheel 3
         * is rebuilt empty.
         */
        @Override
        public void OnScrolled(String data) {
            String pnameId = data;
            mBankAreaDialog.showSimpleWheelView2(mAreaData.getCitysByPname(pnameId));
            if (mList2.size() > 0) {
                int cnameId = mList2.get(0).i;
            } else {
                mBankAreaDialog.showSimpleWheelView3(new ArrayList<AreaEntry>());
            }
        }
    }

    /**
     * Sends the add or edit request behind a dialog that the back key and outside taps cannot
     * close. execute refuses a second start while a load runs and does nothing after a success.
     * notifyLoadEnd resets the loading flag and drops the dialog references. The activity and the
     * dialog views are held weakly, so a pending request does not keep them alive.
     */
    public static class AddOrEditBankCardLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private WeakReference<BankCardAddOrEditActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private BankCard mBankCard;
        private boolean mIsEdit;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public AddOrEditBankCardLoader(BankCardAddOrEditActivity supportActivity, BankCard bankCard, boolean isEdit) {
            setFlagShow(7);
            mActivityRef = new WeakReference<BankCardAddOrEditActivity>(supportActivity);
            mBankCard = bankCard;
            mIsEdit = isEdit;
        }

        private BankCardAddOrEditActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws IllegalAccessError if a load is running and returns quietly once one has
         * succeeded. The flag is set inside the lock, so two callers cannot both start a load.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Throws if no load is running. It records the result and clears the shared dialog fields
         * under the lock, then dismisses the dialog outside the lock.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request starts from the dialog's onCreate, so the text and retry views exist
            // before startAssestApi reads them.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    TextView tv = (TextView) findViewByID(R.id.title);
                    tv.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Back presses and outside taps are ignored. Only the Cancel button ends a load early,
            // and it goes through this cancel listener, which reports failure.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry while a request runs, and onShowEnd shows it again after a network error.
         * This loader is passed both to the API constructor and as the callback to execute.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            BankCardAddOrEditActivity activity = getSupportActivity();
            if (activity != null) {
                BankCardAddOrEditApi api = new BankCardAddOrEditApi(this, mIsEdit);
                api.setmBankCard(mBankCard);
                api.execute(this);
            }
        }

        /**
         * False once the activity is gone or no longer available, or after notifyLoadEnd has
         * cleared mDialog.
         */
        @Override
        public boolean isAvailable() {
            BankCardAddOrEditActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            boolean isLoadSuccess = false;
            if (ExceptionUtil.isNetworkException(e)) {
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView textView = mDialogText.get();
                    View btnRetry = mDialogBtnRetry.get();
                    if (textView != null && btnRetry != null) {
                        textView.setText("网络错误\n解决问题后点击重试");
                        btnRetry.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                BankCardAddOrEditActivity activity = getSupportActivity();
                if (activity != null) {
                    if (result != null && result.isOk()) {
                        if (mIsEdit) {
                            ToastUtil.showShort("修改成功");
                        } else {
                            ToastUtil.showShort("添加成功");
                        }
                        activity.finish();
                    } else if (result != null && result.getStatusCode() == -8) {
                        ToastUtil.showShort("您已经添加了此银行卡，不能重复添加");
                    } else if (result != null && (result.getStatusCode() == -10 || result.getStatusCode() == -3)) {
                        ToastUtil.showShort("此银行卡已被其他用户使用，请您使用其他银行卡");
                    } else {
                        if (mIsEdit) {
                            ToastUtil.showShort("修改失败");
                        } else {
                            ToastUtil.showShort("添加失败");
                        }
                    }
                    // Success here means only that no exception came, even when the server
                    // rejected the card. A success makes a later execute return without resending.
                    isLoadSuccess = e == null;
                    notifyLoadEnd(isLoadSuccess);
                }
            }
        }

    }

    /**
     * The entry point. The card goes into the temporary store under this intent, and isEdit goes
     * into EXTRA_TYPE.
     */
    public static void open(Context context, BankCard bankCard, boolean isEdit) {
        MainData data = (MainData) MainData.getInstance();
        Intent intent = new Intent(context, BankCardAddOrEditActivity.class);
        data.getTmpMemoryData().putIntentObject(intent, EXTRA_BANK_CARD, bankCard);
        intent.putExtra(EXTRA_TYPE, isEdit);
        context.startActivity(intent);
    }
}
