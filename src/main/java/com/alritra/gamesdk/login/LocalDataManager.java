/*
 * Stores the accounts the SDK has logged in with in Realm and keeps an in-memory list of display
 * wrappers built from them. saveLoginInfo records the login source, upserts the account and its
 * bound accounts, then rebuilds the list. getLocalListSync is the shared read path: it merges
 * Realm records with legacy AlriTraDB records, and refreshWrapperList, logout and the JSON getters
 * all go through it. One Realm instance is cached and reopened on demand by getRealm, and release
 * closes it; updateUserList opens and closes its own instance instead.
 */
package com.alritra.gamesdk.login;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamesdk.api.LightModeHelper;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.model.data.ServerUserInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraDB;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Keeps the saved accounts in Realm plus an in-memory list of display wrappers. The list is
 * rebuilt from Realm and the legacy AlriTraDB table after each change.
 */
public class LocalDataManager {
    /**
     * One Gson instance shared by the serializers below; getLocalGuest builds its own instance
     * instead.
     */
    private static final Gson gson = new Gson();
    /**
     * Full generic type of the wrapper list, so Gson serializes the elements as
     * LocalLoginDataWrapper.
     */
    private static final Type jsonArrayTypeToken = new TypeToken<ArrayList<LocalLoginDataWrapper>>(){}.getType();
    /**
     * Created on the first getIns call and returned on every later call.
     */
    private static LocalDataManager ins = null;

    /**
     * Cached Realm used by most methods; getRealm reopens it once release has closed it.
     */
    private Realm realm = null;

    public static LocalDataManager getIns() {
        if (null == ins) {
            ins = new LocalDataManager();
        }
        return ins;
    }

    /**
     * Any exception from the first refresh is logged and swallowed, so localList can stay null and
     * getLastLoginInfo then returns null.
     */
    public void init() {
        try {
            refreshWrapperList();
        } catch (Exception e) {
            Log.w("LocalDataManager", "refreshWrapperList failed!");
        }
    }


