/*
 * Stores the user's profile in the private "UserInfoSP" preferences file: names, ids, phone
 * numbers and codes, an avatar URL, a signature, a key pair as strings, and several flags and int
 * levels. Each read goes through a typed field on the outer class with a per-key default. Writes
 * go through the editor from edit(), whose setters chain and take effect only on apply(). Every
 * key read here has a matching setter except thirdId.
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class UserInfoSP_
    extends SharedPreferencesHelper {

    public UserInfoSP_(Context context) {
        // Changing the file name would leave profile data saved under the old name unread.
        // MODE_PRIVATE keeps the file to this app.
        super(context.getSharedPreferences("UserInfoSP", Context.MODE_PRIVATE));
    }

    public UserInfoSP_.UserInfoSPEditor_ edit() {
        return new UserInfoSP_.UserInfoSPEditor_(getSharedPreferences());
    }

    public StringPrefField nickname() {
        // String fields in this class return the empty string, not null, for keys that were never
        // stored.
        return stringField("nickname", "");
    }

    public StringPrefField uid() {
        return stringField("uid", "");
    }

    public StringPrefField thirdId() {
        // No editor setter exists for thirdId, so this class can only read it. A value appears
        // here only if the key "thirdId" is written some other way.
        return stringField("thirdId", "");
    }

    public StringPrefField avatarUrl() {
        return stringField("avatarUrl", "");
    }

    public StringPrefField mobile() {
        // mobile and registerMobile are separate keys, as are phoneCode and registerPhoneCode;
        // setting one does not change its pair.
        return stringField("mobile", "");
    }

    public StringPrefField registerMobile() {
        return stringField("registerMobile", "");
    }

    public StringPrefField signature() {
        return stringField("signature", "");
    }

    public IntPrefField sex() {
        // Reads 1 rather than 0 when unset, so a missing value and a stored 1 cannot be told
        // apart.
        return intField("sex", 1);
    }

    public StringPrefField phoneCode() {
        return stringField("phoneCode", "");
    }

    public StringPrefField registerPhoneCode() {
        return stringField("registerPhoneCode", "");
    }

    public BooleanPrefField verified() {
        // Defaults to true, so a profile that never stored this flag reads as verified.
        return booleanField("verified", true);
    }

    public StringPrefField publicKey() {
        return stringField("publicKey", "");
    }

    public StringPrefField privateKey() {
        return stringField("privateKey", "");
    }

    public StringPrefField torrenorID() {
        return stringField("torrenorID", "");
    }

    public BooleanPrefField torrenorIDChanged() {
        return booleanField("torrenorIDChanged", false);
    }

    public BooleanPrefField isAvatarChanged() {
        return booleanField("isAvatarChanged", false);
    }

    public IntPrefField liveLevel() {
        // Like sex, this defaults to 1 when absent, not 0.
        return intField("liveLevel", 1);
    }

    public static final class UserInfoSPEditor_
        extends EditorHelper<UserInfoSP_.UserInfoSPEditor_> {

        /**
         * Package-private, so an editor only comes from edit(). One editor can set many fields in
         * a chain, for example edit().nickname().put(n).uid().put(u).apply(), which stores both in
         * one write.
         */
        UserInfoSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> nickname() {
            return stringField("nickname");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> uid() {
            return stringField("uid");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> avatarUrl() {
            return stringField("avatarUrl");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> mobile() {
            return stringField("mobile");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> registerMobile() {
            return stringField("registerMobile");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> signature() {
            return stringField("signature");
        }

        public IntPrefEditorField<UserInfoSP_.UserInfoSPEditor_> sex() {
            return intField("sex");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> phoneCode() {
            return stringField("phoneCode");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> registerPhoneCode() {
            return stringField("registerPhoneCode");
        }

        public BooleanPrefEditorField<UserInfoSP_.UserInfoSPEditor_> verified() {
            return booleanField("verified");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> publicKey() {
            return stringField("publicKey");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> privateKey() {
            return stringField("privateKey");
        }

        public StringPrefEditorField<UserInfoSP_.UserInfoSPEditor_> torrenorID() {
            return stringField("torrenorID");
        }

        public BooleanPrefEditorField<UserInfoSP_.UserInfoSPEditor_> torrenorIDChanged() {
            return booleanField("torrenorIDChanged");
        }

        public BooleanPrefEditorField<UserInfoSP_.UserInfoSPEditor_> isAvatarChanged() {
            return booleanField("isAvatarChanged");
        }

        public IntPrefEditorField<UserInfoSP_.UserInfoSPEditor_> liveLevel() {
            return intField("liveLevel");
        }

    }

}
