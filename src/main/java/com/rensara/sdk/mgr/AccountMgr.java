/*
 * Keeps one saved login account in preferences through EGPreference, reached through a singleton
 * made on first use. save writes all four fields, getDefault reads them back and returns null when
 * the name is empty, getAccCnt turns that into 0 or 1, and delDefaultPwd blanks both passwords
 * while the name stays. Each method takes its Context from EGSDKImpl's instance.
 */
package com.rensara.sdk.mgr;

import android.content.Context;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;

/**
 * The EG account saved by the last login, kept under EGPreference's account keys.
 */
public class AccountMgr {

    public static class Account {
        public String account;
        public String new_pwd;
        public String old_pwd;
        public String type;
    }

    private static AccountMgr mInstance;

    public static AccountMgr getInstance() {
        if (mInstance == null)
            mInstance = new AccountMgr();
        return mInstance;
    }

    /**
     * Only one account is kept, so the count is 0 or 1, decided by whether getDefault finds a
     * name.
     */
    public int getAccCnt() {
        return getDefault() == null ? 0 : 1;
    }

    /**
     * Null when no account is saved.
     */
    public Account getDefault() {
        Context context = EGSDKImpl.getInstance().getContext();
        Account acc = new Account();
        acc.account = EGPreference.readString(context, EGPreference.EG_PREF_NAME);
        // Only the name decides whether an account exists. After delDefaultPwd the name is still
        // there, so this returns an Account whose passwords are empty.
        if (TextUtils.isEmpty(acc.account))
            return null;
        acc.new_pwd = EGPreference.readString(context, EGPreference.EG_PREF_NEWPWD);
        acc.old_pwd = EGPreference.readString(context, EGPreference.EG_PREF_OLDPWD);
        acc.type = EGPreference.readString(context, EGPreference.EG_PREF_TYPE);
        return acc;
    }

    public void save(String account, String new_pwd, String old_pwd, String type) {
        Context context = EGSDKImpl.getInstance().getContext();
        EGPreference.saveString(context, EGPreference.EG_PREF_NAME, account);
        EGPreference.saveString(context, EGPreference.EG_PREF_NEWPWD, new_pwd);
        EGPreference.saveString(context, EGPreference.EG_PREF_OLDPWD, old_pwd);
        EGPreference.saveString(context, EGPreference.EG_PREF_TYPE, type);
    }

    /**
     * The account stays, so the login screen can still offer it.
     */
    public void delDefaultPwd() {
        Context context = EGSDKImpl.getInstance().getContext();
        // The passwords are written as empty strings instead of being removed, so the name still
        // counts as a saved account.
        EGPreference.saveString(context, EGPreference.EG_PREF_NEWPWD, "");
        EGPreference.saveString(context, EGPreference.EG_PREF_OLDPWD, "");
    }
}
