package com.caltanix.sdk.social;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialUser {
    private final String uid;
    private final String portrait;
    private final String name;
    private final String gender;
    private final String email;
    private final String accessToken;

    public SocialUser(String uid, String portrait, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.portrait = portrait;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }

    public JSONObject toUserInfoJson() {
        try {
            return new JSONObject().put("uid", uid).put("portrait", portrait).put("name", name)
                    .put("gender", gender).put("email", email);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject toJson() {
        JSONObject json = toUserInfoJson();
        try {
            json.put("access_token", accessToken);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
