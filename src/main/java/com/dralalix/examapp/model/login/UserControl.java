/*
 * Keeps the logged-in user as static state shared by the whole app: the user object and an
 * isLoginIn flag. load runs after a server login. It stores the user through DbService, records
 * its id under "userId" in SPUtils, logs in to the Easemob chat server and updates the common
 * token. autoLogin restores the same user from the database on start-up. logout deletes that
 * record and the avatar file, then resets the fields and logs out of chat.
 */
package com.dralalix.examapp.model.login;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.framework.jcodecraeer.toolbox.SPUtils;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.greendao.DbService;
import com.dralalix.examapp.greendao.UserMode;
import com.dralalix.examapp.utils.AvatarUploader;

import java.io.File;

public class UserControl {

    /**
     * Set true only by autoLogin and by a load whose save succeeded. initUser sets it false.
     */
    private static boolean isLoginIn = false;

    public static UserMode user = new UserMode();

    private UserControl() {}

    /**
     * Resets the fields of the existing user object in place rather than replacing it; the id
     * field is not cleared.
     */
    private static void initUser(){
        user.setUserPhone("");
        user.setUserName("");
        user.setHx_passWord("");
        user.setNickName("");
        user.setAvatarUrl("");
        user.setToken("");
        user.setSex(1);
        user.setVip(0);
        isLoginIn = false;
    }

    /**
     * Persists the whole user again, not just the avatar URL.
     */
    public static void updateAvatar(String url){
        user.setAvatarUrl(url);
        saveUser(user);
    }

    /**
     * deleteCurrentUser reads "userId", so it must run before that key is removed. The token
     * passed on at the end is the empty one set by initUser.
     */
    public static void logout(){
        deleteCurrentUser();
        deleteAvatar();
        initUser();

        loginOutEMC();

        SPUtils.remove(AppController.getAppContext(), "userId");
        AppController.updateCommenToken(user.getToken());
    }

    /**
     * Deletes the file only when the path names a regular file.
     */
    public static void deleteAvatar(){
        File file = new File(AvatarUploader.imageFilePath);
        if(file.isFile()){
            file.delete();
        }
        file.exists();
    }

    /**
     * When no saved record matches "userId", nothing changes and isLoginIn keeps its value.
     */
    public static void autoLogin(){
        if(isExistUser()) {
            user = loadLocalUser();
            isLoginIn = true;
            AppController.updateCommenToken(user.getToken());
            if(EMChat.getInstance().isLoggedIn()){
                EMChatManager.getInstance().loadAllConversations();
                Log.d("EMC_LOGIN", "环信会话加载成功！");
            } else {
                loginEMC();
            }
        }
    }


    /**
     * Logs in to chat with the numeric user id as the user name and the chat password taken from
     * the server's "password" field.
     */
    public static void loginEMC() {
        Log.d("EMC_LOGIN", user.getId() + "+++++");
        EMChatManager.getInstance().login(user.getId()+"", user.getHx_passWord(), new EMCallBack() {
            //回调
            @Override
            public void onSuccess() {
                Log.d("EMC_LOGIN", "环信服务器连接成功！");
                EMChatManager.getInstance().loadAllConversations();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.d("EMC_LOGIN", "环信服务器连接失败！");
            }
        });

    }

    public static void loginOutEMC() {
        EMChatManager.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                EMChatManager.getInstance().loadAllConversations();
                Log.d("EMC_LOGIN", "登出聊天服务器成功！");
            }

            @Override
            public void onError(int code, String message) {
                Log.d("EMC_LOGIN", "登出聊天服务器失败！");
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    public static boolean load(JSONObject object){
        user.setToken( object.getString("token") );
        // "id" is unboxed via intValue, so a missing id throws before anything is stored.
        user.setId(new Long(object.getInteger("id").intValue()));
        user.setUserPhone(object.getString("username"));
        user.setUserName(object.getString("name"));
        user.setNickName(object.getString("nickname"));
        user.setHx_passWord(object.getString("password"));
        user.setSex(object.getInteger("gender"));
        user.setVip(object.getInteger("vip"));
        user.setAvatarUrl(object.getString("img"));

        // By this point the fields of user are already overwritten. An empty token returns false
        // without saving or changing isLoginIn, and a null token throws.
        if(user.getToken().isEmpty()) {
            return false;
        }
        SPUtils.put(AppController.getAppContext(), "userId", user.getId());

        // A failed save resets the user through initUser, although "userId" was already written
        // above. Only a successful save starts the chat login and updates the token.
        isLoginIn = saveUser(user);
        if(!isLoginIn) {
            initUser();
        } else {
            loginEMC();
            AppController.updateCommenToken(user.getToken());
        }
        return isLoginIn;
    }

    public static UserMode loadLocalUser() {
        // With no stored id the default 0L is looked up.
        Long currentUser = (Long) SPUtils.get(AppController.getAppContext(), "userId", 0L);
        return DbService.getInstance(AppController.getAppContext()).loadUser(currentUser);
    }

    /**
     * Success is judged by asking DbService whether the returned key is saved.
     */
    public static boolean saveUser(UserMode userMode) {
        DbService dbService = DbService.getInstance(AppController.getAppContext());
        Long keyId = dbService.saveUser(userMode);
        return dbService.isSaved(keyId);
    }

    public static void deleteCurrentUser(){
        DbService dbService = DbService.getInstance(AppController.getAppContext());
        Long currentUser = (Long) SPUtils.get(AppController.getAppContext(), "userId", 0L);

        if(dbService.isSaved(currentUser)){
            DbService.getInstance(AppController.getAppContext()).deleteUser(currentUser.longValue());
        }
    }

    public static boolean isExistUser(){
        Long currentUser = (Long) SPUtils.get(AppController.getAppContext(), "userId", 0L);
        return DbService.getInstance(AppController.getAppContext()).isSaved(currentUser);
    }

    public static boolean isLoginIn() {
        return isLoginIn;
    }
}
