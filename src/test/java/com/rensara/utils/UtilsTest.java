/*
 * Checks the utility classes on their own within the same SDK setup. The tests cover where
 * EGPreference stores values, which validation message each bad input gets, key-value parsing,
 * request signing, JSON parse fallbacks and the permission dialog. Expected messages are resolved
 * by resource name, so each assertion shows which check fired, not a fixed text.
 */
package com.rensara.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.rensara.sdk.SdkTestBase;
import com.rensara.stubs.VendorServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilsTest extends SdkTestBase {

    private String msg(String name) {
        return RUtils.getString(game, name);
    }

    @Test
    public void preferenceUsesTheSdcardFileFirstElseSharedPreferences() {
        // With no external storage, values go to the "com.rensara.sdk.acc2" SharedPreferences and
        // are stored as strings, so the int 7 is read there as "7".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        EGPreference.saveInt(game, "k", 7);
        assertEquals(7, EGPreference.readInt(game, "k", 0));
        assertEquals("7", game.getSharedPreferences("com.rensara.sdk.acc2", 0).getString("k", null));
        EGPreference.clearPrefs(game);
        // After clearPrefs the key is gone and readInt gives the default passed in, -1.
        assertEquals(-1, EGPreference.readInt(game, "k", -1));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory is created so the file in external storage can be written. After that,
        // plain keys no longer reach SharedPreferences.
        Environment.getExternalStorageDirectory().mkdirs();
        EGPreference.saveString(game, "a", "1");
        EGPreference.saveString(game, "b", "2");
        assertEquals("1", EGPreference.readString(game, "a"));
        // A null Context still reads "b", so the external-storage read does not use the Context.
        assertEquals("2", EGPreference.readString(null, "b"));
        assertFalse(game.getSharedPreferences("com.rensara.sdk.acc2", 0).contains("a"));
        // EG_PREF_NEWPWD is also written to SharedPreferences even when storage is mounted.
        EGPreference.saveString(game, EGPreference.EG_PREF_NEWPWD, "pw1");
        assertEquals("pw1", EGPreference.readString(game, EGPreference.EG_PREF_NEWPWD));
        assertEquals("pw1", game.getSharedPreferences("com.rensara.sdk.acc2", 0).getString(EGPreference.EG_PREF_NEWPWD, null));
        EGPreference.clearPrefs(game);
        // clearPrefs empties both stores, and a missing string reads as "".
        assertEquals("", EGPreference.readString(game, "a"));
        assertEquals("", EGPreference.readString(game, EGPreference.EG_PREF_NEWPWD));
    }

    @Test
    public void inputChecksNameTheFirstFault() {
        assertEquals(msg("eg_string_user_hint_name_empty"), EGUtil.checkLoginNamePwd(game, "", "pwd1"));
        assertEquals(msg("eg_string_user_hint_pwd_empty"), EGUtil.checkLoginNamePwd(game, "ab", ""));
        // For login, a 1-character name and a 3-character password are too short, while "ab" and
        // "pwd1" pass.
        assertEquals(msg("eg_string_user_hint_name_short"), EGUtil.checkLoginNamePwd(game, "a", "pwd1"));
        assertEquals(msg("eg_string_user_hint_pwd_short"), EGUtil.checkLoginNamePwd(game, "ab", "pwd"));
        assertNull(EGUtil.checkLoginNamePwd(game, "ab", "pwd1"));

        // Registration is stricter: a 5-character name fails and 6 passes, a 20-character name is
        // too long, and a 21-character password is too long.
        assertEquals(msg("eg_string_user_hint_name_short"), EGUtil.checkRegisterPwd(game, "abcde", "secret1"));
        assertEquals(msg("eg_string_user_hint_name_long"), EGUtil.checkRegisterPwd(game, "abcdefghij0123456789", "secret1"));
        assertEquals(msg("eg_string_user_hint_pwd_long"), EGUtil.checkRegisterPwd(game, "abcdef", "secret1secret1secret1"));
        // The underscore makes the name fail with the name_confirm message, though its length
        // would pass.
        assertEquals(msg("eg_string_user_hint_name_confirm"), EGUtil.checkRegisterPwd(game, "abc_def", "secret1"));
        assertNull(EGUtil.checkRegisterPwd(game, "abcdef", "secret1"));

        assertEquals(msg("eg_new_string_phone_chgpwd_phone"), EGUtil.checkPhoneNumberAndAccount(game, "", "abc"));
        // "123456" passes the phone check, so the 2-character account is what is reported. Below,
        // "abc" passes and the 5-digit number is reported.
        assertEquals(msg("eg_new_string_phone_chgpwd_account_tip"), EGUtil.checkPhoneNumberAndAccount(game, "123456", "ab"));
        assertEquals(msg("eg_new_string_phone_chgpwd_phone_tip"), EGUtil.checkPhoneNumberAndAccount(game, "12345", "abc"));

        assertEquals(msg("eg_new_string_user_phone_tip1"), EGUtil.checkChangePwd(game, "", ""));
        // Different entries get tip2, and a matching pair then still goes through the length
        // check: "abc" is too short.
        assertEquals(msg("eg_new_string_user_phone_tip2"), EGUtil.checkChangePwd(game, "secret1", "secret2"));
        assertEquals(msg("eg_string_user_hint_pwd_short"), EGUtil.checkChangePwd(game, "abc", "abc"));
    }

    @Test
    public void keyValueMapSkipsPiecesWithoutKeyOrValue() {
        // Splitting on '|': "c" has no '=', "=x" has an empty key, "d=" has an empty value, and
        // the trailing piece is empty, so all four are dropped. "e=5=6" splits at its first '='
        // only, giving "5=6".
        Map<String, String> map = EGUtil.getKeyValueMap("a=1|b=2|c|=x|d=|e=5=6|");
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "2");
        expected.put("e", "5=6");
        assertEquals(expected, map);
    }

    @Test
    public void md5SignIsTheAppKeysSignatureOfTheSortedNonEmptyParams() throws Exception {
        // c is empty and d is null, so both are left out of the signed text. Only a and b remain,
        // sorted by name.
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        params.put("d", null);
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                java.util.Base64.getDecoder().decode(VendorServer.APP_PUBLIC_KEY))));
        sig.update("a=1&b=2".getBytes("UTF-8"));
        assertTrue(sig.verify(java.util.Base64.getDecoder().decode(EGUtil.getMd5Sign(params))));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", EGUtil.md5("123456"));
    }

    @Test
    public void parserAnswersNetworkOrServerErrorForNoOrBadBody() {
        // A null body gives -3, while a body that cannot be parsed or lacks fields gives -1.
        assertEquals(-3, EGParserJson.parserPostJson(null).code);
        assertEquals(-3, EGParserJson.parserLoginJson(null).code);
        assertEquals(-1, EGParserJson.parserGetOrderId("<html>").code);
        assertEquals(-1, EGParserJson.parserLoginJson("{}").code);
        assertFalse(EGParserJson.parserGGJson(null));
        assertEquals(msg("eg_state_code_n3"), StateCodeUtil.getStringByCode(game, -3));
        // A code with no string of its own falls back to eg_state_code_other.
        assertEquals(msg("eg_state_code_other"), StateCodeUtil.getStringByCode(game, 1234));
    }

    @Test
    public void permissionDialogQuitsOrOpensTheAppSettings() {
        PermissionUtils.showMessageDilog(game, "t", "m", PermissionUtils.permissionReadPhoneState, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
        assertFalse(game.isFinishing());
        PermissionUtils.showMessageDilog(game, "t", "m", PermissionUtils.permissionReadPhoneState, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}
