/*
 * Collects SDK flags, a URL pattern, the storage root, the touch slop and the YUV shader, plus the
 * API and upload server names. The API names are read from Java system properties on every call,
 * with a built-in fallback. The upload names prefer a value set at runtime through their setters
 * over the property. In the shader, has_video must be above 0.0 for video to be drawn, so 0 also
 * gives the 0.2 grey; raw u = v = 0.5 become 0 after centring, so a pixel with y 0.5 comes out as
 * grey 0.5.
 */
package me.torrenor.mobilecg.constant;

import android.os.Environment;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * SDK-wide flags, constants and the API/upload server names. The server names are settings read
 * from Java system properties, so the SDK can be pointed at any server (a value may carry its own
 * "http://" or "https://").
 */
public class Constant {

    /**
     * Property keys read by the getters below; set them before the first request to point the SDK
     * elsewhere.
     */
    private static final String PROPERTY_SERVER = "me.torrenor.server";
    private static final String PROPERTY_SERVER_BACK = "me.torrenor.server.back";
    private static final String PROPERTY_UPLOAD = "me.torrenor.upload";
    private static final String PROPERTY_UPLOAD_BACK = "me.torrenor.upload.back";

    /**
     * SDK log switch, set by CGSDKClient.logSetting.
     */
    public static boolean DEBUG_LOG = false;

    /**
     * Raw resource ids of the ring tones; -1 plays the built-in one, -2 plays nothing.
     */
    public static int INCOMING_RINGTONE = -1;
    public static int OUTGOING_RINGTONE = -1;

    /**
     * Web addresses with or without a scheme, for Linkify.
     */
    public static final Pattern PATTERN_WEB_URLS = Patterns.WEB_URL;

    /**
     * Root of the external storage, without a trailing "/".
     */
    public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Distance in pixels a touch may move and still count as a tap.
     */
    public static final int TOUCH_SLOP = 10;

    /**
     * Fragment shader for GLYUVVideoView: Y, U and V come from three luminance textures, the
     * mask's alpha and s_alpha give the (premultiplied) opacity. Without video (has_video < 0) it
     * draws plain grey.
     */
    public static final String SHADER_YUV = "precision mediump float;" +
            "varying vec2 v_TexCoordinate;" +
            "varying vec2 mask_v_texcoord;" +
            "uniform sampler2D s_texture_y;" +
            "uniform sampler2D s_texture_u;" +
            "uniform sampler2D s_texture_v;" +
            "uniform sampler2D u_mask_Texture;" +
            "uniform highp float s_alpha;" +
            "uniform float has_video;" +
            "void main() {" +
            "  vec3 rgb;" +
            "  if (has_video > 0.0) {" +
            "    float y = texture2D(s_texture_y, v_TexCoordinate).r;" +
            "    float u = texture2D(s_texture_u, v_TexCoordinate).r - 0.5;" +
            "    float v = texture2D(s_texture_v, v_TexCoordinate).r - 0.5;" +
            "    rgb = vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u);" +
            "  } else {" +
            "    rgb = vec3(0.2);" +
            "  }" +
            "  float a = s_alpha * texture2D(u_mask_Texture, mask_v_texcoord).a;" +
            "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0) * a, a);" +
            "}";

    /**
     * Null until setServerUrlUpload is called; while null, the getter falls back to the property.
     */
    private static String serverUrlUpload;
    private static String serverUrlUploadBack;

    public static String getPrefixDefault() {
        // Scheme used for server names that bring none of their own.
        return "https://";
    }

    public static String getServerUrlName() {
        // Read on every call, so a changed property takes effect on the next call; unset means the
        // built-in fallback name.
        return System.getProperty(PROPERTY_SERVER, "api.torrenor.example");
    }

    public static String getServerUrlNameBack() {
        return System.getProperty(PROPERTY_SERVER_BACK, "api-back.torrenor.example");
    }

    /**
     * The upload server the server list named last, else the configured one.
     */
    public static String getServerUrlUpload() {
        // A runtime value wins over the property; setting null brings back the property or its
        // fallback.
        return serverUrlUpload != null ? serverUrlUpload : System.getProperty(PROPERTY_UPLOAD, "upload.torrenor.example");
    }

    public static void setServerUrlUpload(String serverUrlUpload) {
        Constant.serverUrlUpload = serverUrlUpload;
    }

    public static String getServerUrlUploadBack() {
        // Same rule as getServerUrlUpload, for the backup upload server.
        return serverUrlUploadBack != null ? serverUrlUploadBack : System.getProperty(PROPERTY_UPLOAD_BACK, "upload-back.torrenor.example");
    }

    public static void setServerUrlUploadBack(String serverUrlUploadBack) {
        Constant.serverUrlUploadBack = serverUrlUploadBack;
    }
}
