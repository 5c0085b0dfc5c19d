/*
 * Base of every screen that NewMainDialogActivity shows. onCreateView inflates the layout named by
 * getLayoutName and only then calls initView, so findView, getText, setText and setOnClick work
 * from initView onward. Layout and view names are turned into resource ids through RUtils at run
 * time. The activity's back handling calls onBack, which subclasses override to report a cancel or
 * to return to another screen.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * A screen of NewMainDialogActivity. Its layout and views are looked up by name.
 */
public abstract class EGBaseFragment extends Fragment {

    /**
     * Set in onCreateView, so it is null until the view is created.
     */
    protected Activity mActivity;
    private View mRoot;

    protected abstract String getLayoutName();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRoot = inflater.inflate(RUtils.getId(mActivity, getLayoutName(), "layout"), container, false);
        // Must come after mRoot is assigned, because every helper searches mRoot.
        initView();
        return mRoot;
    }

    protected View findView(String name) {
        return mRoot.findViewById(RUtils.getId(mActivity, name, "id"));
    }

    protected String getText(String name) {
        // Trims the text, so "  hero1 " becomes "hero1" before any check or request.
        return ((TextView) findView(name)).getText().toString().trim();
    }

    protected void setText(String name, String text) {
        ((TextView) findView(name)).setText(text);
    }

    protected void setOnClick(String name, View.OnClickListener listener) {
        findView(name).setOnClickListener(listener);
    }

    protected void showLoading() {
        // The same loading text is shown for every screen's wait, including pay and bind.
        UiUtil.showLoading(mActivity, RUtils.getString(mActivity, "eg_string_user_login_loading"));
    }

    /**
     * Hides the loading dialog and toasts the state code's message; the screen stays.
     */
    protected void showError(int code) {
        UiUtil.dissmissLoading(mActivity);
        UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, code));
    }

    protected void runOnUiThread(Runnable action) {
        mActivity.runOnUiThread(action);
    }

    /**
     * The back key. By default it closes the screen.
     */
    public void onBack() {
        mActivity.finish();
    }
}
