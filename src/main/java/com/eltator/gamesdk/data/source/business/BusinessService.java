/*
 * Sends the SDK's business requests to its server and turns each reply into a call on a Contract
 * callback interface. Most methods build an encrypted form POST through TwHttpUtils, add their
 * fields, and pass a BaseCallback typed to the expected bean. A bean whose error code is 0 goes to
 * the matching success method; a nonzero code or a transport error goes to onDataNotAvailable.
 * Four methods instead encode the parameters themselves, post them through HttpNative on a
 * ThreadExecutor worker, and parse the returned JSON envelope by hand. No state is kept between
 * calls; each method starts its own request.
 */
package com.eltator.gamesdk.data.source.business;

import android.text.TextUtils;

import com.eltator.data.ThreadExecutor;
import com.eltator.data.ResponseDecoder;
import com.eltator.data.RequestEncoder;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.PostFormV2Builder;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.ActivityPopBean;
import com.eltator.gamesdk.net.model.AnnouncementBean;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.BoxSymbolBean;
import com.eltator.gamesdk.net.model.CheckBindPhoneBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.InviteCodeCheckBean;
import com.eltator.gamesdk.net.model.InviteCodeTokenBean;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.net.model.SwitchPlatformBean;
import com.eltator.gamesdk.net.model.UserOverviewBean;
import com.eltator.gamesdk.net.model.VersionUpdateBean;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.net.model.VipRightsBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.lib.curl.HttpNative;

/**
 * Holds no fields, so methods can be called in any order and from any caller; the callback passed
 * to a method is the only place its result goes.
 */
public class BusinessService implements BusinessDataSource {

