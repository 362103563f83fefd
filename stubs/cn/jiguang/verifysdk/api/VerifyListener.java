// Stand-in for JVerification's (cn.jiguang.verifysdk, JiGuang one-tap login SDK) VerifyListener.
package cn.jiguang.verifysdk.api;

/** Result of a one-tap login: code 6000 is success with the token as content. */
public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
