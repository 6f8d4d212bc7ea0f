/*
 * A form for adding or editing a frequent check-in person on the short-rent screens. open stores
 * the person in temporary memory data under "extra_short_rent_person" and starts this screen for a
 * result. onCreateSupport reads the person back through the same key and pre-fills the name.
 * Typing an ID number that ShortRentPersonUtil accepts reveals the birthday and sex derived from
 * it. The next button validates the name and ID, writes them into the person, puts it back under
 * the same key in the result intent and finishes with RESULT_OK.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentPerson;
import com.quavozo.app.util.ShortRentPersonUtil;
import com.quavozo.app.util.ToastUtil;

import java.text.ParseException;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

public class ShortRentAddPersonActivity extends SupportActivity {

    private AddPersonView mAddPersonView;
    /**
     * Null when adding a new person; checkInfo creates one when needed.
     */
    private ShortRentPerson mPerson;
    private MainData mData = (MainData)MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_short_rent_add_person);
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("常用入住人");
        mPerson = (ShortRentPerson)mData.getTmpMemoryData().removeIntentObject(getIntent(),"extra_short_rent_person");
        // Built after setContentView, because its constructor looks up views from the inflated
        // layout.
        mAddPersonView = new AddPersonView();
        mAddPersonView.initViewByPerson();

    }

    public static void open(SupportActivity context, ShortRentPerson person,int requestCode){
        MainData mainData = (MainData) MainData.getInstance();
        Intent intent = new Intent(context, ShortRentAddPersonActivity.class);
        mainData.getTmpMemoryData().putIntentObject(intent,"extra_short_rent_person",person);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Inner (non-static) class so it can call the activity's view lookups and setResult/finish
     * directly.
     */
    private class AddPersonView{
        private EditText mName;
        private TextView mCardType;
        private EditText mIdCardNum;
        private TextView mBirthday;
        private TextView mSex;
        private View mIdCardView;
        private View mNextBtn;

        public AddPersonView(){
            mName = (EditText)findViewByID(R.id.name);
            mCardType = (TextView)findViewByID(R.id.cardType);
            mCardType.setText("身份证");
            mIdCardNum = (EditText)findViewByID(R.id.idCardNum);
            mBirthday = (TextView)findViewByID(R.id.birthday);
            mSex = (TextView)findViewByID(R.id.sex);
            mIdCardView = findViewById(R.id.idCardView);
            // The birthday and sex row stays hidden until a valid ID number is typed.
            mIdCardView.setVisibility(View.GONE);
            mNextBtn = findViewById(R.id.nextBtn);
            setListener();
        }

        private void setListener(){
            mIdCardNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String idCardNum = s.toString();
                    try {
                        if(ShortRentPersonUtil.isIDCard(idCardNum)){
                            mIdCardView.setVisibility(View.VISIBLE);
                            mBirthday.setText(ShortRentPersonUtil.getBirthdayByIDCard(idCardNum));
                            ToastUtil.showShort(ShortRentPersonUtil.getSexByIDCard(idCardNum)+"");
                            mSex.setText(ShortRentPersonUtil.getSexByIDCard(idCardNum) == 1 ? "男" : "女");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });

            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The person is returned only when both fields pass, and the caller receives
                    // it through the same temporary memory key.
                    if(checkInfo()){
                        Intent data = new Intent();
                        mData.getTmpMemoryData().putIntentObject(data,"extra_short_rent_person",mPerson);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            });
        }

        /**
         * Checks the name first, then the ID. Each field is written into mPerson as soon as it
         * passes, so a valid name can be stored even when the ID is then rejected. A
         * ParseException during ID checking counts as an invalid number.
         */
        private boolean checkInfo(){
            if(EmptyUtil.isEmpty(mPerson)){
                mPerson = new ShortRentPerson();
            }
            String name = mName.getText().toString().trim();
            if(EmptyUtil.isEmpty(name)){
                ToastUtil.showShort("请输入真实姓名");
                return false;
            }else{
                mPerson.realName = name;
            }
            String num = mIdCardNum.getText().toString().trim();
            if(EmptyUtil.isEmpty(num)){
                ToastUtil.showShort("请输入证件号码");
                return false;
            }else{
                try {
                    if(!ShortRentPersonUtil.isIDCard(num)){
                        ToastUtil.showShort("证件号码有误");
                        return false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("证件号码有误");
                    return false;
                }
                mPerson.peopleCert = num;
            }
            return true;
        }

        /**
         * Only the name is restored; the ID number field starts empty even when editing.
         */
        private void initViewByPerson(){
            if(!EmptyUtil.isEmpty(mPerson)){
                mName.setText(mPerson.realName);
            }
        }

    }
}