    /**
     * Posts money and orderId to the bind-phone check endpoint; a CheckBindPhoneBean with error
     * code 0 goes to onBindPhoneData.
     */
    @Override
    public void checkRequestBindPhone(String money, String orderId, final Contract.GetBindPhoneCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_CHECK_BIND_PHONE()).setEncrypt(true)
                .addParams("money", money)
                .addParams("orderId", orderId)
                .build().execute(new BaseCallback<CheckBindPhoneBean>(CheckBindPhoneBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                // requestId is declared by neither this anonymous class nor BusinessService, so it
                // comes from the BaseCallback superclass; on a transport error it is the only
                // request id available, because no bean was parsed.
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(CheckBindPhoneBean checkBindPhoneBean) {
                // Error code 0 is the only success value; on any other code the bean's own code,
                // message and request id are forwarded, so the caller sees the server's reason.
                // Each BaseCallback below follows this same split.
                if (checkBindPhoneBean.getErrorCode() == 0) {
                    callBack.onBindPhoneData(checkBindPhoneBean);
                } else {
                    callBack.onDataNotAvailable(checkBindPhoneBean.getErrorCode(),
                            checkBindPhoneBean.getErrorMessage(), checkBindPhoneBean.getRequestId());
                }
            }
        });
    }

    /**
     * Sends code and type as fixed fields, then every entry of paramsMap, to the SMS code check
     * endpoint; success hands the plain BaseDataV2 to onSuccess.
     */
    @Override
    public void checkVerifyCode(String code, String type, HashMap<String, String> paramsMap, final Contract.GetDataCommonCallBack callBack) {
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().url(BaseService.API_CHECK_SMS_CODE())
                .setEncrypt(true)
                .addParams("code", code)
                .addParams("type", type);
        // A null map is skipped rather than iterated, so callers can pass null when no extra
        // fields are needed; entries are added in HashMap iteration order, which is unspecified.
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        builder.build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(BaseDataV2 dataV2) {
                // The same BaseDataV2 check is used for every endpoint whose reply has no payload
                // beyond the error fields.
                if (dataV2.getErrorCode() == 0) {
                    callBack.onSuccess(dataV2);
                } else {
                    callBack.onDataNotAvailable(dataV2.getErrorCode(), dataV2.getErrorMessage(), dataV2.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own to the invite check endpoint; a bean with error code 0 goes to
     * onInviteCodeCheckSuccess.
     */
    @Override
    public void inviteCodeCheck(final Contract.GetInviteCodeCheckCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_LY_INVITE_TEST_CHECK()).setEncrypt(true)
                .build().execute(new BaseCallback<InviteCodeCheckBean>(InviteCodeCheckBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(InviteCodeCheckBean inviteCodeCheckBean) {
                if (inviteCodeCheckBean.getErrorCode() == 0) {
                    callBack.onInviteCodeCheckSuccess(inviteCodeCheckBean);
                } else {
                    callBack.onDataNotAvailable(inviteCodeCheckBean.getErrorCode(),
                            inviteCodeCheckBean.getErrorMessage(), inviteCodeCheckBean.getRequestId());
                }
            }
        });
    }

    /**
     * Sends the invite code under the key invite_code; on error code 0 the InviteCodeTokenBean
     * goes to onInviteCodeToTokenSuccess.
     */
    @Override
    public void inviteCodeToToken(String inviteCode, final Contract.GetInviteCodeToTokenCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_LY_INVITE_TEST_TOKEN())
                .setEncrypt(true)
                .addParams("invite_code", inviteCode)
                .build().execute(new BaseCallback<InviteCodeTokenBean>(InviteCodeTokenBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(InviteCodeTokenBean tokenBean) {
                if (tokenBean.getErrorCode() == 0) {
                    callBack.onInviteCodeToTokenSuccess(tokenBean);
                } else {
                    callBack.onDataNotAvailable(tokenBean.getErrorCode(), tokenBean.getErrorMessage(), tokenBean.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own; an ActivityPopBean with error code 0 goes to
     * onActivityPopSuccess.
     */
    @Override
    public void loadActivityPop(final Contract.GetActivityPopCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_ACTIVITY_POP()).setEncrypt(true)
                .build().execute(new BaseCallback<ActivityPopBean>(ActivityPopBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(ActivityPopBean activityPopBean) {
                if (activityPopBean.getErrorCode() == 0) {
                    callBack.onActivityPopSuccess(activityPopBean);
                } else {
                    callBack.onDataNotAvailable(activityPopBean.getErrorCode(),
                            activityPopBean.getErrorMessage(), activityPopBean.getRequestId());
                }
            }
        });
    }

    /**
     * page and pageSize become decimal strings by concatenation with "", e.g. page 2 and pageSize
     * 20 are sent as "2" and "20" under page and page_size; no range check is done here, so 0 or
     * negative values are sent as given.
     */
    @Override
    public void loadAnnouncement(int page, int pageSize, final Contract.GetAnnouncementListCallback callback) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_ANNOUNCEMENT_LIST())
                .setEncrypt(true)
                .addParams("page", "" + page)
                .addParams("page_size", "" + pageSize)
                .build().execute(new BaseCallback<AnnouncementListBean>(AnnouncementListBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callback.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(AnnouncementListBean bean) {
                if (bean.getErrorCode() == 0) {
                    callback.onAnnouncementListLoad(bean);
                } else {
                    callback.onDataNotAvailable(bean.getErrorCode(), bean.getErrorMessage(), bean.getRequestId());
                }
            }
        });
    }

    /**
     * show_type is added first and always present; the caller's map is appended after it.
     */
    @Override
    public void loadAnnouncementDialog(int showType, Map<String, String> params, final Contract.GetAnnouncementDialogCallback callback) {
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().url(BaseService.API_ANNOUNCEMENT_DIALOG()).setEncrypt(true);
        builder.addParams("show_type", "" + showType);

        // A null params map is skipped, so only show_type is added by this method in that case.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        builder.build().execute(new BaseCallback<AnnouncementBean>(AnnouncementBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callback.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(AnnouncementBean announcementBean) {
                if (announcementBean.getErrorCode() == 0) {
                    callback.onAnnouncementDialogSuccess(announcementBean);
                } else {
                    callback.onDataNotAvailable(announcementBean.getErrorCode(),
                            announcementBean.getErrorMessage(), announcementBean.getRequestId());
                }
            }
        });
    }

    /**
     * Fetches backup domain data without the builder's execute: the builder only produces the
     * parameter string, which RequestEncoder encodes on the caller's thread before the worker
     * starts.
     */
    @Override
    public void loadDomainData(final Contract.GetDomainDataCallBack callBack) {
        // The same eight headers are rebuilt in loadIPV4, loadIPV6 and loadInitBeforeData; each
        // method has its own map, so a change to one method's headers does not reach the others.
        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        headers.put("Accept-Charset", "utf-8");
        headers.put("Accept-Encoding", "utf-8");
        headers.put("Accept", "utf-8");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("HTTP-TRANSCODE-VERSION", "v1");
        headers.put("Cache-Control", "no-cache");
        headers.put("Pragma", "no-cache");
        headers.put("User-Agent", "; JXTW");

        // postV2(false), build and getTwHttpRequest are used here only to read getParameters; that
        // request object is never executed.
        String parameters = TwHttpUtils.getInstance().postV2(false)
                .url(BaseService.API_DOMAIN()).setEncrypt(true).build().getTwHttpRequest().getParameters();
        final String encryptParams = new RequestEncoder().encode(parameters);

        // The native POST runs on a ThreadExecutor worker, and parsing plus every callback call is
        // posted back with runOnMainThread, so in this method the callback runs on the main
        // thread.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Header names and values are passed as two arrays taken from the key and value
                // views of the map, which is filled before this point and not changed afterwards.
                final String cResult = HttpNative.performPostRequest(BaseService.API_DOMAIN(),
                        headers.keySet().toArray(new String[0]),
                        headers.values().toArray(new String[0]), encryptParams);

                ThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject cResultJson = new JSONObject(cResult);
                            // The native result is read as a JSON envelope with http_code and
                            // response; optString returns "" for a missing key, so a missing
                            // http_code later reaches Integer.parseInt as "" and throws.
                            String http_code = cResultJson.optString("http_code");
                            String response = cResultJson.optString("response");
                            // A response of "-1" is reported as code 400 with an empty request id,
                            // before any decoding is attempted.
                            if ("-1".equals(response)) {
                                callBack.onDataNotAvailable(400, "网络请求异常~", "");
                                return;
                            }
                            // 解密
                            String dataJson = new ResponseDecoder().decode(response);
                            // The URL and the decoded JSON are logged only after decoding
                            // succeeds; an exception from decode skips both lines.
                            LogUtil.e("url = " + BaseService.API_DOMAIN());
                            LogUtil.e("返回json = " + dataJson);
                            // When fromJson yields null, the code reported is the parsed
                            // http_code, e.g. "200" becomes 200; an empty or non-numeric http_code
                            // throws in parseInt and ends in the catch below.
                            BackupDomainUrlBean backupDomainUrlBean = JsonUtils.fromJson(dataJson, BackupDomainUrlBean.class);
                            if (backupDomainUrlBean == null) {
                                callBack.onDataNotAvailable(Integer.parseInt(http_code), "BackupDomainUrlBean is null", "");
                                return;
                            }
                            // Only a non-null bean reaches this check; its own error code decides
                            // the outcome, and the request id is "" because this method keeps none
                            // for the request.
                            if (backupDomainUrlBean.getErrorCode() == 0) {
                                callBack.onLoadDomainDataSuccess(backupDomainUrlBean);
                            } else {
                                callBack.onDataNotAvailable(backupDomainUrlBean.getErrorCode(), backupDomainUrlBean.getErrorMessage(), "");
                            }
                        } catch (Exception e) {
                            // Exceptions from JSON parsing, decoding or parseInt all end here and
                            // are reported as 400 with the exception message appended, so a parse
                            // failure still produces a callback.
                            e.printStackTrace();
                            callBack.onDataNotAvailable(400, "数据解析异常~，" + e.getMessage(), "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Same encoded native POST as loadDomainData, but to the API_IPV4 field and with no decoding:
     * the raw response string is the result.
     */
    @Override
    public void loadIPV4(final Contract.GetDataJsonCallBack callBack) {
        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        headers.put("Accept-Charset", "utf-8");
        headers.put("Accept-Encoding", "utf-8");
        headers.put("Accept", "utf-8");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("HTTP-TRANSCODE-VERSION", "v1");
        headers.put("Cache-Control", "no-cache");
        headers.put("Pragma", "no-cache");
        headers.put("User-Agent", "; JXTW");

        String parameters = TwHttpUtils.getInstance().postV2(false)
                .url(BaseService.API_IPV4).setEncrypt(true).build().getTwHttpRequest().getParameters();
        final String encryptParams = new RequestEncoder().encode(parameters);

        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Here the try also covers the native call, and there is no hop to the main
                // thread, so both callback methods run on the ThreadExecutor worker.
                try {
                    final String cResult = HttpNative.performPostRequest(BaseService.API_IPV4,
                            headers.keySet().toArray(new String[0]),
                            headers.values().toArray(new String[0]), encryptParams);

                    JSONObject cResultJson = new JSONObject(cResult);
                    String response = cResultJson.optString("response");

                    // "-1" or any response of 500 characters or more fails with code 400 and
                    // message "error"; a 499-character response passes to onSuccess unchanged,
                    // while one of exactly 500 is rejected.
                    if ("-1".equals(response) || response.length() >= 500) {
                        callBack.onDataNotAvailable(400, "error", "");
                    } else {
                        callBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    // On an exception, such as a non-JSON result, the stack trace is printed and
                    // neither onSuccess nor onDataNotAvailable is called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors loadIPV4 against the API_IPV6 field, with its own copy of the headers and encoded
     * parameters.
     */
    @Override
    public void loadIPV6(final Contract.GetDataJsonCallBack callBack) {
        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        headers.put("Accept-Charset", "utf-8");
        headers.put("Accept-Encoding", "utf-8");
        headers.put("Accept", "utf-8");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("HTTP-TRANSCODE-VERSION", "v1");
        headers.put("Cache-Control", "no-cache");
        headers.put("Pragma", "no-cache");
        headers.put("User-Agent", "; JXTW");

        String parameters = TwHttpUtils.getInstance().postV2(false)
                .url(BaseService.API_IPV6).setEncrypt(true).build().getTwHttpRequest().getParameters();
        final String encryptParamsV6 = new RequestEncoder().encode(parameters);

        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String cResult = HttpNative.performPostRequest(BaseService.API_IPV6,
                            headers.keySet().toArray(new String[0]),
                            headers.values().toArray(new String[0]), encryptParamsV6);

                    JSONObject cResultJson = new JSONObject(cResult);
                    String response = cResultJson.optString("response");

                    // Uses the same rule as loadIPV4: "-1" or a length of 500 or more is an error,
                    // anything shorter is passed on as is.
                    if ("-1".equals(response) || response.length() >= 500) {
                        callBack.onDataNotAvailable(400, "error", "");
                    } else {
                        callBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    // As in loadIPV4, an exception here only prints its trace and no callback
                    // method runs.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the pre-init data through the same native path as loadDomainData, but also keeps the
     * outgoing request_id so failures found before a bean is parsed can still be tied to this
     * request.
     */
    @Override
    public void loadInitBeforeData(final Contract.GetInitBeforeDataCallBack callBack) {
        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        headers.put("Accept-Charset", "utf-8");
        headers.put("Accept-Encoding", "utf-8");
        headers.put("Accept", "utf-8");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("HTTP-TRANSCODE-VERSION", "v1");
        headers.put("Cache-Control", "no-cache");
        headers.put("Pragma", "no-cache");
        headers.put("User-Agent", "; JXTW");

        // The built TwHttpRequest is kept, not just its parameter string, because its paramsBean
        // is read below for request_id.
        TwHttpRequest twHttpRequest = TwHttpUtils.getInstance().postV2(false)
                .url(BaseService.API_INIT_BEFORE()).setEncrypt(true).build().getTwHttpRequest();

        final String parameters = twHttpRequest.getParameters();

        String request_id = "";
        try {
            // If the key is absent, get returns null and the id becomes null rather than empty. A
            // failed lookup leaves it empty.
            request_id = twHttpRequest.paramsBean.getParams().get("request_id");
        } catch (Exception e) {
        }

        // Encoding and both log lines run on the caller's thread; the plain parameter string is
        // logged before it is encoded.
        final String encryptParams = new RequestEncoder().encode(parameters);
        LogUtil.e("url = " + BaseService.API_INIT_BEFORE());
        LogUtil.e("原串 = " + parameters);

        // request_id is reassigned inside the try, so it is not effectively final; this final copy
        // is what the anonymous Runnable classes capture.
        final String finalRequestId = request_id;
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The native call sits outside any try in this method; the try only starts inside
                // the main-thread Runnable.
                final String cResult = HttpNative.performPostRequest(BaseService.API_INIT_BEFORE(),
                        headers.keySet().toArray(new String[0]),
                        headers.values().toArray(new String[0]), encryptParams);

                ThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject cResultJson = new JSONObject(cResult);
                            String http_code = cResultJson.optString("http_code");
                            String response = cResultJson.optString("response");
                            // Picks the address shown in the 405 message: TwBaseInfo.IPV4 unless
                            // it is null or empty, otherwise TwBaseInfo.IPV6.
                            String ipv = TextUtils.isEmpty(TwBaseInfo.IPV4) ? TwBaseInfo.IPV6 : TwBaseInfo.IPV4;

                            // With response "-1", http_code "405" gives code 405 and a message
                            // ending in "ipv=" plus that address; any other status is parsed and
                            // used as the code, e.g. "502" becomes 502, while "" throws and is
                            // reported by the catch as 400.
                            if ("-1".equals(response)) {
                                if ("405".equals(http_code)) {
                                    callBack.onDataNotAvailable(405, "网络异常，请联系客服\n" + "ipv=" + ipv, finalRequestId);
                                } else {
                                    callBack.onDataNotAvailable(Integer.parseInt(http_code), "网络请求异常~", finalRequestId);
                                }
                                return;
                            }
                            // 解密
                            String dataJson = new ResponseDecoder().decode(response);
                            LogUtil.e("url = " + BaseService.API_INIT_BEFORE());
                            LogUtil.e("返回json = " + dataJson);
                            InitBeforeBean initBeforeBean = JsonUtils.fromJson(dataJson, InitBeforeBean.class);
                            // A null bean is split the same way: 405 keeps the address message,
                            // and any other status becomes 400 with the raw http_code text in the
                            // message, so no parseInt runs on this path.
                            if (initBeforeBean == null) {
                                if ("405".equals(http_code)) {
                                    callBack.onDataNotAvailable(405, "网络异常，请联系客服\n" + "ipv=" + ipv, finalRequestId);
                                } else {
                                    callBack.onDataNotAvailable(400, "InitBeforeBean解析异常,stateCode=" + http_code, finalRequestId);
                                }
                                return;
                            }
                            // For a parsed bean the id reported on failure is the bean's own
                            // getRequestId, not finalRequestId as on the other failure paths.
                            if (initBeforeBean.getErrorCode() == 0) {
                                callBack.onInitBeforeDataLoad(initBeforeBean);
                            } else {
                                callBack.onDataNotAvailable(initBeforeBean.getErrorCode(), initBeforeBean.getErrorMessage(), initBeforeBean.getRequestId());
                            }
                        } catch (Exception e) {
                            // Parse and decode exceptions, and parseInt on a bad http_code, are
                            // reported as 400 with the message appended and the outgoing request
                            // id.
                            e.printStackTrace();
                            callBack.onDataNotAvailable(400, "数据解析异常~" + e.getMessage(), finalRequestId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts no fields of its own to the init endpoint; an InitBean with error code 0 goes to
     * onInitSuccess.
     */
    @Override
    public void loadInitData(final Contract.GetInitCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_INIT()).setEncrypt(true)
                .build().execute(new BaseCallback<InitBean>(InitBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(InitBean initBean) {
                if (initBean.getErrorCode() == 0) {
                    callBack.onInitSuccess(initBean);
                } else {
                    callBack.onDataNotAvailable(initBean.getErrorCode(), initBean.getErrorMessage(), initBean.getRequestId());
                }
            }
        });
    }

    /**
     * Sends channelId and siteId under channel_id and site_id; a SwitchPlatformBean with error
     * code 0 goes to onLoginSwitch.
     */
    @Override
    public void loadLoginSwitch(String channelId, String siteId, final Contract.GetLoginSwitchCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_LOGIN_SWITCH()).setEncrypt(true)
                .addParams("channel_id", channelId)
                .addParams("site_id", siteId)
                .build().execute(new BaseCallback<SwitchPlatformBean>(SwitchPlatformBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(SwitchPlatformBean switchPlatformBean) {
                if (switchPlatformBean.getErrorCode() == 0) {
                    callBack.onLoginSwitch(switchPlatformBean);
                } else {
                    callBack.onDataNotAvailable(switchPlatformBean.getErrorCode(), switchPlatformBean.getErrorMessage(), switchPlatformBean.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own; a PersonalCenterConfig with error code 0 goes to
     * onPersonalCenterConfigSuccess.
     */
    @Override
    public void loadPersonalCenterConfig(final Contract.GetPersonalCenterConfigCallback callback) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_PERSONAL_CENTER_CONFIG()).setEncrypt(true)
                .build().execute(new BaseCallback<PersonalCenterConfig>(PersonalCenterConfig.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callback.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(PersonalCenterConfig config) {
                if (config.getErrorCode() == 0) {
                    callback.onPersonalCenterConfigSuccess(config);
                } else {
                    callback.onDataNotAvailable(config.getErrorCode(), config.getErrorMessage(), config.getRequestId());
                }
            }
        });
    }

    /**
     * appId is sent under the key game_ids, and startTime and endTime are passed as the given
     * strings with no format check here; a PayRecordBean with error code 0 goes to
     * onRechargeRecordLoad.
     */
    @Override
    public void loadRechargeRecord(String username, String uid, String appId, String startTime, String endTime, final Contract.GetRechargeRecordCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_RECHARGE_RECORD()).setEncrypt(true)
                .addParams("user_name", username)
                .addParams("uid", uid)
                .addParams("game_ids", appId)
                .addParams("start_time", startTime)
                .addParams("end_time", endTime)
                .build().execute(new BaseCallback<PayRecordBean>(PayRecordBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(PayRecordBean payRecordBean) {
                if (payRecordBean.getErrorCode() == 0) {
                    callBack.onRechargeRecordLoad(payRecordBean);
                } else {
                    callBack.onDataNotAvailable(payRecordBean.getErrorCode(), payRecordBean.getErrorMessage(), payRecordBean.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own; a VersionUpdateBean with error code 0 goes to
     * onUpdateDataSuccess.
     */
    @Override
    public void loadUpdateData(final Contract.GetUpdateDataCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_UPDATE()).setEncrypt(true)
                .build().execute(new BaseCallback<VersionUpdateBean>(VersionUpdateBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(VersionUpdateBean bean) {
                if (bean.getErrorCode() == 0) {
                    callBack.onUpdateDataSuccess(bean);
                } else {
                    callBack.onDataNotAvailable(bean.getErrorCode(), bean.getErrorMessage(), bean.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own; a UserOverviewBean with error code 0 goes to
     * onUserOverviewSuccess.
     */
    @Override
    public void loadUserOverview(final Contract.GetUserOverviewCallback callback) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_USER_OVERVIEW()).setEncrypt(true)
                .build().execute(new BaseCallback<UserOverviewBean>(UserOverviewBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callback.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(UserOverviewBean userOverviewBean) {
                if (userOverviewBean.getErrorCode() == 0) {
                    callback.onUserOverviewSuccess(userOverviewBean);
                } else {
                    callback.onDataNotAvailable(userOverviewBean.getErrorCode(), userOverviewBean.getErrorMessage(), userOverviewBean.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own; a VipInfoBean with error code 0 goes to onVipInfoSuccess.
     */
    @Override
    public void loadVipInfo(final Contract.GetVipInfoCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_VIP_INFO()).setEncrypt(true)
                .build().execute(new BaseCallback<VipInfoBean>(VipInfoBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(VipInfoBean vipInfoBean) {
                if (vipInfoBean.getErrorCode() == 0) {
                    callBack.onVipInfoSuccess(vipInfoBean);
                } else {
                    callBack.onDataNotAvailable(vipInfoBean.getErrorCode(), vipInfoBean.getErrorMessage(), vipInfoBean.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own; a VipRightsBean with error code 0 goes to onVipRights.
     */
    @Override
    public void loadVipRights(final Contract.GetVipRightsCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_VIP_RIGHTS()).setEncrypt(true)
                .build().execute(new BaseCallback<VipRightsBean>(VipRightsBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(VipRightsBean vipRightsBean) {
                if (vipRightsBean.getErrorCode() == 0) {
                    callBack.onVipRights(vipRightsBean);
                } else {
                    callBack.onDataNotAvailable(vipRightsBean.getErrorCode(), vipRightsBean.getErrorMessage(), vipRightsBean.getRequestId());
                }
            }
        });
    }

    /**
     * pop_id is the int turned into text with String.valueOf, e.g. 7 becomes "7".
     */
    @Override
    public void reportActivityPop(int popId, boolean isNoRemind, final Contract.GetDataCommonCallBack callBack) {
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().url(BaseService.API_ACTIVITY_POP_REPORT()).setEncrypt(true)
                .addParams("pop_id", String.valueOf(popId));

        // no_remind is sent as "1" only when isNoRemind is true; when false the key is left out
        // entirely rather than sent as "0".
        if (isNoRemind) {
            builder.addParams("no_remind", "1");
        }
        builder.build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(BaseDataV2 baseDataV2) {
                if (baseDataV2.getErrorCode() == 0) {
                    callBack.onSuccess(baseDataV2);
                } else {
                    callBack.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own to the install endpoint; a BaseDataV2 with error code 0 goes to
     * onInstallSuccess.
     */
    @Override
    public void reportInstall(final Contract.GetInstallCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_INSTALL()).setEncrypt(true)
                .build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(BaseDataV2 dataV2) {
                if (dataV2.getErrorCode() == 0) {
                    callBack.onInstallSuccess(dataV2);
                } else {
                    callBack.onDataNotAvailable(dataV2.getErrorCode(), dataV2.getErrorMessage(), dataV2.getRequestId());
                }
            }
        });
    }

    /**
     * uid and notice_ids are sent as the given strings; any joining of several ids into notice_ids
     * is left to the caller.
     */
    @Override
    public void reportReadAnnouncement(String notice_ids, String uid, final Contract.GetDataCommonCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_ANNOUNCEMENT_READ_REPORT()).setEncrypt(true)
                .addParams("uid", uid)
                .addParams("notice_ids", notice_ids)
                .build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(BaseDataV2 baseDataV2) {
                if (baseDataV2.getErrorCode() == 0) {
                    callBack.onSuccess(baseDataV2);
                } else {
                    callBack.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());
                }
            }
        });
    }

    /**
     * Posts no fields of its own to the simulator endpoint; a BaseDataV2 with error code 0 goes to
     * onReportSuccess.
     */
    @Override
    public void reportSimulator(final Contract.GetSimulatorCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_SIMULATOR()).setEncrypt(true)
                .build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(BaseDataV2 dataV2) {
                if (dataV2.getErrorCode() == 0) {
                    callBack.onReportSuccess(dataV2);
                } else {
                    callBack.onDataNotAvailable(dataV2.getErrorCode(), dataV2.getErrorMessage(), dataV2.getRequestId());
                }
            }
        });
    }

    /**
     * Maps the fields of TWUserExtraData onto form keys; numeric getters such as data type,
     * gender, creation time, power and vip are turned into text with "" + value, e.g. a vip of 3
     * is sent as "3".
     */
    @Override
    public void roleReport(String userid, String username, TWUserExtraData extraData, final Contract.GetDataCommonCallBack callBack) {
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().url(BaseService.API_ROLE_REPORT())
                .setEncrypt(true)
                .addParams("data_type", "" + extraData.getDataType())
                .addParams("server_plat", extraData.getServerPlatform() == null ? "" : extraData.getServerPlatform())                //服务器平台(跨服)
                .addParams("server_id", extraData.getServerID())                //区服id
                .addParams("server_name", extraData.getServerName())                //区服名称
                .addParams("role_id", extraData.getRoleID())                //角色id
                .addParams("role_name", extraData.getRoleName())                   //角色名称
                .addParams("role_career", extraData.getProfession())                   //角色职业
                .addParams("role_sex", "" + extraData.getRoleGender())                   //角色性别
                .addParams("role_level", extraData.getRoleLevel())          //角色等级
                .addParams("role_create_time", "" + extraData.getRoleCreateTime())        //角色创建时间
                .addParams("fight", "" + extraData.getPower())                     //战力
                .addParams("vip_level", "" + extraData.getVip())                    //vip等级
                .addParams("money_num", extraData.getMoneyNum())                  //金币留存
                .addParams("user_id", userid)
                .addParams("user_name", username)
                .addParams("event_type", extraData.getEventType());
        // TextUtils.isEmpty is true for both null and "", so additional_parameters is added only
        // when it has content.
        if (!TextUtils.isEmpty(extraData.getAdditionalParameters())) {
            try {
                builder.addParams("additional_parameters", extraData.getAdditionalParameters());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        builder.build().execute();
    }

    /**
     * Sends username and type as fixed fields, then every entry of paramsMap, to the SMS send
     * endpoint; a null map adds nothing more.
     */
    @Override
    public void sendVerifyCode(String username, String type, HashMap<String, String> paramsMap, final Contract.GetDataCommonCallBack callBack) {
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().url(BaseService.API_SEND_SMS_CODE())
                .setEncrypt(true)
                .addParams("username", username)
                .addParams("type", type);
        // Entries are added after the fixed fields in HashMap iteration order, which is
        // unspecified.
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        builder.build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(BaseDataV2 dataV2) {
                if (dataV2.getErrorCode() == 0) {
                    callBack.onSuccess(dataV2);
                } else {
                    callBack.onDataNotAvailable(dataV2.getErrorCode(), dataV2.getErrorMessage(), dataV2.getRequestId());
                }
            }
        });
    }

    /**
     * The URL here is read from the CLOSE_BOX_SYMBOL field rather than from a method like most
     * endpoints; symbol is sent as cl_data, and a BoxSymbolBean with error code 0 goes to
     * onSuccess.
     */
    @Override
    public void uploadCloudBoxSymbol(String symbol, final Contract.CloudBoxSymbolCallBack callBack) {
        TwHttpUtils.getInstance().postV2().url(BaseService.CLOSE_BOX_SYMBOL)
                .setEncrypt(true)
                .addParams("cl_data", symbol)
                .build().execute(new BaseCallback<BoxSymbolBean>(BoxSymbolBean.class) {
            @Override
            public void onError(int ret, String msg, String url, String params) {
                callBack.onDataNotAvailable(ret, msg, requestId);
            }

            @Override
            public void onNext(BoxSymbolBean boxSymbolBean) {
                if (boxSymbolBean.getErrorCode() == 0) {
                    callBack.onSuccess(boxSymbolBean);
                } else {
                    callBack.onDataNotAvailable(boxSymbolBean.getErrorCode(), boxSymbolBean.getErrorMessage(), boxSymbolBean.getRequestId());
                }
            }
        });
    }
}
