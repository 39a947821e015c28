/*
 * Supplies the request layer with server URLs and the parameters every request shares, through the
 * single instance field. getUrl turns a request type into a page address on the configured host.
 * getParams builds a new map on each call holding the selected village and, when a user is logged
 * in, that user's id and token.
 */
package com.velnerix.yishequ.manage;

import com.dravirex.xflibrary.manage.impl.IRequestParamFactory;
import com.velnerix.yishequ.MyApp;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.HashMap;
import java.util.Map;

public class ApiRequestParamFactory implements IRequestParamFactory {
    /**
     * Host is read once at class load from the yishequ.server system property, falling back to the
     * fixed default.
     */
    private static String IP = System.getProperty("yishequ.server", "http://api.community-app.example:8080");
    private static final String PATH = "/yishequ/api/";
    public static final IRequestParamFactory instance = new ApiRequestParamFactory();

    private ApiRequestParamFactory() {

    }

    @Override
    public String getUrl(String type) {
        // type must not be null, since a switch on a null String throws NullPointerException.
        switch (type) {
            case "":
                return new StringBuilder().append(IP).append(PATH).toString();
            case "huodongclause":
                return new StringBuilder().append(IP)
                        .append("/upload/activity_agreement.html").toString();
            case "userclause":
                return new StringBuilder().append(IP)
                        .append("/upload/user_agreement.html").toString();

        }
        // Other types map to a page under the API path, e.g. "login" gives IP +
        // /yishequ/api/login.html.
        return new StringBuilder().append(IP).append(PATH).append(type)
                .append(".html").toString();
    }

    @Override
    public Map<String, Object> getParams(String type) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("village", MyApp.VILLAGE_SELECTED);
        User user = UserManage.getLoginUser();
        if (user != null) {
            if (!param.containsKey("id"))
                param.put("id", user.getId());
            param.put("token", UserManage.getToken());
            param.put("userid", user.getId());
        }
        // Only commentSay gets the extra client_type parameter.
        switch (type) {
            case "commentSay":
                param.put("client_type", "Android");
                break;
            default:
                break;
        }
        return param;
    }
}
