/*
 * Holds the signed-in account, its children and the selected child in memory, backed by a
 * DataStore keyed by strings such as "current_account" and "children" plus the account id. Call
 * init once with a Context; until then getInstance returns null. Mutators write through to the
 * store and then notify one of three listener sets: account, children or XiPoint. Outside the main
 * process, a FileObserver on the store directory reloads the data and notifies account listeners
 * when a file starting with "selected_child" or "current_account" is modified or created, so
 * writes from another process reach this one.
 */
package com.ximalaya.ting.kid.data.web;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.domain.service.listener.XiPointListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccountManager {

    /**
     * Assigned only by init, so it is null until init has run.
     */
    private static AccountManager instance;

    private DataStore dataStore;
    private Child defaultChild;
    private Account account;
    private List<Child> children;
    private Child selectedChild;
    /**
     * The copy-on-write sets let a listener add or remove itself while a notify loop is iterating,
     * and adding the same listener twice keeps one entry.
     */
    private Set<ChildrenListener> childrenListeners;
    private Set<AccountChangeListener> accountListeners;
    private Set<XiPointListener> xiPointListeners;
    /**
     * Created only outside the main process; in the main process it stays null.
     */
    private AccountFileObserver fileObserver;

    private AccountManager(Context context) {
        dataStore = new DataStore(context);
        childrenListeners = new CopyOnWriteArraySet<>();
        accountListeners = new CopyOnWriteArraySet<>();
        xiPointListeners = new CopyOnWriteArraySet<>();
        // Fills the cached fields from the store right away, so the getters return stored values
        // as soon as init returns.
        reloadAccountData();

        // Watch the data store so account changes written by another process are picked up.
        if (!ProcessUtils.isMainProcess(context)) {
            // The observer reports names relative to this directory, and onEvent matches them by
            // prefix.
            fileObserver = new AccountFileObserver(dataStore.getDataDirPath());
            fileObserver.startWatching();
        }
    }

    public static AccountManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new AccountManager(context);
    }

    public void addXiPointListener(XiPointListener xiPointListener) {
        if (xiPointListener != null) {
            xiPointListeners.add(xiPointListener);
        }
    }

    /**
     * Per-account keys append the account id, so account 42 reads "children42" and
     * "selected_child42". Any exception is printed and swallowed: fields assigned before the
     * failure keep their newly read values and the rest keep their old ones.
     */
    public synchronized void reloadAccountData() {
        try {
            defaultChild = (Child)dataStore.getObject("default_child");
            account = (Account)dataStore.getObject("current_account");
            Log.d("AccountManager", "reloadAccountData " + account + ",   " + defaultChild);
            if (account != null) {
                children = (List<Child>)dataStore.getObject(
                        "children" + account.getId());
                selectedChild = (Child)dataStore.getObject(
                        "selected_child" + account.getId());
            } else {
                // Without an account there is no id to build the per-account keys, so both caches
                // are cleared.
                children = null;
                selectedChild = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when children are not loaded, when childId is already selected, or when no
     * child has that id. On a match it stores the selection under the current account's key,
     * writes the child's age group to "stage" and notifies account listeners. A current account
     * must exist, because its id forms the key.
     */
    public synchronized void selectChild(long childId) {
        if (children == null) {
            return;
        }
        if (selectedChild != null && selectedChild.getId() == childId) {
            return;
        }
        for (Child child : children) {
            if (child.getId() == childId) {
                selectedChild = child;
                dataStore.putObject(
                        "selected_child" + getAccount().getId(), selectedChild);
                dataStore.putObject("stage", selectedChild.getAgeGroup());
                notifyAccountChanged();
                break;
            }
        }
    }

    /**
     * Replaces the child list and points selectedChild at the object in the new list that has the
     * same id. The list is cast to ArrayList for storage, so callers must pass an ArrayList, and a
     * current account is required for the key. It also rewrites current_account, saves the
     * selected child's age group, and notifies children listeners but not account listeners.
     */
    public synchronized void setChildren(List<Child> children) {
        this.children = children;
        if (selectedChild != null) {
            for (Child child : children) {
                if (selectedChild.getId() == child.getId()) {
                    selectedChild = child;
                    break;
                }
            }
        }
        dataStore.putObject("children" + getAccount().getId(),
                (ArrayList<Child>) children);
        dataStore.putObject("current_account", getAccount());
        if (selectedChild != null) {
            saveAgeGroup(selectedChild.getAgeGroup());
        }
        for (ChildrenListener listener : childrenListeners) {
            listener.onChildrenChanged();
        }
    }

    /**
     * Sets and stores the flag only when an account exists; returns true in every case, including
     * when there is none.
     */
    public boolean setPreviewMode(boolean isPreview){
        Account account = getAccount();
        if(account!=null){
            account.setPreviewModeEnabled(isPreview);
            dataStore.putObject("current_account", getAccount());
        }
      return true;
    }

    public void removeAccountListener(AccountChangeListener listener) {
        if (listener == null) {
            return;
        }
        accountListeners.remove(listener);
    }

    public void removeChildrenListener(ChildrenListener listener) {
        if (listener == null) {
            return;
        }
        childrenListeners.remove(listener);
    }

    public void removeXiPointListener(XiPointListener xiPointListener) {
        if (xiPointListener != null) {
            xiPointListeners.remove(xiPointListener);
        }
    }

    /**
     * The bind status changes in memory whenever an account with basic info exists. It is stored
     * and announced to account listeners only when refresh is true, and that write and
     * notification happen even when there is no account.
     */
    public void updateBindStatus(List<Account.ThirdPartyUserInfo> bindStatus, boolean refresh) {
        if (account != null && account.getBasicInfo() != null) {
            account.getBasicInfo().bindStatus = bindStatus;
        }
        if (refresh) {
            dataStore.putObject("current_account", getAccount());
            notifyAccountChanged();
        }
    }

    /**
     * 根据BasicInfo对象，登录新的账户。
     *
     * @param basicInfo 用户基本信息对象。
     */
    public void loginWithBasicInfo(Account.BasicInfo basicInfo) {
        // A null basicInfo clears the account and children and removes the stored account, but
        // notifies no listener and leaves selectedChild as it was.
        if (basicInfo == null) {
            account = null;
            children = null;
            dataStore.putObject("current_account", null);
            return;
        }

        // The new account exists only in memory here; nothing is stored or announced. A later
        // reloadAccountData would replace it unless a write such as setChildren or
        // updateAccessToken has saved current_account first.
        account = new Account();
        account.setPhone(basicInfo.mPhone);
        account.setId(basicInfo.uid);
        account.setBasicInfo(basicInfo);
    }

    public void updateAccessToken(Account.AccessToken accessToken) {
        // Without an account or basic info, the token is dropped without being stored.
        if (account != null && account.getBasicInfo() != null) {
            account.getBasicInfo().accessToken = accessToken;
            dataStore.putObject("current_account", getAccount());
        }
    }

    /**
     * Stores the default child, which may be null, and tells children listeners; account listeners
     * are not notified.
     */
    public void setDefaultChild(Child defaultChild) {
        this.defaultChild = defaultChild;
        dataStore.putObject("default_child", defaultChild);
        for (ChildrenListener listener : childrenListeners) {
            listener.onChildrenChanged();
        }
    }

    /**
     * Read from the store on every call rather than cached, so it returns whatever selectChild,
     * setChildren or saveAgeGroup last wrote.
     */
    public AgeGroup getAgeGroup() {
        return (AgeGroup)dataStore.getObject("stage");
    }

    public synchronized List<Child> getChildren() {
        return children;
    }

    public synchronized Account getAccount() {
        return account;
    }

    /**
     * Returns null unless there is both an account and a selected child. Because getSelectedChild
     * falls back to the first child, any non-empty child list is enough.
     */
    public synchronized UserId getUserId() {
        Account account = getAccount();
        Child child = getSelectedChild();

        if (account != null && child != null) {
            return new UserId(account.getId(), child.getId());
        }

        return null;
    }

    public Child getDefaultChild() {
        return defaultChild;
    }

    /**
     * Compares names only. Returns the first child in list order whose name equals the given
     * child's name, or null when none match or children are not loaded.
     */
    public synchronized Child findChildByName(Child child) {
        if (children == null) {
            return null;
        }
        for (Child item : children) {
            if (item.getName().equals(child.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the stored selection only while the current list contains it, and otherwise the
     * first child. For example, with children of id 1 and 2 and a stale selection of id 3, it
     * returns child 1. This fallback is not written back to selectedChild or to the store.
     */
    public synchronized Child getSelectedChild() {
        if (children == null || children.size() == 0) {
            return null;
        }
        return children.contains(selectedChild) ? selectedChild : children.get(0);
    }

    /**
     * Returns an empty string when there is no account or basic info; otherwise it returns the
     * stored cookie, which may itself be null.
     */
    public synchronized String getCookie() {
        if (getAccount() == null || getAccount().getBasicInfo() == null) {
            return "";
        }
        return getAccount().getBasicInfo().cookie;
    }

    public synchronized String getAccountId() {
        if (getAccount() == null) {
            return "";
        }
        return String.valueOf(getAccount().getId());
    }

    /**
     * Logged in means an account plus a non-empty child list, because getSelectedChild returns
     * null for a missing or empty list.
     */
    public synchronized boolean isLoggedIn() {
        return getAccount() != null && getSelectedChild() != null;
    }

    public boolean hasAlbumSignCashBack() {
        Account account = getAccount();
        return account != null && account.isAlbumSignCashBackUser();
    }

    public boolean isOperator() {
        Account account = getAccount();
        return account != null && account.isOperator();
    }

    public boolean isPunch300Account() {
        Account account = getAccount();
        return account != null && account.isPunch300Account();
    }

    public boolean isVip() {
        Account account = getAccount();
        return account != null && account.isVip();
    }

    /**
     * @return 用户当前是否为预览模式。
     */
    public boolean isPreviewModeEnabled() {
        Account account = getAccount();
        return account != null && account.isPreviewModeEnabled();
    }

    /**
     * If no default child exists yet, the current selected child becomes the default, with its
     * name set to null before it is saved, so defaultChild stays populated after the account is
     * gone. The account and children are then cleared in memory and in storage, account listeners
     * are notified, and the callback, if given, succeeds synchronously on the calling thread.
     */
    public synchronized void logout(TingService.Callback<Void> callback) {
        Child selectedChild = getSelectedChild();
        if (selectedChild != null && defaultChild == null) {
            defaultChild = selectedChild;
            selectedChild.setName(null);
            dataStore.putObject("default_child", defaultChild);
        }
        account = null;
        children = null;
        dataStore.putObject("current_account", null);
        notifyAccountChanged();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void notifyAccountChanged() {
        // Runs on the caller's thread; the file observer also calls it from its own event thread.
        for (AccountChangeListener listener : accountListeners) {
            listener.onAccountChanged();
        }
    }

    public void notifyAccountStateChanged() {
        for (AccountChangeListener listener : accountListeners) {
            listener.onAccountStateChanged();
        }
    }

    public void notifyLoginChanged(boolean isLogin) {
        for (AccountChangeListener listener : accountListeners) {
            listener.onLoginChanged(isLogin);
        }
    }

    public void notifyXiPointChanged() {
        for (XiPointListener listener : xiPointListeners) {
            listener.onXiPointChanged();
        }
    }

    /**
     * Writes the shared "stage" key that getAgeGroup reads back.
     */
    public void saveAgeGroup(AgeGroup ageGroup) {
        dataStore.putObject("stage", ageGroup);
    }

    public void addAccountListener(AccountChangeListener accountChangeListener) {
        if (accountChangeListener == null) {
            return;
        }
        this.accountListeners.add(accountChangeListener);
    }

    public void addChildrenListener(ChildrenListener childrenListener) {
        if (childrenListener == null) {
            return;
        }
        this.childrenListeners.add(childrenListener);
    }

    /**
     * An inner class, so it can call the enclosing manager's reload and notify methods.
     */
    private class AccountFileObserver extends FileObserver {

        public AccountFileObserver(String path) {
            // Only modifications and creations in the directory raise events; deletions do not.
            super(path, MODIFY | CREATE);
        }

        @Override
        public void onEvent(int event, String path) {
            // Events that carry no file name are ignored.
            if (path == null) {
                return;
            }
            // A prefix match covers per-account files such as "selected_child" plus an account id.
            // A change to a children file alone does not trigger a reload.
            if (path.startsWith("selected_child")
                    || path.startsWith("current_account")) {
                AccountManager.this.reloadAccountData();
                AccountManager.this.notifyAccountChanged();
            }
        }
    }
}
