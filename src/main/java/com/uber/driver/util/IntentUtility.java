/*
 * Builds Intents for common system actions such as picking images, the camera, dialing, web, maps,
 * contacts, package install and removal, media playback and messaging. Each method only constructs
 * the Intent; the caller must start it and handle the case where no app resolves it. Inputs are
 * not checked, and in methods that concatenate, a null argument becomes the text "null" inside the
 * URI.
 */
package com.uber.driver.util;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class IntentUtility {

    /**
     * 调用App Gallery的静态方法
     *
     * @return intent
     */
    public static Intent invokeGallery() {
        // GET_CONTENT with CATEGORY_OPENABLE limits choices to content that can be opened as a
        // stream; the pick comes back through onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // "return-data" is only a hint; whether the chosen app honors it is up to that app.
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * 调用相机
     *
     * @return intent
     */
    public static Intent invokeCamera() {
        // Without an EXTRA_OUTPUT uri, camera apps return at most a small thumbnail in the
        // result's "data" extra.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * 打开拨号器.
     *
     * @param phoneNum
     * @return Intent
     */
    public static Intent invokeCallDialog(String phoneNum) {
        // phoneNum is not escaped; "5551234" becomes "tel:5551234".
        Uri uri = Uri.parse("tel:" + phoneNum);
        // ACTION_DIAL only fills in the dialer, and the user still presses call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        return intent;
    }

    /**
     * 拨打电话.
     *
     * @param phoneNum
     * @return Intent
     */
    public static Intent invokeCall(String phoneNum) {
        Uri uri = Uri.parse("tel:" + phoneNum);
        // ACTION_CALL places the call at once and requires the caller to hold the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        return intent;
    }

    /**
     * 打开GoogleSearch.
     *
     * @param search as "apple"
     * @return Intent
     */
    public static Intent invokeGoogleSearch(String search) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // "query" is the key web search activities read the search text from.
        intent.putExtra("query", search);
        return intent;
    }

    /**
     * 打开url对应的Web.
     *
     * @param url
     * @return Intent
     */
    public static Intent invokeWeb(String url) {
        // Uri.parse does not validate, so a url without a scheme may find no handler.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * 打开GoogleMap.
     *
     * @param coordinate as "latitude longitude" or "35.220330 -95.532850"
     * @return Intent
     */
    public static Intent invokeGoogleMap(String coordinate) {
        // coordinate is appended unchanged after "geo:", so the caller's format goes straight into
        // the URI.
        Uri uri = Uri.parse("geo:" + coordinate);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * 添加联系人.
     *
     * @param name
     * @param phoneNum
     * @param email
     * @return Intent
     */
    public static Intent invokeAddContact(String name, String phoneNum, String email) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // Uses the legacy person item type, with the extras read by the old contacts insert
        // screen; the value 2 is passed as-is for both phone and email type.
        intent.setType("vnd.android.cursor.item/person");
        intent.putExtra("name", name);
        intent.putExtra("phone", phoneNum);
        intent.putExtra("phone_type", 2);
        intent.putExtra("email", email);
        intent.putExtra("email_type", 2);
        return intent;
    }

    /**
     * 打开其他应用的指定Activity.
     *
     * @param pkg
     * @param cls
     * @return Intent
     */
    public static Intent invokeOtherApp(String pkg, String cls) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(pkg, cls);
        // Targets exactly pkg/cls; starting it throws ActivityNotFoundException if that activity
        // does not exist or cannot be launched from outside its app.
        intent.setComponent(cn);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    /**
     * 提取联系人接口.
     *
     * @return Intent
     */
    public static Intent invokeContactList() {
        // Opens the legacy people list; the picked contact's URI comes back in the result data.
        Uri uri = Uri.parse("content://contacts/people");
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        return intent;
    }

    /**
     * 调用app录音机.
     *
     * @return Intent
     */
    public static Intent invokeRecordSound() {
        // The action is passed as a literal string.
        return new Intent("android.provider.MediaStore.RECORD_SOUND");
    }

    /**
     * 发送邮件（用户编辑）.
     *
     * @param emadr 邮件地址
     * @return Intent
     */
    public static Intent invokeMailTo(String emadr) {
        Uri uri = Uri.parse("mailto:" + emadr);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        return intent;
    }

    /**
     * 安装应用程序.
     *
     * @param packageName
     * @return Intent
     */
    public static Intent invokeAddPackage(String packageName) {
        // Builds a "package:<name>" URI for the install action.
        Uri uri = Uri.fromParts("package", packageName, null);
        return new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
    }

    /**
     * 卸载应用程序.
     *
     * @param packageName
     * @return Intent
     */
    public static Intent invokeDeletePackage(String packageName) {
        Uri uri = Uri.fromParts("package", packageName, null);
        // ACTION_DELETE with a package URI asks the system to confirm uninstalling that package.
        return new Intent(Intent.ACTION_DELETE, uri);
    }

    /**
     * 调用app播放器播放指定文件.
     *
     * @param path
     * @return Intent
     */
    public static Intent invokeMediaFile(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + path);
        intent.setDataAndType(uri, "audio/mp3");
        return intent;
    }

    /**
     * 发送短信.
     *
     * @param sendNum
     * @return Intent
     */
    public static Intent invokeSendSMS(String sendNum, String smsBody) {
        Uri uri = Uri.parse("smsto:" + sendNum);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // SENDTO with an smsto: URI opens a message editor rather than sending, and "sms_body"
        // fills in its text.
        intent.putExtra("sms_body", smsBody);
        return intent;
    }

    /**
     * 发送彩信（未实现，返回null）.
     *
     * @param sendNum
     * @return Intent
     * @hide
     */
    public static Intent invokeSendMMS(String sendNum, String text, String media) {
        Uri.parse("mmsto:" + sendNum);
        //TODO 图片的发送
        return null;
    }
}
