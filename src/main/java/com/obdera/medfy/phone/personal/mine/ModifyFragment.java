/*
 * Edits one profile field chosen by the hosting PersonalModifyActivity and saves it in two stages.
 * onCreateView builds one of three screens: a password form when the activity asks for a re-login,
 * a phone form with a verification code for isTypeOneUser, or otherwise a single text box set up
 * from the item's type and position. Each branch sets inputType, the code that submit passes to
 * both stages. submit runs ProfileUpdater.validate and then UserUpdater.modify, updates local
 * data, and reports to the host through the Callback it was attached as. The host must be a
 * PersonalModifyActivity that also implements Callback.
 */
package com.obdera.medfy.phone.personal.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.crypto.CryptUtils;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.login.db.UserDao;
import com.obdera.medfy.phone.personal.util.ProfileUpdater;
import com.obdera.medfy.phone.personal.util.UserUpdater;
import com.obdera.medfy.phone.personal.extra.PhoneVerifier;
import com.obdera.medfy.phone.personal.ui.PersonalActivity;
import com.obdera.medfy.phone.personal.ui.PersonalModifyActivity;
import com.obdera.medfy.phone.personal.userdata.UserDataParser;
import com.obdera.medfy.phone.personal.widget.holder.ModifyItemHolder;
import com.obdera.medfy.phone.personal.widget.holder.PasswordHolder;
import com.obdera.medfy.phone.personal.widget.holder.PhoneHolder;

/**
 * 修改用户的资料 包括密码，手机号,邮箱等等，
 */
public class ModifyFragment extends Fragment {

    // 简单的编辑输入的holder——昵称和真实姓名等
    ModifyItemHolder itemHolder;
    // 修改密码的holder
    PasswordHolder passwordHolder;
    // 手机号的holder
    PhoneHolder phoneHolder;

