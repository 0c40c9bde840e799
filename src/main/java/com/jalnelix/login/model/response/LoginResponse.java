package com.jalnelix.login.model.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The account as the sign-in server answers it. rawInfo is the JSON of info; LoginManager fills
 * info and infoMap (every top-level key of rawInfo, e.g. "isShop") from it.
 */
public class LoginResponse implements Serializable {
    public String userId;
    public String sellerId;
    public String token;
    public String refreshToken;
    public String uss;
    public List<UserCookies> cookie;
    public User user;
    public UserInfo info;
    public String rawInfo;
    public HashMap<String, String> infoMap;

    public static class UserCookies implements Serializable {
        public String domain;
        public String name;
        public String value;
    }

    public static class UserInfo implements Serializable {
        public String sellerId;
        public String shopName;
        public String shopLogo;
    }

    public static class User implements Serializable {
        public String phone;
    }
}
