/*
 * Wraps each remote call of the app in a static method that packs its inputs into query parameters
 * or a UTF-8 JSON body, picks a path on one of two ports, sets an Authorization value and hands
 * the request to ApiHttpClient together with the caller's AsyncHttpResponseHandler, which alone
 * receives the outcome. Methods that take an accessToken send it as a Bearer value; the others
 * send the fixed Basic value built from HTTP_USERNAME_PASSWORD. Paths on HTTP_REQUEST_USER_PORT go
 * to get, post or put as relative strings, while most paths on HTTP_REQUEST_PORT are first
 * expanded by getAbsoluteApiUrl and sent through the *Direct variants. HTTP_REQUEST_PORT and
 * API_URL are mutable statics shared by every method and read when a URL is built, so setHttpPort
 * and setApiUrl must run before the calls meant to use the new values.
 */
package com.zalbevo.smartlock.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalbevo.smartlock.api.bean.SecretCodeBean;
import com.zalbevo.smartlock.api.utils.CyptoUtils;
import com.zalbevo.smartlock.api.utils.TLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 远程调用WebApi
 *
 */
public class RemoteWebApi {

    /**
     * Credential text for the Basic scheme; it is read only once, while the class initialises, to
     * build HTTP_HEADER_AUTHORIZATION, so the header cannot follow any later value.
     */
    public final static String HTTP_USERNAME_PASSWORD = "YOUR_API_CREDENTIAL";

    /**
     * Port prefix for the account paths (access token, users, activation, verification, password
     * reset); being final, it is not moved by setHttpPort.
     */
    private static final String HTTP_REQUEST_USER_PORT = ":9700";
    /**
     * Mutable port prefix used by the tenant, door, notification and device paths; setHttpPort
     * replaces it, but getAreaList and getCommunityList write the same port inline and never read
     * this field.
     */
    private static String HTTP_REQUEST_PORT = ":21664";

    /**
     * Built once at class initialisation: the credential bytes are Base64-encoded with NO_WRAP so
     * the header value holds no line break, then prefixed with "Basic ".
     */
    private final static String HTTP_HEADER_AUTHORIZATION = "Basic " + Base64.encodeToString((HTTP_USERNAME_PASSWORD).getBytes(), Base64.NO_WRAP);
    /**
     * Content type passed with every JSON body; the bodies themselves are encoded as UTF-8 when
     * each StringEntity is created.
     */
    private static final String HTTP_HEADER_CONTENT_TYPE = "application/json";
    /**
     * Format template whose single %s receives a path that already begins with ":port", so the
     * template supplies only scheme and host, with no port or trailing slash.
     */
    private static String API_URL ="http://203.0.113.10%s";

    /**
     * Expects the bare port number and adds the colon itself, so "8080" becomes ":8080"; a value
     * that already starts with a colon would end up as "::8080".
     */
    public static void setHttpPort(String httpPort) {
        HTTP_REQUEST_PORT = ":" + httpPort;
    }

    /**
     * Replaces the whole template used by getAbsoluteApiUrl; the new value needs exactly one %s,
     * because String.format drops the path when there is none and throws when more format
     * specifiers than arguments appear.
     */
    public static void setApiUrl(String Url) {
        API_URL = Url;
    }

    public static String getAbsoluteApiUrl(String relativeUrl) {
        String CompleUrl = String.format(API_URL, relativeUrl);
        Log.e("BASE_CLIENT", "request:" + CompleUrl);
        return CompleUrl;
    }