    EditText inputView;
    // 异步加载回调
    Callback<ProfileFragment.EditInfo> callback;
    // 当前修改的item
    ProfileFragment.EditInfo item;
    // 输入的内容的类型
    int inputType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The raw cast throws ClassCastException at attach time if the host does not implement
        // Callback, so a wrong host fails here rather than on the first save.
        callback = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PersonalModifyActivity activity = (PersonalModifyActivity) getActivity();
        // item is the activity's own object: the success path writes the new value into it and
        // hands this same object back to the host.
        item = activity.modifyInfo;
        // 修改密码
        if (activity.shouldRelogin()) {
            // 17 marks the password flow. On success, submit checks this value to store the
            // password locally and clear cached user data instead of saving a profile field.
            inputType = 17;
            passwordHolder = new PasswordHolder(activity);
            passwordHolder.getSaveButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 0 is the old-password row and index 1 the new one, and the values
                    // reach submit in that order.
                    String oldPsw = passwordHolder.getItem(0).passwordInput.getEditableText()
                            .toString();
                    String newPsw = passwordHolder.getItem(1).passwordInput.getEditableText()
                            .toString();
                    String[] values = new String[]{oldPsw, newPsw};
                    submit(values);
                }
            });
            for (int i = 0; i < 2; i++) {
                PasswordHolder.PasswordItemHolder item = passwordHolder.getItem(i);
                // Every listener on both password rows is set to null here, so no eye toggle,
                // focus, clear or text-change handlers are attached on this screen.
                item.setOnEyeToggleListener(null);
                item.setOnFocusChangeListener(null);
                item.setOnClearListener(null);
                item.setOnTextChangedListener(null);
            }
            return passwordHolder.getView();
        } else
        // 修改手机号
        if (activity.isTypeOneUser()) {
            inputType = 15;
            phoneHolder = new PhoneHolder(activity);
            TextView rightView = activity.getRightView();

            // The verifier is bound to the phone input, the send-code button and the code input.
            // The save tap below goes through only when the verifier reports the entered code
            // valid; otherwise the tap does nothing.
            final PhoneVerifier verifier = new PhoneVerifier(getActivity(),
                    phoneHolder.getPhoneInput(), phoneHolder.getSendCodeButton(),
                    phoneHolder.getCodeInput());
            phoneHolder.getSendCodeButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifier.requestVerifyCode();
                }
            });

            rightView.setText("保存");
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (verifier.isCodeValid()) {
                        // Trimmed, so surrounding spaces are never submitted; the phone number is
                        // the only value sent.
                        String phone = phoneHolder.getPhoneInput().getEditableText().toString()
                                .trim();
                        String[] values = new String[]{phone};
                        submit(values);
                    }
                }
            });
            return phoneHolder.getView();

        } else {
            itemHolder = new ModifyItemHolder(activity);
            // Sets inputView and inputType, so both are ready before the save listener below can
            // fire.
            setupEditText();
            TextView rightView = activity.getRightView();
            rightView.setText("保存");
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = inputView.getEditableText().toString().trim();
                    String[] values = new String[]{content};
                    submit(values);
                }
            });
            return itemHolder.getView();
        }
    }

    /**
     * Encrypts the password from the validation stage with the user id and writes it to the local
     * user table, after flagging the encrypted password as changed for that uid. Nothing happens
     * when StringUtils.isValid rejects the value. Exceptions are printed and swallowed, so the
     * host still receives onSuccess afterwards.
     */
    private void saveValue(String rawPass) {
        String uid = PageExtra.getUid();
        if (StringUtils.isValid(rawPass)) {
            try {
                String encodedPass = CryptUtils.encrypt(uid, rawPass);
                MedfyPreferences.getInstance().setEncryptPswChanged(uid, true);
                UserDao.updatePassword(uid, encodedPass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 上传修改的信息 并 更新到本地
     */
    public void submit(final String[] values) {
        // 上传
        ProfileUpdater.validate(inputType, new Callback() {
            @Override
            public void onSuccess(Object result) {

                String password = (String) result;
                // 更新到本地
                handleResult(password);
            }

            public void handleResult(final String password) {
                UserUpdater.modify(getActivity(), inputType, values,
                        new Callback<UserUpdater.ModifyResult>() {

                            @Override
                            public void onSuccess(UserUpdater.ModifyResult result) {
                                // Only the first entry of result.values is used, both for
                                // item.value and for the saved profile field.
                                String value = result.values[0];
                                item.value = value;
                                // Flows other than the password flow save the field under
                                // result.key. The password flow stores the encrypted password and
                                // clears the cached user data instead.
                                if (inputType != 17) {
                                    UserDataParser.saveUserDataField(result.key, value);
                                } else {
                                    saveValue(password);
                                    // 设置了密码，则清楚本地缓存
                                    PersonalActivity.clearUserData(getActivity());
                                }
                                // The host receives the same item it supplied, now holding the new
                                // value.
                                callback.onSuccess(item);
                            }

                            @Override
                            public void onStart() {
                                ((PersonalModifyActivity) getActivity()).onPrepare();
                            }

                            @Override
                            public void onError(String msg) {
                                callback.onError(msg);
                            }
                        });
            }

            // This is left empty: the host's onStart comes only from the local stage, so a
            // remote failure reaches the host as onError alone.
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        }, values);

    }


    /**
     * Sets up the single text box from item.type and item.position and picks the matching
     * inputType: 80 gives the signature box (16), 48 the nickname (14), and 17 with position 0, 1
     * or 2 gives real name (13), phone (15) or email (12). Any other type, or type 17 with another
     * position, leaves inputType at its default 0.
     */
    private void setupEditText() {
        inputView = itemHolder.getEditText();
        StringBuilder builder = new StringBuilder("请输入您的");
        int type = item.type;
        int position = item.position;
        switch (type) {
            case 80:
                inputType = 16;
                builder.append("签名,不能大于30个字");
                ((LinearLayout) inputView.getParent()).getLayoutParams().height = ViewUtils
                        .dp(150);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputView.getLayoutParams();
                params.gravity = Gravity.TOP;
                inputView.setMaxEms(120);

                // Caps the text at 30 characters. With 25 characters present and 10 typed, only
                // the first 5 are kept (30 - 25). At exactly 30, count is 0 and the input becomes
                // empty, and above 30 all input is dropped. The count uses the whole existing
                // length, including any selection being replaced.
                InputFilter filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        CharSequence req = source;
                        if (dest.length() > 30) {
                            req = "";
                        } else if (dest.length() + source.length() > 30) {
                            int count = 30 - dest.length();
                            req = source.subSequence(0, count);
                        }
                        return req;
                    }
                };
                // setFilters replaces the EditText's filter array, so this becomes its only input
                // filter.
                inputView.setFilters(new InputFilter[]{filter});
                int padding = ViewUtils.dp(15);
                inputView.setPadding(padding, ViewUtils.dp(20), padding, padding);
                break;
            case 48:
                builder.append("昵称");
                inputType = 14;
                break;
            case 17:
                switch (position) {
                    case 0:
                        builder.append("真实姓名");
                        inputType = 13;
                        break;
                    case 1:
                        builder.append("手机号");
                        inputType = 15;
                        // Numeric keyboard for the phone entered here, which goes through the
                        // plain text flow without a verification code.
                        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case 2:
                        builder.append("邮箱");
                        inputType = 12;
                }
                break;
            default:
                builder.append("信息");
                break;
        }
        // 设置hint
        inputView.setHint(builder.toString());
    }
}
