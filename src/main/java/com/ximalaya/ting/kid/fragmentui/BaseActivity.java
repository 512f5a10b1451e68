/*
 * Base activity that keeps its own stack of BaseFragment objects and gives the top one the first
 * chance at key, touch and back events before normal Activity handling. In onCreate, onResume and
 * every getResources call it overwrites the display metrics with ResourceWrapper's adjusted
 * density, so ResourceWrapper.init must have run before this activity is created. Dialogs are
 * shown through the support FragmentManager under a tag built from -1 and the dialog id. That tag
 * blocks a second dialog with the same id and lets dismissDialog2 find it. Back presses go through
 * a 500 ms guard, the top fragment, the interceptBackPressed hook, and then the fragment back
 * stack.
 */
package com.ximalaya.ting.kid.fragmentui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.kid.fragmentui.internal.BaseToast;

import java.util.ListIterator;
import java.util.Stack;

public class BaseActivity extends AppCompatActivity implements
        BaseDialogFragmentCallback,
        FragmentHandler {
    /**
     * Created on the first showToastMessage call and reused afterwards, so one BaseToast serves
     * the whole activity.
     */
    private BaseToast toast;
    /**
     * True from the end of onResume until onPause; isResumed2 reports it.
     */
    private boolean resumed = false;
    /**
     * Index 0 is the root and the last element is the top. The stack is created in onCreate, so
     * every method except getFragmentBelow expects onCreate to have run.
     */
    private Stack<BaseFragment> fragmentStack;

    /**
     * 关闭对话框
     *
     * @param dialogId 对话框 ID
     */
    protected void dismissDialog2(int dialogId) {
        // The fragment id -1 matches the tag that showDialog uses, so only dialogs shown by this
        // activity are found. Nothing happens if none is attached, and dismissAllowingStateLoss
        // also works after state has been saved.
        BaseDialogFragment dialog = (BaseDialogFragment) getSupportFragmentManager().findFragmentByTag(dialogTag(-1, dialogId));
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 获取布局 ID
     *
     * @return 布局 ID
     */
    protected int getLayoutId() {
        return R.layout.fragment_ui_activity_base;
    }

    public BaseFragment getRootFragment() {
        // Returns the oldest pushed fragment, or null when the stack is empty.
        return fragmentStack.isEmpty() ? null : fragmentStack.firstElement();
    }

    /**
     * With null, returns the top fragment. Otherwise it walks down from the top and returns the
     * element just below top. For [A, B, C], top C gives B, while top A or a fragment not in the
     * stack gives null.
     */
    public BaseFragment getFragmentBelow(BaseFragment top) {
        if (fragmentStack != null && !fragmentStack.isEmpty()) {
            if (top == null) {
                return fragmentStack.lastElement();
            } else {
                // The iterator starts past the last element, so previous() walks from the top
                // down.
                ListIterator listIterator = fragmentStack.listIterator(fragmentStack.size());
                while (listIterator.hasPrevious()) {
                    if (listIterator.previous() == top && listIterator.hasPrevious()) {
                        return (BaseFragment) listIterator.previous();
                    }
                }
            }
        }
        return null;
    }

    protected void pushFragment(BaseFragment fragment) {
        fragmentStack.push(fragment);
        onStackChanged();
    }

    protected void popFragment(BaseFragment fragment) {
        // Removes the given fragment wherever it sits, not only at the top. onStackEmpty fires
        // before onStackChanged.
        fragmentStack.remove(fragment);
        if (fragmentStack.empty()) {
            onStackEmpty();
        }
        onStackChanged();
    }

    public BaseFragment[] getFragments() {
        // The copy keeps stack order, so getTopFragment takes the last slot.
        BaseFragment[] fragments = new BaseFragment[fragmentStack.size()];
        fragmentStack.toArray(fragments);
        return fragments;
    }

    public BaseFragment getTopFragment() {
        BaseFragment[] fragments = getFragments();
        if (fragments == null || fragments.length == 0) {
            return null;
        } else {
            return fragments[fragments.length - 1];
        }
    }

    /**
     * Hook that runs after the fragment stack exists but before super.onCreate and setContentView.
     */
    protected void onPreCreate() {
    }

    protected void onStackChanged() {
    }

    protected void onStackEmpty() {
    }

    /**
     * Starts the home screen in a new task and leaves this activity alive. If starting fails, the
     * activity finishes instead.
     */
    protected void goHome() {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Return true to consume a back press that the top fragment declined.
     */
    public boolean interceptBackPressed() {
        return false;
    }

    /**
     * When the back stack has at most one entry, true finishes the activity and false sends the
     * user home.
     */
    protected boolean shouldFinishOnBack() {
        return true;
    }

    public boolean isResumed2() {
        return resumed;
    }

    /**
     * 显示对话框
     *
     * @param dialogFragment 对话框
     * @param dialogId       对话框 ID
     */
    public void showDialog(BaseDialogFragment dialogFragment, int dialogId) {
        // If a fragment already holds this tag, the call returns and the passed dialogFragment is
        // never shown.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(dialogTag(-1, dialogId));
        if (dialog != null) {
            return;
        }
        // A null target makes the dialog's getCallback fall back to this activity, and the dialog
        // id becomes its request code.
        dialogFragment.attachTarget(null, dialogId);
        dialogFragment.show(getSupportFragmentManager(), dialogTag(-1, dialogId));
    }

    /**
     * 显示 Toast
     *
     * @param messageId Toast 内容的字符串资源 ID
     */
    public void showToast(int messageId) {
        showToastMessage(getString(messageId));
    }

    /**
     * 显示 Toast
     *
     * @param message Toast 内容字符串
     */
    public void showToastMessage(String message) {
        if (toast == null) {
            toast = new BaseToast(this);
        }
        toast.showShort(message);
    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
    }

    /**
     * For example, dialogTag(-1, 3) gives "dialog_fragment_-1_3".
     */
    static String dialogTag(int fragmentId, int dialogId) {
        return String.format("dialog_fragment_%d_%d", fragmentId, dialogId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before setContentView, so the inflated layout uses the adjusted density.
        ResourceWrapper.applyAdjustedMetrics(getResources().getDisplayMetrics());
        // Created before onPreCreate and super.onCreate, so anything they run finds the stack
        // ready.
        fragmentStack = new Stack<>();
        onPreCreate();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        // Reapplied before super.onResume, so the adjusted values are in place again when
        // fragments resume.
        ResourceWrapper.applyAdjustedMetrics(getResources().getDisplayMetrics());
        super.onResume();
        resumed = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // getFragmentBelow(null) is the top fragment, and a true result from it consumes the
        // event. The same pattern is used for the other key and touch handlers below.
        BaseFragment fragment = getFragmentBelow(null);
        if (fragment != null && fragment.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BaseFragment fragment = getFragmentBelow(null);
        if (fragment != null && fragment.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getFragmentBelow(null);
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment fragment = getFragmentBelow(null);
        if (fragment != null && fragment.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BaseFragment fragment = getFragmentBelow(null);
        if (fragment != null && fragment.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // 距上次启动 Fragment 不足 500ms 时忽略返回键
        if (System.currentTimeMillis() - BaseFragment.lastStartTime < 500) {
            // For example, a back press 300 ms after a fragment start is only logged and ignored.
            Log.w("ActFrgTAG", "onBackPressed() time is short... " + (System.currentTimeMillis() - BaseFragment.lastStartTime));
            return;
        }

        BaseFragment fragment = getFragmentBelow(null);
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }

        // Activity的BackPressed拦截
        if (interceptBackPressed()) {
            return;
        }

        // This checks the FragmentManager back stack, not fragmentStack. With one entry or none,
        // back leaves the activity instead of popping.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            if (!shouldFinishOnBack()) {
                goHome();
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Fragment startFragment(Intent intent) {
        // Starts with no source fragment and request code -1.
        return BaseFragment.startFragmentInternal(this, intent, null, -1);
    }

    public void hideSoftInput() {
        View view = getCurrentFocus();
        // Needs a focused view that is attached to a window; otherwise nothing is hidden.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Rewrites the returned Resources' DisplayMetrics in place on every call, so any code
        // reading resources sees the adjusted density.
        ResourceWrapper.applyAdjustedMetrics(resources.getDisplayMetrics());
        return resources;
    }

}