    /**
     * Blanks the token of every listed account in one transaction; legacy AlriTraDB entries in the
     * list are also written into Realm here because copyToRealmOrUpdate inserts missing records.
     */
    public void logout(final SDKCallBack.Base callback){

        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ArrayList<LocalLoginData> temp = getLocalListSync(realm);
                if (temp != null && temp.size() > 0) {
                    for (LocalLoginData each : temp) {

                        each.setToken("");

                        realm.copyToRealmOrUpdate(each);
                    }
                }

                // The refresh is posted to the main thread rather than run inside the open
                // transaction.
                refreshDataOnMainThread();

                // The callback runs inside execute with code 0, before executeTransaction has
                // committed.
                if (callback!=null){
                    callback.callback(0);
                }
            }
        });
    }

    private void refreshDataOnMainThread() {
        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshWrapperList();
            }
        });
    }

    /**
     * Order matters: the source is written first so the visibility check in refreshWrapperList can
     * see it, then the account is upserted, then bound accounts, then the list is rebuilt. Returns
     * the object passed to Realm, not the managed copy; a null result or loginInfo only logs and
     * returns null.
     */
    public LocalLoginData saveLoginInfo(LoginResult loginResult) {
        if (loginResult != null && loginResult.loginInfo != null) {
            final LoginInfo loginInfo = loginResult.loginInfo;
            UserSourceHelper.write(loginInfo.userId, LoginManager.getInstance().getLastLoginType()).commit();
            // Only whether the token is empty is logged, never its value.
            SDKLog.i("token:" + (TextUtils.isEmpty(loginInfo.token) ? "empty" : "***"));
            final LocalLoginData loginData = LocalLoginData.fromLoginInfo(loginInfo);
            getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(loginData);
                }
            });
            updateLocalList(loginResult);
            refreshWrapperList();
            return loginData;
        }
        SDKLog.e("登陆异常!");
        return null;
    }

    /**
     * Runs only when bindList has entries, so with an empty bind list the current user's time is
     * not restamped here.
     */
    private void updateLocalList(final LoginResult loginResult) {
        final List<ServerUserInfo> userInfos = loginResult.bindList;
        if (userInfos != null && userInfos.size() > 0) {

            getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (ServerUserInfo each : userInfos) {
                        //更新bindList数据
                        realm.copyToRealmOrUpdate(LocalLoginData.fromServerUserInfo(each));
                        try {
                            // Holds the transaction at least 10 ms per entry, so for example five
                            // bound accounts keep it open 50 ms or more.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                        }
                    }

                    // 更新当前用户的登录时间
                    String uid = SDKWrapper.getInstance().getUid();
                    // The uid comes from SDKWrapper, not from loginResult, so it stamps whichever
                    // user SDKWrapper reports as current.
                    final LocalLoginData current = realm.where(LocalLoginData.class).equalTo("id", uid).findFirst();
                    if (current != null && current.isValid()) {
                        current.load();
                        // Time is stored as a string of epoch milliseconds; getLocalListSync sorts
                        // on it descending.
                        current.setTime(System.currentTimeMillis() + "");
                        realm.copyToRealmOrUpdate(current);
                    }
                }
            });
        }
    }

    /**
     * Replaces every record carrying this phone with the given users, on its own Realm instance
     * that is closed at the end. If no record has this phone yet, nothing is written at all.
     */
    public void updateUserList(String phone, ArrayList<ServerUserInfo> users){
        Realm realm = Realm.getDefaultInstance();
        RealmResults<LocalLoginData> loginDatas = realm.where(LocalLoginData.class).equalTo("phone", phone).findAll();

        loginDatas.load();
        // Snapshot taken because the live results shrink as records are deleted below, which would
        // shift the indexes.
        ArrayList<LocalLoginData> copy = new ArrayList<>(loginDatas);

        if (loginDatas.size() > 0) {
            realm.beginTransaction();
            for (int i = 0; i < copy.size(); i++) {
                LocalLoginData item = copy.get(i);

                final LocalLoginData ldata = realm.where(LocalLoginData.class).equalTo("id", item.getId()).findFirst();
                if (ldata != null) {
                    ldata.load();
                    ldata.removeFromRealm();
                }
            }


            for (ServerUserInfo each : users) {
                SDKLog.i("new userlist is " + each.toString());

                //更新bindList数据
                realm.copyToRealmOrUpdate(LocalLoginData.fromServerUserInfo(each));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            realm.commitTransaction();
        }

        realm.close();
    }



    /**
     * Rebuilds localList in place, keeping accounts that have a phone or whose source
     * UserSourceHelper.visible accepts. With no accounts found, localList keeps its previous
     * contents or stays null.
     */
    private void refreshWrapperList() {
        SDKLog.i("refreshWrapperList");
        ArrayList<LocalLoginData> temp = getLocalListSync(getRealm());
        if (temp != null && temp.size() > 0) {

            if (localList == null) {
                localList = new ArrayList<>();
            }else {
                localList.clear();
                SDKLog.i("clear account list in memory");
            }
            for (LocalLoginData each : temp) {
                //有手机号码，或者对应来源允许显示的账号才显示
                if (!TextUtils.isEmpty(each.getPhone())||UserSourceHelper.visible(each.getId())){
                    LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
                    wrapper.read(each);
                    localList.add(wrapper);
                    SDKLog.i("add dataWrapper : " + wrapper.getId() + "\t time:" + wrapper.getTime());
                }else {
                    SDKLog.i("hide user id : " + each.getId());
                }

            }

        } else {
            SDKLog.i("local list size = 0");
        }
    }


    /**
     * Display list ordered as getLocalListSync returns it; index 0 is what getLastLoginInfo
     * reports.
     */
    private ArrayList<LocalLoginDataWrapper> localList = null;

    /**
     * Unlike localList this is unfiltered and read fresh; with no accounts it yields an empty JSON
     * array.
     */
    public String getLocalLoginData() {
        SDKLog.i("getLocalLoginData");

        ArrayList<LocalLoginDataWrapper> backList = new ArrayList<>();

        ArrayList<LocalLoginData> temp = getLocalListSync(getRealm());
        if (temp != null && temp.size() > 0) {

            for (LocalLoginData each : temp) {
                LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
                wrapper.read(each);
                backList.add(wrapper);
            }

        }

        return gson.toJson(backList, jsonArrayTypeToken);
    }

    public LocalLoginDataWrapper getUserInfoWrapperById(String id) {
        LocalLoginData loginData = getRealm().where(LocalLoginData.class).equalTo("id", id).findFirst();
        if (loginData != null) {
            loginData.load();
            LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
            wrapper.read(loginData);
            return wrapper;
        }

        return null;
    }
    /**
     * Reads Realm accounts newest-first and appends legacy AlriTraDB accounts whose id is not in
     * Realm. Those missing accounts are also copied into Realm asynchronously through DataManager.
     */
    private ArrayList<LocalLoginData> getLocalListSync(Realm realm) {

        RealmResults<LocalLoginData> list = realm.where(LocalLoginData.class).findAll();
        // Newest first by the time string; legacy entries appended below keep AlriTraDB's order
        // after these.
        list.sort("time", Sort.DESCENDING);
        list.load();

        ArrayList<LocalLoginData> oldData = AlriTraDB.getDB().getOldAll();
        ArrayList<LocalLoginData> result = new ArrayList<>();
        if (oldData != null && oldData.size() > 0) {
            // With an empty Realm only legacy entries are returned, and in that case none are
            // copied into Realm.
            if (list.size() <= 0) {
                result.addAll(oldData);
                return result;
            } else {
            result.addAll(new ArrayList<>(list));
            }

            for (int i = 0; i < oldData.size(); i++) {
                final LocalLoginData old = oldData.get(i);
                boolean isContain = false;
                // Linear scan by id, so cost grows with Realm count times legacy count.
                for (int j = 0; j < list.size(); j++) {

                    LocalLoginData newData = list.get(j);
                    if (newData.getId().equals(old.getId())) {
                        isContain = true;
                        break;
                    }
                }

                if (!isContain) {
                    result.add(old);
                    // The copy is queued through DataManager, so until it lands each call finds
                    // the entry missing and queues it again.
                    DataManager.getInstance().execute(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealm(old);
                        }
                    });
                }

            }


        } else if (list.size() > 0) {
            result.addAll(new ArrayList<>(list));
        }
        return result;
    }

    /**
     * Reads the cached list without refreshing, so it reflects the last refreshWrapperList call.
     */
    public LocalLoginDataWrapper getLastLoginInfo() {
        if (localList != null && localList.size() > 0) {
            return localList.get(0);
        }

        return null;
    }


    /**
     * Returns a JSON object mapping id to password for accounts whose LightModeHelper source is
     * tyGuest or tyGuestPro; a repeated id keeps the later entry's password.
     */
    public String getLocalGuest() {

        HashMap<String,String> idAndPa = new HashMap<>();

        ArrayList<LocalLoginDataWrapper> backList = new ArrayList<>();

        ArrayList<LocalLoginData> temp = getLocalListSync(getRealm());
        if (temp != null && temp.size() > 0) {

            for (LocalLoginData each : temp) {
                LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
                wrapper.read(each);
                backList.add(wrapper);
            }

        }

        for (int i = 0; i < backList.size(); i++) {
            SDKLog.i("SDK old data di"+i +"Ge:"+backList.get(i));
            String userIdSataus= LightModeHelper.getInstance().getTyUidSource(backList.get(i).getId());
             if("tyGuest".equals(userIdSataus) ||"tyGuestPro".equals(userIdSataus)){
                idAndPa.put(backList.get(i).getId(),backList.get(i).getPwd());
             }
        }
        return new Gson().toJson(idAndPa);

    }

    /**
     * Returns the first account whose stored token equals the argument, or null.
     */
    public LocalLoginDataWrapper getUserInfoWrapperByToken(String token) {
        LocalLoginData loginData = getRealm().where(LocalLoginData.class).equalTo("token", token).findFirst();
        if (loginData != null) {
            loginData.load();
            LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
            wrapper.read(loginData);
            return wrapper;
        }

        return null;
    }



    public void release() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * Refreshes, then hands back the shared field itself, which later refreshes clear and refill.
     */
    public ArrayList<LocalLoginDataWrapper> getLocalList(){
        refreshWrapperList();
        return localList;

    }

    /**
     * Realm instances are bound to the thread that opened them, so callers must use this one from
     * that same thread.
     */
    public Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }
}