    /**
     * 用户登陆
     * @param username  用户名
     * @param password  密码
     * @param handler   响应处理
     */
    public static void login(String username, String password, AsyncHttpResponseHandler handler) {
        //对密码进行MD5加密
        String mPwd = CyptoUtils.getMD5(password);
        //参数
        RequestParams params = new RequestParams();
        params.put("userName", username);
        // Only the digest from CyptoUtils.getMD5 goes on the wire, not the typed password;
        // getActivateCode and the token-based changePwd hash in the same way, while both register
        // overloads send the password unchanged.
        params.put("password", mPwd);
        params.put("isGetScope", true);
        //远程调用
        String url = HTTP_REQUEST_USER_PORT + "/api/accesstoken";
        // login takes no token, so the request carries the class-wide Basic value.
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        // The relative path begins with the user port; the result reaches the caller only through
        // handler, as the method returns nothing.
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 绑定卡
     * @param TenantCode 租客编号
     * @param CardBindCode 绑定编号
     * @param accessToken    访问密钥
     * @param handler   响应处理
     */
    public static void Band(Context context, String TenantCode,String CardBindCode, String accessToken, AsyncHttpResponseHandler handler) {
        // Both codes go into a JSON body. If building the JSON or the UTF-8 entity throws, the
        // catch blocks print the stack trace and no request is sent, so handler receives no
        // callback; every JSON-body method below behaves the same way.
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("TenantCode", TenantCode);
            mJsonObject.put("CardBindCode", CardBindCode);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            // Although this path uses HTTP_REQUEST_PORT, it is passed to post as a relative string
            // rather than through getAbsoluteApiUrl and postDirect like the other paths on this
            // port.
            String url = HTTP_REQUEST_PORT + "/api/TempCardBinding";
            //远程调用
            ApiHttpClient.addAuthorization("Bearer " + accessToken);
            ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取租客信息
     * @param accessToken   访问密钥
     * @param handler   响应处理
     */
    public static void getTenants(String accessToken, AsyncHttpResponseHandler handler) {
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/tenants";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // No query parameters are sent, so the bearer token is the only input to this GET on the
        // absolute URL.
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), handler);
    }

    /**
     * 获取省/市/区列表
     * @param parentAreaId  母地址ID
     * @param handler   响应处理
     */
    public static void getAreaList(String parentAreaId, AsyncHttpResponseHandler handler) {
        //参数
        RequestParams params = new RequestParams();
        // parentAreaId travels under the key areaID, the same key getCommunityList uses for its
        // area.
        params.put("areaID", parentAreaId);
        //远程调用
        String url = ":21664/api/areas";
        // The port is written inline above instead of taken from HTTP_REQUEST_PORT, so setHttpPort
        // does not affect this call, and the relative path goes to get rather than getDirect.
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 通过地区ID搜寻社区
     * @param areaId
     * @param handler
     */
    public static void getCommunityList(String areaId, AsyncHttpResponseHandler handler) {
        //参数
        RequestParams params = new RequestParams();
        params.put("areaID", areaId);
        // tenantTypeID is always sent as 1; like getAreaList, the inline ":21664" port ignores
        // setHttpPort.
        params.put("tenantTypeID", 1);
        //远程调用
        String url = ":21664/api/areatenants";
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 注册
     * @param username  用户名
     * @param mobile    手机号
     * @param handler   响应处理
     */
    public static void register(Context context, String username, String password, String certificateCardNo, String mobile ,int cardType, List<String> Tenants, AsyncHttpResponseHandler handler) {
        // Certificate type mapping: a cardType of 1 or less, including 0 and negatives, becomes 1,
        // and larger values are raised by two, e.g. 2 gives 4 and 3 gives 5, so 2 and 3 are never
        // sent.
        int mCertificateType =1;
        try {
            if (cardType <= 1){
                mCertificateType =1;
            }else {
                mCertificateType = cardType+2;
            }
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("Username", username);
            // The password goes into the body as given; no getMD5 digest is applied here, unlike
            // login.
            mJsonObject.put("Password", password);
            mJsonObject.put("CertificateType", mCertificateType);
            mJsonObject.put("CertificateCardNo", certificateCardNo);
            mJsonObject.put("Mobile", mobile);
            JSONArray mJsonArray = new JSONArray();
            // Each tenant code becomes one string element of TenantCodes; an empty list sends an
            // empty array, and a null list throws NullPointerException, which neither catch block
            // handles.
            for (String mTenant : Tenants) {
                mJsonArray.put(mTenant);
            }
            mJsonObject.put("TenantCodes", mJsonArray);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            // POSTed to /api/users on the user port with the Basic value; updateMobile sends a PUT
            // and getUserInfo a GET to the same path.
            String url = HTTP_REQUEST_USER_PORT + "/api/users";
            ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
            ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取注册激活码
     * @param username  用户名
     * @param password  密码
     * @param handler   响应处理
     */
    public static void getActivateCode(String username, String password, AsyncHttpResponseHandler handler) {
        //对密码进行MD5加密
        String mPwd = CyptoUtils.getMD5(password);
        //参数
        RequestParams params = new RequestParams();
        params.put("userName", username);
        // Hashed as in login; this GET shares /api/activate with activate, which POSTs the user
        // name and activation code as JSON.
        params.put("password", mPwd);
        //远程调用
        String url = HTTP_REQUEST_USER_PORT + "/api/activate";
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 注册激活
     * @param username  用户名
     * @param activationCode  激活码
     * @param handler   响应处理
     */
    public static void activate(Context context, String username, String activationCode, AsyncHttpResponseHandler handler) {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("Username", username);
            mJsonObject.put("ActivationCode", activationCode);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            // Same path as getActivateCode, but a POST with a JSON body instead of a GET with
            // query parameters.
            String url = HTTP_REQUEST_USER_PORT + "/api/activate";
            ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
            ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请重置密码
     * @param mobile    手机号
     * @param handler   响应处理
     */
    public static void resetPwd(String mobile, AsyncHttpResponseHandler handler) {
        //参数
        RequestParams params = new RequestParams();
        // The mobile number is sent under the key Username, not Mobile; the verification-code
        // overload of changePwd PUTs to the same ResetAppPassword path.
        params.put("Username", mobile);
        //远程调用
        String url = HTTP_REQUEST_USER_PORT + "/api/ResetAppPassword";
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 修改密码
     * @param mobile    手机号
     * @param verificationCode  验证码
     * @param newPassword   新密码
     * @param handler   响应处理
     */
    public static void changePwd(Context context, String mobile, String verificationCode, String newPassword, AsyncHttpResponseHandler handler) {
        // Overload that identifies the user by mobile and verificationCode and authorises with the
        // Basic value; NewPassword goes into the body exactly as given.
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("Mobile", mobile);
            mJsonObject.put("VerificationCode", verificationCode);
            mJsonObject.put("NewPassword", newPassword);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            String url = HTTP_REQUEST_USER_PORT + "/api/ResetAppPassword";
            ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
            // Sent with put rather than post, on the path that resetPwd reads with GET.
            ApiHttpClient.put(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改密码
     * @param username  用户名
     * @param password  密码
     * @param newPassword   新密码
     * @param accessToken   访问密钥
     * @param handler   响应处理
     */
    public static void changePwd(Context context, String username, String password, String newPassword, String accessToken, AsyncHttpResponseHandler handler) {
        // Token-based overload: only the current password passes through getMD5, NewPassword is
        // sent as given, and the request carries the Bearer value instead of the Basic one.
        try {
            //对密码进行MD5加密
            String mPwd = CyptoUtils.getMD5(password);
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("Username", username);
            mJsonObject.put("Password", mPwd);
            mJsonObject.put("NewPassword", newPassword);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            String url = HTTP_REQUEST_USER_PORT + "/api/ChangeAppPassword";
            ApiHttpClient.addAuthorization("Bearer " + accessToken);
            ApiHttpClient.put(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新手机
     * @param username  用户名
     * @param mobile    手机号
     * @param handler   响应处理
     */
    public static void updateMobile(Context context, String username, String mobile, AsyncHttpResponseHandler handler) {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("Username", username);
            mJsonObject.put("Mobile", mobile);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            // The JSON body is passed to TLog.e before it is sent, as in setCalleeConfig,
            // setNotificationConfig, postSmartDevice and the secret-code methods.
            TLog.e(mJsonObject.toString());
            String url = HTTP_REQUEST_USER_PORT + "/api/users";
            ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
            // PUT with the Basic value, so no access token is needed to change the mobile number
            // on /api/users.
            ApiHttpClient.put(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //租赁应用

    /**
     * 获取钥匙
     * @param username  用户名
     * @param tenantCode
     * @param accessToken
     * @param handler
     */
    public static void getKeyCase(String username, String tenantCode, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        // Both values travel as query parameters on a GET; the same userName plus tenantCode shape
        // is used by unLock, getLessees and getRooms.
        params.put("tenantCode", tenantCode);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/userdoors";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 远程开锁
     * @param username  用户名
     * @param tenantCode
     * @param deviceDirectory
     * @param accessToken
     * @param handler
     */
    public static void unLock(String username, String tenantCode, String deviceDirectory, String accessToken, AsyncHttpResponseHandler handler) {
        // The three identifiers are sent as query parameters of a GET, not in a JSON body.
        RequestParams params = new RequestParams();
        params.put("userName", username);
        params.put("tenantCode", tenantCode);
        params.put("deviceDirectory", deviceDirectory);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/opendoor";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // This is the only method in the class that calls setTimeOut, with 5000 for both
        // arguments, right before its request is sent.
        ApiHttpClient.setTimeOut(5000, 5000);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 获取用户信息
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getUserInfo(String accessToken, AsyncHttpResponseHandler handler) {
        //远程调用
        String url = HTTP_REQUEST_USER_PORT + "/api/users";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // No parameters, so only the bearer token is sent; the overload below adds userName to the
        // same GET.
        ApiHttpClient.get(url, handler);
    }

    /**
     *
     * @param username  用户名
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getUserInfo(String username, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        //远程调用
        String url = HTTP_REQUEST_USER_PORT + "/api/users";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Same path and port as the token-only overload, with userName added as a query parameter.
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 获取墙板账号信息
     * @param username
     * @param accessToken
     * @param handler
     */
    public static void getSipAccounts(String username, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/usersipaccounts";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Absolute URL on HTTP_REQUEST_PORT, so this call follows setHttpPort and setApiUrl.
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 获取租客信息列表
     * @param username  用户名
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getTenantCodes(String username, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        //远程调用
        String url = HTTP_REQUEST_USER_PORT + "/api/usertenants";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Unlike most token methods, this uses the user port and the relative get instead of
        // getAbsoluteApiUrl and getDirect.
        ApiHttpClient.get(url, params, handler);
    }

    /**
     *
     * @param username  用户名
     * @param tenantCode
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getLessees(String username, String tenantCode, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        // Same query shape as getKeyCase and getRooms; only the path differs.
        params.put("tenantCode", tenantCode);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/userlessees";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     *
     * @param username  用户名
     * @param tenantCode
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getRooms(String username, String tenantCode, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        params.put("tenantCode", tenantCode);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/userrooms";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Same parameters as getLessees, sent to the userrooms path.
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 获取呼叫模式
     * @param username  用户名
     * @param tenantCode
     * @param structureID
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getCalleeConfig(String username, String tenantCode, int structureID, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        params.put("tenantCode", tenantCode);
        // Added through the int overload of RequestParams.put; getCalleeConfig reads with GET the
        // path that setCalleeConfig POSTs to.
        params.put("structureID", structureID);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/calleeconfig";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 设置呼叫模式
     * @param username  用户名
     * @param tenantCode
     * @param structureID
     * @param calleeType    呼叫类型
     * @param enabled
     * @param calleeNumber
     * @param accessToken
     * @param handler
     */
    public static void setCalleeConfig(Context context, String username, String tenantCode, int structureID, int calleeType, Boolean enabled, String calleeNumber, String accessToken, AsyncHttpResponseHandler handler) {
        try {
            // The body nests three levels: {TenantCode, Data:{UserName, StructureID,
            // Callee:{CalleeType, Enabled, CalleeNumber}}}, and the user key is spelled UserName
            // here, not userName.
            JSONObject mCalleeObject = new JSONObject();
            mCalleeObject.put("CalleeType", calleeType);
            // enabled is a boxed Boolean; org.json removes a key when the value put is null, so a
            // null enabled or calleeNumber leaves that field out of Callee.
            mCalleeObject.put("Enabled", enabled);
            mCalleeObject.put("CalleeNumber", calleeNumber);

            JSONObject mDataObject = new JSONObject();
            mDataObject.put("UserName", username);
            mDataObject.put("StructureID", structureID);
            mDataObject.put("Callee", mCalleeObject);
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("TenantCode", tenantCode);
            mJsonObject.put("Data", mDataObject);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            TLog.e(mJsonObject.toString());
            String url = HTTP_REQUEST_PORT + "/api/calleeconfig";
            //远程调用
            ApiHttpClient.addAuthorization("Bearer " + accessToken);
            // POSTed to the absolute URL of the calleeconfig path that getCalleeConfig reads.
            ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //消息服务

    /**
     * 获取消息网关服务器集合接口
     * @param username  用户名
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getNotificationServers(String username, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/notificationservers";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Only userName is sent; getNotificationConfig and getOfflineNotifications use the same
        // query shape on other paths.
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 获取用户通知配置接口
     * @param username  用户名
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getNotificationConfig(String username, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/notificationconfig";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 配置通知消息接口
     * @param username  用户名
     * @param notificationType  通知类型
     * @param enabled   是否启用
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void setNotificationConfig(Context context, String username, int notificationType, Boolean enabled, String accessToken, AsyncHttpResponseHandler handler) {
        try {
            JSONObject mJsonObject = new JSONObject();
            // Keys here are lower camel case (userName, notificationType, enabled), unlike the
            // capitalised keys of most other bodies; a null enabled drops the key.
            mJsonObject.put("userName", username);
            mJsonObject.put("notificationType", notificationType);
            mJsonObject.put("enabled", enabled);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            TLog.e(mJsonObject.toString());
            String url = HTTP_REQUEST_PORT + "/api/notificationconfig";
            //远程调用
            ApiHttpClient.addAuthorization("Bearer " + accessToken);
            // POSTed to the notificationconfig path that getNotificationConfig reads with GET.
            ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取离线消息记录接口
     * @param username  用户名
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getOfflineNotifications(String username, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/offlinenotifications";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 获取历史报警消息
     * @param username  用户名
     * @param pageNum
     * @param recordCount
     * @param accessToken
     * @param handler
     */
    public static void getSafetyAlarmrecords(String username, int pageNum, int recordCount, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        // Paging values are passed on unchanged as query parameters; no range check is made here,
        // so zero or negative values reach the server.
        params.put("pageNum", pageNum);
        params.put("recordCount", recordCount);

        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/safetyalarmrecords";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }


    /**
     * 通过通知ID获取通知消息
     * @param userMessageID 通知唯一ID
     * @param accessToken   访问密钥
     * @param handler
     */
    public static void getNotificationContent(int userMessageID, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userMessageID", userMessageID);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/notificationcontent";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Only userMessageID is sent; setReceiveNotification and clearAlarms use the same
        // single-parameter GET on other paths.
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 设置用户已读消息接口
     * @param userMessageID
     * @param accessToken
     * @param handler
     */
    public static void setReceiveNotification(int userMessageID, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userMessageID", userMessageID);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/receivenotification";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Sent as a GET with userMessageID in the query, not as a POST or PUT with a body.
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * 消除离线报警消息接口
     * @param userMessageID
     * @param accessToken
     * @param handler
     */
    public static void clearAlarms(int userMessageID, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userMessageID", userMessageID);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/clearalarms";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Same shape as setReceiveNotification; only the path differs.
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    //在线开门记录

    /**
     * 在线开门记录接口
     * @param tenantCode
     * @param accessToken
     * @param handler
     */
    public static void getAccessRecords(String tenantCode, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // No user name is sent, unlike most token methods here; tenantCode is the only query
        // parameter.
        params.put("tenantCode", tenantCode);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/UserAccessRecords";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    //Push

    /**
     * 推送设备信息接口
     * @param clientIMEI
     * @param channelId
     * @param version
     * @param accessToken
     * @param handler
     */
    public static void postSmartDevice(Context context, String clientIMEI, String channelId, String version, String accessToken, AsyncHttpResponseHandler handler) {
        try {
            JSONObject mJsonObject = new JSONObject();
            // ClientOS is always sent as 1; the IMEI, channel id and app version come from the
            // caller.
            mJsonObject.put("ClientOS", 1);
            mJsonObject.put("ClientIMEI", clientIMEI);
            mJsonObject.put("ChannelID", channelId);
            mJsonObject.put("AppVersion", version);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            TLog.e(mJsonObject.toString());
            String url = HTTP_REQUEST_PORT + "/api/SmartDevice/Post";
            //远程调用
            ApiHttpClient.addAuthorization("Bearer " + accessToken);
            // POSTed as JSON to the absolute URL, so setHttpPort and setApiUrl decide where device
            // registration goes.
            ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备心跳接口
     * @param accessToken
     * @param handler
     */
    public static void postHeartbeat( String accessToken, AsyncHttpResponseHandler handler) {
        String url = HTTP_REQUEST_PORT + "/api/SmartDevice/Heartbeat";
        //远程调用
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // No body and no parameters: postDirect receives only the absolute URL and the handler.
        ApiHttpClient.postDirect(getAbsoluteApiUrl(url), handler);
    }

    /**
     * GET on the user port carrying only the Bearer value, with no parameters.
     */
    public static void AppOffline( String accessToken, AsyncHttpResponseHandler handler) {
        String url = HTTP_REQUEST_USER_PORT + "/api/Offline";
        //远程调用
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.get(url, handler);
    }

    /**
     * Same shape as AppOffline, on the /api/logout path.
     */
    public static void AppLogout( String accessToken, AsyncHttpResponseHandler handler) {
        String url = HTTP_REQUEST_USER_PORT + "/api/logout";
        //远程调用
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.get(url, handler);
    }

    /**
     * 分享钥匙相关
     * @param username
     * @param tenantCode
     * @param accessToken
     * @param handler
     */
    public static void getSecretCode(String username, String tenantCode, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("TenantCode", tenantCode);
        params.put("ApplicantAccount", username);
        // AccountType is fixed at 1 and IsEnabled at true, so only the tenant code and applicant
        // account vary between calls.
        params.put("AccountType", 1);
        params.put("IsEnabled", true);
        // Shared path: GET here, POST in postSecretCode and PUT in putSecretCode.
        String url = HTTP_REQUEST_PORT + "/api/SecretCodeWithOpenDoor";
        //远程调用
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    /**
     * Builds {TenantCode, SecretCodeInfos:[...]} with one object per SecretCodeBean holding its
     * device directory, validity start and end, and maximum uses, then POSTs it to the absolute
     * URL. An empty list sends an empty SecretCodeInfos array; a null list throws
     * NullPointerException, which is not caught.
     */
    public static void postSecretCode(Context context,String tenantCode, List<SecretCodeBean> SecretCodes, String accessToken, AsyncHttpResponseHandler handler) {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("TenantCode", tenantCode);

            JSONArray mJsonArray = new JSONArray();
            for (SecretCodeBean info: SecretCodes) {
                JSONObject infoJsonObject = new JSONObject();
                infoJsonObject.put("DeviceLocalDirectory", info.getDeviceLocalDirectory());
                // Each getter's value is put as returned, with no conversion or check here.
                infoJsonObject.put("ValidStartTime", info.getValidStartTime());
                infoJsonObject.put("ValidEndTime", info.getValidEndTime());
                infoJsonObject.put("MaxAvailableTimes", info.getMaxAvailableTimes());
                mJsonArray.put(infoJsonObject);
            }
            mJsonObject.put("SecretCodeInfos", mJsonArray);

            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            TLog.e(mJsonObject.toString());
            String url = HTTP_REQUEST_PORT + "/api/SecretCodeWithOpenDoor";
            //远程调用
            ApiHttpClient.addAuthorization("Bearer " + accessToken);
            ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends TenantCode, ID and IsEnable as a JSON body with PUT; the key is spelled IsEnable here,
     * while getSecretCode's query uses IsEnabled.
     */
    public static void putSecretCode(Context context,int id, boolean isEnable, String tenantCode, String accessToken, AsyncHttpResponseHandler handler) {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("TenantCode", tenantCode);
            mJsonObject.put("ID", id);
            mJsonObject.put("IsEnable", isEnable);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            TLog.e(mJsonObject.toString());
            String url = HTTP_REQUEST_PORT + "/api/SecretCodeWithOpenDoor";
            //远程调用
            ApiHttpClient.addAuthorization("Bearer " + accessToken);
            ApiHttpClient.putDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*
     * 引擎地址
     */

    /**
     * 获取引擎服务器信息
     * @param tenantCode    租客Code
     * @param handler
     */
    public static void getEngineServerInfo(String tenantCode, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("TenantCode", tenantCode);
        // Keyed only by tenant code and sent on the user port with the Basic value, so no access
        // token is needed.
        String url = HTTP_REQUEST_USER_PORT + "/api/EngineServerInfo";
        //远程调用
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 获取照片地址
     * @param tenantCode    租客Code
     * @param deviceDirectory   目录地址
     * @param photoName
     * @param accessToken   访问密钥
     * @param handler   响应处理
     */
    public static void getPhotoUrl(String tenantCode, String deviceDirectory, String photoName, String accessToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("tenantCode", tenantCode);
        params.put("deviceDirectory", deviceDirectory);
        params.put("photoName", photoName);
        // The three values go as query parameters; the photo URL comes back only through the
        // handler.
        String url = HTTP_REQUEST_PORT + "/api/PhotoUrl";
        //远程调用
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

    //短信验证
    /**
     * 申请验证码
     * @param mobile    手机号
     * @param handler   响应处理
     */
    public static void getVerifyMobile(String mobile, AsyncHttpResponseHandler handler) {
        //参数
        RequestParams params = new RequestParams();
        // getVerifyMobile GETs and postVerifyMobile POSTs the same VerifyMobile path; both use the
        // lower-case keys mobile and verificationCode.
        params.put("mobile", mobile);
        //远程调用
        String url = HTTP_REQUEST_USER_PORT + "/api/VerifyMobile";
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 检验验证码
     * @param mobile    手机号
     * @param verificationCode  验证码
     * @param handler   响应处理
     */
    public static void postVerifyMobile(Context context, String mobile, String verificationCode, AsyncHttpResponseHandler handler) {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("mobile", mobile);
            mJsonObject.put("verificationCode", verificationCode);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            String url = HTTP_REQUEST_USER_PORT + "/api/VerifyMobile";
            ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
            // Posted with the Basic value, since no token is passed in.
            ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     * @param username  用户名
     * @param password  密码
     * @param handler   响应处理
     */
    public static void register(Context context, String username, String password, String mobile, AsyncHttpResponseHandler handler) {
        // Shorter registration overload: it POSTs to /api/Register instead of /api/users, sends no
        // certificate or tenant fields, and puts the password in as given.
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("Username", username);
            mJsonObject.put("Password", password);
            mJsonObject.put("Mobile", mobile);
            StringEntity entity = new StringEntity(mJsonObject.toString(), "UTF-8");
            String url = HTTP_REQUEST_USER_PORT + "/api/Register";
            ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
            ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 签名生成
     * methodName   调用名称
     * handler  响应处理
     */
    public static void getTencentApiSignature(String methodName, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // MethodName is the only input, sent on a GET with the Basic value.
        params.put("MethodName", methodName);
        String url = HTTP_REQUEST_USER_PORT + "/api/TencentApiSignature";
        //远程调用
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * 通知上传检测图片记录
     * @param userName  用户名
     * @param token     腾讯Access返回值
     * @param handler   响应处理
     */
    public static void getNotifyGetDetectinfo(String userName, String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", userName);
        // token here is a query parameter, not an Authorization value; the request itself carries
        // the Basic header.
        params.put("token", token);
        String url = HTTP_REQUEST_USER_PORT + "/api/NotifyGetDetectinfo";
        //远程调用
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * GET with userName and the Basic value; the same shape as getNotifyGetDetectinfo without the
     * token.
     */
    public static void getVerifyRealAuth(String userName, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("userName", userName);
        String url = HTTP_REQUEST_USER_PORT + "/api/VerifyRealAuth";
        //远程调用
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, params, handler);
    }

    /**
     * Takes no user name or token, so only the Basic header goes with the request.
     */
    public static void getIsRealAuth(AsyncHttpResponseHandler handler) {
        String url = HTTP_REQUEST_USER_PORT + "/api/IsRealAuth";
        //远程调用
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, handler);
    }

    /**
     * Same shape as getIsRealAuth, on the CheckInUrl path.
     */
    public static void getCheckInUrl(AsyncHttpResponseHandler handler) {
        String url = HTTP_REQUEST_USER_PORT + "/api/CheckInUrl";
        //远程调用
        ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
        ApiHttpClient.get(url, handler);
    }

    /**
     * 通过租客编号获取入住人信息
     * @param tenantCode    租客编号
     * @param accessToken   访问密钥
     * @param handler   响应处理
     */
    public static void getPersonnelStructuresByTenement(String tenantCode, String accessToken, AsyncHttpResponseHandler handler) {
        //参数
        RequestParams params = new RequestParams();
        // Tenant code is the only query parameter, as in getAccessRecords.
        params.put("tenantCode", tenantCode);
        //远程调用
        String url = HTTP_REQUEST_PORT + "/api/PersonnelStructuresByTenement";
        ApiHttpClient.addAuthorization("Bearer " + accessToken);
        // Absolute URL on HTTP_REQUEST_PORT with the Bearer value, like the other tenant-scoped
        // reads.
        ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
    }

}
